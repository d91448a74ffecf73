/*
 * Shows a vaccine reminder list filled with three identical fixed entries. The adapter holds the
 * same list instance that initViews fills, so refresh after filling shows them. Row clicks do
 * nothing.
 */
package com.welvezo.cvp.activity.remind;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.VaccineAdapter2;
import com.welvezo.cvp.entity.VaccineModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RemindFragment
 * @Description: 预约提醒界面
 * 
 */
public class RemindFragment extends BaseFragment {

	private ListView listView;
	private VaccineAdapter2 adapter;
	private List<VaccineModel> vaccines = new ArrayList<VaccineModel>();
	
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_remind;
	}

	
	@Override
	public void initViews() {
		listView = (ListView) getView().findViewById(R.id.list_vaccine);
		// The adapter keeps a reference to vaccines, so entries added below appear only after
		// refresh.
		adapter = new VaccineAdapter2(getActivity(), vaccines) {
			@Override
			public void onItemClick(int position) {
				
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// vaccines is a field, so it is cleared before the three entries are added
		// on each initViews of the same instance.
		vaccines.clear();
		for (int i = 0; i < 3; i++) {
			VaccineModel model = new VaccineModel();
			model.setName("百白破疫苗(DPT三联)第2剂");
			model.setRemind("预防百日咳、白喉和破伤风的免费疫苗");
			vaccines.add(model);
		}

		// Needed because the entries are added after the adapter was attached.
		adapter.refresh();
		
	}
	
	@Override
	public void initData() {
	}

	@Override
	public void releaseViews() {
		
	}


}
