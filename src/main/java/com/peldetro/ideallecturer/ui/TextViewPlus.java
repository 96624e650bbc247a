/*
 * Sizes each of the four compound drawables of a text view from custom XML attributes, so an icon
 * beside the text can have a set width and height instead of its own size. init reads the
 * attributes into the eight fields, then walks the drawables in getCompoundDrawables order (left,
 * top, right, bottom). It gives each one new bounds through setImageSize and sets them back on the
 * view. A drawable changes only when both its width and height were given.
 */
package com.peldetro.ideallecturer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.global.GlobalConfig;

public class TextViewPlus extends TextView
{
    /**
     * -1 means the attribute was not set; setImageSize skips any side where either value is still
     * -1.
     */
    private int mLeftHeight = -1;
    private int mLeftWidth = -1;
    private int mRightHeight = -1;
    private int mRightWidth = -1;
    private int mTopHeight = -1;
    private int mTopWidth = -1;
    private int mBottomHeight = -1;
    private int mBottomWidth = -1;

    public TextViewPlus(Context context)
    {
        // This constructor never calls init, so views built in code keep the drawables' own sizes.
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs, 0);
    }



    public TextViewPlus(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        init(context,attrs,defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // Values come from the XML tag and from defStyle, and the loop visits only attributes that
        // have a value, so the fields for absent ones stay -1.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus, defStyle, 0);
        if (ta != null)
        {
            int attrCount = ta.getIndexCount();
            for (int i = 0; i < attrCount; i++)
            {
                int attr = ta.getIndex(i);
                // indices into R.styleable.TextViewPlus
                switch (attr)
                {
                    case R.styleable.TextViewPlus_img_left_height:
                        // Dimensions are converted to whole pixels, for example 24dp on a density
                        // of 2 becomes 48.
                        mLeftHeight = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_left_width:
                        mLeftWidth = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_right_height:
                        mRightHeight = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_right_width:
                        mRightWidth = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_top_height:
                        mTopHeight = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_top_width:
                        mTopWidth = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_bottom_height:
                        mBottomHeight = ta.getDimensionPixelSize(attr,-1);
                        break;
                    case R.styleable.TextViewPlus_img_bottom_width:
                        mBottomWidth = ta.getDimensionPixelSize(attr,-1);
                        break;
                }
            }
            ta.recycle();
            Drawable[] ds = getCompoundDrawables();
            int i = 0;
            for (Drawable d : ds)
            {
                // i is the position in the array, 0 to 3, and setImageSize matches it against the
                // GlobalConfig.Direct values.
                setImageSize(d,i++);
            }
            // setCompoundDrawables uses each drawable's current bounds, so this call is what makes
            // the new sizes show; drawables that were not resized keep the bounds they already
            // had.
            setCompoundDrawables(ds[0],ds[1],ds[2],ds[3]);
        }
    }

    /**
     * position must equal one of the GlobalConfig.Direct values; any other value leaves width and
     * height at -1 and the drawable untouched. A null drawable, meaning no image on that side, is
     * skipped.
     */
    private void setImageSize(Drawable d,int position)
    {
        if (d != null)
        {
            int height = -1, width = -1;
            switch (position)
            {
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
            // Bounds start at the origin, so a width of 48 and a height of 32 draw the icon into a
            // 48 by 32 box.
            if (width != -1 && height != -1)
                d.setBounds(0, 0, width, height);
        }

    }
}
