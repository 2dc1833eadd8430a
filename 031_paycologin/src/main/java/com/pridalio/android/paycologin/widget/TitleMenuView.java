/*
 * A title bar view that inflates a fixed layout into itself, binds its left icon, center title and
 * icon, and right icon, and reports taps on those areas to one listener as LEFT, CENTER or RIGHT.
 * Construction inflates the layout, looks up the children, wires the three click handlers, then
 * applies any XML attributes that set icons or title and make those parts visible. Public setters
 * change icons, title, visibility and the bar color afterwards. Each click handler reads the
 * listener field at tap time, so the listener may be registered before or after inflation.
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

public class TitleMenuView extends RelativeLayout {
    private static final String TAG = TitleMenuView.class.getSimpleName();

    /**
     * Only one listener is kept, and a later call replaces it. While it is null, taps are ignored.
     */
    private TitleClickListener listener;

    private TextView centerTitleView;
    private ImageView centerIcon;
    private ImageView leftIcon;

    private ImageView rightIcon;

    private RelativeLayout leftIconLayout;
    private RelativeLayout rightIconLayout;
    private RelativeLayout titleBarLayout;

    public TitleMenuView(Context context) {
        super(context);
        // With no attributes, applyAttributeSet does nothing and every part keeps the visibility
        // the inflated layout gives it.
        initView(null);
    }

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In layout preview, nothing is inflated and all child view fields stay null.
        if (!isInEditMode()) {
            initView(attrs);
        }
    }

    public TitleMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            initView(attrs);
        }
    }

    private void initView(AttributeSet attrs) {
        // Passing this as root attaches the layout's views as children of this view and returns
        // this view, so the lookups below search inside the title bar.
        View rootView = inflate(getContext(), R.layout.com_pridalio_android_paycologin_title_menu_view, this);

        leftIcon = rootView.findViewById(R.id.com_pridalio_android_paycologin_main_left_icon);
        leftIconLayout = rootView.findViewById(R.id.com_pridalio_android_paycologin_titlebar_left_button_layout);

        rightIcon = rootView.findViewById(R.id.com_pridalio_android_paycologin_main_right_icon);
        rightIconLayout = rootView.findViewById(R.id.com_pridalio_android_paycologin_main_right_icon_layout);

        centerTitleView = rootView.findViewById(R.id.com_pridalio_android_paycologin_main_center_title);
        centerIcon = rootView.findViewById(R.id.com_pridalio_android_paycologin_main_center_icon);
        LinearLayout centerLayout = rootView.findViewById(R.id.com_pridalio_android_paycologin_main_center_layout);

        titleBarLayout = rootView.findViewById(R.id.com_pridalio_android_paycologin_titlebar_layout);

        // White is applied before the attributes are read. The String overload of
        // setBackgroundColor can replace it later.
        titleBarLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        leftIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.LEFT);
                }
            }
        });

        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.CENTER);
                }
            }
        });

        rightIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked(TitleEventType.RIGHT);
                }
            }
        });

        // This runs after the lookups because every attribute branch writes to the child fields
        // found above.
        applyAttributeSet(attrs);
    }

    private void applyAttributeSet(AttributeSet attrs) {

        try {
            if (attrs != null) {
                // getIndexCount and getIndex cover only the attributes actually written in the
                // XML, so parts that are not mentioned keep their layout defaults.
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.com_pridalio_android_paycologin_title_menu_view_style);

                int count = typedArray.getIndexCount();

                for (int i = 0; i < count; ++i) {
                    int attr = typedArray.getIndex(i);

                    if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_left_menu_icon) {
                        // If the attribute is not a resource reference, 0 is returned, and
                        // setBackgroundResource(0) leaves the icon with no background.
                        int leftDrw = typedArray.getResourceId(attr, 0);
                        leftIconLayout.setVisibility(VISIBLE);
                        leftIcon.setVisibility(VISIBLE);
                        leftIcon.setBackgroundResource(leftDrw);
                    } else if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_right_menu_icon) {
                        int rightDrw = typedArray.getResourceId(attr, 0);
                        rightIconLayout.setVisibility(VISIBLE);
                        rightIcon.setVisibility(VISIBLE);
                        rightIcon.setBackgroundResource(rightDrw);
                    } else if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_title) {
                        String title = typedArray.getString(attr);
                        centerTitleView.setVisibility(VISIBLE);
                        centerTitleView.setText(title);
                    } else if (attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_icon) {
                        int centerDrw = typedArray.getResourceId(attr, 0);
                        centerIcon.setVisibility(VISIBLE);
                        centerIcon.setBackgroundResource(centerDrw);
                    }
                }
                // Returns the TypedArray to the framework's pool. It is not used after this point.
                typedArray.recycle();
            }
        } catch (Exception e) {
            // Any failure while reading attributes is only logged. Parts handled in earlier loop
            // iterations keep the values they were given.
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    public void setTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * The drawable is set as the view background, so it stretches to the icon's bounds, unlike
     * setRightIcon, which sets the image source.
     */
    public void setLeftIcon(int resourceId) {
        if (leftIcon != null) {
            leftIcon.setBackgroundResource(resourceId);
            leftIcon.setVisibility(VISIBLE);
            leftIconLayout.setVisibility(VISIBLE);
        }
    }

    public void invisibleRightIconButton() {
        // GONE removes the right area from layout, so it takes no space. visibleRightIconButton
        // restores it.
        rightIconLayout.setVisibility(GONE);
    }

    public void visibleRightIconButton() {
        rightIconLayout.setVisibility(VISIBLE);
    }

    public void blockEventRightButton() {
        // Only clickability changes. The area stays visible, and nothing in this class makes it
        // clickable again.
        rightIconLayout.setClickable(false);
    }

    public void setRightIcon(int resourceId) {
        if (rightIcon != null) {
            rightIcon.setImageResource(resourceId);
            rightIconLayout.setVisibility(VISIBLE);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    public void invisibleCenterTitle() {
        centerTitleView.setVisibility(GONE);
    }

    public void setCenterTitle(String title) {
        // A null title is ignored, leaving the current text and visibility as they are.
        if (centerTitleView != null && title != null) {
            centerTitleView.setText(title);
            centerTitleView.setVisibility(VISIBLE);
        }
    }

    public void setCenterIcon(int resourceId) {
        if (centerIcon != null) {
            centerIcon.setBackgroundResource(resourceId);
            centerIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the inner bar layout is recolored, not this view. Color.parseColor accepts forms such
     * as "#000000" or "#80000000" and throws IllegalArgumentException for text it cannot parse.
     */
    public void setBackgroundColor(String uiColor) {
        titleBarLayout.setBackgroundColor(Color.parseColor(uiColor));
    }

    /**
     * Identifies which of the three tap areas was pressed.
     */
    public enum TitleEventType {
        LEFT,
        RIGHT,
        CENTER
    }

    /**
     * Callback that receives every tap on the left, center or right area.
     */
    public interface TitleClickListener {
        void onTitleClicked(TitleEventType eventType);
    }
}
