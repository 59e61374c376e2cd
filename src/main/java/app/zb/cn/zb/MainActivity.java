package app.zb.cn.zb;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.fragments.CollectFragment;
import app.zb.cn.zb.fragments.DoctorDetailFragment;
import app.zb.cn.zb.fragments.DoctorFragment;
import app.zb.cn.zb.fragments.WebViewFragment;
import app.zb.cn.zb.model.WebViewModel;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.StringUtil;

/**
 * 主页：底部五个标签页，其它页面打开在标签页之上
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/** 发起 startActivityForResult 的页面，结果转交给它 */
	public String currFragmentTag;
	/** 大白标签上的新消息标记 */
	public TextView popTV;

	private static final int[] TAB_IDS = {R.id.tab_project_rb, R.id.tab_doctor_rb, R.id.tab_report_rb,
			R.id.tab_big_hero_rb, R.id.tab_personal_rb};
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
	private int currTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		popTV = (TextView) findViewById(R.id.pop_tv);
		RadioGroup tabRG = (RadioGroup) findViewById(R.id.main_tab_rg);
		tabRG.setOnCheckedChangeListener(this);
		tabRG.check(TAB_IDS[0]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
	}

	/**
	 * 标签页
	 */
	private Fragment newTab(int index) {
		switch (index) {
			case 1:
				return new DoctorFragment();
			default:
				return null;
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (currTab >= 0 && tabs[currTab] != null) {
			ft.hide(tabs[currTab]);
		}
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			if (tabs[index] != null) {
				ft.add(R.id.main_tab_content, tabs[index]);
			}
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		currTab = index;
	}

	/**
	 * 在标签页之上打开页面，返回键关闭
	 */
	private void addFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.add(R.id.main_detail_content, fragment)
				.addToBackStack(fragment.getClass().getName())
				.commit();
	}

	/* 网页 */

	public void addWebViewFragment(WebViewModel model) {
		WebViewFragment fragment = new WebViewFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addPrivacyPolicyFragment() {
		WebViewModel model = new WebViewModel();
		model.setTitle(getString(R.string.privacy_policy));
		model.setUrl("file:///android_asset/privacy_policy.html");
		addWebViewFragment(model);
	}

	/* 医生与收藏 */

	public void addDoctorDetailFragment(DoctorModel model) {
		DoctorDetailFragment fragment = new DoctorDetailFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addCollectFragment() {
		CollectFragment fragment = new CollectFragment();
		addFragment(fragment);
	}

	/**
	 * 已登录返回 true
	 */
	public boolean isLogin() {
		return !StringUtil.isEmpty(AppUtil.getParam("uId", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = currFragmentTag == null ? null : AppFragmentManager.getAppManager().getStrackFragment(currFragmentTag);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/* placeholders until the other issues' screens are merged (removed at merge) */
	public void addProjectDetailFragment(ProjectModel model) {
	}

	public void addReportDetailFragment(ReportlParser.ReportModel model) {
	}
}
