/*
 * Shows the related-vaccine tab as a ListView backed by RelatedVaccineAdapter. The list given to
 * the adapter is created empty in initViews and this class adds nothing to it; initData and
 * releaseViews are empty.
 */
package com.welvezo.cvp.activity.vaccine.intro;

import android.widget.ListView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.RelatedVaccineAdapter;

import java.util.ArrayList;

/**
 * 相关疫苗
 * 
 * 
 */
public class RelatedVaccFragment extends BaseFragment {

	private ListView listView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_related_vacc;
	}

	@Override
	public void initViews() {
		ArrayList<String> resultList = new ArrayList<String>();
		listView = (ListView) getView().findViewById(R.id.list_related_vac);
		listView.setAdapter(new RelatedVaccineAdapter(context, resultList));
	}

	@Override
	public void initData() {

	}

	@Override
	public void releaseViews() {

	}
}
