/*
 * Builds a booking form with these parts: a choice between up to two services loaded from the
 * server, a payment method, a date and time picked on four wheels, a province, city and area
 * picked on three chained wheels read from XML, and contact fields. After onCreateView binds the
 * views and listeners, setData fills the wheels and requests the service list, whose entries are
 * stored as tags on the two service radio buttons. currYear and countMonth, set by initMonthWheel,
 * are shared by the day wheel, the confirmed date label and the time string built in submitData.
 * Submitting posts the order and, on success, opens PayOrderActivity and leaves this fragment.
 */
package app.zb.cn.zb.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.PayOrderActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.adapters.ArrayWheelListAreaAdapter;
import app.zb.cn.zb.adapters.ArrayWheelListCityAdapter;
import app.zb.cn.zb.adapters.ArrayWheelListProvinceAdapter;
import app.zb.cn.zb.model.Area;
import app.zb.cn.zb.model.City;
import app.zb.cn.zb.model.Countries;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.BigHeroParser;
import app.zb.cn.zb.parser.OrderParser;
import app.zb.cn.zb.parser.ProjectDetailParser;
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
import org.json.JSONObject;

/**
 * Owns every click in the form through onClick; the radio buttons get their own checked-change
 * listeners so each pair stays exclusive.
 */
