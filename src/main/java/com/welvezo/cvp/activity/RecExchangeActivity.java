/*
 * Shows exchange records in a list. initViews tints the system bars on API 19 and later, and sets
 * the title and a back button. It then fills the list through afterInitViews and only after that
 * builds the adapter over it. initData does nothing, so afterInitViews supplies every row.
 */
package com.welvezo.cvp.activity;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.RecExchangeAdapter;
import com.welvezo.cvp.entity.RecExchange;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

//兑换记录
public class RecExchangeActivity extends BaseActivity {
	private ListView listView;
	private RecExchangeAdapter adapter;
	/**
	 * Owned by the activity and passed to the adapter, which reads it after afterInitViews has
	 * filled it.
	 */
	private List<RecExchange> exchanges = new ArrayList<>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_rec_exchange;
	}

	@Override
	public void initViews() {
		// The translucent bar flags need API 19. Below that the bars keep their default look and
		// no tint manager is created.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(0xFF3E454F);
		}
		TitleBarUtil.setTitleDefaultColor(activity, "记录");
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish so the transition applies to this screen closing.
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		afterInitViews();
		adapter = new RecExchangeAdapter(this, exchanges);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
	}

	@Override
	public void afterInitViews() {
		// Clearing first means repeated calls always leave exactly nine entries, all with the same
		// type, date and two amounts.
		exchanges.clear();
		for (int i = 0; i < 9; i++) {
			RecExchange exchange = new RecExchange("兑换", "2015-01-02", 180L, 30L);
			exchanges.add(exchange);
		}
	}
}
