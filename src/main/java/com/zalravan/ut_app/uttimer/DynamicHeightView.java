package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Custom view which set height used the ratio.<br>
 * 비율을 통해 높이를 지정하는 커스텀 뷰.
 */
public class DynamicHeightView extends LinearLayout {

    private double mAspectRatio = 0;

    public DynamicHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DynamicHeightView, 0, 0);

        try {
            // Index 0 is the first attribute in the DynamicHeightView styleable. If the attribute
            // is missing the ratio is 0, which gives a height of 0.
            mAspectRatio = attributes.getFloat(0, 0);
        } finally {
            attributes.recycle();
        }

        // A negative ratio would produce a negative height, so it is clamped to 0.
        if (mAspectRatio < 0)
            mAspectRatio = 0;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Height is width times ratio, truncated: a width of 400 with ratio 0.75 gives 300.
        int calculatedHeight = (int) (originalWidth * mAspectRatio);

        setMeasuredDimension(originalWidth, calculatedHeight);

        // The specs are rebuilt as exact computed sizes, whatever the parent's modes. LinearLayout
        // measures its children against them and then sets the final measured size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                originalWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                calculatedHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
