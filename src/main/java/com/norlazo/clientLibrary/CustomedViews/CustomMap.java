package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.gms.maps.MapView;

/**
 * A map view with rounded corners, for the small static map previews (the add-to-favorite
 * dialog and RoundCornerMapFragment). Its owner forwards the lifecycle calls as to any MapView.
 */
public class CustomMap extends MapView {

    private final Path clipPath = new Path();
    private final float cornerRadius;

    public CustomMap(Context context) {
        this(context, null);
    }

    public CustomMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
