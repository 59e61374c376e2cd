/*
 * Edits the signed-in user's profile. It fills a form with values stored through AppUtil, and it
 * offers two pop-up panels built from wheel pickers: a year/month/day birthday picker and a
 * province/city picker fed by CityXmlUtil. When the user submits, it POSTs the form and, if the
 * response code is the success code, writes the same values back through AppUtil and leaves the
 * screen. The province, city, list and wheel fields are shared between the pickers, onClick and
 * the request, so the wheels must be built before any confirm button reads them.
 */
package app.zb.cn.zb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.adapters.ArrayWheelListAreaAdapter;
import app.zb.cn.zb.adapters.ArrayWheelListCityAdapter;
import app.zb.cn.zb.adapters.ArrayWheelListProvinceAdapter;
import app.zb.cn.zb.model.Area;
import app.zb.cn.zb.model.City;
import app.zb.cn.zb.model.Countries;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.CityXmlUtil;
import app.zb.cn.zb.utils.CommonUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改用户信息.
 */
public class ModifyUserFragment extends BaseFragment implements
		View.OnClickListener {

	private EditText nickNameET;
	private EditText oldPWET;
	private EditText newPWET;
	private EditText mobilenoET;
	private EditText vcodeET;
	private EditText friendMobilenoET;

	private RadioButton boyRB;
	private RadioButton girlRB;

	private TextView birthdayTV;
	private LinearLayout birthdayLL;

	private TextView areaTV;
	private LinearLayout areaLL;

	// Years
	private WheelView yearWheel;
	// Months
	private WheelView monthWheel;
	// 天数
	private WheelView dayWheel;
	/** 国家-省-自治区. */
	private WheelView provinceWheel;
	/** 地级市. */
	private WheelView cityWheel;
	/** 县级市. */
	private WheelView areaWheel;

	/**
	 * Each list runs parallel to its wheel, so the item a wheel shows at index i is list.get(i).
	 * cityList is replaced every time the province wheel settles on a new province.
	 */
	private List<Countries> provinceList;
	private List<City> cityList;
	private List<Area> areaList;

	/** 当前年 */
	private int currYear;
	/**
	 * Number of selectable years, currYear - 1960. The year at wheel index i is 1960 + i + 1, so
	 * index 0 is 1961 and the last index is currYear.
	 */
	private int countYear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.modify_user_fragment, container,
				false);

		// initView must run first, because initEvent attaches listeners to birthdayTV, areaTV and
		// the two panels that it assigns.
		initView(view);
		initEvent(view);
		return view;
	}

	/**
	 * 初始化View.
	 */
	private void initView(View view) {

		nickNameET = (EditText) view.findViewById(R.id.nick_name_et);
		areaTV = (TextView) view.findViewById(R.id.area_tv);
		oldPWET = (EditText) view.findViewById(R.id.old_pw_et);
		newPWET = (EditText) view.findViewById(R.id.new_pw_et);
		mobilenoET = (EditText) view.findViewById(R.id.mobileno_et);
		vcodeET = (EditText) view.findViewById(R.id.vcode_et);
		friendMobilenoET = (EditText) view.findViewById(R.id.friend_mobileno_et);

		boyRB = (RadioButton) view.findViewById(R.id.boy_rb);
		girlRB = (RadioButton) view.findViewById(R.id.girl_rb);

		birthdayTV = (TextView) view.findViewById(R.id.birthday_tv);
		birthdayLL = (LinearLayout) view.findViewById(R.id.birthday_ll);

		areaLL = (LinearLayout) view.findViewById(R.id.area_ll);

		// 按年选择
		yearWheel = (WheelView) view.findViewById(R.id.wheel_1);
		// 按月选择
		monthWheel = (WheelView) view.findViewById(R.id.wheel_2);
		// 按天数选择
		dayWheel = (WheelView) view.findViewById(R.id.wheel_3);
		// 显示"日"
		View wvUnit = view.findViewById(R.id.wheel_unit);
		wvUnit.setVisibility(View.VISIBLE);


		provinceWheel = (WheelView) view.findViewById(R.id.wheel_province);
		cityWheel = (WheelView) view.findViewById(R.id.wheel_city);
		areaWheel = (WheelView) view.findViewById(R.id.wheel_area);
	}

	/**
	 * 初始化逻辑.
	 */
	private void initEvent(View view) {

		// All eight click targets go to onClick. The two panel layouts themselves act as a
		// tap-outside area that closes the panel.
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		view.findViewById(R.id.submit_bt).setOnClickListener(this);
		view.findViewById(R.id.ok_button).setOnClickListener(this);
		view.findViewById(R.id.ok_city_button).setOnClickListener(this);
		birthdayTV.setOnClickListener(this);
		areaTV.setOnClickListener(this);
		birthdayLL.setOnClickListener(this);
		areaLL.setOnClickListener(this);

	}

	@Override
	protected void setData() {

		// The month and year wheels need adapters before initDayWheel reads their current items.
		// setUserInfo runs last and only sets text, so both picker panels still open at their
		// default positions and not at the saved birthday or region.
		initYearWheel();
		initMonthWheel();
		initDayWheel();

		initWheelProvince();

		setUserInfo();
	}

	/**
	 * A missing "userGender" value defaults to "男", so the boy button is checked unless another
	 * value was saved.
	 */
	private void setUserInfo() {

		//设置"用户昵称".
		nickNameET.setText(AppUtil.getParam("userNickName", ""));
		//设置"性别".
		if ("男".equals(AppUtil.getParam("userGender", "男"))) {
			boyRB.setChecked(true);
			girlRB.setChecked(false);
		} else {
			girlRB.setChecked(true);
			boyRB.setChecked(false);
		}
		//设置"生日".
		birthdayTV.setText(AppUtil.getParam("userBirth", ""));
		//设置"所在地区"; 未在地区面板确认前, 提交的是保存的省市.
		province = AppUtil.getParam("userProvince", "");
		city = AppUtil.getParam("userCity", "");
		areaTV.setText(province + city);
		
		friendMobilenoET.setText(AppUtil.getParam("userInvitermobileno", ""));
	}
	
	/**
	 * 初始化[年].
	 */
	private void initYearWheel() {

		Calendar calendar = Calendar.getInstance();
		//获取当前年.
		currYear = calendar.get(Calendar.YEAR);
		//可选年份的个数(1960年之后)
		countYear = currYear - 1960;
		// The years are filled oldest first. The loop runs i from countYear - 1 down to 0 and
		// stores currYear - i at slot countYear - 1 - i, so slot 0 gets 1961 and the last slot
		// gets currYear.
		String[] yearArr = new String[countYear];
		for (int i = countYear - 1; i >= 0; i--) {
			yearArr[countYear - 1 - i] = currYear - i + "";
		}
		yearWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, yearArr,
				20));
		// Index 20 preselects 1981 (1961 + 20). The same 20 is passed to DateArrayAdapter above.
		yearWheel.setCurrentItem(20);
		// Each year scroll rebuilds the day wheel even when the month is not February, so the
		// chosen day goes back to 1.
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// 二月的天数随年份变化
				initDayWheel();
			}
		});
	}

	/**
	 * 初始化[月].
	 */
	private void initMonthWheel() {
		String[] monthArr = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12" };
		monthWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, monthArr,
				0));
		monthWheel.setCurrentItem(0);
		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// A new month can change the number of days, so the day wheel is rebuilt, and this
				// also resets the day to 1.
				initDayWheel();
			}
		});
	}

	/**
	 * 初始化[天数].
	 */
	private void initDayWheel() {
		// Depends on initMonthWheel having run. Wheel positions are zero-based, so position 0 is
		// month 1.
		int cMonthPosition = monthWheel.getCurrentItem();
		int cMonth = cMonthPosition + 1;
		// 判断大小月,用来确定"日"的数据
		if (cMonth == 1 || cMonth == 3 || cMonth == 5 || cMonth == 7
				|| cMonth == 8 || cMonth == 10 || cMonth == 12) {
			String[] monArr = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
					"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
					"20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
					"30", "31" };
			dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, monArr,
					0));
		} else if (cMonth == 2) {
			String[] monArr = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
					"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
					"20", "21", "22", "23", "24", "25", "26", "27", "28", "29" };
			// 平年的二月只有28天
			int year = currYear - countYear + yearWheel.getCurrentItem() + 1;
			// Arrays.copyOf keeps the first 28 entries in a common year. For example, year index
			// 39 gives 2000, a leap year with 29 days, and index 40 gives 2001 with 28 days.
			dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity,
					new GregorianCalendar().isLeapYear(year) ? monArr : Arrays.copyOf(monArr, 28), 0));
		} else {
			String[] monArr = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
					"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
					"20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
					"30" };
			dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, monArr,
					0));
		}

		// Resetting to the first day keeps the selection inside the new range. A day chosen under
		// a 31-day month would not exist in a 30-day or February list.
		dayWheel.setCurrentItem(0);
	}

	/**
	 * 初始化[省].
	 */
	private void initWheelProvince() {
		// 隐藏软键盘
		CommonUtil.setHideInputMethod(mMainActivity);

		// If the XML gives null or an empty list, no wheel gets an adapter and cityList stays
		// null.
		provinceList = CityXmlUtil.readProvinceXml();

		if (provinceList != null && provinceList.size() > 0) {
			provinceWheel.setViewAdapter(new DataArrayProvinceAdapter(
					mMainActivity, provinceList));
			provinceWheel.setCurrentItem(0);
			provinceWheel.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Reloading the cities after each province scroll keeps cityList in step with
					// the province the wheel shows.
					initCityData();
				}
			});

			initCityData();
		}
	}

	/**
	 * 初始化[市].
	 */
	private void initCityData() {
		// Called only after provinceList was checked as non-empty, and it uses the province code
		// at the wheel's current index.
		cityList = CityXmlUtil.readCityXml(provinceList.get(
				provinceWheel.getCurrentItem()).provinceCode);

		initWheelCity();
	}

	/**
	 * 初始化[市].
	 */
	private void initWheelCity() {
		// 加载"地级市"的数据
		if (cityList != null && cityList.size() > 0) {
			cityWheel.setViewAdapter(new DataArrayCityAdapter(mMainActivity,
					cityList));
			// The city wheel jumps back to the first city of the newly loaded list. If the new
			// list is empty, the wheel keeps its old adapter.
			cityWheel.setCurrentItem(0);
			cityWheel.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
				}
			});
		}
	}

	/**
	 * 初始化[区].
	 */
	private void initAreaData() {
		// 加载"县级市"的数据
		areaList = CityXmlUtil.readAreaXml(cityList.get(
				cityWheel.getCurrentItem()).cityCode);

		// areaList is the list of areas read for the city at the city wheel's current index. The
		// wheel is rebuilt from it only when it is non-empty.
		initWheelArea();
	}

	/**
	 * 初始化[区].
	 */
	private void initWheelArea() {
		// 加载"县级市"的数据
		if (areaList != null && areaList.size() > 0) {
			areaWheel.setViewAdapter(new DataArrayAreaAdapter(mMainActivity,
					areaList));
			// The area wheel starts at the first entry of the freshly loaded list.
			areaWheel.setCurrentItem(0);
			areaWheel.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
				}
			});
		}
	}

	/**
	 * 更新"国家-省-自治区".
	 */
	private class DataArrayProvinceAdapter extends
			ArrayWheelListProvinceAdapter<Countries> {
		/**
		 * Each override in these list adapters hands straight back to the base adapter. The
		 * three-argument constructor passes on only the context and the items.
		 */
		public DataArrayProvinceAdapter(Context context, List<Countries> items) {
			super(context, items);
		}

		public DataArrayProvinceAdapter(Context context, List<Countries> items,
				int current) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * 更新"地级市".
	 */
	private class DataArrayCityAdapter extends ArrayWheelListCityAdapter<City> {
		public DataArrayCityAdapter(Context context, List<City> items) {
			super(context, items);
		}

		public DataArrayCityAdapter(Context context, List<City> items,
				int current) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * 更新"县级市".
	 */
	private class DataArrayAreaAdapter extends ArrayWheelListAreaAdapter<Area> {
		public DataArrayAreaAdapter(Context context, List<Area> items) {
			super(context, items);
		}

		public DataArrayAreaAdapter(Context context, List<Area> items,
				int current) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * 更新[月份天数].
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Initial value
		int currentValue;

		/**
		 * current is kept in currentValue. The wheel's starting position is set separately by
		 * setCurrentItem.
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index most recently handed out for drawing. This can be a neighbour of
			// the selected item and not the selected item itself.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a field toggles its panel. The ok buttons read the wheel positions into the
		// form, and the submit button starts the request.
		switch (v.getId()) {
		case R.id.title_left_button:
			getFragmentManager().popBackStackImmediate();
			break;
		case R.id.birthday_tv:

			// The soft keyboard is hidden only when a panel opens, so it does not cover the
			// wheels.
			if (birthdayLL.getVisibility() == View.VISIBLE) {
				birthdayLL.setVisibility(View.GONE);
			} else {
				CommonUtil.setHideInputMethod(mMainActivity);
				birthdayLL.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.area_tv:
			if (areaLL.getVisibility() == View.VISIBLE) {
				areaLL.setVisibility(View.GONE);
			} else {
				CommonUtil.setHideInputMethod(mMainActivity);
				areaLL.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ok_button:
			birthdayLL.setVisibility(View.GONE);
			// This uses the same mapping as initDayWheel: year = 1960 + index + 1.
			int year = currYear - countYear + yearWheel.getCurrentItem() + 1;
			int month = monthWheel.getCurrentItem() + 1;
			int day = dayWheel.getCurrentItem() + 1;

			StringBuilder sb = new StringBuilder();
			// The parts are not zero-padded. For example, year index 20, month index 0 and day
			// index 4 give "1981-1-5".
			sb.append(year).append("-").append(month).append("-").append(day);
			birthdayTV.setText(sb.toString());

			break;
		case R.id.ok_city_button:
			// The selection is copied into the province and city fields, so the values submitted
			// are the names the wheels show, joined without a separator in the text.
			areaLL.setVisibility(View.GONE);
			// 获取当前选中的省市.
			province = provinceList.get(provinceWheel.getCurrentItem()).provinceName;
			city = cityList.get(cityWheel.getCurrentItem()).cityName;
			areaTV.setText(province + city);
			break;
		// Closing by tapping the panel background applies nothing. The field keeps its earlier
		// text.
		case R.id.birthday_ll:
			birthdayLL.setVisibility(View.GONE);
			break;
		case R.id.area_ll:
			areaLL.setVisibility(View.GONE);
			break;
		case R.id.submit_bt:
			// 提交请求.
			modifyRequest();
			break;

		default:
			break;
		}

	}

	/**
	 * province and city are filled first by setUserInfo and then by the area confirm button. Both
	 * modifyRequest and its success handler read them.
	 */
	String province = null;
	String city = null;
	/**
	 * 修改用户信息.
	 */
	public void modifyRequest() {

		// A new password needs the old one. Without it the method returns before the progress
		// dialog opens, so there is no dialog to cancel.
		if (!StringUtil.isEmpty(newPWET.getText().toString())
				&& StringUtil.isEmpty(oldPWET.getText().toString())) {
			// 请输入原始密码
			ToastUtil
					.showToast(mMainActivity, getString(R.string.modify_update_pw_tip));
			return;
		}

		showMyProgressDialog(getResources().getString(R.string.modify_request));
		
		// The birthday goes as the text shown in birthdayTV, which is either the saved value or
		// the "y-m-d" string built by ok_button. Two arguments are passed as null.
		RequestParams params = RequestUtil.getModifyUser(
				mMainActivity,
				nickNameET.getText().toString(),
				boyRB.isChecked() ? "男" : "女",
				birthdayTV.getText().toString(),
				province,
				city,
				oldPWET.getText().toString(),
				newPWET.getText().toString(),
				null,
				null, 
				friendMobilenoET.getText().toString()
				);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://app.example/V1/User/Modify/", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						// The dialog is closed before the code check, so it closes whether or not
						// the update succeeded.
						cancelMyProgressDialog();

						// BaseParser.parser turns the JSON into an object whose code must equal
						// SUCCESS_CODE. Any other code only shows the error toast and stores
						// nothing.
						if (BaseParser.SUCCESS_CODE.equals(BaseParser.parser(response).getCode())) {
							//保存"昵称"
							AppUtil.saveParam("userNickName", nickNameET.getText().toString());
							// 保存"性别".
							AppUtil.saveParam("userGender", boyRB.isChecked() ? "男" : "女");
							// 保存"生日".
							AppUtil.saveParam("userBirth", birthdayTV.getText().toString());
							// 保存"省级"
							AppUtil.saveParam("userProvince", province);
							// 保存"地市级"
							AppUtil.saveParam("userCity", city);
							// 保存是否"好友"
							AppUtil.saveParam("onbestie",
									StringUtil.isEmpty(friendMobilenoET
											.getText().toString()) ? "false"
											: "true");
							//保存好友手机号
							AppUtil.saveParam("userInvitermobileno", friendMobilenoET.getText().toString());
							
							// The stored values are read from the views again when the response
							// arrives, not from the request. "onbestie" becomes "true" only when
							// the friend number field is not empty.
							ToastUtil.showToast(mMainActivity, getString(R.string.modify_success));
							// 修改成功跳会之前页面
							getFragmentManager().popBackStackImmediate();

						} else {
							// 修改失败
							ToastUtil.showToast(mMainActivity, getString(R.string.modify_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Every failure path ends here: the dialog is closed and a generic request
						// error is shown.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						cancelMyProgressDialog();
						ToastUtil.showToast(mMainActivity,
								mMainActivity.getResources().getString(R.string.request_error));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A response that is not JSON is sent to the JSON failure handler with no
						// error body.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						// A JSON array is not the expected object, so it is treated as a failed
						// request.
						onFailure(statusCode, headers, null, (JSONObject) null);
					}

				});

	}

}
