/*
 * Makes a CardView whose width follows its height. It takes the height from the parent's measure
 * spec and multiplies it by a ratio from the DynamicWidthCardView styleable. It then passes both
 * sizes to CardView as exact specs.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class DynamicWidthCardView extends CardView {

    /**
     * Width-to-height ratio. The one-argument constructor skips extractAttrs, so the ratio stays 0
     * there and the measured width is 0.
     */
    private float mAspectRatio;

    public DynamicWidthCardView(Context context) {
        super(context);
    }

    public DynamicWidthCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        extractAttrs(context, attrs);
    }

    public DynamicWidthCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        extractAttrs(context, attrs);
    }

    private void extractAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DynamicWidthCardView, 0, 0);
        try {
            // Reads index 0 of the styleable. When the attribute is absent in XML, the ratio is 1
            // and the card comes out square.
            mAspectRatio = typedArray.getFloat(0, 1);
        } finally {
            typedArray.recycle();
        }

        // A negative ratio is clamped to 0 so the computed width is never negative.
        if (mAspectRatio < 0) {
            mAspectRatio = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The cast drops the fraction. Example: a height of 300 px with a ratio of 0.75 gives a
        // width of 225 px.
        int calculatedWidth = (int)(originalHeight * mAspectRatio);

        setMeasuredDimension(calculatedWidth, originalHeight);

        // Exact modes so that CardView lays out its content at the derived width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(originalHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
