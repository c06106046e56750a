/*
 * Draws the count badge. The paints are built once in the constructor and reused by every draw.
 * setCount stores the text and calls invalidateSelf so the hosting view redraws. The circle's size
 * and place follow the current bounds, so these must be set before drawing.
 */
package de.garvetix.demo.reinigung;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The counter on the toolbar bell: a red circle with the count in white, drawn in the upper right
 * corner of its bounds. A count of "0" draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();

    private String count = "";

    public BadgeDrawable(Context context) {
        // 12 sp turned into pixels with scaledDensity, so the text follows the user's font scale;
        // for example, scaledDensity 2 gives 24 px.
        float textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty() || count.equals("0")) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // For 48 by 48 bounds: radius = (48 / 2) / 2 = 12, centerX = 48 - 12 - 1 + 5 = 40, centerY
        // = 12 - 5 = 7. The circle is drawn with radius 17, so part of it runs past the top and
        // the right edge.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        canvas.drawCircle(centerX, centerY, radius + 5, badgePaint);

        // The measured text height moves the baseline down by half, which centres the digits
        // vertically on the circle. textRect is refilled on each draw.
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        canvas.drawText(count, centerX, centerY + (textHeight / 2F), textPaint);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    public String getCount() {
        return count;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
