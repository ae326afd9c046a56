/*
 * Rounds an image's corners by drawing the area outside a rounded rectangle in CLEAR mode after
 * the image is drawn. The mask path is rebuilt by setCornerRadius and whenever the size changes.
 * The constructors start with 5dp corners on all four sides.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;

public class RoundedImageView extends AppCompatImageView {

    private int mCornerRadius;
    private boolean mFull;
    private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mMaskPath;

    public RoundedImageView(Context context) {
        super(context);

        setCornerRadius(GlobalFunctionManager.dp2px(context.getResources(), 5), true);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCornerRadius(GlobalFunctionManager.dp2px(context.getResources(), 5), true);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setCornerRadius(GlobalFunctionManager.dp2px(context.getResources(), 5), true);
        init();
    }

    private void init() {
        // A software layer gives the view its own bitmap, so CLEAR erases the corners to
        // transparent instead of cutting through to whatever lies behind.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);

        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setCornerRadius(int cornerRadius, boolean full) {
        mCornerRadius = cornerRadius;
        mFull = full;
        // When called from a constructor, width and height are still 0, so the mask stays empty
        // until onSizeChanged builds it at the real size.
        generateMaskPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {
            generateMaskPath(w, h);
        }
    }

    private void generateMaskPath(int w, int h) {
        mMaskPath = new Path();

        // The radii pairs run top-left, top-right, bottom-right, bottom-left, so full false rounds
        // only the left corners; with 5dp and full false, the top-right and bottom-right stay
        // square.
        float bigRadius = mFull ? mCornerRadius : 0;
        float[] radiiArray = {
                mCornerRadius, mCornerRadius,
                bigRadius, bigRadius,
                bigRadius, bigRadius,
                mCornerRadius, mCornerRadius
        };

        RectF path = new RectF(0f, 0f, w, h);
        mMaskPath.addRoundRect(path, radiiArray, Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the rounded rectangle, so drawing the path
        // clears only the corner areas.
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // On an opaque canvas an alpha layer is saved first, so the CLEAR mask below produces
        // transparency rather than a solid fill.
        if (canvas.isOpaque()) {
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255);
        }
        super.onDraw(canvas);

        if (mMaskPath != null) {
            canvas.drawPath(mMaskPath, mMaskPaint);
        }

    }
}
