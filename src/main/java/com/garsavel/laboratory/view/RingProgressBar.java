/*
 * Draws a circular indicator. A light grey full ring is drawn first, then an arc and a centred
 * label chosen by the code that setProgress stores before invalidating. The field starts at -2, so
 * a new ring reads as waiting.
 */
package com.garsavel.laboratory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download ring: 0..100 draws the progress arc and percent, -1 preparing, -2 waiting, -3 paused.
 */
public class RingProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = -2;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, and the oval is inset by a full stroke on every
        // side; for example, a width of 100 gives a stroke of 10 and an oval spanning 10 to 90.
        float stroke = getWidth() / 10f;
        ringPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, ringPaint);
        String text;
        if (progress >= 0) {
            ringPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
            // The arc starts at 12 o'clock (-90 degrees) and sweeps 3.6 degrees per percent, so 25
            // draws a quarter ring and 100 a full one.
            canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
            text = progress + "%";
        } else {
            // Any negative code other than -1 or -3 falls to a grey full ring with the waiting
            // label.
            ringPaint.setColor(progress == -1 ? Color.rgb(0x15, 0x65, 0xC0) : progress == -3 ? Color.rgb(0xE6, 0x51, 0x00) : Color.GRAY);
            canvas.drawArc(oval, -90, progress == -1 ? 90 : 360, false, ringPaint);
            text = progress == -1 ? "准备" : progress == -3 ? "暂停" : "等待";
        }
        textPaint.setTextSize(getHeight() / 4f);
        // Ascent is negative, so a baseline at (height - ascent - descent) / 2 puts the middle of
        // the glyph box at height / 2.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
