/*
 * Shows a single-choice list popup. Each string in the list becomes a row, and tapping one copies
 * it into the given TextView and dismisses the popup. The dismiss listener then sets the activity
 * window's alpha back to the value read before showing.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.ViewUtils;

import java.util.List;

/**
 * 单选popup
 */
public class PopupListHelper {
    /**
     * The popup is the screen width less 80dp wide. It is focusable and is shown centered over
     * parentLayout's window.
     */
    public static void showPopupList(LinearLayout parentLayout, final Activity activity, final List<String> list, final TextView textView) {
        int width = ScreenUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 80.0F);
        View popupView = activity.getLayoutInflater().inflate(R.layout.pop_list, null);
        final PopupWindow popup = new PopupWindow(popupView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        ListView lv = (ListView) popupView.findViewById(R.id.lv_list);
        lv.setAdapter(new BaseListAdapter<String>(activity, list, R.layout.pop_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, String item) {
                viewHolder.setText(R.id.tv_dat, item);
            }
        });
        // 设置PopupWindow的背景
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // A background drawable, even one without a bitmap, together with outside touchability
        // lets a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                (Bitmap) null));
        // Read before showing, so onDismiss can restore it however the popup is closed.
        final float alphaOld = activity.getWindow().getAttributes().alpha;
        ViewUtils.setWindowAlpha(activity, alphaOld);
        popup.update();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtils.setWindowAlpha(activity, alphaOld);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // textView may be null; the popup still closes, which runs the alpha restore.
                if (textView != null)
                    textView.setText(list.get(position));
                popup.dismiss();
            }
        });
        popup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
    }
}
