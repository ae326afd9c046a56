/*
 * Fills the view with a slanted parallelogram in the dark_safety_ping_color color. The top edge
 * starts 15dp from the left and the bottom edge ends 15dp before the right, so both sides lean by
 * 15dp. A new path and paint are made on each draw, and the only constructor is the context plus
 * attributes one used for XML inflation.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.R;

public class ParallelogramView extends View {
    Context mCtx;

    public ParallelogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(GlobalFunctionManager.dp2px(mCtx.getResources(), 15), 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - GlobalFunctionManager.dp2px(mCtx.getResources(), 15), getHeight());
        path.lineTo(0, getHeight());
        path.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mCtx.getResources().getColor(R.color.dark_safety_ping_color));
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
