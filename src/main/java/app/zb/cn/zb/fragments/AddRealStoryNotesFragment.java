/*
 * Lets the user write a diary note for a case. Three wheels pick a date between the case's
 * operatetime and today, up to nine image slots hold picked photos, and a submit button posts the
 * note. setData(caseId, operatetime) stores the inputs; the overriding setData() then builds the
 * year, month and day wheels in that order, labels the chosen date and loads the case detail whose
 * notes fill the list. Picked original paths live in imageList, while each slot's tag holds the
 * path of a compressed thumbnail copy, empty when the slot is free. A successful submission sends
 * the wheel date, the text and the nine tags, then deletes the thumbnails and leaves the screen.
 */
package app.zb.cn.zb.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.model.ImageModel;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.ReportlDetailParser;
import app.zb.cn.zb.utils.CommonUtil;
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
import org.json.JSONObject;

/**
 * 写日记
 */
public class AddRealStoryNotesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The nine image slots in order; each tag holds a thumbnail path or an empty string, and slot
     * 1's tag is what createReport tests to decide whether any image was picked.
     */
    private ImageView real1IV;
    private ImageView real2IV;
    private ImageView real3IV;
    private ImageView real4IV;
    private ImageView real5IV;
    private ImageView real6IV;
    private ImageView real7IV;
    private ImageView real8IV;
    private ImageView real9IV;
    /**
     * Shows the picked date and its day number; clicking it toggles dateLL, the panel holding the
     * wheels.
     */
    private TextView currReportDateTV;
    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView yearWheel;
    private EditText messageET;
    private LinearLayout image3LL;
    private LinearLayout image2LL;
    private LinearLayout dateLL;
    /**
     * Sent with the detail and note requests; operatetime is the date string whose year, month and
     * day set the earliest wheel entries.
     */
    private String caseId;
    private String operatetime;
    /**
     * currYear is this year; countYear, countMonth and countDay are how many items each wheel
     * holds; maxMonth and maxDays are the values of the last month and day items. getCurrWheelDate
     * turns wheel positions back into values with them, so they must match the adapters currently
     * shown.
     */
    private int currYear;
    private int countYear;
    private int countMonth;
    private int maxMonth;
    private int countDay;
    private int maxDays;

    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Request code that onActivityResult checks to recognise the image selector's answer.
     */
    private final int REQUEST_IMAGE = 601;
    private NoteAdapter mAdapter = new NoteAdapter();
    private ReportlDetailParser.ReportDetailModel reportDetailModel;
    /**
     * Cap on images; the selector is asked only for the remainder, maxSelectImage minus
     * imageList.size().
     */
    private int maxSelectImage = 9;
    /**
     * One-based number of the slot last clicked; showImage renders from index currImage - 1
     * onward.
     */
    private int currImage = 1;
    /**
     * Original paths of picked images in pick order, without duplicates; index i belongs to slot i
     * + 1.
     */
    private LinkedList<String> imageList = new LinkedList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.add_real_story_notes_fragment, container, false);
        // initView must run before initEvent, which attaches listeners to the views initView
        // looked up.
        initView(view);
        initEvent(view);

        return view;
    }


    private void initView(View view) {
        ((TextView) view.findViewById(R.id.title_text)).setText("写日记");
        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMainActivity);
        mRecycler.setLayoutManager(linearLayoutManager);

        yearWheel = (WheelView) view.findViewById(R.id.wheel_1);
        monthWheel = (WheelView) view.findViewById(R.id.wheel_2);
        dayWheel = (WheelView) view.findViewById(R.id.wheel_3);
        dateLL = (LinearLayout) view.findViewById(R.id.date_ll);
        view.findViewById(R.id.wheel_unit).setVisibility(View.VISIBLE);
        currReportDateTV= ((TextView) view.findViewById(R.id.curr_report_date_tv));
        real1IV = (ImageView) view.findViewById(R.id.real1_iv);
        real2IV = (ImageView) view.findViewById(R.id.real2_iv);
        real3IV = (ImageView) view.findViewById(R.id.real3_iv);
        real4IV = (ImageView) view.findViewById(R.id.real4_iv);
        real5IV = (ImageView) view.findViewById(R.id.real5_iv);
        real6IV = (ImageView) view.findViewById(R.id.real6_iv);
        real7IV = (ImageView) view.findViewById(R.id.real7_iv);
        real8IV = (ImageView) view.findViewById(R.id.real8_iv);
        real9IV = (ImageView) view.findViewById(R.id.real9_iv);
        image2LL = (LinearLayout) view.findViewById(R.id.image2_ll);
        image3LL = (LinearLayout) view.findViewById(R.id.image3_ll);
        messageET = (EditText) view.findViewById(R.id.message_et);
    }

    /**
     * Every clickable view routes to this fragment's onClick, which branches on the view id.
     */
    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.submit_bt).setOnClickListener(this);
        view.findViewById(R.id.ok_button).setOnClickListener(this);
        currReportDateTV.setOnClickListener(this);
        real1IV.setOnClickListener(this);
        real2IV.setOnClickListener(this);
        real3IV.setOnClickListener(this);
        real4IV.setOnClickListener(this);
        real5IV.setOnClickListener(this);
        real6IV.setOnClickListener(this);
        real7IV.setOnClickListener(this);
        real8IV.setOnClickListener(this);
        real9IV.setOnClickListener(this);
    }


    @Override
    protected void setData() {

        // initMonthWheel reads the year wheel's position and countYear, and initDayWheel reads
        // maxMonth, countMonth and the month position, so each wheel must be built before the
        // next.
        initYearWheel();
        initMonthWheel();
        // 今天：今年的月份、本月的日子都以今天结尾，是两个轮子的最后一项
        monthWheel.setCurrentItem(countMonth - 1);
        initDayWheel();
        dayWheel.setCurrentItem(countDay - 1);
        // The label and note list come only after the wheels point at today; loadData completes
        // asynchronously.
        setDateTVData();
        loadData();
    }

    /**
     * Both values must be set before setData() runs, since the wheels parse operatetime and
     * loadData sends caseId.
     */
    public void setData(String caseId,String operatetime) {
        this.caseId = caseId;
        this.operatetime=operatetime;
    }

    @Override
    public void onClick(View v) {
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
            case R.id.date_ll:
                dateLL.setVisibility(View.GONE);
                break;
                // Slot clicks: a slot with a thumbnail opens the viewer, an empty one opens the
                // selector; currImage records the slot in either case so the viewer or showImage
                // knows where to start.
                case R.id.real1_iv:
                    currImage=1;
                    if(!StringUtil.isEmpty(real1IV.getTag().toString())){
                        showBigImage();
                    }else{
                        selectMuitImage();
                    }
                    break;
                case R.id.real2_iv:
                    currImage=2;
                    if(!StringUtil.isEmpty(real2IV.getTag().toString())){
                        showBigImage();
                    }else{
                        selectMuitImage();
                    }
                    break;
                case R.id.real3_iv:
                    currImage=3;
                    if(!StringUtil.isEmpty(real3IV.getTag().toString())){
                        showBigImage();
                    }else{
                        selectMuitImage();
                    }
                    break;
            case R.id.real4_iv:
                currImage=4;
                if(!StringUtil.isEmpty(real4IV.getTag().toString())){
                    showBigImage();
                }else{
                    selectMuitImage();
                }
                break;
            case R.id.real5_iv:
                currImage=5;
                if(!StringUtil.isEmpty(real5IV.getTag().toString())){
                    showBigImage();
                }else{
                    selectMuitImage();
                }
                break;
            case R.id.real6_iv:
                currImage=6;
                if(!StringUtil.isEmpty(real6IV.getTag().toString())){
                    showBigImage();
                }else{
                    selectMuitImage();
                }
                break;
            case R.id.real7_iv:
                currImage=7;
                if(!StringUtil.isEmpty(real7IV.getTag().toString())){
                    showBigImage();
                }else{
                    selectMuitImage();
                }
                break;
            case R.id.real8_iv:
                currImage=8;
                if(!StringUtil.isEmpty(real8IV.getTag().toString())){
                    showBigImage();
                }else{
                    selectMuitImage();
                }
                break;
            case R.id.real9_iv:
                currImage=9;
                if(!StringUtil.isEmpty(real9IV.getTag().toString())){
                    showBigImage();
                }else{
                    selectMuitImage();
                }
                break;
            case R.id.title_left_button:
                    getFragmentManager().popBackStackImmediate();
                break;
            // The date label changes only here, when the panel is confirmed; scrolling the wheels
            // alone does not update it.
            case R.id.ok_button:
                dateLL.setVisibility(View.GONE);
                setDateTVData();
                break;
        }
    }

    /**
     * Opens the full-size viewer over the original paths in imageList, positioned at currImage and
     * flagged as local files.
     */
    private void showBigImage() {
        ImageModel imageModel = new ImageModel();
        imageModel.setCurrSelector(currImage);
        imageModel.setImageNameList(imageList);
        imageModel.setIsLocation(true);
        mMainActivity.openImageViewPagerActivity(imageModel);
    }

    /**
     * Posts the case id to the detail endpoint; on a success code with a result it keeps the model
     * and binds the note list, and any HTTP failure shows the request_error toast.
     */
    public void loadData() {
        RequestParams params = RequestUtil.getReportDetail(mMainActivity, caseId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Case/Detail/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel baseModel = ReportlDetailParser.parser(response);
                // A success code without a result leaves the list unbound and shows nothing.
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null) {
                    reportDetailModel = (ReportlDetailParser.ReportDetailModel) baseModel.getResultClass();
                    bindData();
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
     * Fixes the list height at dip2px(40) per note so every row is laid out at once; e.g. if
     * dip2px turns 40 into 80 px, three notes give 240 px. With a null notes list the adapter is
     * never attached.
     */
    private void bindData() {
        if (reportDetailModel.getNotesList() != null) {
            mRecycler.setAdapter(mAdapter);
            int viewHeight = CommonUtil.dip2px(mMainActivity,40f)* reportDetailModel.getNotesList().size();
            mRecycler.getLayoutParams().height=viewHeight;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The text is the wheel date followed by the value DateUtil.getDiffDays returns for
     * operatetime and that date; e.g. a result of 5 ends the label with "(第 5 天)".
     */
    private void setDateTVData() {
        currReportDateTV.setText(getCurrWheelDate() + "(第 " + DateUtil.getDiffDays(operatetime, getCurrWheelDate()) + " 天)");

    }

    /**
     * In the first year the month wheel starts at operatetime's month, and maxMonth - countMonth +
     * 1 equals that start month; e.g. start 9, maxMonth 12, countMonth 4, item 2 gives month 11.
     * In later years months start at 1.
     */
    private String getCurrWheelDate() {
        int month;
        if (yearWheel.getCurrentItem() == 0) {
            month = (maxMonth - countMonth + monthWheel.getCurrentItem() + 1);
        } else {
            month = (monthWheel.getCurrentItem() + 1);
        }
        int day;
        // maxDays - countDay + 1 is the first day shown; when the day wheel starts at 1, countDay
        // equals maxDays, so this reduces to item + 1, e.g. item 4 gives day 5.
        if (monthWheel.getCurrentItem() == 0) {
            day = (maxDays - countDay + dayWheel.getCurrentItem() + 1);
        } else {
            day = (dayWheel.getCurrentItem() + 1);
        }
        // Single digits are zero-padded, so month 3 becomes "03" while day 12 stays "12".
        return getCurrWheelYear() + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }

    /**
     * Year items run from currYear - countYear + 1 up to currYear, so item 0 is operatetime's
     * year; e.g. countYear 3 and item 1 give currYear - 1.
     */
    private int getCurrWheelYear() {
        return currYear - countYear + yearWheel.getCurrentItem() + 1;
    }

    /**
     * Builds one item per year from operatetime's year through this year and selects the last one.
     * With countYear 3, i = 3, 2, 1 fills indexes 0, 1, 2 with currYear - 2, currYear - 1,
     * currYear.
     */
    private void initYearWheel() {
        currYear = Calendar.getInstance().get(Calendar.YEAR);
        countYear = currYear - DateUtil.getDateYear(operatetime) + 1;
        String[] yearArr = new String[countYear];
        for (int i = countYear; i >= 1; i--) {
            yearArr[countYear - i] = (currYear - i + 1) + "";
        }
        yearWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, yearArr, countYear - 1));
        yearWheel.setCurrentItem(countYear - 1);
        // A year change rebuilds the month and day wheels, which resets both to their first item.
        yearWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                initMonthWheel();
                initDayWheel();
            }
        });
    }

    /**
     * Months end at this month when the last year item is selected, else at 12, and start at
     * operatetime's month when the first year item is selected, else at 1; with a single year both
     * limits apply. E.g. start month 9 in a past year gives items 9 to 12 and countMonth 4.
     */
    private void initMonthWheel() {
        maxMonth = 12;
        if (yearWheel.getCurrentItem() == countYear - 1) {
            maxMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        }
        int startMonth = 1;
        if (yearWheel.getCurrentItem() == 0) {
            countMonth = maxMonth - DateUtil.getDateMonth(operatetime) + 1;
            startMonth = DateUtil.getDateMonth(operatetime);
        } else {
            countMonth = maxMonth;
        }

        // countMonth equals maxMonth - startMonth + 1 in both branches, so the loop fills the
        // array exactly.
        String[] monthArr = new String[countMonth];
        for (int i = startMonth; i <= maxMonth; i++) {
            monthArr[i - startMonth] = i + "";
        }
        monthWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, monthArr, 0));
        // Every rebuild selects the first month, so setData moves it to the last one afterwards.
        monthWheel.setCurrentItem(0);
        // A month change rebuilds only the day wheel.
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
     * The last day comes from DateUtil.getDaysOfCurMonth for "year-month", except in this year's
     * current month, where it is today's day of month. The first day is operatetime's day only on
     * the first year and first month items, else 1.
     */
    private void initDayWheel() {
        int startDay=1;
        // Uses the same month offset as getCurrWheelDate; outside the first year countMonth equals
        // maxMonth, so it reduces to item + 1. The month is not zero-padded here, e.g. month 4 is
        // written as "4".
        maxDays = DateUtil.getDaysOfCurMonth(getCurrWheelYear() + "-" + (maxMonth - countMonth + monthWheel.getCurrentItem() + 1));
        if (yearWheel.getCurrentItem() == countYear - 1 && monthWheel.getCurrentItem() == countMonth - 1) {
            maxDays = Calendar.getInstance().get(Calendar.DATE);
        }
        if (yearWheel.getCurrentItem() == 0 && monthWheel.getCurrentItem() == 0) {
            startDay=DateUtil.getDateDay(operatetime);
            // E.g. start day 20 with maxDays 30 gives 11 items, 20 through 30.
            countDay = maxDays - startDay + 1;

        } else {
            countDay = maxDays;
        }

        String[] dayArr = new String[countDay];
        for (int i = startDay; i <= maxDays; i++) {
            dayArr[i - startDay] = i + "";
        }
        dayWheel.setViewAdapter(new DateArrayAdapter(mMainActivity, dayArr, 0));
        // Every rebuild selects the first day, so setData moves it to today afterwards.
        dayWheel.setCurrentItem(0);
    }

    /**
     * Opens the multi-image selector with the camera shown and multi mode, asking only for the
     * free slots; e.g. with 3 images kept it allows up to 6 more.
     */
    private void selectMuitImage(){
        Intent intent = new Intent(mMainActivity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxSelectImage-imageList.size());
        // 设置选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this fragment's selector request ending in RESULT_OK is handled; a cancel leaves
        // everything unchanged.
        if (requestCode == REQUEST_IMAGE&&resultCode==mMainActivity.RESULT_OK) {
            // 获取返回的图片列表
            List<String> path = data.getStringArrayListExtra("select_result");
            // Appends each returned path not already in imageList, keeping the selector's order; a
            // path already present keeps its existing position.
            for(int i=0;i<path.size();i++){
                boolean flag=false;
                for(int j=0;j<imageList.size();j++){
                    if(path.get(i).equals(imageList.get(j))) {
                        flag = true;
                    }
                }
                if(!flag) {
                    imageList.addLast(path.get(i));
                }
            }
            // Builds and shows thumbnails from the clicked slot's index onward.
            showImage();
        }
    }

    /**
     * With an int argument, LinkedList.remove drops the entry at position imageNameNo, not a
     * matching value. The remaining images are then rebuilt from slot 1.
     */
    public void showBigImageDeleteClickCallback(int imageNameNo){
        imageList.remove(imageNameNo);
        // Thumbnail files must be deleted while the tags still name them; clearing the tags first
        // would leave the files behind.
        deleteDiscardImage();
        // 缩略图都删了：各格清空，从第一格起重新生成，空出来的最后一格不再显示图片
        ImageView[] slots = {real1IV, real2IV, real3IV, real4IV, real5IV, real6IV, real7IV, real8IV, real9IV};
        for (ImageView slot : slots) {
            slot.setTag("");
        }
        // After removal imageList.size() is the index of the slot that held the last image and is
        // at most 8, so it stays inside the array; e.g. going from 4 images to 3 clears slots[3],
        // the fourth slot.
        slots[imageList.size()].setImageDrawable(null);
        currImage = 1;
        showImage();
    }

    /**
     * For each image from index currImage - 1 to the end, writes a new thumbnail, deletes the old
     * file the slot's tag named, stores the new path in the tag and makes the next slot visible so
     * it can be clicked to add more. Slots sit three per row, so filling slots 3 and 6 also
     * reveals the second and third rows.
     */
    private void showImage(){
        for(int i=currImage - 1;i<imageList.size();i++){
            String smallFilePath=saveSmallImage(imageList.get(i));
            ImageView iv= null;
            if (i == 0) {
                iv = real1IV;
                if(!StringUtil.isEmpty(real1IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real1IV.getTag().toString());
                }
                real1IV.setTag(smallFilePath);
                real2IV.setVisibility(View.VISIBLE);
            }else if(i == 1){
                iv = real2IV;
                if(!StringUtil.isEmpty(real2IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real2IV.getTag().toString());
                }
                real2IV.setTag(smallFilePath);
                real3IV.setVisibility(View.VISIBLE);
            }else if(i == 2){
                iv=real3IV;
                if(!StringUtil.isEmpty(real3IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real3IV.getTag().toString());
                }
                real3IV.setTag(smallFilePath);
                real4IV.setVisibility(View.VISIBLE);
                // Showing the fourth slot needs its row, so image2LL becomes visible here.
                image2LL.setVisibility(View.VISIBLE);
            }else if(i == 3){
                iv=real4IV;
                if(!StringUtil.isEmpty(real4IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real4IV.getTag().toString());
                }
                real4IV.setTag(smallFilePath);
                real5IV.setVisibility(View.VISIBLE);
            }else if(i == 4){
                iv=real5IV;
                if(!StringUtil.isEmpty(real5IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real5IV.getTag().toString());
                }
                real5IV.setTag(smallFilePath);
                real6IV.setVisibility(View.VISIBLE);
            }else if(i == 5){
                iv=real6IV;
                if(!StringUtil.isEmpty(real6IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real6IV.getTag().toString());
                }
                real6IV.setTag(smallFilePath);
                real7IV.setVisibility(View.VISIBLE);
                // Likewise the seventh slot needs the third row, image3LL.
                image3LL.setVisibility(View.VISIBLE);
            }else if(i == 6){
                iv=real7IV;
                if(!StringUtil.isEmpty(real7IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real7IV.getTag().toString());
                }
                real7IV.setTag(smallFilePath);
                real8IV.setVisibility(View.VISIBLE);
            }else if(i == 7){
                iv=real8IV;
                if(!StringUtil.isEmpty(real8IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real8IV.getTag().toString());
                }
                real8IV.setTag(smallFilePath);
                real9IV.setVisibility(View.VISIBLE);
            }else if(i == 8){
                iv=real9IV;
                if(!StringUtil.isEmpty(real9IV.getTag().toString())){
                    ImageUtils.deleteTempFile(real9IV.getTag().toString());
                }
                // The ninth slot has no following slot to reveal.
                real9IV.setTag(smallFilePath);
            }
            // Picasso loads the thumbnail file, not the original, with a gray placeholder,
            // center-cropped to fill the slot.
            File imageFile = new File(smallFilePath);
            Picasso.with(getActivity()).load(imageFile).placeholder(R.color.gray).centerCrop().fit().into(iv);
        }
    }

    /**
     * Deletes the thumbnail file named by each non-empty slot tag; the tags are left unchanged, so
     * callers clear or rewrite them.
     */
    private void deleteDiscardImage(){
        if(!StringUtil.isEmpty(real1IV.getTag().toString())){
            ImageUtils.deleteTempFile(real1IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real2IV.getTag().toString())){
            ImageUtils.deleteTempFile(real2IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real3IV.getTag().toString())){
            ImageUtils.deleteTempFile(real3IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real4IV.getTag().toString())){
            ImageUtils.deleteTempFile(real4IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real5IV.getTag().toString())){
            ImageUtils.deleteTempFile(real5IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real6IV.getTag().toString())){
            ImageUtils.deleteTempFile(real6IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real7IV.getTag().toString())){
            ImageUtils.deleteTempFile(real7IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real8IV.getTag().toString())){
            ImageUtils.deleteTempFile(real8IV.getTag().toString());
        }
        if(!StringUtil.isEmpty(real9IV.getTag().toString())){
            ImageUtils.deleteTempFile(real9IV.getTag().toString());
        }
    }

    /**
     * ImageUtils.getSmallBitmap decodes the image, which is saved as JPEG at quality 40 in the
     * album directory as "small_" plus the original file name; that file's absolute path is
     * returned. Exceptions while decoding or writing are caught and ignored, and once returnFile
     * is assigned its path is returned whether or not the write finished.
     */
    private String saveSmallImage(String mCurrentPhotoPath){
        FileOutputStream fos = null;
        File returnFile=null;
        if(mCurrentPhotoPath!=null){
            try
            {
                File f = new File(mCurrentPhotoPath);
                Bitmap bm= ImageUtils.getSmallBitmap(mCurrentPhotoPath);
                returnFile=new File(ImageUtils.getAlbumDir(), "small_"+f.getName());
                fos = new FileOutputStream(returnFile);
                //按比例压缩图片质量
                bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
            }
            catch (Exception e)
            {
            }
        }
        return returnFile.getAbsolutePath();
    }

    /**
     * Slot 1 is filled first, so an empty tag there means no image was picked. Otherwise it posts
     * caseId, the wheel date, the message text and all nine slot tags, which are thumbnail paths
     * or empty strings for unused slots, with a 60000 ms timeout.
     */
    private void createReport() {
        if(StringUtil.isEmpty(real1IV.getTag().toString())){
            ToastUtil.showToast(mMainActivity,"小主还未选择图片呢~");
        }else {
            showMyProgressDialog(getString(R.string.base_request));
            RequestParams params = RequestUtil.getNoteCreate(mMainActivity,caseId,"", getCurrWheelDate(), messageET.getText().toString(),
                    real1IV.getTag().toString(),
                    real2IV.getTag().toString(),
                    real3IV.getTag().toString(),
                    real4IV.getTag().toString(),
                    real5IV.getTag().toString(),
                    real6IV.getTag().toString(),
                    real7IV.getTag().toString(),
                    real8IV.getTag().toString(),
                    real9IV.getTag().toString(),"");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            client.post("http://app.example/V1/Note/Create/", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    cancelMyProgressDialog();
                    BaseModel baseModel = BaseParser.parser(response);
                    // On a success code the thumbnails are deleted and the fragment pops itself;
                    // any other code keeps the form and its thumbnails as they are.
                    if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                        ToastUtil.showToast(mMainActivity, "日记创建成功~");
                        deleteDiscardImage();
                        getFragmentManager().popBackStackImmediate();
                    } else {
                        ToastUtil.showToast(mMainActivity, "日记创建失败~");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A transport failure also keeps the form and thumbnails in place.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    cancelMyProgressDialog();
                    ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
                }
            });
        }
    }

    /**
     * Wheel adapter over a string array; the constructor stores its third argument as currentValue
     * and getItem records the last index it built in currentItem, while drawing is left to
     * ArrayWheelAdapter.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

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
     * Lists the case's existing notes from reportDetailModel; clicking a row opens that note's
     * detail through the main activity.
     */
    public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_list_item, parent, false);
            NoteAdapter.ViewHolder vh = new NoteAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (reportDetailModel != null && reportDetailModel.getNotesList() != null) {
                // Row text is the date up to its first space, so the date must contain one,
                // followed by the day count; e.g. days 12 ends the text with "第( 12 )天". The row
                // keeps the model as its tag for the click handler.
                ReportlDetailParser.NotesListModel item = reportDetailModel.getNotesList().get(position);
                ((ViewHolder) holder).noteDateTV.setText(item.getDate().substring(0,item.getDate().indexOf(" "))+"第( "+item.getDays()+" )天");
                ((ViewHolder) holder).itemRL.setTag(item);
                ((ViewHolder) holder).itemRL.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until a detail with a notes list has loaded.
            return reportDetailModel != null && reportDetailModel.getNotesList() != null ? reportDetailModel.getNotesList().size() : 0;
        }

        @Override
        public void onClick(View v) {
            // The clicked row's tag holds the NotesListModel set in onBindViewHolder.
            switch (v.getId()) {
                case R.id.item_rl:
                    mMainActivity.addRealStoryNotesDetailFragment((ReportlDetailParser.NotesListModel) v.getTag());
                    break;
            }
        }


        /**
         * Holds the date text and the clickable row container of one note_list_item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView noteDateTV;
            public RelativeLayout itemRL;

            public ViewHolder(View itemView) {
                super(itemView);
                noteDateTV = (TextView) itemView.findViewById(R.id.note_date_tv);
                itemRL = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            }
        }
    }

}
