/*
 * Shows two seek bars whose progress is displayed as a temperature with one decimal place in the
 * matching text view, and sets a title bar whose back button closes the screen. initData attaches
 * the listeners to the seek bars found in initViews, so it must run after initViews. The activity
 * itself is the single change listener for both bars.
 */
package com.welvezo.cvp.activity.iamdoctor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

/**
 *温度预警值
 */
public class TemptureSetActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout highLayout;
    private TextView highText;
    private SeekBar highSeekBar;

    private LinearLayout lowerLayout;
    private TextView lowerText;
    private SeekBar lowerSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tempture_set;
    }

    @Override
    public void initViews() {


        highLayout=(LinearLayout)findViewById(R.id.ll_high);
        highText=(TextView)findViewById(R.id.tv_high);
        highSeekBar=(SeekBar)findViewById(R.id.seekbar_high);

        lowerLayout=(LinearLayout)findViewById(R.id.ll_lower);
        lowerText=(TextView)findViewById(R.id.tv_lower);
        lowerSeekBar=(SeekBar)findViewById(R.id.seekbar_lower);




        TitleBarUtil.setTitle(activity, "疫苗专用冷藏柜");
        TitleBarUtil.setLeftImageButton(this.activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemptureSetActivity.this.finish();
                // Runs after finish so the exit animation applies to the closing screen.
                ActivityTransitionUtil.overridePageTransition(2, activity);
            }
        });

    }

    @Override
    public void initData() {
        highSeekBar.setOnSeekBarChangeListener(this);
        lowerSeekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener, so the view id picks which label to update.
        int id = seekBar.getId();
        if (R.id.seekbar_high == id) {
            // Progress is read as tenths of a degree: progress 37 gives 37/10 = 3 and 37%10 = 7,
            // shown as "3.7℃".
            highText.setText(progress/10 + "." + progress%10 + "℃");
        }
        else if(R.id.seekbar_lower==id){
            lowerText.setText(progress/10 + "." + progress%10 + "℃");

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
