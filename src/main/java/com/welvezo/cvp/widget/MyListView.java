/*
 * A ScrollViewWithListView subclass whose only member is the inflation constructor; all behaviour
 * is inherited.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;

/*
 * 嵌在列表项或ScrollView里的ListView，显示全部行（测量方式同ScrollViewWithListView）
 */
public class MyListView extends ScrollViewWithListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
