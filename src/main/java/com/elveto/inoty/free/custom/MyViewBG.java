/*
 * Draws a rounded bar whose white fill rises from the bottom, and turns vertical drags on it into
 * a 0..100 level for a listener; a short touch counts as a tap. progress is the one shared state:
 * setProgress stores it and redraws, onDraw reads it to place the fill edge, and onTouchEvent
 * writes it from the finger's y. A listener must be set before the bar is touched.
 */
package com.elveto.inoty.free.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The panel's vertical brightness and volume bar. progress is the share missing from the top
 * (100 - level); the level is filled from the bottom, with the light icon on the empty part and
 * the dark one on the fill. A drag reports the level 0..100; a touch without a drag is a tap.
 */
public class MyViewBG extends View {
    public interface SeekListener {
        void onSeekStart(MyViewBG bar);

        void onSeekProgress(MyViewBG bar, int progress);

        void onSeekStop(MyViewBG bar);

        void onBarTouched(MyViewBG bar);
    }

    private SeekListener listener;
    private Bitmap lightIcon, darkIcon;
    private int progress;
    private float downY;
    private boolean dragging;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyViewBG(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchViewSeekBar(SeekListener listener) {
        this.listener = listener;
    }

    public void setIcons(Bitmap lightIcon, Bitmap darkIcon) {
        this.lightIcon = lightIcon;
        this.darkIcon = darkIcon;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // The corner radius is a quarter of the width, e.g. 20 px on an 80 px bar.
        float radius = getWidth() / 4f;
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // Fill edge: progress 30 on a 200 px bar puts it at y 60, so the white part spans y
        // 60..200, a level of 70.
        float top = getHeight() * progress / 100f;
        canvas.save();
        // Clipping to the area below the edge and then drawing the full rounded shape again keeps
        // the fill's bottom corners round and gives it a straight top.
        canvas.clipRect(0, top, getWidth(), getHeight());
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        canvas.restore();
        if (lightIcon != null) {
            // The icon is centred and sits half a radius above the bottom. Both icons are placed
            // by the light icon's size, so the two should match.
            float iconTop = getHeight() - lightIcon.getHeight() - radius / 2;
            // The dark icon is chosen once the fill edge is at or above the icon's top, that is,
            // once the fill covers the whole icon.
            canvas.drawBitmap(top <= iconTop ? darkIcon : lightIcon, (getWidth() - lightIcon.getWidth()) / 2f, iconTop, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after the finger moves further than the system touch slop
                // from where it went down, so small jitter during a tap does not seek.
                if (!dragging && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    listener.onSeekStart(this);
                }
                if (dragging) {
                    // Finger y maps straight to progress, e.g. y 50 on a 200 px bar gives 25;
                    // positions above or below the bar clamp to 0 or 100.
                    setProgress(Math.max(0, Math.min(100, (int) (event.getY() * 100 / getHeight()))));
                    // The listener gets the level, not progress, so the 25 above is reported as
                    // 75.
                    listener.onSeekProgress(this, 100 - progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) listener.onSeekStop(this);
                else if (event.getAction() == MotionEvent.ACTION_UP) listener.onBarTouched(this);
                break;
        }
        // Consuming every event, including DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }
}
