/*
 * Builds a vertical LinearLayout that serves as the content of a popup CarmelDialog. A constructor
 * first adds the header: a web page, a title, a title with description, or one of those topped by
 * an image, a bitmap or a map view. The addButton variants then append buttons below it. Finally
 * showDialog or showNoLocalServiceDialog styles the layout, wraps it in a new CarmelDialog and
 * shows it; hide dismisses that dialog. The show methods treat the last child as the cancel
 * button, so buttons must be added before showing. On dismissal every child is removed and the
 * shared DataManager GOT_NOTIFICATION flag is reset to false.
 */
package com.norlazo.clientLibrary.CustomedDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlazo.clientLibrary.CustomedViews.RoundedWebView;
import com.norlazo.clientLibrary.Managers.CarmelDialog;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import static com.norlazo.clientLibrary.Managers.GlobalFunctionManager.dp2px;
import static com.norlazo.clientLibrary.Managers.GlobalFunctionManager.writeToLogFile;

/**
 * The layout is both the builder and the dialog's content view. The dialog field is created only
 * by a show method and cleared by hide, so hide before any show does nothing.
 */
public class CustomDialog extends LinearLayout {

    String title;
    String description;
    /**
     * Read only inside the three-argument constructor's final else branch; no constructor shown
     * assigns it.
     */
    Integer imageDrawable;
    /**
     * Counts the buttons added through the TextView-based addButton variants. It forms the
     * "button_N" resource name looked up for each new button's id, so the first such button looks
     * up "button_0".
     */
    protected int buttonNumber;

    /**
     * Initialized after the super constructor runs, so every constructor body can use it. Sizes
     * written as "N * metrics.density" convert dp to pixels: with density 2.0, 300 dp becomes 600
     * px.
     */
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    Context activityContext;
    CarmelDialog dialog;

    /**
     * Picks the top-to-bottom slide animation in showDialog. It is reset there after one use, so a
     * second showDialog on the same instance uses the normal slide.
     */
    boolean topToButton = false;

    /**
     * Builds a dialog that shows only a web page. The height argument is scaled to 80% on phones
     * and 60% when the isTablet resource is true: a height of 1000 gives 800 px on a phone and 600
     * px on a tablet. The width is a fixed 300 dp. This constructor does not set activityContext
     * or the global_dialog style.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public CustomDialog(final Context context, String URL, int height, boolean topToButton) {
        super(context);

        this.topToButton = topToButton;

        double heightPrecent = 0.8;
        if (context.getResources().getBoolean(R.bool.isTablet))
            heightPrecent = 0.6;

        heightPrecent = heightPrecent * height;

        RoundedWebView webView = new RoundedWebView(context);
        IndicatorManager.showWebViewLoader(webView, context, false, null);

        // JavaScript is turned on before loadUrl so that the first page load already runs its
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(URL);
        webView.setLayoutParams(new ViewGroup.LayoutParams(dp2px(context.getResources(), 300), (int) heightPrecent));

        GlobalFunctionManager.showLongLog("URL", URL);

        // Index 0 keeps the page above any buttons added later, which are appended after it.
        addView(webView, 0);

    }

    /**
     * Starts an empty dialog; only buttons added later make up its content.
     */
    public CustomDialog(Context context) {
        super(context, null, R.style.global_dialog);
        activityContext = context;
        buttonNumber = 0;
    }

