/*
 * Lists related vaccines as groups, and each group row holds its own inner ListView backed by
 * RelatedVaccineGroupAdapter. The outer VaccineGroupAdapter is created with no vaccine list and
 * always reports two rows, so two group rows are drawn. For each row, getView gives the inner list
 * a fresh adapter, measures every inner row and sets the inner list's height to their sum plus the
 * dividers, so the whole group is laid out inside the outer list.
 */
package com.welvezo.cvp.activity.vaccine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.RelatedVaccineGroupAdapter;
import com.welvezo.cvp.entity.Vaccine;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.List;

/**
 * 相关疫苗
 *
 * @package com.welvezo.cvp.activity.vaccine
 */
public class RelatedVaccineListActivity extends BaseActivity {

    /**
     * The outer list; its rows come from VaccineGroupAdapter below.
     */
    ListView vaccineList;

    @Override
    public int getLayoutId() {
        return R.layout.related_vaccine;
    }

    @Override
    public void initViews() {
        TitleBarUtil.setTitle(activity, "相关疫苗");

        ImageButton imageButton = TitleBarUtil.setLeftImageButton(activity,
                R.drawable.title_back);

        imageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                ActivityTransitionUtil.overridePageTransition(2,activity);
            }
        });

        vaccineList = (ListView) findViewById(R.id.vaccine_list);

        VaccineGroupAdapter vaccineAdapter = new VaccineGroupAdapter(context,
                null);
        vaccineList.setAdapter(vaccineAdapter);

    }

    @Override
    public void initData() {

    }

    public class VaccineGroupAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<Vaccine> vaccines;

        public VaccineGroupAdapter(Context context, List<Vaccine> vaccines) {
            this.inflater = LayoutInflater.from(context);
            this.vaccines = vaccines;
        }

        @Override
        public int getCount() {
            // Fixed at two, whatever the vaccines list holds, and that list may be null.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no list was given, as with the instance built in initViews.
            return vaccines == null ? null : vaccines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Stores the inner ListView on the recycled row through setTag, so findViewById runs only
         * when a row is first inflated.
         */
        class GroupHolder {

            ListView groupList;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(
                        R.layout.related_vaccine_list_item, null);
                holder.groupList = (ListView) convertView
                        .findViewById(R.id.related_vaccine_group_list);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // A new group adapter is built on every getView call, recycled rows included.
            RelatedVaccineGroupAdapter groupAdapter = new RelatedVaccineGroupAdapter(
                    RelatedVaccineListActivity.this,
                    RelatedVaccineListActivity.this, null);
            holder.groupList.setAdapter(groupAdapter);

            // 逐项测量子列表高度，使其在外层列表中完整展开
            int height = 0;
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                View childView = groupAdapter.getView(i, null, holder.groupList);
                // measure(0, 0) passes the unspecified measure spec with size 0, so each inner row
                // reports its natural height.
                childView.measure(0, 0);
                height += childView.getMeasuredHeight();
            }


            ViewGroup.LayoutParams params = holder.groupList.getLayoutParams();
            // Example: three inner rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px,
            // because dividers sit only between rows.
            params.height = height
                    + (holder.groupList.getDividerHeight() * (holder.groupList
                    .getCount() - 1));
            holder.groupList.setLayoutParams(params);

            return convertView;
        }
    }

}
