/*
 * Title bar widget that inflates a fixed layout with left, center and right regions and routes
 * each region's click to one TitleClickListener, tagged LEFT, CENTER or RIGHT. Icons and title
 * text come from XML attributes or from setters. Construction runs initView, which caches the
 * child views, paints the bar white and then applies any XML attributes; the two- and
 * three-argument constructors skip this in edit mode, leaving every child field null. The setters
 * later change visibility, images and text on those cached children.
 */
package com.pridalio.android.paycologin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.log.Logger;

/**
 * Title view
 */
public class TitleMenuView extends RelativeLayout {

    /**
     * Log tag used when attribute parsing fails.
     */
    private final static String TAG = TitleMenuView.class.getSimpleName();

    /**
     * TitleMenuView click event listener.
     */
    public interface TitleClickListener {
        /**
         * Receives which region was tapped; it is invoked from the click handlers installed in
         * initView, on the UI thread that delivers view clicks.
         */
        void onTitleClicked(final TitleEventType type);
    }

    /**
     * Title event type.
     */
    public enum TitleEventType {
        LEFT, RIGHT, CENTER
    }

    /**
     * title bar background view
     */
    private RelativeLayout titleBarLayout;
    /**
     * Child views cached by initView; they stay null when initView did not run, which is why
     * several setters check them for null.
     */
    private RelativeLayout leftIconLayout;
    private RelativeLayout rightIconLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView centerTitleView;
    private ImageView centerIcon;
    /**
     * TitleClickListener instance
     */
    private TitleClickListener listener;

