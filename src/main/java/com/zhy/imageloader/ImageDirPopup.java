/*
 * Shows a popup list of image directories, where each row shows its name, first image and image
 * count, plus a mark on the row at selectedIndex. A row click stores its position as selectedIndex
 * and then forwards that position to the directory listener; the mark moves only when the rows are
 * bound again. initViews must run before initEvents, because initEvents uses the listView that
 * initViews assigns.
 */
package com.zhy.imageloader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvezo.cvp.R;
import com.zhy.common.BaseListPopupWindow;
import com.zhy.common.CommonAdapter;
import com.zhy.common.ViewHolder;
import com.zhy.model.ImageDir;

import java.util.List;

/**
 * 图片目录选择弹出窗口
 */
public class ImageDirPopup extends BaseListPopupWindow<ImageDir> {
    private ListView listView;
    /**
     * Position of the row that shows the mark; starts at the first directory.
     */
    private int selectedIndex = 0;
    private OnDirSelectedListener dirSelectedListener;

    /**
     * 构造函数
     *
     * @param width  窗口宽度
     * @param height 窗口高度
     * @param data   数据集合
     * @param anchor 锚点视图
     */
    public ImageDirPopup(int width, int height, List<ImageDir> data, View anchor) {
        super(anchor, width, height, true, data);
    }

    @Override
    protected void beforeInit(Object... params) {
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.id_list_dir);
        // items and context come from the base class, which receives the data list passed to the
        // constructor.
        listView.setAdapter(new CommonAdapter<ImageDir>(context, items, R.layout.selpic_list_dir_item) {
            @Override
            public void convert(ViewHolder helper, int index) {
                ImageDir imageDir = items.get(index);
                helper.setText(R.id.id_dir_item_name, imageDir.getName());
                helper.setImageByUrl(R.id.id_dir_item_image, imageDir.getFirstImagePath());
                // The count is shown with the 张 suffix, so a directory of 12 images shows "12张".
                helper.setText(R.id.id_dir_item_count, imageDir.getCount() + "张");
                ImageView iv_sel = (ImageView) helper.getView(R.id.iv_sel);
                // Only the row at selectedIndex shows iv_sel; every other row hides it, so a
                // reused row view loses a stale mark.
                if (selectedIndex==index){
                    iv_sel.setVisibility(View.VISIBLE);
                }else{
                    iv_sel.setVisibility(View.GONE);
                }
            }

        });
    }

    public void setDirSelectedListener(OnDirSelectedListener listener) {
        this.dirSelectedListener = listener;
    }

    @Override
    public void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the listener is notified, so the next binding of the rows marks
                // this one.
                selectedIndex = position;
                if (dirSelectedListener != null) {
                    dirSelectedListener.onDirSelected(position);
                }
            }
        });
    }

    @Override
    public void init() {
    }

    public interface OnDirSelectedListener {
        void onDirSelected(int position);
    }
}
