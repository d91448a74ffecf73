/*
 * Lists vaccine information in a ListView backed by VacInfoAdapter, and opens the detail screen
 * when a row is tapped. initViews sets the title bar and attaches the adapter. initData then adds
 * the item click listener to the list created there, so it relies on initViews having run first.
 */
package com.welvezo.cvp.activity.vaccine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VacInfoAdapter;
import com.welvezo.cvp.util.TitleBarUtil;

public class VacInfoActivity extends BaseActivity {

  private ListView listView;
  private VacInfoAdapter adapter;

  @Override public int getLayoutId() {
    return R.layout.activity_vac_info;
  }

  @Override public void initViews() {
    TitleBarUtil.setTitleResource(activity, R.string.vac_info_title);

    int backResourceId = R.drawable.title_back;
    TitleBarUtil.setLeftImageButton(activity, backResourceId).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            finish();
          }
        });

    int rightResourceId = R.drawable.icon_nav_search;
    TitleBarUtil.setRightImageButton(activity, rightResourceId).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
          }
        });


    // The adapter is built from context and attached here, before initData registers the item
    // listener on this same listView.
    listView = (ListView) findViewById(R.id.lv_vac_info);
    adapter = new VacInfoAdapter(context);
    listView.setAdapter(adapter);
  }

  @Override public void initData() {
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // The tapped position and row id are ignored, so every row opens the same
      // VacInfoDetailActivity with an Intent that carries no extras.
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        startActivity(new Intent(context, VacInfoDetailActivity.class));
      }
    });
  }
}
