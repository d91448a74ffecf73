/*
 * Shows the standard vaccination schedule in a ListView. The adapter is given only a context, so
 * its rows come from the adapter itself. The title bar gets a title and a back button that closes
 * the screen.
 */
package com.welvezo.cvp.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.StandardVaccinationAdapter;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 标准接种表
 */
public class StandardVaccinationActivity extends BaseActivity {

    private ListView listView;

    private StandardVaccinationAdapter adapter;
    private ImageButton backButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_standard_vaccination;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.list_standard_vaccination);
        adapter = new StandardVaccinationAdapter(context);
        listView.setAdapter(adapter);
        TitleBarUtil.setTitleResource(activity, R.string.main_func_2_standard_vac);
        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }

    /**
     * Nothing is loaded here, because all the content is set up in initViews.
     */
    @Override
    public void initData() {

    }

}
