/*
 * Draws a bitmap fitted inside the view, then lets one finger drag it and two fingers pinch-zoom
 * it. onTouchEvent only updates state and mode and invalidates; onDraw runs the draw method for
 * that mode, which rebuilds the matrix as scale then translation and writes the result back into
 * transX, transY and the displayed size. The fit step sets minScale, and zoom stays within
 * minScale to four times minScale.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvezo.cvp.util.AppLogger;

public class ZoomImageView extends View {

    private Bitmap bitmap;
    private Matrix matrix;
    private int viewWidth;
    private int viewHeight;
    private float lastX;
    private float lastY;
    /**
     * 1 refit on next draw, 2 zoom in, 3 zoom out, 4 drag; written by touch handling and
     * setImageBitmap, read by onDraw.
     */
    private int mode;

    /**
     * View coordinates of the bitmap's top-left corner as last drawn.
     */
    private float transX;
    private float transY;

    /**
     * Product of scale changes since the last zoom draw; drawClamped uses it to zoom about the
     * finger midpoint, then resets it to 1.
     */
    private float scaleRatio;
    private float scale;
    /**
     * Set by the fit step; the lower zoom bound, with four times it as the upper.
     */
    private float minScale;
    /**
     * Drag distance not yet drawn; drawPanned adds it to transX and transY and clears it.
     */
    private float deltaX;
    private float deltaY;
    private double lastDistance;
    /**
     * Displayed size in view pixels, bitmap size times scale, used for bounds.
     */
    private float bitmapWidth;
    private float bitmapHeight;

    private float midX;
    private float midY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // -1 means no previous point, so the next drag starts where the finger is.
        lastX = lastY = -1;
        mode = 1;
        scaleRatio = 1;
    }

    public void setImageBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        mode = 1;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() == 1) {//拖动
                    float x = event.getX();
                    float y = event.getY();

                    if (lastX == -1 && lastY == -1) {
                        lastX = x;
                        lastY = y;
                    }
                    mode = 4;
                    float stepX = x - lastX;
                    float stepY = y - lastY;
                    // Drops a step that would open a gap: viewWidth 1000, bitmapWidth 1500, left
                    // edge -400 and step -200 put the right edge at 900, so stepX becomes 0. On an
                    // axis narrower than the view one check always fires, so that axis never
                    // moves.
                    if(transX + deltaX + stepX > 0){
                        stepX = 0;
                    }else if(viewWidth - (transX + deltaX + stepX) > bitmapWidth){
                        stepX = 0;
                    }

                    if(transY + deltaY + stepY > 0){
                        stepY = 0;
                    }else if(viewHeight - (transY + deltaY + stepY) > bitmapHeight){
                        stepY = 0;
                    }
                    deltaX += stepX;
                    deltaY += stepY;

                    invalidate();

                    lastX = x;
                    lastY = y;
                }else if(event.getPointerCount() == 2){//双指操作

                    computeMidpoint(event);
                    double currentDistance = getFingerDistance(event);
                    // Spreading fingers counts as zooming in, pinching as zooming out.
                    if(currentDistance > lastDistance){
                        mode = 2;// 放大
                    }else{
                        mode = 3;// 缩小
                    }
                    // Acts only when there is room in that direction; scale 1, minScale 1,
                    // lastDistance 200 and current 300 give newScale 1.5, and scaleRatio is
                    // multiplied by 1.5.
                    if((mode == 2 && scale < minScale * 4) || (mode == 3 && scale > minScale)) {
                        float newScale = scale * (float) (currentDistance / lastDistance);
                        if (newScale > minScale * 4) {//最大与最小缩放比
                            newScale = minScale * 4;
                        } else if (newScale < minScale) {
                            newScale = minScale;
                        }
                        scaleRatio = scaleRatio * newScale / scale;
                        scale = newScale;
                        invalidate();

                        // lastDistance moves only when a scale is applied, so at a bound the
                        // fingers must pass that distance before zooming the other way.
                        lastDistance = currentDistance;
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                lastX = lastY = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the spread when the second finger lands, the base for the first pinch
                // ratio.
                if(event.getPointerCount() == 2) {
                    lastDistance = getFingerDistance(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one remains; clearing
                // the point stops it jumping from the old position.
                if(event.getPointerCount() == 2){
                    lastX = -1;
                    lastY = -1;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode){
            // No break: after fitting, control falls into default, which logs the matrix through
            // AppLogger.error and draws the bitmap again with it, or logs that a value is null.
            case 1://初始模式显示
                drawFitToView(canvas);
            default:
                if(bitmap != null){
                    if(matrix != null) {
                        AppLogger.error(getClass().getName(), "matrix = " + matrix.toString());
                        canvas.drawBitmap(bitmap, matrix, null);
                    }else{
                        AppLogger.error(getClass().getName(), "matrix = null");
                    }
                }else{
                    AppLogger.error(getClass().getName(), "sourceBitmap = null");
                }
                break;
            case 2://放大模式
            case 3://缩小模式
                drawClamped(canvas);
                break;
            case 4://拖动模式
                drawPanned(canvas);
                break;
        }
    }

    /**
     * An axis smaller than the view is centred; a larger one is moved about the finger midpoint
     * and kept covering the view.
     */
    private void drawClamped(Canvas canvas){
        if(bitmap == null){
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);

        float postTranslateX = 0;
        float postTranslateY = 0;
        float candidateWidth = bitmap.getWidth() * scale;
        float candidateHeight = bitmap.getHeight() * scale;
        // Tests the displayed size from the previous draw; the new size is stored only at the end.
        if(bitmapWidth < viewWidth) {
            postTranslateX = (viewWidth - candidateWidth) / 2;
        }else{
            // Keeps the point under the finger midpoint fixed: transX -200, midX 500 and ratio 1.5
            // give -300 - 250 = -550, and the bitmap point once at 500 lands at -550 + 700 × 1.5 =
            // 500.
            postTranslateX = transX * scaleRatio + midX * (1 - scaleRatio);
            if (postTranslateX > 0){
                postTranslateX = 0;
            }else if(viewWidth - postTranslateX > candidateWidth){
                postTranslateX = viewWidth - candidateWidth;
            }
        }

        if(bitmapHeight < viewHeight){
            postTranslateY = (viewHeight - candidateHeight) / 2;
        }else{
            postTranslateY = transY * scaleRatio + midY * (1 - scaleRatio);
            if (postTranslateY > 0){
                postTranslateY = 0;
            }else if(viewHeight - postTranslateY > candidateHeight){
                postTranslateY = viewHeight - candidateHeight;
            }
        }

        matrix.postTranslate(postTranslateX, postTranslateY);
        transX = postTranslateX;
        transY = postTranslateY;
        scaleRatio = 1;
        bitmapWidth = candidateWidth;
        bitmapHeight = candidateHeight;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawPanned(Canvas canvas){
        if(bitmap == null){
            return;
        }
        matrix.reset();
        float postTranslateX = transX + deltaX;
        float postTranslateY = transY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(postTranslateX, postTranslateY);
        transX = postTranslateX;
        transY = postTranslateY;
        deltaX = 0;
        deltaY = 0;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawFitToView(Canvas canvas){
        if(bitmap != null){
            matrix.reset();

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if(bitmapWidth <= viewWidth && bitmapHeight <= viewHeight){
                float centerX = (viewWidth - bitmap.getWidth()) / 2.0f;
                float centerY = (viewHeight - bitmap.getHeight()) / 2.0f;
                matrix.postTranslate(centerX, centerY);
                transX = centerX;
                transY = centerY;
                scale = 1.0f;
                minScale = 1.0f;
                this.bitmapWidth = bitmapWidth;
                this.bitmapHeight = bitmapHeight;
            }else if((long) bitmapWidth * viewHeight > (long) bitmapHeight * viewWidth){
                    float currScale = viewWidth / (bitmapWidth * 1.0f);
                    matrix.postScale(currScale, currScale);
                    float centerY = (viewHeight - bitmapHeight * currScale) / 2.0f;
                    matrix.postTranslate(0, centerY);
                    transY = centerY;
                    scale = currScale;
                    minScale = currScale;
                    this.bitmapWidth = bitmapWidth * minScale;
                    this.bitmapHeight = bitmapHeight * minScale;
            }else {
                float currScale = viewHeight / (bitmapHeight * 1.0f);
                matrix.postScale(currScale, currScale);
                float centerX = (viewWidth - bitmapWidth * currScale) / 2.0f;
                matrix.postTranslate(centerX, 0);
                transX = centerX;
                scale = currScale;
                minScale = currScale;
                this.bitmapWidth = bitmapWidth * minScale;
                this.bitmapHeight = bitmapHeight * minScale;
            }

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private double getFingerDistance(MotionEvent event){
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    private void computeMidpoint(MotionEvent event){
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2.0f;
        midY = (y1 + y2) / 2.0f;
    }
}
