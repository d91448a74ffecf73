/*
 * Shows progress as an image inside a compound view. The constructor inflates a layout with an
 * image and a text view into this LinearLayout. setProgress stores a clamped value and calls
 * invalidate; onDraw then maps progress/max onto a step from 0 to 50 and sets the image at that
 * index of imageResources. max starts at 100 and setMax rejects negatives. The progress and max
 * accessors are synchronized on the instance, while the color, text size and width setters only
 * store their values.
 */
package com.welvezo.cvp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class RoundProgressBar2 extends LinearLayout {
    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;

    private int max;
    private int progress;

    private ImageView imageView;
    private TextView textView;

    /**
     * onDraw reads this array at the step it computes from progress, from 0 up to 50; the array
     * length is fixed once created.
     */
    final int[] imageResources = new int[0];

    public RoundProgressBar2(Context context , AttributeSet attrs){
        this(context , attrs , 0);
    }

    @SuppressLint("NewApi")
    public RoundProgressBar2(Context context , AttributeSet attrs , int defStyle){
        super(context , attrs , defStyle);
        this.context =context;

        // Passing this as the root attaches the inflated layout to this view, so the returned view
        // is this object and the lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_cricle_progress,this);
        imageView = (ImageView) view.findViewById(R.id.iv_msg);
        textView = (TextView) view.findViewById(R.id.tv_msg);

        // Until a setter runs, max is 100 and progress is 0.
        max = 100;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: progress 30 with max 100 gives 0.3 * 50 = 15, and progress equal to max gives
        // 50.
        int percent = (int)(((float)progress / (float)max) * 50); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        Log.i("onDraw" , "percent:"+percent);
        // percent exceeds 50 only when progress is above max, for instance after setMax lowers max
        // below the stored progress; the step is then capped at 50.
        if(percent <= 50){
            imageView.setImageResource(imageResources[percent]);
        }else{
            imageView.setImageResource(imageResources[50]);
        }
    }
    /**
     * 获取最大值
     *
     * @return
     */
    public synchronized int getMax()
    {
        return max;
    }

    /**
     * 设置最大值
     *
     * @param max
     */
    public synchronized void setMax(int max)
    {
        // Zero passes this check; with max 0, setProgress clamps every value to 0.
        if (max < 0)
        {
            throw new IllegalArgumentException("max not less than 0");
        }
        // Lowering max does not clamp the progress already stored.
        this.max = max;
    }

    private Context context;
    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress()
    {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     *
     * @param progress
     */
    public synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped rather than rejected, so setProgress(150) with max 100
        // stores 100.
        if (progress > max)
        {
            progress = max;
        }
        if (progress <= max)
        {
            this.progress = progress;
            // invalidate schedules a redraw so that onDraw shows the new value.
            invalidate();
            Log.i("onDraw" , "progress:"+progress);
        }

    }

    /**
     * The color, text size and width accessors only store and return their fields.
     */
    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }


}
