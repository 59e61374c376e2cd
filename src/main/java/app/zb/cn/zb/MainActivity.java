/*
 * Hosts the five bottom tabs and every secondary page. A RadioGroup switches among lazily created
 * tab fragments in main_tab_content, which are hidden and shown rather than recreated. The
 * add...Fragment methods push pages into main_detail_content on the back stack, so Back closes
 * them. Fragments reach these methods through their mMainActivity reference, and activity results
 * are forwarded to the fragment whose simple class name is stored in currFragmentTag.
 */
package app.zb.cn.zb;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zb.cn.zb.fragments.AddOrModifyRealStoryFragment;
import app.zb.cn.zb.fragments.AddRealStoryNotesFragment;
import app.zb.cn.zb.fragments.AgreementFragment;
import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.fragments.BigHeroFragment;
import app.zb.cn.zb.fragments.CollectFragment;
import app.zb.cn.zb.fragments.CommentFragment;
import app.zb.cn.zb.fragments.DoctorDetailFragment;
import app.zb.cn.zb.fragments.DoctorFragment;
import app.zb.cn.zb.fragments.EditReportFragment;
import app.zb.cn.zb.fragments.EvaluateFragment;
import app.zb.cn.zb.fragments.FeedBackFragment;
import app.zb.cn.zb.fragments.ImageFragment;
import app.zb.cn.zb.fragments.ModifyUserFragment;
import app.zb.cn.zb.fragments.MyMessageFragment;
import app.zb.cn.zb.fragments.MyOrderFragment;
import app.zb.cn.zb.fragments.MyReportFragment;
import app.zb.cn.zb.fragments.OrderFragment;
import app.zb.cn.zb.fragments.PersonalFragment;
import app.zb.cn.zb.fragments.ProjectDetailFragment;
import app.zb.cn.zb.fragments.ProjectFragment;
import app.zb.cn.zb.fragments.RealStoryNotesDetailFragment;
import app.zb.cn.zb.fragments.ReportDetailFragment;
import app.zb.cn.zb.fragments.ReportFragment;
import app.zb.cn.zb.fragments.WebViewFragment;
import app.zb.cn.zb.model.ImageModel;
import app.zb.cn.zb.model.WebViewModel;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.MyOrderParser;
import app.zb.cn.zb.parser.ProjectDetailParser;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ReportlDetailParser;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.StringUtil;

import java.util.LinkedList;

