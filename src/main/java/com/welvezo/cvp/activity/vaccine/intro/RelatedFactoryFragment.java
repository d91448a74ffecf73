/*
 * Supplies only the related-factory layout to BaseFragment; its view, data and release hooks are
 * empty, so the tab shows the layout's static content.
 */
package com.welvezo.cvp.activity.vaccine.intro;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;

public class RelatedFactoryFragment extends BaseFragment{

    @Override
    public int getLayoutId() {
        return R.layout.fragment_related_factory;
    }

    @Override
    public void initViews() {
        
    }

    @Override
    public void initData() {
        
    }

    @Override
    public void releaseViews() {
        
    }

}
