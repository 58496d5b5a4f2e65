// Stand-in for the Play services map view: draws the GoogleMap and turns taps, long presses and drags into its events.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.google.android.gms.maps.model.Marker;

/**
 * Turns touches into map events: a tap without movement, and a long press that may start a marker
 * drag, after which moves drag that marker; unlike the library's map view, moving a finger over
 * empty ground never pans the camera.
 */
final class MapSurfaceView extends View {
    private final GoogleMap map;
    private final int touchSlop;
    private final Runnable longPress = this::onLongPress;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean longPressed;
    private Marker dragged;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        map.setSize(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                longPressed = false;
                dragged = null;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    map.onDrag(dragged, event.getX(), event.getY());
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged != null) {
                    map.onDragEnd(dragged);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved && !longPressed) {
                    map.onTap(downX, downY);
                }
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onLongPress() {
        longPressed = true;
        dragged = map.onLongPress(downX, downY);
    }
}