public class AgreementFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pairs of options: aliPayRB/wxPayRB for payment and server1RB/server2RB for the service, each
     * server button carrying its BigHeroModel as its view tag once the list arrives.
     */
    private RadioButton aliPayRB, wxPayRB, server1RB,
            server2RB;
    private RelativeLayout server1RL, server2RL;
    private WheelView monthWheel, dayWheel, hourWheel, minuteWheel, provinceWheel, cityWheel, areaWheel;
    /**
     * currYear is the current calendar year and countMonth the zero-based Calendar.MONTH of today,
     * so the month label for wheel item i is countMonth + i + 1.
     */
    private int currYear, countMonth;
    private TextView dateTV, addressTV;
    private LinearLayout dateLL, areaLL;
    private EditText addressET, mobileET, remarkeET;
    /**
     * Province, city and area lists currently shown by the three address wheels; cityList and
     * areaList are replaced whenever the wheel above them settles.
     */
    private List<Countries> provinceList;
    private List<City> cityList;
    private List<Area> areaList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agreement_fragment, container, false);
        // initView must run first, since initEvent attaches listeners to the fields it assigns.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {
        aliPayRB = (RadioButton) view.findViewById(R.id.alipay_rb);
        wxPayRB = (RadioButton) view.findViewById(R.id.wxpay_rb);
        server1RB = (RadioButton) view.findViewById(R.id.server1_rb);
        server2RB = (RadioButton) view.findViewById(R.id.server2_rb);
        server1RL = (RelativeLayout) view.findViewById(R.id.server1_rl);
        server2RL = (RelativeLayout) view.findViewById(R.id.server2_rl);
        monthWheel = (WheelView) view.findViewById(R.id.wheel_1);
        dayWheel = (WheelView) view.findViewById(R.id.wheel_2);
        hourWheel = (WheelView) view.findViewById(R.id.wheel_3);
        minuteWheel = (WheelView) view.findViewById(R.id.wheel_4);
        provinceWheel = (WheelView) view.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) view.findViewById(R.id.wheel_city);
        areaWheel = (WheelView) view.findViewById(R.id.wheel_area);
        areaWheel.setVisibility(LinearLayout.VISIBLE);
        dateTV = (TextView) view.findViewById(R.id.date_tv);
        addressTV = (TextView) view.findViewById(R.id.address_tv);
        dateLL = (LinearLayout) view.findViewById(R.id.date_ll);
        areaLL = (LinearLayout) view.findViewById(R.id.area_ll);
        addressET = (EditText) view.findViewById(R.id.address_et);
        mobileET = (EditText) view.findViewById(R.id.mobile_et);
        remarkeET = (EditText) view.findViewById(R.id.remarke_et);
    }

    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.alipay_rl).setOnClickListener(this);

        view.findViewById(R.id.wxpay_rl).setOnClickListener(this);
        server1RL.setOnClickListener(this);
        server2RL.setOnClickListener(this);
        view.findViewById(R.id.submit_bt).setOnClickListener(this);

        view.findViewById(R.id.ok_button).setOnClickListener(this);
        view.findViewById(R.id.ok_city_button).setOnClickListener(this);
        
        dateTV.setOnClickListener(this);
        addressTV.setOnClickListener(this);
        
        dateLL.setOnClickListener(this);
        areaLL.setOnClickListener(this);
        
        // Each listener reacts only to becoming checked and then unchecks the partner, so checking
        // wxPayRB after aliPayRB leaves only wxPayRB checked; unchecking never re-checks the
        // other.
        aliPayRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    wxPayRB.setChecked(false);
            }
        });
        wxPayRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    aliPayRB.setChecked(false);
            }
        });
        server1RB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    server2RB.setChecked(false);
            }
        });

        server2RB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    server1RB.setChecked(false);
            }
        });
    }

    @Override
    protected void setData() {
        // The month wheel must be set up before the day wheel, because initDayWheel reads
        // countMonth and the month wheel's current item.
        initMonthWheel();
        initDayWheel();
        initHourWheel();
        initMinuteWheel();

        // Fills the province wheel, which in turn loads the first province's cities and that
        // city's areas.
        initWheelProvince();

        // Requests the service list so the service radio buttons get their tags before a submit.
        getBigHeroServerRequest();
    }

    public void getBigHeroServerRequest() {
        // The progress dialog is closed in both onSuccess and onFailure.
        showMyProgressDialog(getResources().getString(R.string.modify_request));
        RequestParams params = RequestUtil.getBaseRequest(mMainActivity);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.care-booking.example/V1/Baymax/List/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel model = BigHeroParser.parser(response);
                // Tags are set only for a success code with a non-null result; any other answer
                // leaves earlier tags unchanged.
                if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                    if (model.getResultClass() != null) {
                        List<BigHeroParser.BigHeroModel> tempList = (List<BigHeroParser.BigHeroModel>) model.getResultClass();
                        // With two or more entries only the first two are used; with one, the
                        // second service row is hidden; with none, both tags stay as they were and
                        // submitData will request again.
                        if (tempList.size() > 0) {
                            if (tempList.size() > 1) {
                                server1RB.setTag(tempList.get(0));
                                server2RB.setTag(tempList.get(1));
                            } else {
                                server1RB.setTag(tempList.get(0));
                                server2RL.setVisibility(LinearLayout.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
            }
        });
    }

    /**
     * Builds the order from the form and posts it; on success it opens the payment screen with the
     * chosen service's prices.
     */
    private void submitData() {
        String pid = "";
        BigHeroParser.BigHeroModel model = null;
        // If neither service button is checked, pid stays empty and the order is built without a
        // service id.
        if (server1RB.isChecked()) {
            // A missing tag means the list has not arrived, so it shows a toast, asks for the list
            // again and stops without submitting.
            if (server1RB.getTag() == null) {
                ToastUtil.showToast(mMainActivity, "获取大白服务列表失败，正在重新获取...");
                getBigHeroServerRequest();
                return;
            }
            model = (BigHeroParser.BigHeroModel) server1RB.getTag();
            pid = model.getId();
        } else if (server2RB.isChecked()) {
            if (server2RB.getTag() == null) {
                ToastUtil.showToast(mMainActivity, "获取大白服务列表失败，正在重新获取...");
                getBigHeroServerRequest();
                return;
            }
            model = (BigHeroParser.BigHeroModel) server2RB.getTag();
            pid = model.getId();
        }
        // Final copy so the response callback can read the chosen service.
        final BigHeroParser.BigHeroModel service = model;
        // The time is read straight from the wheels, whether or not the date panel was confirmed;
        // for example countMonth 4, month item 2, day item 14, hour item 8 and minute item 1 give
        // currYear + "-7-15 09:30", while the month and day are not zero-padded.
        String time = "" + currYear + "-" + (countMonth + monthWheel.getCurrentItem() + 1) + "-"
                + (dayWheel.getCurrentItem() + 1) + " "
                + (hourWheel.getCurrentItem() + 1 < 10 ? ("0" + (hourWheel.getCurrentItem() + 1))
                        : (hourWheel.getCurrentItem() + 1)) + ":"
                + (minuteWheel.getCurrentItem() == 0 ? "00" : "30");

        // The address field is filled by the address wheels' confirm button or typed by hand; when
        // it is empty, a toast is shown and nothing is sent.
        if (StringUtil.isEmpty(addressET.getText().toString())) {
            ToastUtil.showToast(mMainActivity, "请选择地址");
            return;
        }

        showMyProgressDialog(getString(R.string.base_request));
        // Mobile and remark are sent as typed, even when empty.
        RequestParams params = RequestUtil.getCreateBigHeroOrder(mMainActivity, pid, time, addressET.getText().toString(),
                mobileET.getText().toString(), remarkeET.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.care-booking.example/V1/Order/CreateBaymax/", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel model = OrderParser.parser(response);

                if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                    if (model.getResultClass() != null) {
                        Intent intent = new Intent(mMainActivity, PayOrderActivity.class);
                        // The new order id from the response is passed to the payment screen.
                        intent.putExtra("OrderId", ((OrderParser.OrderModel) model.getResultClass()).getOrderId());
                        // This order has no project record, so the payment screen gets a detail
                        // model with an empty hospital name and the chosen service's name and
                        // prices; the service has no deposit, so it is "0".
                        ProjectDetailParser.ProjectDetailModel projectDetailModel = new ProjectDetailParser.ProjectDetailModel();
                        projectDetailModel.setHospitalname("");
                        projectDetailModel.setItemname(service.getProjectname());
                        projectDetailModel.setGuimijia(service.getGuimijia());
                        projectDetailModel.setPingtaijia(service.getPingtaijia());
                        projectDetailModel.setYuanjia(service.getYuanjia());
                        projectDetailModel.setForegift("0");
                        intent.putExtra("ProjectDetailModel", projectDetailModel);
                        startActivity(intent);
                        
                        // Removes this fragment right after starting the payment screen, so the
                        // filled form is not on the back stack.
                        getFragmentManager().popBackStackImmediate();
                    } else {
                        ToastUtil.showToast(mMainActivity, getResources().getString(R.string.create_order_error));
                    }
                } else {
                    ToastUtil.showToast(mMainActivity, getResources().getString(R.string.create_order_error));
                }
            }

            // A network or HTTP failure only closes the dialog and shows a generic error toast,
            // and the form keeps its values.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * Offers only the months from the current month to December of the current year.
     */
    private void initMonthWheel() {
        Calendar calendar = Calendar.getInstance();
        currYear = calendar.get(Calendar.YEAR);
        countMonth = calendar.get(Calendar.MONTH);
        // For countMonth 9 (October) the array has 12 - 9 = 3 entries, "10", "11" and "12"; in
        // December it has a single entry, "12".
        String[] monthArr = new String[12 - countMonth];
        for (int i = countMonth + 1; i <= 12; i++) {
            monthArr[i - countMonth - 1] = "" + i;
        }
        monthWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, monthArr, 0));
        monthWheel.setCurrentItem(0);
        
        // When the month wheel stops, the day list is rebuilt for the new month's length and reset
        // to the first day.
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                initDayWheel();
            }
        });
    }

    /**
     * Gives 31, 30, 29 or 28 day labels depending on the selected month and year. Index i means day i+1.
     */
    private void initDayWheel() {
        // the month wheel starts at the current month
        int cMonth = countMonth + monthWheel.getCurrentItem() + 1;

        String[] dayArr = null;
        // cMonth is a 1-based month number, so these seven values are the 31-day months.
        if (cMonth == 1 || cMonth == 3 || cMonth == 5 || cMonth == 7 || cMonth == 8 || cMonth == 10 || cMonth == 12)
        {
            String[] s = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                    "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
            dayArr = s;
            dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, dayArr, 0));
        }
        else if (cMonth == 2) {
            // For February the full 29 labels are kept in a leap year; otherwise Arrays.copyOf(s,
            // 28) cuts the list to "1" through "28".
            String[] s = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                    "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29" };
            // the 29th only in a leap year
            dayArr = new GregorianCalendar().isLeapYear(currYear) ? s : Arrays.copyOf(s, 28);
            dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, dayArr, 0));
        } else {
            String[] s = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                    "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30" };
            dayArr = s;
            dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, dayArr, 0));
        }
        // Each rebuild returns to the first day, so a day picked before changing the month is not
        // kept.
        dayWheel.setCurrentItem(0);
    }

    /**
     * Item i stands for hour i + 1, so labels run "01" to "24"; submitData and the OK button pad
     * the hour the same way.
     */
    private void initHourWheel() {
        String[] hourArr = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14",
                "15", "16", "17", "18", "19", "20", "21", "22", "23", "24" };
        hourWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, hourArr, 0));
        hourWheel.setCurrentItem(0);
    }

    /**
     * Only two minute choices: item 0 means ":00" and item 1 means ":30".
     */
    private void initMinuteWheel() {
        String[] minuteArr = new String[] { "00", "30" };
        minuteWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, minuteArr, 0));
        minuteWheel.setCurrentItem(0);
    }

    /**
     * Hides the soft keyboard, then loads the provinces; when the list is null or empty the
     * address wheels get no adapter.
     */
    private void initWheelProvince() {
        CommonUtil.setHideInputMethod(mMainActivity);
        provinceList = CityXmlUtil.readProvinceXml();
        if (provinceList != null && provinceList.size() > 0) {
            provinceWheel.setViewAdapter(new DataArrayProvinceAdapter(mMainActivity, provinceList));
            provinceWheel.setCurrentItem(0);

            provinceWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    initCityData();
                }
            });
            // Loads the first province's cities at once, without waiting for a scroll.
            initCityData();
        }
    }

    private void initCityData() {
        // Looks up the cities of the currently selected province by its provinceCode.
        cityList = CityXmlUtil.readCityXml(provinceList.get(provinceWheel.getCurrentItem()).provinceCode);
        initWheelCity();
    }

    private void initWheelCity() {
        // With a non-empty city list, the city wheel is reset to its first item and its areas are
        // loaded, so a province change also refreshes the area wheel.
        if (cityList != null && cityList.size() > 0) {
            cityWheel.setViewAdapter(new DataArrayCityAdapter(mMainActivity, cityList));
            cityWheel.setCurrentItem(0);

            cityWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    initAreaData();
                }
            });
            initAreaData();
        }
    }

    private void initAreaData() {
        // Looks up the areas of the currently selected city by its cityCode.
        areaList = CityXmlUtil.readAreaXml(cityList.get(cityWheel.getCurrentItem()).cityCode);
        initWheelArea();
    }

    private void initWheelArea() {
        // The area wheel is shown but its choice is not read anywhere in this form; the address
        // text holds only province and city.
        if (areaList != null && areaList.size() > 0) {
            areaWheel.setViewAdapter(new DataArrayAreaAdapter(mMainActivity, areaList));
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
     * Routes every click registered in initEvent by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit_bt:
            submitData();
            break;

        // Tapping the date panel's own layout closes it without changing dateTV.
        case R.id.date_ll:
            dateLL.setVisibility(LinearLayout.GONE);
            break;
        case R.id.date_tv:
            // dateTV toggles the date panel, hiding the soft keyboard before showing it so the
            // wheels are not covered.
            if (dateLL.getVisibility() == LinearLayout.VISIBLE) {
                dateLL.setVisibility(LinearLayout.GONE);
            } else {
                CommonUtil.setHideInputMethod(mMainActivity);
                dateLL.setVisibility(LinearLayout.VISIBLE);
            }
            break;
            
        case R.id.address_tv:
            if (areaLL.getVisibility() == LinearLayout.VISIBLE) {
                areaLL.setVisibility(LinearLayout.GONE);
            } else {
                CommonUtil.setHideInputMethod(mMainActivity);
                areaLL.setVisibility(LinearLayout.VISIBLE);
            }
            break;

        // Tapping a service or payment row checks its radio button if it is not already checked
        // and unchecks the other one.
        case R.id.server1_rl:
            if (!server1RB.isChecked()) {
                server1RB.setChecked(true);
                server2RB.setChecked(false);
            }
            break;

        case R.id.server2_rl:
            if (!server2RB.isChecked()) {
                server1RB.setChecked(false);
                server2RB.setChecked(true);
            }
            break;
        case R.id.alipay_rl:
            if (!aliPayRB.isChecked()) {
                aliPayRB.setChecked(true);
                wxPayRB.setChecked(false);
            }
            break;
        case R.id.wxpay_rl:
            if (!wxPayRB.isChecked()) {
                aliPayRB.setChecked(false);
                wxPayRB.setChecked(true);
            }
            break;
        case R.id.area_ll:
            areaLL.setVisibility(LinearLayout.GONE);
            break;

        case R.id.title_left_button:
            getFragmentManager().popBackStackImmediate();
            break;

        // Closes the panel and writes the chosen month, day and time into dateTV using the same
        // arithmetic as submitData, without the year.
        case R.id.ok_button:
            dateLL.setVisibility(LinearLayout.GONE);
            dateTV.setText("预约时间    " + (countMonth + monthWheel.getCurrentItem() + 1) + "月"
                    + (dayWheel.getCurrentItem() + 1) + "日  "
                    + (hourWheel.getCurrentItem() + 1 < 10 ? ("0" + (hourWheel.getCurrentItem() + 1))
                            : (hourWheel.getCurrentItem() + 1)) + ":"
                    + (minuteWheel.getCurrentItem() == 0 ? "00" : "30")
                    );
            break;
        case R.id.ok_city_button:
            areaLL.setVisibility(LinearLayout.GONE);
            // The address becomes the province name followed by the city name, and it replaces
            // anything typed into addressET.
            String city = provinceList.get(provinceWheel.getCurrentItem()).provinceName
                    + cityList.get(cityWheel.getCurrentItem()).cityName;
            addressET.setText(city);
            break;
        default:
            break;
        }
    }

    /**
     * Text adapter for the date and time wheels; currentValue is the index given at construction
     * and currentItem is the index of the most recent getItem call.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
        }

        /**
         * Only when currentItem equals currentValue is the text set again, to the same string it
         * already holds.
         */
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setText("" + view.getText().toString());
            }
        }

        /**
         * Records the index before delegating, so configureTextView can compare it with
         * currentValue.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Passes straight through to the province list adapter, and the city and area adapters below
     * do the same for their lists.
     */
    private class DataArrayProvinceAdapter extends ArrayWheelListProvinceAdapter<Countries> {
        public DataArrayProvinceAdapter(Context context, List<Countries> items) {
            super(context, items);
        }

        /**
         * The current argument is accepted but not used; this constructor behaves like the
         * two-argument one.
         */
        public DataArrayProvinceAdapter(Context context, List<Countries> items, int current) {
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

    private class DataArrayCityAdapter extends ArrayWheelListCityAdapter<City> {
        public DataArrayCityAdapter(Context context, List<City> items) {
            super(context, items);
        }

        public DataArrayCityAdapter(Context context, List<City> items, int current) {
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

    private class DataArrayAreaAdapter extends ArrayWheelListAreaAdapter<Area> {
        public DataArrayAreaAdapter(Context context, List<Area> items) {
            super(context, items);
        }

        public DataArrayAreaAdapter(Context context, List<Area> items, int current) {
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
}
