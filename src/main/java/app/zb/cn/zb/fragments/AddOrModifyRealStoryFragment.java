/*
 * A screen for writing a new before/after story or editing a stored one. The user picks a date on
 * three linked wheels, picks a before and an after image (each saved as a compressed local copy),
 * and ticks projects from a list loaded from the server. Submitting posts these to the create
 * endpoint, then pops this screen and opens the next one with the returned case id. The caller
 * switches to edit mode by handing over a story through setData(model) before setData() runs. That
 * also fetches the story's detail, which then fills the date, images and ticks. The project list,
 * the image views' tags and reportDate are the state that the callbacks, the click handlers and
 * createReport share.
 */
package app.zb.cn.zb.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ProjectParser;
import app.zb.cn.zb.parser.ReportlDetailParser;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.utils.DateUtil;
import app.zb.cn.zb.utils.ImageUtils;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrModifyRealStoryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * When set, the fragment edits an existing story: setData() fetches its detail first, and
     * createReport sends its alid. When null, a new story is written.
     */
    private ReportlParser.ReportModel reportModel;
    /**
     * Detail of the story being edited, filled by getReport. bindData reads it to restore the
     * date, images and ticked projects. It stays null for a new story.
     */
    private ReportlDetailParser.ReportDetailModel reportDetailModel;
    private TextView currReportDateTV;
    private LinearLayout dateLL;
    private WheelView yearWheel, monthWheel, dayWheel;
    /**
     * countYear, countMonth and countDay are the item counts of the three wheels. maxMonth and
     * maxDays are the last month and day the current wheels list, and currYear is the calendar
     * year when the year wheel was built. getCurrWheelDate turns wheel indexes back into numbers
     * from these.
     */
    private int countYear, countMonth, countDay, maxDays, maxMonth, currYear;

    /**
     * Request code that ties onActivityResult to the picker started in selectMuitImage.
     */
    private final int REQUEST_IMAGE = 601;

    /**
     * Each view's tag holds the image value createReport sends: "0" for a picture loaded from the
     * stored story, or the path of a local compressed copy.
     */
    private ImageView beforeIV, afterIV;
    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    private OrderAdapter mAdapter = new OrderAdapter();
    /**
     * Projects shown in the list and shared with OrderAdapter. Each one's selectCB flag is the
     * selection that getSelectProjects reads.
     */
    private LinkedList<ProjectModel> list = new LinkedList<ProjectModel>();
    /**
     * Passed to the picker as its maximum count. onActivityResult accepts a result only when
     * exactly one path comes back.
     */
    private int maxSelectImage = 1;
    /**
     * Which view the next picked image goes to: 1 for before, 2 for after. It is set just before
     * the picker opens.
     */
    private int currImage = 1;

    /**
     * Id returned by the create request, passed on to the next screen.
     */
    private String caseId;
    // The date that currReportDateTV shows: the stored one of a story being edited, or the wheels' once set or confirmed.
    private String reportDate;

    // 存放照片的文件夹
    private File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zb");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_or_modify_real_story_fragment, container, false);
        // initView runs first because initEvent attaches listeners to the fields it fills.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.title_text)).setText("写故事");
        beforeIV = (ImageView) view.findViewById(R.id.before_iv);
        afterIV = (ImageView) view.findViewById(R.id.after_iv);

        yearWheel = (WheelView) view.findViewById(R.id.wheel_1);
        monthWheel = (WheelView) view.findViewById(R.id.wheel_2);
        dayWheel = (WheelView) view.findViewById(R.id.wheel_3);
        dateLL = (LinearLayout) view.findViewById(R.id.date_ll);
        //单位控件
        view.findViewById(R.id.wheel_unit).setVisibility(View.VISIBLE);
        currReportDateTV = (TextView) view.findViewById(R.id.curr_report_date_tv);

        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        mRecycler.setLayoutManager(new LinearLayoutManager(mMainActivity));
        mRecycler.setAdapter(mAdapter);
    }

    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.submit_bt).setOnClickListener(this);
        view.findViewById(R.id.ok_button).setOnClickListener(this);

        beforeIV.setOnClickListener(this);
        afterIV.setOnClickListener(this);
        dateLL.setOnClickListener(this);
        currReportDateTV.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // In edit mode the detail request chains into getOrder on success, so the project list
        // loads in both modes. For an edited story, the detail is already stored when bindData
        // marks its projects.
        if (reportModel != null) {
            getReport();
        } else {
            getOrder();
        }

        // The wheels are built year, month, day in that order because each reads the indexes of
        // the ones before it. When the year wheel has more than one item, moving month and day to
        // today's indexes selects the last items, which are today's month and day.
        initYearWheel();
        initMonthWheel();
        monthWheel.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
        initDayWheel();
        dayWheel.setCurrentItem(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        // Shows that date and stores it in reportDate. For an edited story, bindData overwrites
        // both once the responses arrive, since the request callbacks run after this method
        // returns.
        setDateTVData();
    }

    /**
     * Must be called before setData() runs for the fragment to open in edit mode.
     */
    public void setData(ReportlParser.ReportModel reportModel) {
        this.reportModel = reportModel;
    }

    @Override
    public void onClick(View v) {
        // The date text toggles the wheel panel, and tapping the panel itself closes it without
        // changing the date. Only OK copies the wheel date into reportDate.
        switch (v.getId()) {
            case R.id.submit_bt:
                createReport();
                break;
            case R.id.curr_report_date_tv:
                if (dateLL.isShown()) {
                    dateLL.setVisibility(View.GONE);
                } else {
                    dateLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.before_iv:
                currImage = 1;
                selectMuitImage();
                break;
            case R.id.after_iv:
                currImage = 2;
                selectMuitImage();
                break;
            case R.id.date_ll:
                dateLL.setVisibility(View.GONE);
                break;
            case R.id.title_left_button:
                // Goes back by popping this fragment at once.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.ok_button:
                dateLL.setVisibility(View.GONE);
                setDateTVData();
                break;
        }
    }

    /**
     * 设置日期文本控件数据
     */
    private void setDateTVData() {
        // Shows the operation-time label followed by the wheel date, and keeps that date as the one
        // to send. It is called at start and when the OK button confirms the wheels.
        reportDate = getCurrWheelDate();
        currReportDateTV.setText(getString(R.string.operation_time) + reportDate);
    }

    /**
     * 获取轮盘上的时间
     *
     * @return
     */
    private String getCurrWheelDate() {
        int month;
        // Month and day wheels don't always start at 1, so an offset is added back. On the first
        // year item with maxMonth 12, countMonth is 11, so item 0 is month 12 - 11 + 0 + 1 = 2. On
        // any other year the offset is zero and item k is month k + 1.
        if (yearWheel.getCurrentItem() == 0) {
            month = maxMonth - countMonth + monthWheel.getCurrentItem() + 1;
        } else {
            month = monthWheel.getCurrentItem() + 1;
        }

        int day;
        // initDayWheel always makes countDay equal maxDays, so this offset is zero and the day is
        // the item plus 1 in both branches.
        if (monthWheel.getCurrentItem() == 0) {
            day = maxDays - countDay + dayWheel.getCurrentItem() + 1;
        } else {
            day = dayWheel.getCurrentItem() + 1;
        }
        // Month and day are padded to two digits, e.g. month 3 and day 5 give "-03-05".
        return getCurrWheelYear() + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }

    /**
     * 获取轮盘上的年份
     *
     * @return
     */
    private int getCurrWheelYear() {
        // Inverse of the labels initYearWheel writes: item k shows currYear - countYear + 1 + k,
        // so the last item, countYear - 1, is currYear.
        return currYear - countYear + yearWheel.getCurrentItem() + 1;
    }

    private void initYearWheel() {
        //设置起始时间2012
        currYear = Calendar.getInstance().get(Calendar.YEAR);
        // The wheel lists the years after a fixed start year up to the current one. For example,
        // countYear 5 gives five entries ending at currYear.
        countYear = currYear - 2012;
        String[] yearArr = new String[countYear];
        // i counts down so the array is ascending: index 0 gets currYear - (countYear - 1) and the
        // last index gets currYear.
        for (int i = countYear - 1; i >= 0; i--) {
            yearArr[countYear - 1 - i] = currYear - i + "";
        }
        yearWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, yearArr, countYear - 1));
        yearWheel.setCurrentItem(countYear - 1);

        // When the year wheel stops, the month wheel is rebuilt for the new year. The day wheel is
        // rebuilt by the month wheel's own listener.
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                initMonthWheel();
            }
        });
    }

    private void initMonthWheel() {
        //设置起始月 和 最大月
        int startMonth = 1;
        // In the current year the months stop at the present one, e.g. maxMonth 3 when
        // Calendar.MONTH is 2. Other years run to 12.
        maxMonth = 12;
        if (yearWheel.getCurrentItem() == countYear - 1) {
            maxMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        }

        // On the first year item one month is left off the front. For example, maxMonth 12 gives
        // countMonth 11 and startMonth 2, so the labels are 2 to 12, and getCurrWheelDate maps
        // them back with the same offset.
        if (yearWheel.getCurrentItem() == 0) {
            countMonth = maxMonth - 1;
        } else {
            countMonth = maxMonth;
        }
        // 第一年从 maxMonth - countMonth + 1 月起（与 getCurrWheelDate 一致）
        startMonth = maxMonth - countMonth + 1;
        // The array holds exactly maxMonth - startMonth + 1 labels, which equals countMonth in
        // both branches.
        String[] monthArr = new String[countMonth];
        for (int i = startMonth; i <= maxMonth; i++) {
            monthArr[i - startMonth] = i + "";
        }

        monthWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, monthArr, 0));
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                initDayWheel();
            }
        });
    }

    private void initDayWheel() {
        //设置起始日 和 最大日
        int startDay = 1;
        // The day count comes from DateUtil for the selected year-month string. The month is built
        // with the same offset getCurrWheelDate uses and is not padded.
        maxDays = DateUtil.getDaysOfCurMonth(getCurrWheelYear() + "-" + (maxMonth - countMonth + monthWheel.getCurrentItem() + 1));
        // When the current year and its last listed month are selected, days stop at today, e.g.
        // 17 items when today is the 17th.
        if (yearWheel.getCurrentItem() == countYear - 1 && monthWheel.getCurrentItem() == countMonth - 1) {
            maxDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }

        // startDay is 1 in both branches, so countDay always equals maxDays and the labels run
        // from 1 to maxDays.
        if (yearWheel.getCurrentItem() == 0 && monthWheel.getCurrentItem() == 0) {
            startDay = 1;
            countDay = maxDays - startDay + 1;
        } else {
            countDay = maxDays;
        }

        String[] dayArr = new String[countDay];
        for (int i = startDay; i <= maxDays; i++) {
            dayArr[i - 1] = i + "";
        }
        dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, dayArr, 0));
        // A rebuild resets the selection to the first day.
        dayWheel.setCurrentItem(0);
    }

    /**
     * 时间Adapter
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentValue;
        int currentItem;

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
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * 跳转至多选图片界面
     */
    private void selectMuitImage() {
        // The picker reads these extra keys. The selected paths come back in the "select_result"
        // list that onActivityResult handles.
        Intent intent = new Intent(mMainActivity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxSelectImage);
        // 选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is Activity's static constant, reached here through the activity instance.
        if (requestCode == REQUEST_IMAGE && mMainActivity.RESULT_OK == resultCode) {
            // 获取返回的图片列表
            List<String> path = data.getStringArrayListExtra("select_result");
            // Only a single picked image is used. The picked file is left in place, and a
            // compressed copy is what the view shows and what gets sent.
            if (path != null && path.size() > 0 && path.size() == 1) {
                String smallFilePath = saveSmallImage(path.get(0));
                ImageView iv = null;
                if (currImage == 1) {
                    iv = beforeIV;
                    //如果第二次上传图片 删除上一次的图片（又选了同一张时，那就是刚写好的压缩图，不删）
                    if (!StringUtil.isEmpty(beforeIV.getTag().toString()) && !smallFilePath.equals(beforeIV.getTag())) {
                        ImageUtils.deleteTempFile(beforeIV.getTag().toString());
                    }
                    // The tag keeps the path of the compressed copy the view shows; that copy is
                    // uploaded and deleted afterwards.
                    beforeIV.setTag(smallFilePath);
                } else if (currImage == 2) {
                    iv = afterIV;
                    //如果第二次上传图片 删除上一次的图片
                    if (!StringUtil.isEmpty(afterIV.getTag().toString()) && !smallFilePath.equals(afterIV.getTag())) {
                        ImageUtils.deleteTempFile(afterIV.getTag().toString());
                    }
                    afterIV.setTag(smallFilePath);
                }
                // Loads the compressed file into whichever view currImage named.
                File imageFile = new File(smallFilePath);
                Picasso.with(getActivity())
                        .load(imageFile)
                        .placeholder(R.color.gray)
                        .centerCrop()
                        .fit()
                        .into(iv);
            }
        }
    }

    /**
     * 图片压缩质量为40
     *
     * @param mCurrentPhotoPath
     * @return
     */
    private String saveSmallImage(String mCurrentPhotoPath) {
        // The copy goes into ImageUtils' album directory, named "small_" plus the original file
        // name, as a JPEG at quality 40. Exceptions while decoding or writing are caught and
        // ignored.
        File returnFile = null;
        if (mCurrentPhotoPath != null) {
            File f = new File(mCurrentPhotoPath);
            try {
                Bitmap bm = ImageUtils.getSmallBitmap(mCurrentPhotoPath);
                returnFile = new File(ImageUtils.getAlbumDir(), "small_" + f.getName());
                FileOutputStream fos = new FileOutputStream(returnFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
            } catch (Exception e) {
            }
        }
        return returnFile.getAbsolutePath();
    }

    /**
     * 获取成功的项目
     */
    private void getOrder() {
        // The request params come from RequestUtil. On success the returned projects are appended
        // to list and the adapter is refreshed before bindData, which needs the filled list to
        // tick an edited story's projects.
        RequestParams params = RequestUtil.getSuccessProjects(mMainActivity);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.zb-stories.example/V1/Order/SuccessProjects/", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mRecycler.hideProgress();
                BaseModel model = ProjectParser.parserSuccessProjects(response);
                if (BaseParser.SUCCESS_CODE.equals(model.getCode()) && model.getResultClass() != null) {
                    LinkedList<ProjectModel> tempList = (LinkedList<ProjectModel>) model.getResultClass();
                    // An empty result shows the empty view with its message instead. bindData is
                    // then not called, so an edited story's date and images stay as setData() left
                    // them.
                    if (tempList.size() > 0) {
                        mRecycler.getEmptyView().setVisibility(android.view.View.GONE);
                        list.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                        bindData();
                    } else {
                        ((TextView) mRecycler.getEmptyView().findViewById(R.id.textView)).setText("小主下过单之后才可以写报告～");
                        mRecycler.getEmptyView().setVisibility(android.view.View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mRecycler.hideProgress();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }


    /**
     * 获取报告详情
     */
    private void getReport() {
        // A dialog covers the screen during the detail request; getOrder afterwards relies on the
        // recycler's own progress.
        showMyProgressDialog(getString(R.string.base_request));
        RequestParams params = RequestUtil.getReportDetail(mMainActivity, reportModel.getAlid());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.zb-stories.example/V1/Case/Detail/", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel model = ReportlDetailParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(model.getCode()) && model.getResultClass() != null) {
                    reportDetailModel = (ReportlDetailParser.ReportDetailModel) model.getResultClass();
                    // Chained here so the detail is stored before the project list arrives and
                    // bindData runs. If this request fails, the project list is not requested.
                    getOrder(); // 再获取订单
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * 绑定报告详情数据
     */
    private void bindData() {
        // Does nothing for a new story, whose fields keep their wheel date and picked images.
        if (reportDetailModel != null) {
            // Only the part before the first space is kept. A stored value made of a date part, a
            // space and a time keeps just the date part.
            reportDate = reportDetailModel.getOperatetime().split(" ")[0];
            currReportDateTV.setText(getString(R.string.operation_time) + reportDate);
            if (!StringUtil.isEmpty(reportDetailModel.getBefore())) {
                Picasso.with(getActivity())
                        .load(reportDetailModel.getBefore())
                        .placeholder(R.color.gray)
                        .centerCrop()
                        .fit()
                        .into(beforeIV);
                // "0" marks the image as already stored, which lets createReport pass its check
                // without a new pick.
                beforeIV.setTag("0");
            }
            if (!StringUtil.isEmpty(reportDetailModel.getAfter())) {
                Picasso.with(getActivity())
                        .load(reportDetailModel.getAfter())
                        .placeholder(R.color.gray)
                        .centerCrop()
                        .fit()
                        .into(afterIV);
                afterIV.setTag("0");
            }

            // Each project in the list is unticked, then ticked again if any stored id matches it;
            // the inner loop stops at the first match. This runs only when the stored list has
            // entries.
            if (reportDetailModel.getProjectidList() != null && reportDetailModel.getProjectidList().size() > 0) {
                for (ProjectModel project : list) {//所有选项
                    project.setSelectCB(false);
                    for (ReportlDetailParser.ProjectidListModel projectidListModel : reportDetailModel.getProjectidList()) {//已选项
                        if (project.getId().equals(projectidListModel.getProjectid())) {
                            project.setSelectCB(true);
                            break;
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 写报告
     */
    private void createReport() {
        //最前面记录一下 两张图片存的 tag 0代表存在直接上传 其他属性删除本地图片
        if (!StringUtil.isEmpty(beforeIV.getTag().toString()) && !StringUtil.isEmpty(afterIV.getTag().toString())) {
            // Reached only when both views carry a non-empty tag, either "0" or a compressed path.
            String projects = getSelectProjects();
            //项目为空 不上传
            if (StringUtil.isEmpty(projects)) {
                ToastUtil.showToast(mMainActivity, "请选择对应项目~");
            } else {
                showMyProgressDialog(getString(R.string.base_request));
                // The date sent is the one currReportDateTV shows (reportDate), so an edited story
                // keeps its stored date until the wheels are confirmed. A new story sends an empty alid.
                RequestParams params = RequestUtil.getCaseCreate(mMainActivity, projects, reportModel == null ? "" : reportModel.getAlid(), reportDate, beforeIV.getTag().toString(), afterIV.getTag().toString());
                AsyncHttpClient client = new AsyncHttpClient();
                // A 60-second timeout, set only on this request.
                client.setTimeout(60 * 1000);
                client.post("https://app.zb-stories.example/V1/Case/Create/", params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        cancelMyProgressDialog();
                        // Success is judged only by the code. The "data" object must hold
                        // "caseid"; a missing key lands in the JSONException catch, which leaves
                        // this screen open.
                        BaseModel model = BaseParser.parser(response);
                        if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                            try {
                                JSONObject jsonObject = response.getJSONObject("data");
                                caseId = jsonObject.getString("caseid");
                                // 直接上传成功  refreshData
                                MyReportFragment myReportFragment = (MyReportFragment) AppFragmentManager.getAppManager().getStrackFragment(MyReportFragment.class);
                                if (myReportFragment != null) {
                                    myReportFragment.refreshData();
                                }
                                ToastUtil.showToastCustom(mMainActivity, "写故事成功，请为故事记录每天的日志~");
                                // 上传成功，跳转报告页面 删除所有上传过的照片
                                deleteDiscardImage();
                                // This fragment is popped before the next one is opened, and the
                                // next one receives the case id and the date that was sent.
                                getFragmentManager().popBackStackImmediate();
                                mMainActivity.addAddOrModifyReportFragment(caseId, reportDate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToastCustom(mMainActivity, "写故事失败，请重试~");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        cancelMyProgressDialog();
                        ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
                    }
                });
            }
        } else {
            ToastUtil.showToast(mMainActivity, "请选择对比图~");
        }
    }

    /**
     * 删除上传过的照片
     */
    private void deleteDiscardImage() {
        // Runs after a successful create. Both tags are passed to deleteTempFile, including a "0"
        // tag.
        if (!StringUtil.isEmpty(beforeIV.getTag().toString())) {
            ImageUtils.deleteTempFile(beforeIV.getTag().toString());
        }
        if (!StringUtil.isEmpty(afterIV.getTag().toString())) {
            ImageUtils.deleteTempFile(afterIV.getTag().toString());
        }
    }

    /**
     * 获取选中的 项目
     */
    private String getSelectProjects() {
        // Builds a comma-separated list of ticked project ids, e.g. ticked ids 3 and 7 give "3,7,"
        // trimmed to "3,7". Returns null when the list is empty or nothing is ticked, and
        // createReport treats that as no selection.
        String s = null;
        if (list != null && list.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (ProjectModel model : list) {
                if (model.isSelectCB()) {
                    sb.append(model.getId());
                    sb.append(",");
                }
            }
            // 去掉末尾的逗号
            if (sb != null && sb.length() > 0) {
                s = sb.substring(0, sb.length() - 1).toString();
            }
        }
        return s;
    }


    /**
     * Adapter over the fragment's list. Tapping a row flips its project's selectCB and redraws
     * that row, and getSelectProjects later reads the flags.
     */
    public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_list_item_report, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The checkbox only mirrors the model's flag. The row layout takes the click, and it
            // is tagged with its adapter position for onClick.
            ProjectModel model = getItem(position);
            ((ViewHolder) holder).projectNameTV.setText(model.getProjectname());
            ((ViewHolder) holder).doctorNameTV.setText(model.getDoctorname());
            ((ViewHolder) holder).doctorHospitalTV.setText(model.getHospitalname());

            //显示图片
            if (!StringUtil.isEmpty(model.getPicurl())) {
                Picasso.with(getActivity())
                        .load(model.getPicurl())
                        .placeholder(R.color.gray)
                        .centerCrop()
                        .fit()
                        .into(((ViewHolder) holder).projectIV);
            }

            ((ViewHolder) holder).selectCB.setChecked(model.isSelectCB());

            ((ViewHolder) holder).itemRL.setTag(position);
            ((ViewHolder) holder).itemRL.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list directly, so any change to list must be followed by a
            // notify call.
            return list.size();
        }

        private ProjectModel getItem(int position) {
            return list.get(position);
        }

        public void add(ProjectModel model) {
            insert(model, list.size());
        }

        /**
         * list and the adapter stay in step by notifying just the inserted position, unlike
         * getOrder's full refresh.
         */
        public void insert(ProjectModel model, int position) {
            list.add(position, model);
            notifyItemInserted(position);
        }

        /**
         * Removes from the shared list and notifies only that position.
         */
        public void remove(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            //项目图片
            public ImageView projectIV;
            //项目名称
            public TextView projectNameTV;
            //医生姓名
            public TextView doctorNameTV;
            //医院名称
            public TextView doctorHospitalTV;
            //是否选中
            public CheckBox selectCB;

            private RelativeLayout itemRL;

            /**
             * The child views are looked up once per inflated row and reused on every bind.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                //项目图片
                projectIV = (ImageView) itemView.findViewById(R.id.project_iv);
                //项目名称
                projectNameTV = (TextView) itemView.findViewById(R.id.project_name_tv);
                //医生姓名
                doctorNameTV = (TextView) itemView.findViewById(R.id.doctor_name_tv);
                //医院名称
                doctorHospitalTV = (TextView) itemView.findViewById(R.id.doctor_hospital_tv);
                //是否选中
                selectCB = (CheckBox) itemView.findViewById(R.id.select_cb);

                itemRL = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_rl:
                    // The position comes from the tag set in onBindViewHolder, stored as an
                    // Integer and parsed back from its string.
                    int position = Integer.parseInt(v.getTag().toString());
                    list.get(position).setSelectCB(!list.get(position).isSelectCB());
                    mAdapter.notifyItemChanged(position);
                    break;
            }
        }
    }
}
