/*
 * Backs a ListView of schools with a list of VacLocationModel, and each row shows only the name in
 * the title TextView of layout_vac_baby_item. The list given to the constructor or to updateModels
 * is sorted in place by NameComparator and then kept by reference, so the caller and the adapter
 * share one list object. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.welvezo.cvp.schoolcheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.VacLocationModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolListAdapter extends BaseAdapter {
    
    /**
     * 上下文
     */
    private Context context = null;
    
    /**
     * 列表绑定的数据
     */
    private List<VacLocationModel> models = null;
    
    class NameComparator implements Comparator<VacLocationModel> {

        @Override
        public int compare(VacLocationModel model1, VacLocationModel model2) {

            return compareNames(model1, model2);
        }

        /**
         * 按名称比较两个学校
         * 
         * @param model1  - VacLocationModel
         * @param model2  - VacLocationModel
         * @return 正数 - 大于，0 - 等于，负数 - 小于
         */
        public int compareNames(VacLocationModel model1, VacLocationModel model2) {
            // shorter names sort first; names of equal length are compared
            // with the Chinese numerals replaced by two-digit numbers
            int	ret	=	0;
            try {
                String s1 = model1.getName();
                String s2 = model2.getName();
                int len = s1.length();
                int len2 = s2.length();
                if (len > len2) {
                    ret = 1;
                } else if (len < len2) {
                    ret = -1;
                } else {
                    // Worked example: 九中 has length 2 and sorts before 十一中 with length 3 without
                    // any replacement; for equal lengths 三中 becomes 03中 and 十中 becomes 10中, so 三中
                    // comes first because '0' < '1'.
                    s1 = s1.replace("一", "01").replace("二", "02").replace("三",
                            "03").replace("四", "04").replace("五", "05").replace("六",
                            "06").replace("七", "07").replace("八", "08").replace("九",
                            "09").replace("十", "10");
                    s2 = s2.replace("一", "01").replace("二", "02").replace("三",
                            "03").replace("四", "04").replace("五", "05").replace("六",
                            "06").replace("七", "07").replace("八", "08").replace("九",
                            "09").replace("十", "10");
                    ret = s1.compareTo(s2);
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }
  
    /**
     * 构造函数
     * 
     * @param context  上下文
     * @param models  绑定数据源
     */
    public SchoolListAdapter(final Context context,
                             List<VacLocationModel> models) {
        super();
        this.context	= context;
        // The caller's list is sorted in place and no copy is made, so later changes the caller
        // makes to that list are the adapter's data.
        Collections.sort(models, new NameComparator());
        this.models		= models;
    }
    
    /**
     * 更新ListView的ADAPTER
     * @param models
     */
    public void updateModels(List<VacLocationModel> models) {
        // Passing the list the adapter already holds, as the activity does, only re-sorts it
        // before the ListView is told to redraw.
        Collections.sort(models, new NameComparator());
        this.models		= models;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return models.size();
    }
    
    @Override
    public Object getItem(final int position) {
        return getModel(position);
    }
    
    /**
     * 获取指定位置的学校
     * 
     * @param position  - 数据索引
     * @return VacLocationModel
     */
    public VacLocationModel getModel(final int position) {
        return models.get(position);
    }
    
    @Override
    public long getItemId(final int position) {
        // Position doubles as the id, so an id only matches its school until the list is filtered
        // or re-sorted again.
        return position;
    }
    
    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        VacLocationModel model = models.get(position);
        // Without a recycled view, a row is inflated with no parent and its holder is stored in
        // the tag. A recycled view reuses that holder, so findViewById runs once per row view.
        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_vac_baby_item, null);

            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
            holder.titleView.setText(model.getName());
            
            return view;
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(model.getName());
        }
        return convertView;
    }
    
    /**
     * 列表项控件
     */
    static final class ViewHolder {
        TextView titleView;

    }
    
}
