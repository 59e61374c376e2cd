/*
 * Base for pages hosted in MainActivity. It casts the host on attach, registers the fragment with
 * AppFragmentManager until onDestroy, and calls setData once the activity is created, which comes
 * after onCreateView has built the views.
 */
package app.zb.cn.zb.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import app.zb.cn.zb.MainActivity;

/**
 * 页面基类：mMainActivity 在 onAttach 时可用，视图建好后调用 setData()
 */
public abstract class BaseFragment extends Fragment {
	protected MainActivity mMainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity.
		mMainActivity = (MainActivity) activity;
		AppFragmentManager.getAppManager().addFragment(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setData();
	}

	@Override
	public void onDestroy() {
		AppFragmentManager.getAppManager().removeFragment(this);
		super.onDestroy();
	}

	/**
	 * 页面自动执行的部分（加载数据、绑定视图）
	 */
	protected abstract void setData();

	public void showMyProgressDialog(String msg) {
		// The dialog belongs to the host activity, so it is shared by all fragments in it.
		mMainActivity.showMyProgressDialog(msg);
	}

	public void cancelMyProgressDialog() {
		mMainActivity.cancelMyProgressDialog();
	}
}
