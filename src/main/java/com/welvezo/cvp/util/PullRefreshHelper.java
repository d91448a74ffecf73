/*
 * Finishes a pull-to-refresh cycle on the view and returns the page index to store.
 */
package com.welvezo.cvp.util;

import android.content.Context;

import com.welvezo.cvp.R;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PullRefreshHelper<T> {

    public int updateRefreshState(Context context, int newPageIndex, String params,
            List<T> list, PullToRefreshViewUD pullToRefreshUDView,
            int currentPageIndex) {

        // Page 0 means a header refresh, which stamps the header with the update_at text plus the
        // current time as yyyy-MM-dd HH:mm. Any other page is a footer load. If list is empty or
        // params is null or empty, the index steps back by one, so a current index of 3 returns 2;
        // otherwise the index is returned unchanged.
        int pageIndex = currentPageIndex;
        // 刷新UD时间
        if (newPageIndex == 0) {
            long currentDate = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String updatedAt = context.getResources().getString(R.string.update_at);
            String dateStr = format.format(new Date(currentDate));
            pullToRefreshUDView.onHeaderRefreshComplete(updatedAt + dateStr);
        } else {
            // 没有新数据时页码回退
            if (list.size() <= 0 || params == null || params.isEmpty()) {
                pageIndex -= 1;
            }
            pullToRefreshUDView.onFooterRefreshComplete();
        }

        return pageIndex;
    }
}
