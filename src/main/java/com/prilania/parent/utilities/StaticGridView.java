/*
 * A GridView that measures itself at the full height of all its rows instead of a scrollable
 * window, and writes that height into its own layout params.
 */
package com.prilania.parent.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class StaticGridView extends GridView {

    public StaticGridView(Context context) {
        super(context);
    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large height limit so every row is laid out instead of scrolling
        int heightMeasureSpecNew = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
        // The grid measures its rows against this bound and takes their total height, capped at
        // the mask value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpecNew);
        // getLayoutParams is null until the view has params, as from a parent or inflation, so
        // measuring before then throws; storing the measured height keeps later layout passes at
        // the full size.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }
}
