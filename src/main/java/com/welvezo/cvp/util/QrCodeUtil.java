/*
 * Builds a QR code bitmap with ZXing and can place the encoded text beneath it. encodeBarcode
 * turns the bit matrix into black and white pixels, and createTextBitmap renders a TextView into
 * its drawing cache. combineBitmaps then draws both on one canvas, with the code shifted right by
 * padding. A failed encode returns null, and combineBitmaps also returns null for it.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QrCodeUtil {
    private static com.google.zxing.BarcodeFormat barcodeFormat = com.google.zxing.BarcodeFormat.QR_CODE;
    /**
     * Margin in pixels on each side of the code in the combined bitmap. The text bitmap is widened
     * by twice this so the two line up.
     */
    private static int padding = 20;

    public static Bitmap createQrBitmap(Context context, String content, int width, int height,
                                        boolean showTxtAbove) {
        Bitmap bitmap = encodeBarcode(content, barcodeFormat, width, height);
        if (showTxtAbove) {
            // The text bitmap is the code's width plus both margins and is placed at x 0, y
            // height, directly below a code of the requested height.
            Bitmap txtbmp = createTextBitmap(content, 2 * padding + width, height, context);
            PointF pf = new PointF(0, height);
            bitmap = combineBitmaps(bitmap, txtbmp, pf);
        }
        return bitmap;
    }

    protected static Bitmap createTextBitmap(String content, int width, int height, Context context) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLayoutParams);
        textView.setText(content);
        textView.setHeight(height);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setWidth(width);

        textView.setDrawingCacheEnabled(true);
        textView.setTextColor(Color.BLACK);

        // Measuring with UNSPECIFIED lets the size set by setWidth and setHeight stand. layout
        // then applies it, so the drawing cache has a real size to capture.
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        textView.layout(
                0,
                0,
                textView.getMeasuredWidth(),
                textView.getMeasuredHeight());
        textView.buildDrawingCache();

        return textView.getDrawingCache();
    }

    protected static Bitmap encodeBarcode(String content, com.google.zxing.BarcodeFormat barcodeFormat, int width, int height) {
        com.google.zxing.MultiFormatWriter qrCodeWriter = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.common.BitMatrix qrCodeMatrix = null;
        try {
            // Null hints use ZXing's defaults. The bitmap size below is taken from the matrix, not
            // from width and height.
            qrCodeMatrix = qrCodeWriter.encode(content, barcodeFormat, width, height, null);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
            return null;
        }

        int codeWidth = qrCodeMatrix.getWidth();
        int codeHeight = qrCodeMatrix.getHeight();
        int[] pixels = new int[codeWidth * codeHeight];
        for (int y = 0; y < codeHeight; y++) {
            // Pixels go row by row at index y * codeWidth + x, so in a 300-wide matrix the pixel
            // at x 5, y 2 is index 605.
            int offset = y * codeWidth;
            for (int x = 0; x < codeWidth; x++) {
                pixels[offset + x] = qrCodeMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap qrCodeBitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
        qrCodeBitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);

        return qrCodeBitmap;
    }

    protected static Bitmap combineBitmaps(Bitmap bmp1, Bitmap bmp2, PointF point) {
        if (bmp1 == null || bmp2 == null || point == null) {
            return null;
        }

        // The canvas is as wide as the wider of the padded first bitmap and the placed second one.
        // For example, max(300 + 40, 340) = 340 wide, and the two heights added together.
        Bitmap bmp = Bitmap.createBitmap(
                Math.max(bmp1.getWidth() + 2 * padding, (int) point.x + bmp2.getWidth()),
                bmp1.getHeight() + bmp2.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp1, padding, 0, null);
        canvas.drawBitmap(bmp2, point.x, point.y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bmp;
    }
}
