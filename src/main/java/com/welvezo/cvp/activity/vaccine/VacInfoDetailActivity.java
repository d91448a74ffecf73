/*
 * Shows a vaccine information detail page whose only behaviour is in the title bar: back finishes
 * the activity, and the right button opens ShareInfoActivity. Nothing is loaded at runtime in this
 * class, so initData is empty.
 */
package com.welvezo.cvp.activity.vaccine;

import android.content.Intent;
import android.view.View;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

public class VacInfoDetailActivity extends BaseActivity {

  @Override public int getLayoutId() {
    return R.layout.activity_vac_info_detail;
  }

  @Override public void initViews() {
    TitleBarUtil.setTitleResource(activity, R.string.vac_info_detail_title);

    int backResourceId = R.drawable.title_back;
    TitleBarUtil.setLeftImageButton(activity, backResourceId).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            finish();
          }
        });


    int rightResourceId = R.drawable.share_white_line;
    // Starts the share screen first, then passes 3 to the transition helper, a different value
    // from the 1 and 2 used by the other screens in this package.
    TitleBarUtil.setRightImageButton(activity, rightResourceId).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick( View view ) {
        startActivity(new Intent(context, ShareInfoActivity.class));
        ActivityTransitionUtil.overridePageTransition(3, activity);
      }
    });
  }

  @Override public void initData() {

  }
}
