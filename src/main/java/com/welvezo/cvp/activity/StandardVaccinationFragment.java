/*
 * An activity, not a fragment: it shows the same layout and adapter as
 * StandardVaccinationActivity. It sets no title or back button, and its initData does nothing.
 */
package com.welvezo.cvp.activity;

import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.StandardVaccinationAdapter;

/**
 * 标准接种表
 */
public class StandardVaccinationFragment extends BaseActivity {

    private ListView listView;

    private StandardVaccinationAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_standard_vaccination;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.list_standard_vaccination);
        adapter = new StandardVaccinationAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

}
