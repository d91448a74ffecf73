/*
 * Fixes a fragment lifecycle for subclasses: onCreateView captures the host activity and its
 * AppController and inflates getLayoutId, onActivityCreated then runs initViews and initData, and
 * onDestroyView calls releaseViews.
 */
package com.welvezo.cvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvezo.cvp.util.AppLogger;

/**
 * fragment 基类
 */
public abstract class BaseFragment extends Fragment {
	private static String TAG = "BaseFragment";
	protected AppController appController;
	protected Context context;
    private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        activity=getActivity();
		context = getActivity();
		appController = ((AppController) getActivity().getApplication());
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() is already non-null inside these hooks.
		initViews();
		initData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseViews();
	}

	public void startActivityOf(Class<?> clzz) {
		if (clzz == null) {
			AppLogger.error(TAG, "activity is null");
		} else {
			startActivity(new Intent(getActivity(), clzz));
		}
	}


	public TextView setTextById(int id, String title) {
		// getView() is null before onCreateView and after onDestroyView, so calling this then
		// throws NullPointerException; unlike BaseActivity it sets the text directly.
		TextView tv = (TextView) (getView().findViewById(id));
		tv.setText(title);
		return tv;
	}

	/**
	 * @return fragment填充的layout布局
	 */
	public abstract int getLayoutId();

	/**
	 * fragment视图初始化
	 */
	public abstract void initViews();

	/**
	 * fragment数据初始化
	 */
	public abstract void initData();

	/**
	 * fragment释放资源
	 */
	public abstract void releaseViews();

}
