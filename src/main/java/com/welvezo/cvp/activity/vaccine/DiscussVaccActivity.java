/*
 * Shows a vaccination evaluation screen. The title bar gets a back button that finishes the
 * activity, four text views are filled with fixed vaccine, maker, site and date text, and four tag
 * views toggle their selected state on each tap. initViews must run before initData, because
 * initData attaches listeners to the tag fields that initViews sets.
 */
package com.welvezo.cvp.activity.vaccine;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 * 评价接种
 *
 * @package com.welvezo.cvp.activity.vaccine
 */
public class DiscussVaccActivity extends BaseActivity {

    private TextView vaccineName;

    private TextView date;

    private TextView factory;

    private TextView address;

    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;
    private TextView tagView4;

    @Override
    public int getLayoutId() {
        return R.layout.activity_discuss_vacc;
    }

    @Override
    public void initViews() {
        TitleBarUtil.setTitleResource(activity, R.string.vacc_discuss);
        ImageButton button = TitleBarUtil.setLeftImageButton(activity,
                R.drawable.title_back);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vaccineName = (TextView) findViewById(R.id.vaccinate_vacc_name);
        date = (TextView) findViewById(R.id.vaccinate_date);
        factory = (TextView) findViewById(R.id.vaccinate_factory);
        address = (TextView) findViewById(R.id.vaccinate_address);

        // These values are written straight into the views; nothing here reads them from an intent
        // or from stored data.
        vaccineName.setText("乙肝疫苗");
        factory.setText("北京天坛科技");
        address.setText("中大五院");
        date.setText("2015-5-25");

        tagView1 = (TextView) findViewById(R.id.tag1);
        tagView2 = (TextView) findViewById(R.id.tag2);
        tagView3 = (TextView) findViewById(R.id.tag3);
        tagView4 = (TextView) findViewById(R.id.tag4);


    }

    @Override
    public void initData() {
        // Each of the four listeners passes the clicked view to setTag, so all tags share one
        // toggle rule.
        tagView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTag(v);
            }
        });
        tagView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTag(v);
            }
        });
        tagView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTag(v);
            }
        });
        tagView4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTag(v);
            }
        });
    }

    /**
     * Flips the view's selected flag: a tap on a selected tag clears it and a tap on an unselected
     * tag sets it, so two taps return it to where it started. How the selected state looks depends
     * on the view's layout resources.
     */
    public void setTag(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }

    }

}
