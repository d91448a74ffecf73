/*
 * Ad fragment that looks up a ViewPager in its layout. The nested PhotoPagerAdapter turns an array
 * of drawable resource IDs into one PhotoFragment page per ID. Each page gets its ID through an
 * arguments Bundle and shows it in an ImageView.
 */
package com.welvezo.cvp.activity.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;

/**
 * 广告
 */
public class InfoADFragment extends BaseFragment {

	private ViewPager pager;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_info_ad;
	}

	@Override
	public void initViews() {
		// Uses getView(), so this only works once the fragment's view has been created.
		pager = (ViewPager) getView().findViewById(R.id.pager2);
	}

	@Override
	public void initData() {

	}

	@Override
	public void releaseViews() {

	}

	/**
	 * A non-static inner class, so each adapter holds a reference to its enclosing InfoADFragment.
	 */
	public class PhotoPagerAdapter extends FragmentPagerAdapter {

		private int[] photoResIds;

		@Override
		public int getCount() {
			// The number of pages equals the number of resource IDs, one page per ID.
			return photoResIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			return PhotoFragment.newInstance(photoResIds[position]);
		}

		protected PhotoPagerAdapter() {
			super(null);
		}
	}

	public static class PhotoFragment extends Fragment {

		int resId = 0;

		/**
		 * The ID goes into the arguments Bundle rather than a constructor, so it survives when the
		 * framework recreates the fragment through its no-argument constructor.
		 */
		static PhotoFragment newInstance(int resId) {
			PhotoFragment photoFragment = new PhotoFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("resId", resId);
			photoFragment.setArguments(bundle);
			return photoFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Reads back the ID stored under the same "resId" key used in newInstance.
			resId = getArguments().getInt("resId");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.layout_view_page,
					container, false);
			ImageView image = (ImageView) rootView.findViewById(R.id.image);
			image.setImageResource(resId);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
	}
}