/**
 * 主页：底部五个标签页，其它页面打开在标签页之上
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/** 发起 startActivityForResult 的页面，结果转交给它 */
	public String currFragmentTag;
	/** 大白标签上的新消息标记 */
	public TextView popTV;

	/**
	 * The order fixes each tab's index, and newTab and tabs use the same positions, so a new tab
	 * must be added in both places.
	 */
	private static final int[] TAB_IDS = {R.id.tab_project_rb, R.id.tab_doctor_rb, R.id.tab_report_rb,
			R.id.tab_big_hero_rb, R.id.tab_personal_rb};
	/**
	 * Each slot stays null until its tab is first selected; the fragment is then kept for reuse.
	 */
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int currTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		popTV = (TextView) findViewById(R.id.pop_tv);
		RadioGroup tabRG = (RadioGroup) findViewById(R.id.main_tab_rg);
		tabRG.setOnCheckedChangeListener(this);
		// Checking the first tab fires onCheckedChanged and shows the project tab, so the listener
		// must be set before this call.
		tabRG.check(TAB_IDS[0]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id to its index; an id not in TAB_IDS does nothing.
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
		// Cases match TAB_IDS order; an index outside 0 to 4 returns null.
		switch (index) {
			case 0:
				return new ProjectFragment();
			case 1:
				return new DoctorFragment();
			case 2:
				return new ReportFragment();
			case 3:
				return new BigHeroFragment();
			case 4:
				return new PersonalFragment();
			default:
				return null;
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Hiding instead of removing keeps the old tab's view and state for when it is reselected.
		if (currTab >= 0 && tabs[currTab] != null) {
			ft.hide(tabs[currTab]);
		}
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			// If newTab returned null, nothing is added and the slot stays null, so the next
			// selection tries again.
			if (tabs[index] != null) {
				ft.add(R.id.main_tab_content, tabs[index]);
			}
		} else {
			// An existing tab is just shown again, with no new instance.
			ft.show(tabs[index]);
		}
		ft.commit();
		currTab = index;
	}

	/**
	 * 在标签页之上打开页面，返回键关闭
	 */
	private void addFragment(Fragment fragment) {
		// The back-stack entry is named with the fragment's full class name.
		// AppFragmentManager.popBackStackFragment pops by that name to close the page and
		// everything opened above it.
		getFragmentManager().beginTransaction()
				.add(R.id.main_detail_content, fragment)
				.addToBackStack(fragment.getClass().getName())
				.commit();
	}

	/* 网页 */

	public void addWebViewFragment(WebViewModel model) {
		WebViewFragment fragment = new WebViewFragment();
		// The model is handed over before the transaction; WebViewFragment reads it in its
		// no-argument setData once its views exist.
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addPrivacyPolicyFragment() {
		WebViewModel model = new WebViewModel();
		model.setTitle(getString(R.string.privacy_policy));
		// Loads a page bundled in the app's assets folder.
		model.setUrl("file:///android_asset/privacy_policy.html");
		addWebViewFragment(model);
	}

	/* 个人中心 */

	public void addModifyUserFragment() {
		addFragment(new ModifyUserFragment());
	}

	public void addFeedBackFragment() {
		addFragment(new FeedBackFragment());
	}

	public void addMyMessageFragment() {
		addFragment(new MyMessageFragment());
	}

	/* 项目与订单 */

	public void addProjectDetailFragment(ProjectModel model) {
		ProjectDetailFragment fragment = new ProjectDetailFragment();
		// Each detail page gets its model by setter before it is added, as the page's automatic
		// setData runs only after attach.
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addOrderFragment(ProjectDetailParser.ProjectDetailModel model) {
		OrderFragment fragment = new OrderFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addMyOrderFragment() {
		MyOrderFragment fragment = new MyOrderFragment();
		addFragment(fragment);
	}

	public void addEvaluateFragment(MyOrderParser.MyOrderModel model) {
		EvaluateFragment fragment = new EvaluateFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addEditReportFragment(MyOrderParser.MyOrderModel model) {
		EditReportFragment fragment = new EditReportFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	/* 大白 */

	public void addAgreementFragment() {
		AgreementFragment fragment = new AgreementFragment();
		addFragment(fragment);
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

	/* 故事与日记 */

	public void addReportDetailFragment(ReportlParser.ReportModel model) {
		ReportDetailFragment fragment = new ReportDetailFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addCommentFragment(ReportlParser.ReportModel model) {
		CommentFragment fragment = new CommentFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	public void addMyReportFragment() {
		addFragment(new MyReportFragment());
	}

	/**
	 * 写故事；model 为 null 时新建，否则修改该故事
	 */
	public void addAddOrModifyRealStoryFragment(ReportlParser.ReportModel model) {
		AddOrModifyRealStoryFragment fragment = new AddOrModifyRealStoryFragment();
		// A null model is passed through unchanged to the fragment.
		fragment.setData(model);
		addFragment(fragment);
	}

	/**
	 * 故事的日记：caseId 故事 id，operatetime 手术日期
	 */
	public void addAddOrModifyReportFragment(String caseId, String operatetime) {
		AddRealStoryNotesFragment fragment = new AddRealStoryNotesFragment();
		// Both values go to the fragment as strings, unparsed.
		fragment.setData(caseId, operatetime);
		addFragment(fragment);
	}

	public void addRealStoryNotesDetailFragment(ReportlDetailParser.NotesListModel model) {
		RealStoryNotesDetailFragment fragment = new RealStoryNotesDetailFragment();
		fragment.setData(model);
		addFragment(fragment);
	}

	/**
	 * 查看大图：本机图片在 ImageFragment 里看，服务器图片在 ImageViewPagerActivity 里看
	 */
	public void openImageViewPagerActivity(ImageModel model) {
		// Local images get ImageFragment on the back stack with the path list copied into a new
		// LinkedList and the current index. Remote images open ImageViewPagerActivity with the
		// whole model parceled in the "ImageModel" extra.
		if (model.isLocation()) {
			ImageFragment fragment = new ImageFragment();
			fragment.setData(new LinkedList<String>(model.getImageNameList()), model.getCurrSelector(), true);
			addFragment(fragment);
		} else {
			Intent intent = new Intent(this, ImageViewPagerActivity.class);
			intent.putExtra("ImageModel", model);
			startActivity(intent);
		}
	}

	/**
	 * 已登录返回 true；未登录时打开登录页
	 */
	public boolean isLogin() {
		// Login state comes from the stored "uId" parameter, read with "" as the default; a value
		// StringUtil.isEmpty reports empty counts as logged out.
		if (StringUtil.isEmpty(AppUtil.getParam("uId", ""))) {
			openActivity(LoginActivity.class);
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the most recently opened fragment with that simple class name; with no tag set or
		// no match, the result is dropped.
		Fragment fragment = currFragmentTag == null ? null : AppFragmentManager.getAppManager().getStrackFragment(currFragmentTag);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
