// Stand-in for Play services' GoogleMap: keeps markers, polylines and the camera and draws them plainly (Web-Mercator).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps markers and polylines and paints them over a flat ground colour through a Web-Mercator
 * camera, with no map tiles; MapSurfaceView supplies its size, drawing and touches, and
 * setMyLocationEnabled only stores a flag that draw never reads, so no location dot appears.
 */
public final class GoogleMap {
    private static final double TILE_SIZE = 256.0;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final int GROUND_COLOR = 0xffe8e6df;
    private static final int DOT_COLOR = 0xffe53935;
    private static final float DOT_RADIUS = 12f;
    private static final float TEXT_SIZE = 28f;
    private static final float PADDING = 12f;

    private final Map<Marker, BitmapDescriptor> markers = new LinkedHashMap<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private CameraUpdate pendingUpdate;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View view;
    private int width;
    private int height;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap() {
        paint.setTextSize(TEXT_SIZE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::invalidate);
        markers.put(marker, options.getIcon());
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this::invalidate);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        pendingUpdate = null;
        if (update.bounds == null) {
            target = update.target;
            zoom = clampZoom(update.zoom);
        } else if (width > 0 && height > 0) {
            fitBounds(update.bounds, update.padding);
        } else {
            // The bounds are fitted once the view has a size.
            pendingUpdate = update;
        }
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0f, 0f);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only the flag is stored and no permission is checked, whereas the library throws
     * SecurityException when no location permission has been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        // The callback runs before snapshot returns, on the caller's thread, while the library
        // delivers the snapshot later.
        callback.onSnapshotReady(bitmap);
    }

    void attach(View view) {
        this.view = view;
        if (view == null) setSize(0, 0);
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (pendingUpdate != null && width > 0 && height > 0) {
            fitBounds(pendingUpdate.bounds, pendingUpdate.padding);
            pendingUpdate = null;
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(GROUND_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                PointF p = toScreen(point);
                if (first) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
                first = false;
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Map.Entry<Marker, BitmapDescriptor> entry : markers.entrySet()) {
            RectF rect = markerRect(entry.getKey());
            if (entry.getValue() != null) {
                canvas.drawBitmap(entry.getValue().getBitmap(), rect.left, rect.top, null);
            } else {
                paint.setColor(DOT_COLOR);
                canvas.drawCircle(rect.centerX(), rect.centerY(), DOT_RADIUS, paint);
            }
        }
        if (infoWindowMarker != null) {
            RectF rect = infoWindowRect(infoWindowMarker);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.BLACK);
            float baseline = rect.top + PADDING + TEXT_SIZE;
            canvas.drawText(infoWindowMarker.getTitle(), rect.left + PADDING, baseline, paint);
            if (infoWindowMarker.getSnippet() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(infoWindowMarker.getSnippet(), rect.left + PADDING, baseline + TEXT_SIZE * 1.25f, paint);
            }
        }
    }

    void onTap(float x, float y) {
        if (infoWindowMarker != null && infoWindowRect(infoWindowMarker).contains(x, y)) {
            if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null && onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        // A marker tap opens its info window (when it has a title); a tap on the ground closes it.
        infoWindowMarker = marker != null && marker.getTitle() != null ? marker : null;
        invalidate();
    }

    Marker onLongPress(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null && marker.isDraggable()) {
            infoWindowMarker = null;
            invalidate();
            if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragStart(marker);
            return marker;
        }
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(fromScreen(x, y));
        return null;
    }

    void onDrag(Marker marker, float x, float y) {
        marker.setPosition(fromScreen(x, y));
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDrag(marker);
    }

    void onDragEnd(Marker marker) {
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragEnd(marker);
    }

    private void invalidate() {
        if (view != null) view.invalidate();
    }

    private Marker markerAt(float x, float y) {
        Marker found = null;
        // Markers are drawn in insertion order, so the last hit is the one on top.
        for (Marker marker : markers.keySet()) {
            if (markerRect(marker).contains(x, y)) found = marker;
        }
        return found;
    }

    private RectF markerRect(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        BitmapDescriptor icon = markers.get(marker);
        if (icon == null) {
            // A marker without an icon is a red dot centred on its position, not the library's
            // default pin anchored at its bottom tip.
            return new RectF(p.x - DOT_RADIUS, p.y - DOT_RADIUS, p.x + DOT_RADIUS, p.y + DOT_RADIUS);
        }
        // Icons hang above their position, anchored at the middle of their bottom edge.
        Bitmap bitmap = icon.getBitmap();
        return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), p.x + bitmap.getWidth() / 2f, p.y);
    }

    private RectF infoWindowRect(Marker marker) {
        String snippet = marker.getSnippet();
        float textWidth = Math.max(paint.measureText(marker.getTitle()), snippet == null ? 0f : paint.measureText(snippet));
        float boxWidth = textWidth + 2 * PADDING;
        float boxHeight = (snippet == null ? 1 : 2) * TEXT_SIZE * 1.25f + 2 * PADDING;
        RectF anchor = markerRect(marker);
        return new RectF(anchor.centerX() - boxWidth / 2, anchor.top - 4 - boxHeight, anchor.centerX() + boxWidth / 2, anchor.top - 4);
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        double spanX = east >= west ? east - west : east + 1 - west;
        double spanY = south - north;
        double scaleX = spanX > 0 ? Math.max(width - 2 * padding, 1) / spanX : Double.MAX_VALUE;
        double scaleY = spanY > 0 ? Math.max(height - 2 * padding, 1) / spanY : Double.MAX_VALUE;
        zoom = clampZoom((float) (Math.log(Math.min(scaleX, scaleY) / TILE_SIZE) / Math.log(2)));
        target = fromWorld(west + spanX / 2, (north + south) / 2);
    }

    private PointF toScreen(LatLng point) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        return new PointF((float) (width / 2.0 + (worldX(point.longitude) - worldX(target.longitude)) * size),
                (float) (height / 2.0 + (worldY(point.latitude) - worldY(target.latitude)) * size));
    }

    private LatLng fromScreen(float x, float y) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        return fromWorld(worldX(target.longitude) + (x - width / 2.0) / size, worldY(target.latitude) + (y - height / 2.0) / size);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // Web-Mercator world coordinates: both run from 0 to 1, x eastwards from 180°W, y southwards from the top.
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
