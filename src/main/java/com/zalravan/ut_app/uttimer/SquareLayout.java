package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The height is measured from the width spec, so the height the parent offers is ignored.
 */
public class SquareLayout extends LinearLayout {
    public SquareLayout(Context context){
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Use the width for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
