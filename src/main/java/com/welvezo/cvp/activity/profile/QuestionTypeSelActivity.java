/*
 * Shows a fixed list of six feedback problem types and returns the tapped one to the caller.
 */
package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacBabyAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeSelActivity extends BaseActivity {
    private ListView listView;
    private VacBabyAdapter adapter;
    private List<String> list = new ArrayList<String>();

    private void initList() {
        // Clearing first keeps the list at six entries if initViews runs again.
        list.clear();
        list.add("1、闪退、卡顿");
        list.add("2、无法关联宝宝");
        list.add("3、接种记录与接种证不符");
        list.add("4、提示的可接种疫苗不正确");
        list.add("5、提醒的下次接种时间不正确");
        list.add("6、其它异常反馈");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vac_baby_sel;
    }

    @Override
    public void initViews() {
        showTitle("问题选择");
        initList();
        listView = (ListView) findViewById(R.id.lv_vac_location);
        adapter = new VacBabyAdapter(context, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String name = adapter.getText(position);
                Intent intent = new Intent();
                // Returns the item text and its zero-based position, so the first entry,
                // "1、闪退、卡顿", comes back as position 0.
                intent.putExtra("name", name);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
