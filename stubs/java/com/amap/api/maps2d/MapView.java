package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Stand-in for AMap 2D map's MapView: a plain view with no map tiles; it draws a grey ground and
 * each marker as a red dot placed around the camera's centre at the camera's zoom (256 px world at
 * zoom 0). The lifecycle calls have nothing to do.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xe8));
        CameraPosition camera = map.getCameraPosition();
        float density = getResources().getDisplayMetrics().density;
        double pxPerDegree = 256 * Math.pow(2, camera.zoom) * density / 360;
        paint.setColor(Color.RED);
        for (MarkerOptions marker : map.getMarkers()) {
            float x = getWidth() / 2f + (float) ((marker.getPosition().longitude - camera.target.longitude) * pxPerDegree);
            float y = getHeight() / 2f - (float) ((marker.getPosition().latitude - camera.target.latitude) * pxPerDegree);
            canvas.drawCircle(x, y, 8 * density, paint);
        }
    }
}
