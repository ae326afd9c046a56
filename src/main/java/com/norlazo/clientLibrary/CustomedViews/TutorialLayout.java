/*
 * Draws a tutorial overlay as one full-size offscreen bitmap. The bitmap is filled with the
 * tutorial background color, transparent holes are cut where circles and rectangles are
 * highlighted, and white lines, marker dots, arrow chevrons and captions are drawn on top. Each
 * constructor stores the shapes for one mode. createWindowFrame then reads those fields according
 * to state, so state must match the constructor that was used. The bitmap is built lazily on the
 * first dispatchDraw and dropped in onLayout when the bounds change. show wraps the overlay and a
 * TextView in a layout placed over an Activity's content, and hide takes them off again.
 */
package com.norlazo.clientLibrary.CustomedViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Lines;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Points;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Rectangle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.RectangleWithSideCircle;
import com.norlazo.clientLibrary.Modules.TutorialModuls.Text;
import com.norlazo.clientLibrary.R;

import java.util.ArrayList;

public class TutorialLayout extends LinearLayout {
    /**
     * Offscreen overlay image; null means the next dispatchDraw must rebuild it at the current
     * view size.
     */
    private Bitmap bitmap;
    /**
     * Canvas over bitmap that every add* helper draws into, so those helpers only work after
     * createWindowFrame has created it.
     */
    protected Canvas osCanvas;
    protected Context ctx;
    WindowManager wm;

    /**
     * Picks the drawing branch in createWindowFrame (1 to 4) and the bottom margin of the TextView
     * in show.
     */
    int state;
    Rectangle rectangle;
    ArrayList<Lines> linesArrayList;
    Text rectangleText;
    ArrayList<RectangleWithSideCircle> rectangleWithSideCirclesArray;
    ArrayList<Points> pointsArrayList;
    RectangleWithSideCircle rectangleWithSideCircle;

    /**
     * Sets the fields read by state 1: highlighted points plus one rectangle with side circle;
     * rectangle, linesArrayList and rectangleText stay null.
     */
    public TutorialLayout(Context context, int state, ArrayList<Points> pointsArrayList, RectangleWithSideCircle rectangleWithSideCircle) {
        super(context);
        this.ctx = context;
        this.pointsArrayList = pointsArrayList;
        this.rectangleWithSideCircle = rectangleWithSideCircle;
        this.state = state;
    }

    /**
     * Sets only the list read by state 2; pointsArrayList, rectangle and the lines stay null.
     */
    public TutorialLayout(Context context, int state, ArrayList<RectangleWithSideCircle> rectangleWithSideCircleArrayList) {
        super(context);
        this.ctx = context;
        this.state = state;
        this.rectangleWithSideCirclesArray = rectangleWithSideCircleArrayList;
    }

    /**
     * Sets the fields read by state 3: points first, then one rectangle with its own lines and
     * caption.
     */
    public TutorialLayout(Context context, int state, ArrayList<Points> pointsArrayList, Rectangle rectangle, ArrayList<Lines> linesArrayList, Text rectangleText) {
        super(context);
        this.ctx = context;
        this.state = state;
        this.pointsArrayList = pointsArrayList;
        this.rectangle = rectangle;
        this.linesArrayList = linesArrayList;
        this.rectangleText = rectangleText;

    }