    /**
     * Code-only constructor: it always initializes and has no attributes to apply.
     */
    public TitleMenuView(Context context) {
        super(context);
        initView(null);
    }

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode is true inside layout preview tools; initialization is skipped there, so
        // the preview shows only the bare RelativeLayout with no children.
        if (isInEditMode() == false) {
            initView(attrs);
        }

    }

    public TitleMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode() == false) {
            initView(attrs);
        }
    }

    private void initView(AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this view, so rootView is
        // this view and the lookups below search its own children.
        View rootView = inflate(getContext(), R.layout.com_pridalio_android_paycologin_title_menu_view, this);
        leftIcon = (ImageView) rootView.findViewById(R.id.com_pridalio_android_paycologin_main_left_icon);
        leftIconLayout = (RelativeLayout) rootView.findViewById(R.id.com_pridalio_android_paycologin_titlebar_left_button_layout);
        rightIcon = (ImageView) rootView.findViewById(R.id.com_pridalio_android_paycologin_main_right_icon);
        rightIconLayout = (RelativeLayout) rootView.findViewById(R.id.com_pridalio_android_paycologin_main_right_icon_layout);
        centerTitleView = (TextView) rootView.findViewById(R.id.com_pridalio_android_paycologin_main_center_title);
        centerIcon = (ImageView) rootView.findViewById(R.id.com_pridalio_android_paycologin_main_center_icon);
        LinearLayout centerLayout = (LinearLayout) rootView.findViewById(R.id.com_pridalio_android_paycologin_main_center_layout);
        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.com_pridalio_android_paycologin_titlebar_layout);
        // Default white bar; setBackgroundColor(String) can replace it later.
        titleBarLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        leftIconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so clicks before setTitleClickListener
                // are dropped and a replacement listener takes effect immediately.
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.LEFT);
                }
            }
        });

        centerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.CENTER);
                }
            }
        });

        rightIconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.RIGHT);
                }
            }
        });

        // Runs last so XML attributes override the layout's default visibility and content; with
        // null attrs it does nothing.
        applyAttributeSet(attrs);
    }

    /**
     * Apply attribute to TitleMenuView
     *
     * @param attrs attribute set
     */
    private void applyAttributeSet(AttributeSet attrs) {
        try {
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                        R.styleable.com_pridalio_android_paycologin_title_menu_view_style);
                // Only attributes actually written in the XML tag are visited. For example, a tag
                // that sets only center_title gives a count of 1, so only the title is shown and
                // the icons keep the layout's defaults.
                final int n = typedArray.getIndexCount();
                for (int i = 0; i < n; ++i) {
                    int attr = typedArray.getIndex(i);
                    // left image
                    if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_left_menu_icon) {
                        // A missing resource yields 0. The description is fetched by its own index
                        // whenever the icon attribute is present, and is null if it was not given.
                        int leftDrw = typedArray.getResourceId(attr, 0);
                        String leftDesc = typedArray
                                .getString(R.styleable.com_pridalio_android_paycologin_title_menu_view_style_left_menu_icon_description);
                        // Both the container and the icon are made visible, because the container,
                        // not the icon, is the click target.
                        leftIconLayout.setVisibility(View.VISIBLE);
                        leftIcon.setVisibility(View.VISIBLE);
                        leftIcon.setContentDescription(leftDesc);
                        leftIcon.setBackgroundResource(leftDrw);
                    }
                    // right image
                    else if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_right_menu_icon) {
                        int rightDrw = typedArray.getResourceId(attr, 0);
                        String rightDesc = typedArray
                                .getString(R.styleable.com_pridalio_android_paycologin_title_menu_view_style_right_menu_icon_description);
                        rightIconLayout.setVisibility(View.VISIBLE);
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon.setContentDescription(rightDesc);
                        rightIcon.setBackgroundResource(rightDrw);

                    }
                    // center text
                    else if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_title) {
                        String title = typedArray.getString(attr);
                        centerTitleView.setVisibility(View.VISIBLE);
                        centerTitleView.setText(title);

                    }
                    // center image
                    else if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_icon) {
                        int centerDrw = typedArray.getResourceId(attr, 0);
                        String centerDesc = typedArray
                                .getString(R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_icon_description);
                        // Only the icon is shown here; the center click target is centerLayout,
                        // which this class never hides.
                        centerIcon.setVisibility(View.VISIBLE);
                        centerIcon.setContentDescription(centerDesc);
                        centerIcon.setBackgroundResource(centerDrw);
                    }
                }
                typedArray.recycle();
            }
        } catch (Exception e) {
            // Any failure while reading attributes is logged and swallowed, so whatever was
            // applied before the failure stays in place.
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Set TitleClickListener
     *
     * @param listener TitleClickListener instance
     */
    public void setTitleClickListener(TitleClickListener listener) {
        // Passing null clears the listener, and clicks are then ignored.
        this.listener = listener;
    }

    /**
     * Set left icon image.
     *
     * @param resourceId left icon resource id.
     */
    public void setLeftIcon(int resourceId) {
        // The null check makes this a no-op when initView was skipped in edit mode.
        if (leftIcon != null) {
            leftIcon.setBackgroundResource(resourceId);
            leftIcon.setVisibility(View.VISIBLE);
            leftIconLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invisible RightImageButton
     */
    public void invisibleRightIconButton() {
        // GONE hides the container together with its click target and frees its space in the
        // layout.
        rightIconLayout.setVisibility(View.GONE);
    }

    /**
     * Visible RightIconImageButton
     */
    public void visibleRightIconButton() {
        rightIconLayout.setVisibility(View.VISIBLE);
    }

    /**
     * block event RightIconImageButton
     */
    public void blockEventRightButton() {
        // No method here sets clickability back, so the right region stays unresponsive even after
        // visibleRightIconButton. The listener is attached only once, in initView, so no later
        // code re-enables clicking.
        rightIconLayout.setClickable(false);
    }

    /**
     * Set right icon image view.
     *
     * @param resourceId right icon resource id.
     */
    public void setRightIcon(int resourceId) {
        if (rightIcon != null) {
            // Unlike the other icon setters and the XML path, this sets the image content rather
            // than the background drawable.
            rightIcon.setImageResource(resourceId);
            rightIconLayout.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * invisible CenterTitle
     */
    public void invisibleCenterTitle() {
        centerTitleView.setVisibility(View.GONE);
    }

    /**
     * Set center title.
     *
     * @param centerText center title text.
     */
    public void setCenterTitle(String centerText) {
        // A null text leaves the current title and its visibility unchanged, while an empty string
        // is applied and shown.
        if (centerTitleView != null && centerText != null) {
            centerTitleView.setText(centerText);
            centerTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set center icon image view resource.
     *
     * @param resourceId center icon resource id.
     */
    public void setCenterIcon(int resourceId) {
        if (centerIcon != null) {
            centerIcon.setBackgroundResource(resourceId);
            centerIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set Background color.
     *
     * @param uiColor background color.
     */
    public void setBackgroundColor(String uiColor) {
        // Overloads View.setBackgroundColor(int) and colors the inner bar, not this view.
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for anything it cannot parse.
        titleBarLayout.setBackgroundColor(Color.parseColor(uiColor));
    }
}
