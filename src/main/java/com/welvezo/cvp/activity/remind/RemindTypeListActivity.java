/*
 * Shows the vaccination reminder menu: four clickable rows (overdue, due, appointment and
 * observation), each with a count view beside it, plus a back button that finishes the activity.
 * initViews looks up the rows and count views and sets up the title bar. initData then uses those
 * row fields to make this activity the click listener for all four rows. onClick opens
 * RemindTableActivity for every row and differs only in the integer put in the "typeFrom" extra,
 * so the table screen tells the categories apart by that number alone.
 */
package com.welvezo.cvp.activity.remind;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 提醒列表
 *
 * @package com.welvezo.cvp.activity.remind
 */
public class RemindTypeListActivity extends BaseActivity implements OnClickListener {

    // 接种应种数量
    private TextView dueNumber;

    // 留观数量
    private TextView observationNumber;

    // 逾期数量
    private TextView overdueNumber;

    // 预约数量
    private TextView appointmentNumber;

    /**
     * Clickable containers for the four categories. Their ids are what onClick switches on, so a
     * click whose id matches no case falls to the default branch and does nothing.
     */
    private LinearLayout dueLayout;
    private LinearLayout observationLayout;
    private LinearLayout overdueLayout;
    private LinearLayout appointmentLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_typelist;
    }

    @Override
    public void initViews() {
        overdueLayout = (LinearLayout) findViewById(R.id.ll_yuqi);
        dueLayout = (LinearLayout) findViewById(R.id.ll_yingzhong);
        appointmentLayout = (LinearLayout) findViewById(R.id.ll_yuyue);
        observationLayout = (LinearLayout) findViewById(R.id.ll_liuguan);

        overdueNumber = (TextView) findViewById(R.id.tv_remind_number_yuqi);
        dueNumber = (TextView) findViewById(R.id.tv_remind_number_yingzhong);
        appointmentNumber = (TextView) findViewById(R.id.tv_remind_number_yuyue);
        observationNumber = (TextView) findViewById(R.id.tv_remind_number_liuguan);
        TitleBarUtil.setTitle(activity, "接种提醒");
        // setLeftImageButton returns the button it placed in the title bar, which is why the click
        // handler can be attached here.
        ImageButton imageButton = TitleBarUtil.setLeftImageButton(activity,
                R.drawable.title_back);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh();

    }

    private void refresh() {
    }

    @Override
    public void initData() {
        overdueLayout.setOnClickListener(this);
        dueLayout.setOnClickListener(this);
        appointmentLayout.setOnClickListener(this);
        observationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each row to an extra value: overdue sends 5, due sends 2, appointment sends 3 and
        // observation sends 4. Changing one of these values changes which list RemindTableActivity
        // is asked for.
        switch (v.getId()) {
            case R.id.ll_yuqi:// 逾期
                Intent overdueIntent = new Intent(
                        RemindTypeListActivity.this,
                        RemindTableActivity.class);
                overdueIntent.putExtra("typeFrom", 5);
                startActivity(overdueIntent);
                break;
            case R.id.ll_yingzhong:// 应种
                Intent dueIntent = new Intent(RemindTypeListActivity.this,
                        RemindTableActivity.class);
                dueIntent.putExtra("typeFrom", 2);
                startActivity(dueIntent);
                break;
            case R.id.ll_yuyue:// 预约
                Intent yuYueIntent = new Intent(
                        RemindTypeListActivity.this,
                        RemindTableActivity.class);
                yuYueIntent.putExtra("typeFrom", 3);
                startActivity(yuYueIntent);
                break;
            case R.id.ll_liuguan:// 留观
                Intent observationIntent = new Intent(
                        RemindTypeListActivity.this,
                        RemindTableActivity.class);
                observationIntent.putExtra("typeFrom", 4);
                startActivity(observationIntent);
                break;
            default:
                break;
        }
    }

    /**
     * refresh runs before the base class resume work each time the screen comes back into view, in
     * addition to the call from initViews.
     */
    @Override
    protected void onResume() {
        this.refresh();
        super.onResume();
    }


}
