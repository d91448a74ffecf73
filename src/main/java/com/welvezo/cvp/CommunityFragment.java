/*
 * Shows the community tab with its title and opens MessageActivity from the second right title
 * button.
 */
package com.welvezo.cvp;

import android.view.View;

import com.welvezo.cvp.activity.MessageActivity;
import com.welvezo.cvp.util.TitleUtil;

public class CommunityFragment extends BaseFragment{
    private View rightButton;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    public void initViews() {
        TitleUtil.setTitle(getView(), "圈子");
        rightButton = getView().findViewById(R.id.title_ib_right2);

    }

    @Override
    public void initData() {
        // rightButton is assigned in initViews, which BaseFragment runs just before initData, so
        // it is already set here.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOf(MessageActivity.class);
            }
        });
    }

    @Override
    public void releaseViews() {

    }
}
