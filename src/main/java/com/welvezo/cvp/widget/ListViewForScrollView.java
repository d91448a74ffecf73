/*
 * A ScrollViewWithListView subclass that adds only the inflation constructor, so all measuring
 * comes from its parent.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;

/*
 * 放在ScrollView里的ListView，显示全部行（测量方式同ScrollViewWithListView）
 */
public class ListViewForScrollView extends ScrollViewWithListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
