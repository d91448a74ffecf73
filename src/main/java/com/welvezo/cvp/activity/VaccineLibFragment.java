/*
 * Fragment form of the vaccine list, with an alphabet side bar. initViews links the side bar to a
 * popup text view and builds the adapter. initData adds the back button, the letter listener and
 * the row click. Touching a letter scrolls the list to the adapter's section position. Tapping a
 * row opens the introduction screen with no extras.
 */
package com.welvezo.cvp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.adapter.VaccineLibAdapter;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.SideBar;

public class VaccineLibFragment extends BaseFragment {

	private ListView listView;
	private VaccineLibAdapter adapter;

  private SideBar sideBar;
  private TextView dialogText;
  
	@Override
	public int getLayoutId() {
		return R.layout.fragment_vaccine_lib;
	}

	@Override
	public void initViews() {
		listView = (ListView) getView().findViewById(R.id.vaccine_lib);

    sideBar = (SideBar) getView().findViewById(R.id.sidrbar);
    dialogText = (TextView) getView().findViewById(R.id.dialog);
    sideBar.setTextView(dialogText);
    
		// The adapter gets only the activity, and this fragment sets no vaccine list on it.
		adapter = new VaccineLibAdapter(getActivity());
		listView.setAdapter(adapter);
		TitleBarUtil.setTitleResource(getActivity(), R.string.title_vaccine_lib);
	}

	@Override
	public void initData() {

    TitleBarUtil.setLeftImageButton(getActivity(), R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    
    sideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivityOf(VaccineIntroductionActivity.class);
			}
		});
	}

	@Override
	public void releaseViews() {
	}

  
  /**
   * Maps a touched letter to a row by passing its first char to getPositionForSection. A result of
   * -1 means no matching section, so the list does not move. The string must be non-empty, or
   * charAt(0) throws.
   */
  private class MyOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

    @Override
    public void onTouchingLetterChanged(String str) {
      char mchar = str.charAt(0);
      int position = adapter.getPositionForSection(mchar);
      if (position != -1) {
        listView.setSelection(position);
      }
    }
  }
  
  
}