    /**
     * Sets the fields read by state 4, which is state 3 without the points.
     */
    public TutorialLayout(Context context, int state, Rectangle rectangle, ArrayList<Lines> linesArrayList, Text rectangleText) {
        super(context);
        this.ctx = context;
        this.state = state;
        this.rectangle = rectangle;
        this.linesArrayList = linesArrayList;
        this.rectangleText = rectangleText;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the overlay bitmap ends up on top of them.
        super.dispatchDraw(canvas);
        // Bitmap.createBitmap throws when width or height is 0, so this relies on the view having
        // been laid out with a nonzero size before it draws.
        if (bitmap == null)
            createWindowFrame();
        canvas.drawBitmap(bitmap, 0, 0, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    public void createWindowFrame() {

        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        osCanvas = new Canvas(bitmap);

        RectF outerRectangle = new RectF(0, 0, this.getWidth(), this.getHeight());

        // The whole bitmap is filled with the background color first; every later SRC_IN draw with
        // a transparent color cuts a hole through this fill.
        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ctx.getResources().getColor(R.color.tutorial_background));

        osCanvas.drawRect(outerRectangle, outerPaint);

        // A clickable view consumes touch events, so touches on the overlay do not reach the views
        // beneath it.
        this.setClickable(true);
        this.removeAllViews();
        this.setOrientation(LinearLayout.VERTICAL);
        TutorialLayout.this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


        // Each case reads only the fields its matching constructor set, and would hit a null field
        // otherwise; any other state value leaves just the background fill.
        switch (state) {
            case 1: {
                // For each point: cut its circle, draw its lines with a ring-and-dot marker at the
                // start of the first one, then draw its caption.
                for (int i = 0; i < pointsArrayList.size(); i++) {
                    Points points = pointsArrayList.get(i);
                    addCircle(points.getPointX(), points.getPointY(), points.getRadius());
                    for (int j = 0; j < points.getLinesArrayList().size(); j++) {
                        Lines lines = points.getLinesArrayList().get(j);
                        addLine(lines.getStartX(), lines.getStartY(),
                                lines.getEndX(), lines.getEndY());
                        if (j == 0)
                            addLineCircle(lines.getStartX(), lines.getStartY());
                    }
                    Text text = points.getText();
                    addText(text.getText(), text.getPointX(), text.getPointY());
                }
                // Cuts the rectangle and its first circle; point1's lines and caption are drawn
                // after it, the same way as for the points.
                addPickUpView();
                for (int i = 0; i < rectangleWithSideCircle.getPoint1().getLinesArrayList().size(); i++) {
                    Lines lines = rectangleWithSideCircle.getPoint1().getLinesArrayList().get(i);
                    addLine(lines.getStartX(), lines.getStartY(),
                            lines.getEndX(), lines.getEndY());
                    if (i == 0)
                        addLineCircle(lines.getStartX(), lines.getStartY());
                }

                Text text = rectangleWithSideCircle.getPoint1().getText();
                addText(text.getText(), text.getPointX(), text.getPointY());

                break;
            }
            // Points as in state 1, then the rectangle hole and its lines, whose first line also
            // gets arrow chevrons to the left of its start.
            case 3: {

                for (int i = 0; i < pointsArrayList.size(); i++) {
                    Points points = pointsArrayList.get(i);

                    addCircle(points.getPointX(), points.getPointY(), points.getRadius());
                    for (int j = 0; j < points.getLinesArrayList().size(); j++) {
                        Lines lines = points.getLinesArrayList().get(j);
                        addLine(lines.getStartX(), lines.getStartY(),
                                lines.getEndX(), lines.getEndY());
                        if (j == 0)
                            addLineCircle(lines.getStartX(), lines.getStartY());

                    }
                    Text text = points.getText();
                    addText(text.getText(), text.getPointX(), text.getPointY());
                }
                addRectangle();
                for (int i = 0; i < linesArrayList.size(); i++) {
                    Lines lines = linesArrayList.get(i);
                    addLine(lines.getStartX(), lines.getStartY(),
                            lines.getEndX(), lines.getEndY());
                    if (i == 0) {
                        addArrowToLine(lines.getStartX(), lines.getStartY());
                        addLineCircle(lines.getStartX(), lines.getStartY());
                    }
                }
                addText(rectangleText.getText(), rectangleText.getPointX(), rectangleText.getPointY());
                break;
            }
            // Each element is written into the rectangleWithSideCircle field, so after the loop
            // the field holds the last element of the list.
            case 2: {
                for (int i = 0; i < rectangleWithSideCirclesArray.size(); i++) {
                    rectangleWithSideCircle = rectangleWithSideCirclesArray.get(i);
                    addSidedCircleRectangle(rectangleWithSideCircle);
                    for (int j = 0; j < rectangleWithSideCircle.getPoint1().getLinesArrayList().size(); j++) {
                        Lines lines = rectangleWithSideCircle.getPoint1().getLinesArrayList().get(j);
                        addLine(lines.getStartX(), lines.getStartY(),
                                lines.getEndX(), lines.getEndY());
                        if (j == 0)
                            addLineCircle(lines.getStartX(), lines.getStartY());

                    }
                    // Text is drawn once per rectangle, after its lines.
                    Text text = rectangleWithSideCircle.getPoint1().getText();
                    addText(text.getText(), text.getPointX(), text.getPointY());
                }
                break;
            }
            // Same as the second half of state 3, with no points.
            case 4: {
                addRectangle();
                for (int i = 0; i < linesArrayList.size(); i++) {
                    Lines lines = linesArrayList.get(i);
                    addLine(lines.getStartX(), lines.getStartY(),
                            lines.getEndX(), lines.getEndY());
                    if (i == 0) {
                        addArrowToLine(lines.getStartX(), lines.getStartY());
                        addLineCircle(lines.getStartX(), lines.getStartY());
                    }
                }
                addText(rectangleText.getText(), rectangleText.getPointX(), rectangleText.getPointY());
                break;
            }
        }
    }

    /**
     * Cuts the rectangle and both side circles (point1 and point2) out of the overlay. SRC_IN
     * scales the transparent source by the destination alpha, which leaves those pixels fully
     * transparent.
     */
    private void addSidedCircleRectangle(RectangleWithSideCircle rectangleWithSideCircle) {
        Paint rectangleWithSideCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectangleWithSideCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        rectangleWithSideCirclePaint.setColor(Color.TRANSPARENT);

        osCanvas.drawRect(rectangleWithSideCircle.getRectangle().getLeft(), rectangleWithSideCircle.getRectangle().getTop(), rectangleWithSideCircle.getRectangle().getRight(), rectangleWithSideCircle.getRectangle().getBotton(), rectangleWithSideCirclePaint);


        osCanvas.drawCircle(rectangleWithSideCircle.getPoint1().getPointX(), rectangleWithSideCircle.getPoint1().getPointY(), rectangleWithSideCircle.getPoint1().getRadius(), rectangleWithSideCirclePaint);
        osCanvas.drawCircle(rectangleWithSideCircle.getPoint2().getPointX(), rectangleWithSideCircle.getPoint2().getPointY(), rectangleWithSideCircle.getPoint2().getRadius(), rectangleWithSideCirclePaint);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout change drops the bitmap, so the next dispatchDraw rebuilds it at the new size
        // and redraws every shape.
        if (changed)
            bitmap = null;
    }


    /**
     * Cuts a transparent circle into the overlay. Coordinates are in this view's pixels, because
     * the bitmap is drawn at 0,0.
     */
    public void addCircle(float x, float y, float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(Color.TRANSPARENT);

        osCanvas.drawCircle(x, y, radius, paint);
    }

    /**
     * ADD saturates the sum of white and the background pixels, so the line comes out white over
     * the fill. Its stroke is 1dp converted through dp2px.
     */
    public void addLine(float x1, float y1, float x2, float y2) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setColor(ctx.getResources().getColor(R.color.white));
        paint.setStrokeWidth(GlobalFunctionManager.dp2px(ctx.getResources(),1));

        osCanvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * Marks a line start with a white ring of radius 5dp and 1dp stroke, plus a filled white dot
     * of radius 2dp. SRC_IN keeps white only where the bitmap already has alpha, so the marker
     * does not show inside a cut hole.
     */
    public void addLineCircle(float x1, float y1) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setStrokeWidth(GlobalFunctionManager.dp2px(ctx.getResources(),1));

        osCanvas.drawCircle(x1, y1, GlobalFunctionManager.dp2px(ctx.getResources(),5), paint);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.WHITE);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        osCanvas.drawCircle(x1, y1, GlobalFunctionManager.dp2px(ctx.getResources(),2), paint2);

    }

    /**
     * Cuts the single rectangle field out of the overlay; it is used only by states 3 and 4, whose
     * constructors set that field.
     */
    public void addRectangle() {
        Paint rectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectanglePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        rectanglePaint.setColor(Color.TRANSPARENT);

        osCanvas.drawRect(rectangle.getLeft(), rectangle.getTop(), rectangle.getRight(), rectangle.getBotton(), rectanglePaint);

    }

    /**
     * The text is split on the literal two characters "/n". For example, at density 1, "Tap/nhere"
     * at y 300 puts the baseline of "here" at 300 and of "Tap" at 276, with x as each line's left
     * edge. The font asset is loaded again on every call.
     */
    public void addText(String text, float x, float y) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/mvboli.ttf"));
        textPaint.setTextSize(GlobalFunctionManager.dp2px(ctx.getResources(),16));
        textPaint.setColor(Color.WHITE);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        // lines are drawn bottom-up, each one 24dp above the next
        String[] texts = text.split("/n");
        for (int i = texts.length - 1; i >= 0; i--) {
            osCanvas.drawText(texts[i], x, y, textPaint);
            y -= GlobalFunctionManager.dp2px(ctx.getResources(),24);
        }
    }

    /**
     * Used by state 1: cuts the rectangle and only point1's circle of rectangleWithSideCircle,
     * while addSidedCircleRectangle also cuts point2.
     */
    public void addPickUpView() {
        Paint rectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectanglePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        rectanglePaint.setColor(Color.TRANSPARENT);

        osCanvas.drawRect(rectangleWithSideCircle.getRectangle().getLeft(), rectangleWithSideCircle.getRectangle().getTop(), rectangleWithSideCircle.getRectangle().getRight(), rectangleWithSideCircle.getRectangle().getBotton(), rectanglePaint);
        osCanvas.drawCircle(rectangleWithSideCircle.getPoint1().getPointX(), rectangleWithSideCircle.getPoint1().getPointY(), rectangleWithSideCircle.getPoint1().getRadius(), rectanglePaint);


    }


    /**
     * Wraps the overlay in a full-screen RelativeLayout together with textView and adds that
     * wrapper on top of the activity's content. This view's own context must be an
     * AppCompatActivity, or the cast below throws.
     */
    public void show(final TextView textView, Activity activity) {

        final RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.addView(TutorialLayout.this, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        wm = ((AppCompatActivity) TutorialLayout.this.getContext()).getWindowManager();

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTypeface(null, Typeface.BOLD);

        // textView becomes a 90x34dp box centered at the bottom. It is raised 100dp in states 3
        // and 4 and 40dp in the other states.
        RelativeLayout.LayoutParams btnLp1 =
                new RelativeLayout.LayoutParams(
                        GlobalFunctionManager.dp2px(TutorialLayout.this.getResources(),90), GlobalFunctionManager.dp2px(TutorialLayout.this.getResources(),34));
        btnLp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (state == 3 || state == 4)
            btnLp1.setMargins(0, 0, 0, GlobalFunctionManager.dp2px(TutorialLayout.this.getContext().getResources(),100));
        else
            btnLp1.setMargins(0, 0, 0, GlobalFunctionManager.dp2px(TutorialLayout.this.getContext().getResources(),40));

        relativeLayout.addView(textView, btnLp1);


        activity.addContentView(relativeLayout,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reverses show: it returns at once if textView is not attached to a window. Otherwise it
     * removes textView and the overlay from their wrapper, then the wrapper from its parent.
     */
    public void hide(TextView textView) {
        if (textView.getWindowToken() == null)
            return;
        ViewGroup wrapper = (ViewGroup) this.getParent();
        wrapper.removeView(textView);
        wrapper.removeView(TutorialLayout.this);
        ((ViewGroup) wrapper.getParent()).removeView(wrapper);
    }

    /**
     * Draws three filled white left-pointing chevrons to the left of (x1, y1), each 8dp wide and
     * 8dp tall with its tip 18dp left of the current x. At density 1 with x1 = 100, the tips fall
     * at 82, 75 and 68. SRC_IN shows them only over parts of the background that have not been cut
     * away.
     */
    public void addArrowToLine(float x1, float y1) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(Color.WHITE);

        Path path1 = new Path();
        path1.moveTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),18), y1);
        path1.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1 - GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path1.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),10), y1 - GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path1.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1);
        path1.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),10), y1 + GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path1.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1 + GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path1.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),18), y1);

        osCanvas.drawPath(path1, paint);

        Path path2 = new Path();
        // x1 moves 7dp left before the second and again before the third chevron, so the shifts
        // add up.
        x1 = x1 - GlobalFunctionManager.dp2px(ctx.getResources(),7);
        path2.moveTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),18), y1);
        path2.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1 - GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path2.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),10), y1 - GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path2.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1);
        path2.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),10), y1 + GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path2.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1 + GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path2.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),18), y1);


        osCanvas.drawPath(path2, paint);

        Path path3 = new Path();
        x1 = x1 - GlobalFunctionManager.dp2px(ctx.getResources(),7);
        path3.moveTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),18), y1);
        path3.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1 - GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path3.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),10), y1 - GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path3.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1);
        path3.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),10), y1 + GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path3.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),14), y1 + GlobalFunctionManager.dp2px(ctx.getResources(),4));
        path3.lineTo(x1 - GlobalFunctionManager.dp2px(ctx.getResources(),18), y1);


        osCanvas.drawPath(path3, paint);
    }

}
