/*
 * Extends CheckBox so that XML attributes from the ControlCheckbox styleable can give a pixel
 * width and height for each compound drawable: left, top, right and bottom. After reading them,
 * init resizes each drawable by setting its bounds and then applies the drawables again. A side
 * missing either dimension keeps its drawable's current bounds. The one-argument constructor skips
 * init, so only instances built with attributes are resized.
 */
package com.peldetro.ideallecturer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.global.GlobalConfig;

public class ControlCheckbox extends CheckBox {

    /**
     * A value of -1 means the attribute was not given, which leaves that side's drawable
     * unchanged.
     */
    private int mLeftHeight = -1;
    private int mLeftWidth = -1;
    private int mRightHeight = -1;
    private int mRightWidth = -1;
    private int mTopHeight = -1;
    private int mTopWidth = -1;
    private int mBottomHeight = -1;
    private int mBottomWidth = -1;

    public ControlCheckbox(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public ControlCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ControlCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Resolves the attribute set together with the given default style.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ControlCheckbox, defStyle, 0);
        if (ta != null) {
            int count = ta.getIndexCount();
            // getIndexCount covers only the attributes that actually have values, so absent ones
            // keep their -1 default.
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case R.styleable.ControlCheckbox_img_left_height:
                        mLeftHeight = ta.getDimensionPixelSize(attr,
                                -1);
                        break;
                    case R.styleable.ControlCheckbox_img_left_width:
                        mLeftWidth = ta.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.ControlCheckbox_img_right_height:
                        mRightHeight = ta.getDimensionPixelSize(attr,
                                -1);
                        break;
                    case R.styleable.ControlCheckbox_img_right_width:
                        mRightWidth = ta.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.ControlCheckbox_img_top_height:
                        mTopHeight = ta.getDimensionPixelSize(attr,
                                -1);
                        break;
                    case R.styleable.ControlCheckbox_img_top_width:
                        mTopWidth = ta.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.ControlCheckbox_img_bottom_height:
                        mBottomHeight = ta.getDimensionPixelSize(attr,
                                -1);
                        break;
                    case R.styleable.ControlCheckbox_img_bottom_width:
                        mBottomWidth = ta.getDimensionPixelSize(attr, -1);
                        break;
                }
            }
            // TypedArray instances are pooled and must be recycled after use.
            ta.recycle();
        } else {
            return;
        }
        // The array is ordered left, top, right, bottom; the counter dir runs 0 to 3 in that order
        // and is matched against the GlobalConfig.Direct values.
        Drawable[] drawables = getCompoundDrawables();
        int dir = 0;
        for (Drawable d : drawables) {
            setImageSize(d, dir++);

        }
        // setCompoundDrawables uses each drawable's current bounds, so the sizes set above take
        // effect without being reset to intrinsic size.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2],
                drawables[3]);
    }

    private void setImageSize(Drawable d, int dir) {
        if (d == null)
            return;
        int height = -1, width = -1;

        switch (dir) {
            case GlobalConfig.Direct.LEFT:
                height = mLeftHeight;
                width = mLeftWidth;
                break;
            case GlobalConfig.Direct.TOP:
                height = mTopHeight;
                width = mTopWidth;
                break;
            case GlobalConfig.Direct.RIGHT:
                height = mRightHeight;
                width = mRightWidth;
                break;
            case GlobalConfig.Direct.BOTTOM:
                height = mBottomHeight;
                width = mBottomWidth;
                break;
        }
        // Both dimensions are required; for example, if only img_left_width is set, height stays
        // -1 and the left drawable keeps its existing bounds.
        if (width == -1 || height == -1)
            return;
        // setting the image size
        d.setBounds(0, 0, width, height);
    }
}
