/* Stand-in for Google Maps (play-services-maps; a host service that cannot run here): written from the app's callers; a plain renderer that keeps camera, markers and listeners and calls them. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** A fragment that draws the map's markers on a plain grid and passes taps and drags to it. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private MapSurface surface;

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) throw new NullPointerException("callback must not be null.");
        if (surface != null) callback.onMapReady(map);
        else pending.add(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new MapSurface(inflater.getContext(), map);
        map.attach(surface);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback cb : ready) cb.onMapReady(map);
    }

    @Override
    public void onDestroyView() {
        map.attach(null);
        surface = null;
        super.onDestroyView();
    }

    static final class MapSurface extends View implements GoogleMap.Surface {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX, downY;
        private boolean dragging;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setWillNotDraw(false);
        }

        @Override
        public void redraw() { postInvalidate(); }

        @Override
        public int surfaceWidth() { return getWidth(); }

        @Override
        public int surfaceHeight() { return getHeight(); }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            boolean satellite = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || map.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
            // MAP_TYPE_NONE still gets the light grid here, whereas Google Maps draws no base map
            // for that type.
            canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(232, 232, 226));
            paint.setColor(satellite ? Color.rgb(90, 110, 90) : Color.rgb(210, 210, 204));
            paint.setStrokeWidth(1f);
            float step = 64f * getResources().getDisplayMetrics().density;
            for (float x = 0; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
            for (float y = 0; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
            Projection projection = map.getProjection();
            paint.setTextSize(12f * getResources().getDisplayMetrics().density);
            for (Marker m : map.getMarkers()) {
                if (!m.isVisible() || m.getPosition() == null) continue;
                Point p = projection.toScreenLocation(m.getPosition());
                BitmapDescriptor icon = m.getIcon();
                Bitmap bmp = icon != null ? icon.load(getContext()) : null;
                // Marker alpha is never applied when drawing in this stub, unlike Google Maps,
                // which draws a marker with its alpha.
                if (bmp != null) {
                    canvas.drawBitmap(bmp, p.x - bmp.getWidth() / 2f, p.y - bmp.getHeight(), paint);
                } else {
                    float hue = icon != null ? icon.getHue() : 0f;
                    paint.setColor(Color.HSVToColor(new float[]{hue, 0.9f, 0.9f}));
                    canvas.drawCircle(p.x, p.y - 12f, 12f, paint);
                }
                // Only the title is drawn for an open info window here; the default Google Maps
                // info window shows the snippet under the title as well.
                if (m.isInfoWindowShown() && m.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), p.x + 14f, p.y - 24f, paint);
                }
            }
        }

        private Marker markerAt(float x, float y) {
            Projection projection = map.getProjection();
            float touch = 24f * getResources().getDisplayMetrics().density;
            List<Marker> list = map.getMarkers();
            for (int i = list.size() - 1; i >= 0; i--) {
                Marker m = list.get(i);
                if (!m.isVisible() || m.getPosition() == null) continue;
                Point p = projection.toScreenLocation(m.getPosition());
                if (new Rect((int) (p.x - touch), (int) (p.y - 2 * touch), (int) (p.x + touch), (int) (p.y + touch / 2)).contains((int) x, (int) y)) {
                    return m;
                }
            }
            return null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger panning and taps are handled here; Google Maps also supports pinch
            // zoom, rotation and tilt gestures.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (dragging || Math.abs(dx) + Math.abs(dy) > 16f) {
                        dragging = true;
                        Projection projection = map.getProjection();
                        map.performDrag(projection.fromScreenLocation(new Point((int) (getWidth() / 2f - dx), (int) (getHeight() / 2f - dy))));
                        downX = event.getX();
                        downY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.performDragEnd();
                    } else {
                        Marker m = markerAt(event.getX(), event.getY());
                        if (m != null) map.performMarkerClick(m);
                        else map.performMapClick(map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
                        performClick();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() { return super.performClick(); }
    }
}