    /**
     * Title-only dialog: a single bold, dark gray, centered title 300 dp wide and 40 dp high, with
     * the id R.id.title.
     */
    public CustomDialog(Context context, String title) {
        super(context, null, R.style.global_dialog);
        activityContext = context;
        this.title = title;

        TextView textView = new TextView(getContext());
        Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf");
        textView.setTypeface(regularFont);
        textView.setId(R.id.title);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getResources().getColor(R.color.dark_gray));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams((int) (300 * metrics.density), (int) (40 * metrics.density)));
        setGravity(Gravity.CENTER);
        addView(textView);
    }

    /**
     * Builds the title-and-description dialog that the richer constructors delegate to. A null
     * title shows the R.string.attention text instead. A null description means the description
     * view is created but never added.
     */
    public CustomDialog(Context context, String title, String description) {
        super(context, null, R.style.global_dialog);

        activityContext = context;
        this.title = title;
        this.description = description;

        // Assigned here so the delegating constructors can restyle or position content around
        // these views after this constructor returns.
        titleTV = new TextView(getContext());
        titleTV.setId(R.id.title);
        Typeface boldFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf");
        titleTV.setTypeface(boldFont);

        ImageView imageView = new ImageView(getContext());

        if (title != null) {

            titleTV.setText(title);

        } else {

            titleTV.setText(context.getResources().getString(R.string.attention));
        }

        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTV.setTextColor(context.getResources().getColor(R.color.dark_gray));
        titleTV.setGravity(Gravity.CENTER);
        // Leaves 15 dp above the title text; the description-less branch below replaces this
        // padding.
        titleTV.setPadding(0, dp2px(context.getResources(), 15), 0, 0);
        titleTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * metrics.density)));
        addView(titleTV);

        descriptionTV = new TextView(getContext());
        descriptionTV.setId(R.id.description_text_view);
        Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf");
        descriptionTV.setTypeface(regularFont);

        if (description != null) {
            descriptionTV.setText(description);

            descriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            descriptionTV.setGravity(Gravity.CENTER);
            descriptionTV.setTextColor(context.getResources().getColor(R.color.dark_gray));
            descriptionTV.setLayoutParams(new ViewGroup.LayoutParams((int) (300 * metrics.density), ViewGroup.LayoutParams.WRAP_CONTENT));

            // The description gets side padding and bottom padding from dimension resources; the
            // title stays full width above it.
            descriptionTV.setPadding((int) getResources().getDimension(R.dimen.pading_riget_and_left), 0, (int) getResources().getDimension(R.dimen.pading_riget_and_left), (int) getResources().getDimension(R.dimen.pading_button));
            addView(descriptionTV);

        } else if (title != null) {
            // With a title but no description, setPadding replaces all four sides. The 15 dp top
            // padding becomes 0 and only a 5 dp bottom padding remains.
            titleTV.setPadding(0, 0, 0, dp2px(context.getResources(), 5));
        } else {
            if (imageDrawable != null) {
                imageView.setPadding(0, 0, 0, dp2px(context.getResources(), 40));
            }
        }
    }

    /**
     * Both are set only by the three-argument constructor. The constructor with the boolean flag
     * calls titleTV right after delegating and depends on that.
     */
    TextView titleTV;
    TextView descriptionTV;

    /**
     * Delegates to the title-and-description constructor, then sets the bold font and dark gray
     * color on the title again.
     */
    public CustomDialog(Context context, String title, String description, boolean greyLoginDescription) {
        this(context, title, description);
        Typeface boldFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_bold.ttf");
        titleTV.setTypeface(boldFont);
        titleTV.setTextColor(getResources().getColor(R.color.dark_gray));
    }

    /**
     * Adds a full-width, 150 dp high image above the title when a drawable resource id is given. A
     * null id leaves the layout as the delegated constructor built it. The image is set as a
     * background, so it stretches to the view's bounds.
     */
    public CustomDialog(Context context, String title, String description, Integer imageDrawable) {
        this(context, title, description);

        ImageView imageView = new ImageView(getContext());

        if (imageDrawable != null) {

            imageView.setBackgroundResource(imageDrawable);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * metrics.density)));
            imageView.setPadding(0, 0, 0, 0);
            addView(imageView, 0);
        }
    }

    /**
     * Same layout as the drawable variant, but for a Bitmap. FIT_XY stretches the bitmap to fill
     * the full width and the 150 dp height, ignoring its aspect ratio.
     */
    public CustomDialog(Context context, String title, String description, Bitmap iconBitmap) {
        this(context, title, description, false);

        ImageView imageView = new ImageView(getContext());

        if (iconBitmap != null) {
            imageView.setImageBitmap(iconBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * metrics.density)));
            imageView.setPadding(0, 0, 0, 0);
            addView(imageView, 0);
        }
    }

    /**
     * Puts a caller-supplied map view, 150 dp high, above the title and description. The map is
     * configured asynchronously once its fragment reports it is ready.
     */
    public CustomDialog(final Context context, String title, String description, final LatLng location, View view, SupportMapFragment mapFragment) {
        this(context, title, description, false);

        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (150 * metrics.density)));

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // A RuntimeRemoteException from moving the camera is only written to the log file.
                // Execution continues, so gestures are still disabled below even if centering
                // failed.
                try {
                    // Centers on the given location at zoom level 15.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                } catch (RuntimeRemoteException e) {
                    writeToLogFile(context, "", e.toString(), GlobalFunctionManager.logFileType.error, "newLatLngBounds");
                }
                // The map is turned into a static preview that ignores all touch gestures.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
            }
        });

        // If the view is already a child of this layout, removing it first lets it be inserted
        // again at index 0 without an already-has-a-parent error. Otherwise the removal does
        // nothing.
        removeView(view);
        addView(view, 0);
    }

    /**
     * Shows the layout in a 300 dp wide window, the layout itself being 250 dp wide with height
     * wrapping its content. At least one child must have been added, because the last child is
     * restyled as the cancel button.
     */
    public void showDialog(final Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.linear_layout_border_whith_5dp);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams((int) (250 * metrics.density), LayoutParams.WRAP_CONTENT));

        // The last child added, normally the final button, gets the cancel button background.
        View cancelButton = getChildAt(getChildCount() - 1);
        cancelButton.setBackgroundResource(R.drawable.cancel_button);

        if (topToButton) {
            dialog = new CarmelDialog(context, R.style.DialogTopTOButtonSlideAnim, CarmelDialog.DialogType.popUp);
            topToButton = false;
        } else {
            dialog = new CarmelDialog(context, R.style.DialogSlideAnim, CarmelDialog.DialogType.popUp);
        }

        if (dialog.getWindow() != null) {
            // requestFeature must run before setContentView below; the platform rejects feature
            // requests made after content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout((int) (300 * metrics.density), LayoutParams.MATCH_PARENT);
        }
        // The back key and outside taps do not close the dialog. A button listener has to call
        // hide, unless showDialog(context, true) was used.
        dialog.setCancelable(false);
        dialog.setContentView(this);

        final LinearLayout dialogView = this;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Children are removed from the last index downward, so each removal leaves the
                // indexes still to visit unchanged. After dismissal the layout is empty, so
                // showing it again needs new content.
                for (int i = dialogView.getChildCount() - 1; i >= 0; i--) {
                    View v = dialogView.getChildAt(i);
                    dialogView.removeView(v);
                }

                DataManager.getInstance().GOT_NOTIFICATION = false;
            }
        });
        dialog.show();
    }

    /**
     * A variant of showDialog for a full-width notice. Its width is the screen width minus 20 dp,
     * with 35 dp side margins and a fade animation. As in showDialog, at least one child must
     * exist, and the last one is resized as the cancel button.
     */
    public void showNoLocalServiceDialog(final Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.linear_layout_border);
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels - dp2px(getContext().getResources(), 20), LayoutParams.WRAP_CONTENT);
        params.setMargins(dp2px(context.getResources(), 35), 0, dp2px(context.getResources(), 35), 0);
        setLayoutParams(params);

        View cancelButton = getChildAt(getChildCount() - 1);
        // The last child gets a fixed 30 dp height and margins of 20 dp on each side, 4 dp above
        // and 15 dp below.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(getContext().getResources(), 30));
        params.setMargins(dp2px(getContext().getResources(), 20), dp2px(getContext().getResources(), 4), dp2px(getContext().getResources(), 20), dp2px(getContext().getResources(), 15));
        cancelButton.setLayoutParams(params);

        dialog = new CarmelDialog(context, R.style.DialogFadeInAndOuteAnim, CarmelDialog.DialogType.popUp);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - dp2px(getContext().getResources(), 20), LayoutParams.WRAP_CONTENT);
        }
        dialog.setCancelable(false);
        dialog.setContentView(this);

        final LinearLayout dialogView = this;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                for (int i = dialogView.getChildCount() - 1; i >= 0; i--) {
                    View v = dialogView.getChildAt(i);
                    dialogView.removeView(v);
                }

                DataManager.getInstance().GOT_NOTIFICATION = false;
            }
        });
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        dialog.getWindow().setDimAmount(0);
        dialog.show();
    }

    /**
     * Shows the dialog as usual, then sets cancelability from the flag. Passing true lets the back
     * key and outside taps dismiss it.
     */
    public void showDialog(final Context context, boolean dismissAfterTimeOut) {
        showDialog(context);
        dialog.setCancelable(dismissAfterTimeOut);
    }

    /**
     * Appends a real Button with a caller-chosen id and explicit colors. Unlike the other button
     * methods, it does not advance buttonNumber, and its width wraps its text. The text must not
     * be null, because its length is read directly.
     */
    public void addButton(int id, String button_text, int text_color, int button_color, OnClickListener onClickListener) {
        Button button = new Button(getContext());
        button.setSoundEffectsEnabled(false);
        button.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        String text = button_text;
        // Sentence-cases text longer than one character: "OK THANKS" becomes "Ok thanks". A
        // one-character text is kept as given.
        if (text.length() > 1)
            text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();

        Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf");
        button.setTypeface(regularFont);
        button.setId(id);
        button.setOnClickListener(onClickListener);
        button.setBackgroundResource(R.drawable.button_border);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * metrics.density)));
        button.setText(text);
        button.setAllCaps(false);
        // Runs after setBackgroundResource, so the plain color replaces the button_border
        // drawable.
        button.setBackgroundColor(button_color);
        button.setTextColor(text_color);
        addView(button);
    }

    /**
     * Appends a full-width, 40 dp high TextView acting as a button, sentence-cased like the Button
     * variant. A null text is allowed here and is passed to setText unchanged.
     */
    public void addButton(final ButtonType buttontype, String buttontext, OnClickListener onClickListener) {
        TextView button = new TextView(getContext());
        button.setSoundEffectsEnabled(false);
        button.setBackgroundResource(R.drawable.button_border);

        String text = buttontext;

        if (text != null)
            if (text.length() > 1)
                text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();

        // The id is looked up by the name "button_N" in a fixed package's id resources.
        // getIdentifier returns 0 when no such id exists.
        button.setId(getResources().getIdentifier("button_" + String.valueOf(buttonNumber), "id", "com.belleto.limousine"));
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * metrics.density)));
        button.setOnClickListener(onClickListener);

        // Only Normal, Destructive and Cancel set a font and color. The background-style types
        // reach default and keep the TextView's default font and color.
        switch (buttontype) {
            case Normal:
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.normal_button_text_color));
                break;
            case Destructive:
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_semi_bold.ttf"));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.destructive_button_text_color));
                break;
            case Cancel:
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.cancel_button_text_color));
                break;
            default:
                break;
        }

        addView(button);
        // Incremented after the lookup, so consecutive buttons get button_0, button_1, and so on.
        buttonNumber++;
    }

    /**
     * Same as the sentence-casing addButton, except the text is shown exactly as given.
     */
    public void addButtonWitOutTextCahnge(final ButtonType buttonType, String buttontext, OnClickListener onClickListener) {

        TextView button = new TextView(getContext());
        button.setSoundEffectsEnabled(false);
        button.setBackgroundResource(R.drawable.button_border);


        button.setId(getResources().getIdentifier("button_" + String.valueOf(buttonNumber), "id", "com.belleto.limousine"));
        button.setText(buttontext);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * metrics.density)));
        button.setOnClickListener(onClickListener);

        switch (buttonType) {
            case Normal:
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.normal_button_text_color));
                break;
            case Destructive:
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_semi_bold.ttf"));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.destructive_button_text_color));
                break;
            case Cancel:
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.cancel_button_text_color));
                break;
            default:
                break;
        }

        addView(button);
        buttonNumber++;
    }

    /**
     * Combines the two previous methods. When dontChangeText is false, a non-null text longer than
     * one character is sentence-cased; otherwise it is kept unchanged.
     */
    public void addButton(boolean dontChangeText, final ButtonType buttontype, String buttontext, OnClickListener onClickListener) {
        TextView button = new TextView(getContext());
        button.setSoundEffectsEnabled(false);
        button.setBackgroundResource(R.drawable.button_border);

        String text = buttontext;

        if (!dontChangeText)
            if (text != null)
                if (text.length() > 1)
                    text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();

        button.setId(getResources().getIdentifier("button_" + String.valueOf(buttonNumber), "id", "com.belleto.limousine"));
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * metrics.density)));
        button.setOnClickListener(onClickListener);

        switch (buttontype) {
            case Normal:
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.normal_button_text_color));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                break;
            case Destructive:
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.destructive_button_text_color));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_semi_bold.ttf"));
                break;
            case Cancel:
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.cancel_button_text_color));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                break;
            default:
                break;
        }

        addView(button);
        buttonNumber++;
    }

    /**
     * Appends a rounded, colored 30 dp bar with margins of 20 dp on each side and 4 dp above and
     * below. The bar contains a centered single-line label. The click listener goes on the bar,
     * not the label, so the whole bar is the touch target.
     */
    public void addButtonWithBackground(final ButtonType buttontype, String buttontext, OnClickListener onClickListener) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(getContext().getResources(), 30));

        params.setMargins(dp2px(getContext().getResources(), 20), dp2px(getContext().getResources(), 4), dp2px(getContext().getResources(), 20), dp2px(getContext().getResources(), 4));
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setSoundEffectsEnabled(false);
        linearLayout.setOnClickListener(onClickListener);

        TextView button = new TextView(getContext());

        // The id goes on the inner label, not on the clickable bar.
        button.setId(getResources().getIdentifier("button_" + String.valueOf(buttonNumber), "id", "com.belleto.limousine"));
        button.setText(buttontext);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        // Long labels are shortened in the middle, keeping both ends visible on the single line.
        button.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        button.setAllCaps(false);
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Only the five background types style the bar. Normal, Destructive and Cancel reach
        // default, which leaves the bar without a background and the label unstyled.
        switch (buttontype) {
            case blueBackgroundWhiteText:
                linearLayout.setBackground(getContext().getResources().getDrawable(R.drawable.pick_up_blue_color_rounded_corners));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                break;

            case redBackgroundWhiteText:
                linearLayout.setBackground(getContext().getResources().getDrawable(R.drawable.drop_off_red_color_rounded_corners));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                break;

            case grayBackgroundBlackText:
                linearLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_gray_color_rounded_corners));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.black_no_alpha));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                break;
            case grayBackgroundRedText:
                linearLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_gray_color_rounded_corners));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.drop_off_red));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                break;

            case grayBackgroundBlackTextWithGrayAirplaneIcon:
                linearLayout.setBackground(getContext().getResources().getDrawable(R.drawable.white_gray_color_rounded_corners));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.black_no_alpha));
                button.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/assistant_regular.ttf"));
                GlobalFunctionManager.changeColorOfDrawable(getContext().getResources().getDrawable(R.drawable.airport_dark_gray), getContext().getResources().getColor(R.color.black_no_alpha));
                // The airport icon is drawn left of the label, with 5 dp between icon and text.
                button.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.airport_dark_gray), null, null, null);
                button.setCompoundDrawablePadding(dp2px(getContext().getResources(), 5));
                break;
            default:
                break;
        }

        linearLayout.addView(button);
        addView(linearLayout);
        buttonNumber++;
    }

    /**
     * Dismissing runs the dismiss listener set by the show method, which clears the children and
     * resets GOT_NOTIFICATION. Nulling the field makes a second call a no-op.
     */
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns this layout itself, so callers can embed or measure it as a plain View.
     */
    public View getView() {
        return this;
    }

    /**
     * Destructive, Normal and Cancel style the TextView-based addButton variants. The other five
     * style addButtonWithBackground. Each method falls through to default for the types it does
     * not handle.
     */
    public enum ButtonType {
        Destructive,
        Normal,
        Cancel,
        blueBackgroundWhiteText,
        redBackgroundWhiteText,
        grayBackgroundBlackText,
        grayBackgroundBlackTextWithGrayAirplaneIcon,
        grayBackgroundRedText
    }
}
