// Stand-in for the IM cloud UI kit widget io.rong.imkit.model.RongGridView (vendor SDK served by no registry):
// a GridView that takes the full height of its items (it sits inside a ScrollView).
package io.rong.imkit.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class RongGridView extends GridView {
    public RongGridView(Context context) {
        super(context);
    }

    public RongGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
