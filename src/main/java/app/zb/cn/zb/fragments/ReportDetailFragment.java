/*
 * Shows one case report as a scrolling list: the header holds the dates, the before and after
 * photos and one row per project with its doctor, and the rows below show dated notes with up to
 * nine photos each. The caller stores the summary model with setData(ReportModel), and setData()
 * then posts the detail request. On a successful reply loadData stores reportDetailModel and calls
 * bindData, which fills the header and attaches MyAdapter. Both the adapter and the share, upvote
 * and comment actions read that shared reportDetailModel. The upvote and comment requests only
 * bump the counters shown on screen; they never reload the case.
 */
package app.zb.cn.zb.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.model.ImageModel;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ReportlDetailParser;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.share.ShareUtil;
import app.zb.cn.zb.utils.CommonUtil;
import app.zb.cn.zb.utils.ListViewUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The view is inflated and wired in onCreateView. Data arrives later through the two setData
 * methods and the network callbacks, so a field stays null until its step has run.
 */
public class ReportDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Summary of the case, set by setData(ReportModel). Its getAlid() value identifies the case in
     * the detail, upvote, comment and share calls, so it must be set before any of them run.
     */
    private ReportlParser.ReportModel reportModel;
    /**
     * Result of the detail request, null until loadData succeeds. bindData, MyAdapter, the share
     * button and the upvote and comment callbacks all read it.
     */
    private ReportlDetailParser.ReportDetailModel reportDetailModel;
    private TextView titleTV, pingjiaTV, zanTV, timeTV;
    /**
     * After bindData each of these views carries the same ImageModel as its tag, and onClick uses
     * that tag to open the image viewer.
     */
    public ImageView beforeIV, afterIV;
    private RelativeLayout menuRL, pingjiaRL;
    private LinearLayout projectListLL;
    /**
     * Bottom bar that the list's touch listener slides off screen and back by changing its
     * translationY.
     */
    private LinearLayout bottomMenuLL;
    private EditText pinglunET;
    /**
     * Created with the fragment, but it reads reportDetailModel on every call, so bindData
     * attaches it to the list only once the notes list exists.
     */
    private MyAdapter mMyAdapter = new MyAdapter();

    private ListView reportsLV;
    /**
     * Header row of reportsLV that holds the time, the before and after photos and the project
     * list.
     */
    private View headView;

    private Button titleMenuBT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View currentView = inflater.inflate(R.layout.report_detail, container, false);
        // initView must run first, because initEvent attaches listeners to the fields that
        // initView assigns.
        initView(currentView);
        initEvent(currentView);
        return currentView;
    }

    private void initView(View currentView) {
        titleTV = (TextView) currentView.findViewById(R.id.title_text);
        pingjiaTV = (TextView) currentView.findViewById(R.id.pingjia_tv);
        zanTV = (TextView) currentView.findViewById(R.id.zan_tv);

        menuRL = (RelativeLayout) currentView.findViewById(R.id.menu_rl);
        reportsLV = (ListView) currentView.findViewById(R.id.report_lv);

        // The header is inflated without a parent and is not part of currentView yet, so its
        // children must be looked up on headView rather than on currentView.
        headView = LayoutInflater.from(mMainActivity).inflate(R.layout.report_list_head, null);
        projectListLL = (LinearLayout) headView.findViewById(R.id.projectlist_ll);
        // The bottom bar lives in the fragment layout, not in the header, so it stays fixed while
        // the list scrolls.
        bottomMenuLL = (LinearLayout) currentView.findViewById(R.id.bottom_menu_ll);

        timeTV = (TextView) headView.findViewById(R.id.time_tv);
        beforeIV = (ImageView) headView.findViewById(R.id.before_iv);
        afterIV = (ImageView) headView.findViewById(R.id.after_iv);
        titleMenuBT = (Button) currentView.findViewById(R.id.title_menu_right1);
        pinglunET = (EditText) currentView.findViewById(R.id.pinglun_et);
        pingjiaRL = (RelativeLayout) currentView.findViewById(R.id.pingjia_rl);

        // The header is added here, before bindData calls setAdapter. Older ListView
        // implementations require headers to be added before the adapter is set.
        reportsLV.addHeaderView(headView);
    }

    private void initEvent(View currentView) {
        // Every one of these views is routed to the single onClick switch below, which branches on
        // the view id.
        beforeIV.setOnClickListener(this);
        afterIV.setOnClickListener(this);
        currentView.findViewById(R.id.title_left_button).setOnClickListener(this);
        currentView.findViewById(R.id.all_pingjia_tv).setOnClickListener(this);
        currentView.findViewById(R.id.confirm_bt).setOnClickListener(this);
        currentView.findViewById(R.id.cancel_bt).setOnClickListener(this);
        titleMenuBT.setOnClickListener(this);
        currentView.findViewById(R.id.share_tv).setOnClickListener(this);

        menuRL.setOnClickListener(this);
        pingjiaTV.setOnClickListener(this);
        zanTV.setOnClickListener(this);

        // Show the bottom menu when scrolling down, hide it when scrolling up
        reportsLV.setOnTouchListener(new View.OnTouchListener() {
            // Y position of the previous move event, kept between calls; it starts at 0, so the
            // first move nearly always counts as moving down.
            private float lastY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Masking drops the pointer-index bits, so the switch sees only the action kind.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        final float y = event.getY();
                        // The position is compared with the last move event, not with the start of
                        // the gesture, so each small change of direction flips the bar; equal
                        // positions fall into the hide branch.
                        if (y > lastY) {
                            bottomMenuLL.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                        }else {
                            // Shifting the bar down by its full height moves it entirely below its
                            // normal place. translationY(0) above puts it back.
                            bottomMenuLL.animate().translationY(bottomMenuLL.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                        }
                        // This is stored after the animation is started so that the next move
                        // event compares against this one.
                        lastY = y;
                        break;

                }

                // Returning false leaves the event unconsumed, so the ListView still scrolls
                // normally.
                return false;
            }
        });

    }

    @Override
    protected void setData() {
        // The title bar texts are set on every call, even when there is no report to load.
        titleMenuBT.setText("分享");
        titleTV.setText("详情");
        // Without a report model nothing is requested and the page keeps only its titles.
        if (reportModel != null) {
            // A report the user has already upvoted gets the grey background and stops taking
            // clicks, so upvoteRequest cannot be triggered from this view.
            if (reportModel.isHasupvoted()) {
                zanTV.setBackgroundResource(R.drawable.gray_circle_big);
                zanTV.setClickable(false);
            }
            // The detail request is asynchronous; the header and list are filled later, in
            // bindData.
            loadData();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.before_iv:
                ((ImageModel) view.getTag()).setCurrSelector(1);
                mMainActivity.openImageViewPagerActivity((ImageModel) view.getTag());
                break;
            case R.id.after_iv:
                // The after picture is the last one of the list that the two views share.
                ((ImageModel) view.getTag()).setCurrSelector(((ImageModel) view.getTag()).getImageModelList().size());
                // With both pictures present the shared list has two entries, so the selector set
                // above is 2; with only the after picture it has one entry and the selector is 1.
                mMainActivity.openImageViewPagerActivity((ImageModel) view.getTag());
                break;
            case R.id.menu_rl:
                // Tapping the overlay menu anywhere simply hides it.
                menuRL.setVisibility(View.GONE);
                break;
            case R.id.zan_tv:
                // This is reachable only while zanTV is clickable, which setData turns off for
                // reports already upvoted.
                upvoteRequest();
                break;
            case R.id.title_left_button:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.pingjia_tv:
                // When mMainActivity.isLogin() returns false the tap does nothing: the panel is
                // neither shown nor hidden.
                if (mMainActivity.isLogin()) {
                    if (pingjiaRL.getVisibility() == View.VISIBLE) {
                        pingjiaRL.setVisibility(View.GONE);
                    } else {
                        // setInputMethod is called with true for the comment field before the
                        // panel is made visible; cancel_bt calls it with false.
                        CommonUtil.setInputMethod(mMainActivity, pinglunET, true);
                        pingjiaRL.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.all_pingjia_tv:
                // The summary model is passed on, not the loaded detail, so this works even before
                // the detail request returns.
                mMainActivity.addCommentFragment(reportModel);
                break;
            case R.id.confirm_bt:
                // The panel is hidden before commentRequest runs, so it also closes when the text
                // is empty and only the toast is shown.
                pingjiaRL.setVisibility(View.GONE);
                commentRequest();
                break;
            case R.id.cancel_bt:
                // The input method call comes first, while the field is still on screen, and then
                // the panel is hidden.
                CommonUtil.setInputMethod(mMainActivity, pinglunET, false);
                pingjiaRL.setVisibility(View.GONE);
                break;
            case R.id.title_menu_right1:
                // 分享的标题是故事的第一个项目：没有项目就无可分享
                if (reportDetailModel != null && reportDetailModel.getProjectidList() != null && reportDetailModel.getProjectidList().size() > 0) {
                    // Shares the first project's name as the title, a link built from the case id
                    // and the after-picture URL as the image.
                    ShareUtil.getInstance().showShare(mMainActivity, reportDetailModel.getProjectidList().get(0).getProjectname(), "http://wx.clinic.example/zb/report/report.aspx?id=" + reportModel.getAlid(), "http://wx.clinic.example/zb/report/", reportDetailModel.getAfter());
                }else {
                    // Also shown when the loaded case has an empty project list.
                    ToastUtil.showToast(mMainActivity, "无法获得分享数据");
                }

                break;
        }
    }

    /**
     * Only stores the model; it starts no request. setData() later uses it to decide whether to
     * call loadData.
     */
    public void setData(ReportlParser.ReportModel reportModel) {
        this.reportModel = reportModel;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The progress dialog is dismissed in both callbacks, so every request path closes it.
        showMyProgressDialog(getString(R.string.base_request));
        // RequestUtil builds the parameters from the activity and the case id; this class does not
        // add any fields.
        RequestParams params = RequestUtil.getReportDetail(mMainActivity, reportModel.getAlid());
        // Each call uses a fresh client, so a reload runs as a separate request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.clinic.example/V1/Case/Detail/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel baseModel = ReportlDetailParser.parser(response);
                // bindData runs only when the code matches the success code and a result object
                // exists. Otherwise the dialog closes with no message and any earlier data stays
                // on screen.
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null) {
                    // ReportlDetailParser.parser puts its detail object into resultClass; that
                    // object is what gets cast here.
                    reportDetailModel = (ReportlDetailParser.ReportDetailModel) baseModel.getResultClass();
                    bindData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network or HTTP failure shows the generic request error toast after the dialog
                // is closed.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    public void reloadData() {
        // Repeats the full detail request and rebinding for the same reportModel id.
        loadData();
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // bindData is called only after a successful response, but the guard keeps it safe if it
        // is called directly.
        if (reportDetailModel != null) {
            if (reportDetailModel.getProjectidList() != null && reportDetailModel.getProjectidList().size() > 0) {
                // Clearing the rows first keeps a reload from appending a second copy of the
                // project list.
                projectListLL.removeAllViews();
                // Tracks the doctor of the previous row. For doctor ids A, A, B the doctor block
                // shows on the first and third rows and is hidden on the second. Only adjacent
                // rows are compared, so A, B, A shows it three times.
                String lastDoctorId = "";
                for (ReportlDetailParser.ProjectidListModel pModel : reportDetailModel.getProjectidList()) {
                    View currentView = LayoutInflater.from(mMainActivity).inflate(R.layout.report_project_item_detail, null);
                    LinearLayout doctorInfoLL = (LinearLayout) currentView.findViewById(R.id.doctor_info_ll);
                    if (lastDoctorId.equals(pModel.getDoctorid())) {
                        doctorInfoLL.setVisibility(View.GONE);
                    }
                    lastDoctorId = pModel.getDoctorid();
                    TextView itemNameTV = (TextView) currentView.findViewById(R.id.item_tv);
                    // setFlags replaces the whole flag set, which also clears anti-aliasing; the
                    // next line turns it back on.
                    itemNameTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    itemNameTV.getPaint().setAntiAlias(true);
                    itemNameTV.setText(pModel.getProjectname());
                    // The project id is kept on the view so the shared listener style can read it
                    // back without capturing pModel.
                    itemNameTV.setTag(pModel.getProjectid());
                    itemNameTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProjectModel projectModel = new ProjectModel();
                            // A new ProjectModel carrying only the id is passed on; the detail
                            // fragment has nothing else to go on.
                            projectModel.setId(view.getTag().toString());
                            mMainActivity.addProjectDetailFragment(projectModel);
                        }
                    });

                    TextView itemDoctorTV = (TextView) currentView.findViewById(R.id.item_doctor_tv);
                    itemDoctorTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    itemDoctorTV.getPaint().setAntiAlias(true);
                    itemDoctorTV.setText(pModel.getDoctorname());
                    // The doctor id is stored the same way and turned back into a DoctorModel on
                    // click.
                    itemDoctorTV.setTag(pModel.getDoctorid());
                    itemDoctorTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DoctorModel doctorModel = new DoctorModel();
                            doctorModel.setId(view.getTag().toString());
                            mMainActivity.addDoctorDetailFragment(doctorModel);
                        }
                    });
                    TextView positionTV = (TextView) currentView.findViewById(R.id.item_doctor_qualification_tv);
                    positionTV.setText(pModel.getDoctorposition());
                    // Each row is appended in the order of the project list, inside the list
                    // header.
                    projectListLL.addView(currentView);
                }
            }
            // Keeps only the text before the first space. A value of the form "D T" shows as "D",
            // and a value without a space is shown whole.
            timeTV.setText(reportDetailModel.getOperatetime().split(" ")[0]);
            // The counts are shown as received. The upvote and comment callbacks later parse these
            // same strings as integers.
            pingjiaTV.setText("评论(" + reportDetailModel.getPingjia() + ")");
            zanTV.setText("赞(" + reportDetailModel.getZan() + ")");

            // One ImageModel is shared by both header pictures, so both open the same viewer list.
            ImageModel imageModel = new ImageModel();
            imageModel.setPid("0");
            List<ReportlDetailParser.ImageModel> imageModelList = new ArrayList<ReportlDetailParser.ImageModel>();

            // The before picture is added first, so whenever it exists it is entry 1 in the
            // viewer.
            if (!StringUtil.isEmpty(reportDetailModel.getBefore())) {
                Picasso.with(getActivity()).load(reportDetailModel.getBefore())
                        .placeholder(R.color.gray_l4)
                        .centerCrop().fit().into(beforeIV);
                ReportlDetailParser.ImageModel im = new ReportlDetailParser.ImageModel();
                im.setImgid("0");
                im.setImgurl(reportDetailModel.getBefore());
                imageModelList.add(im);
            }
            // The after picture is appended last; the after_iv branch in onClick depends on that
            // position.
            if (!StringUtil.isEmpty(reportDetailModel.getAfter())) {
                Picasso.with(getActivity()).load(reportDetailModel.getAfter())
                        .placeholder(R.color.gray_l4)
                        .centerCrop().fit().into(afterIV);

                ReportlDetailParser.ImageModel im = new ReportlDetailParser.ImageModel();
                im.setImgid("0");
                im.setImgurl(reportDetailModel.getAfter());
                imageModelList.add(im);
            }

            // The list holds zero, one or two entries, depending on which URLs are non-empty.
            imageModel.setImageModelList(imageModelList);
            // The same object is stored on both views, so the selector that onClick sets on one is
            // seen by the other.
            beforeIV.setTag(imageModel);
            afterIV.setTag(imageModel);
            // MyAdapter calls getNotesList().size() without a null check, so it is attached only
            // when the notes list exists.
            if (reportDetailModel.getNotesList() != null) {
                reportsLV.setAdapter(mMyAdapter);
                mMyAdapter.notifyDataSetChanged();
                // The helper is called after the data change so it measures the rows that now
                // exist.
                ListViewUtil.setListViewHeightBasedOnChildren(reportsLV);
            }
        }

    }

    /**
     * Builds one row per note and also acts as the click listener for every thumbnail in those
     * rows.
     */
    public class MyAdapter extends BaseAdapter implements View.OnClickListener{

        @Override
        public int getCount() {
            // Safe only because bindData attaches the adapter after checking that the notes list
            // is non-null.
            return reportDetailModel.getNotesList().size();
        }

        @Override
        public Object getItem(int i) {
            return reportDetailModel.getNotesList().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportlDetailParser.NotesListModel nm = reportDetailModel.getNotesList().get(position);
            List<ReportlDetailParser.ImageModel> imageModelList = nm.getImageModelList();
            // The photo count picks the row layout: 0 or 1 use the one-image layout, 2 to 8 use
            // the layout with that many slots, and 9 or more use the nine-slot layout.
            int imageModelListSize = imageModelList.size();

            // A new holder and a newly inflated view are built on every call; the convertView
            // passed in is always replaced, never reused.
            ViewHolder holder = new ViewHolder();
            // The one-image layout needs no extra views here. Its first image view is looked up
            // after this chain, along with the other views every layout shares.
            if (imageModelListSize <= 1) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_1, null);
            }else if (imageModelListSize == 2) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_2, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                // Each thumbnail's tag holds the row position, which onClick uses to find the
                // note.
                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV2.setOnClickListener(this);
            }else if (imageModelListSize == 3) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_3, null);

                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
            }else if (imageModelListSize == 4) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_4, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);
                holder.reportIV4 = (ImageView) convertView.findViewById(R.id.report_iv_4);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV4.setTag(Integer.valueOf(position));

                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
                holder.reportIV4.setOnClickListener(this);
            }else if (imageModelListSize == 5) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_5, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);
                holder.reportIV4 = (ImageView) convertView.findViewById(R.id.report_iv_4);
                holder.reportIV5 = (ImageView) convertView.findViewById(R.id.report_iv_5);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV4.setTag(Integer.valueOf(position));
                holder.reportIV5.setTag(Integer.valueOf(position));

                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
                holder.reportIV4.setOnClickListener(this);
                holder.reportIV5.setOnClickListener(this);
            }else if (imageModelListSize == 6) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_6, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);
                holder.reportIV4 = (ImageView) convertView.findViewById(R.id.report_iv_4);
                holder.reportIV5 = (ImageView) convertView.findViewById(R.id.report_iv_5);
                holder.reportIV6 = (ImageView) convertView.findViewById(R.id.report_iv_6);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV4.setTag(Integer.valueOf(position));
                holder.reportIV5.setTag(Integer.valueOf(position));
                holder.reportIV6.setTag(Integer.valueOf(position));

                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
                holder.reportIV4.setOnClickListener(this);
                holder.reportIV5.setOnClickListener(this);
                holder.reportIV6.setOnClickListener(this);
            }else if (imageModelListSize == 7) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_7, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);
                holder.reportIV4 = (ImageView) convertView.findViewById(R.id.report_iv_4);
                holder.reportIV5 = (ImageView) convertView.findViewById(R.id.report_iv_5);
                holder.reportIV6 = (ImageView) convertView.findViewById(R.id.report_iv_6);
                holder.reportIV7 = (ImageView) convertView.findViewById(R.id.report_iv_7);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV4.setTag(Integer.valueOf(position));
                holder.reportIV5.setTag(Integer.valueOf(position));
                holder.reportIV6.setTag(Integer.valueOf(position));
                holder.reportIV7.setTag(Integer.valueOf(position));

                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
                holder.reportIV4.setOnClickListener(this);
                holder.reportIV5.setOnClickListener(this);
                holder.reportIV6.setOnClickListener(this);
                holder.reportIV7.setOnClickListener(this);
            }else if (imageModelListSize == 8) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_8, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);
                holder.reportIV4 = (ImageView) convertView.findViewById(R.id.report_iv_4);
                holder.reportIV5 = (ImageView) convertView.findViewById(R.id.report_iv_5);
                holder.reportIV6 = (ImageView) convertView.findViewById(R.id.report_iv_6);
                holder.reportIV7 = (ImageView) convertView.findViewById(R.id.report_iv_7);
                holder.reportIV8 = (ImageView) convertView.findViewById(R.id.report_iv_8);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV4.setTag(Integer.valueOf(position));
                holder.reportIV5.setTag(Integer.valueOf(position));
                holder.reportIV6.setTag(Integer.valueOf(position));
                holder.reportIV7.setTag(Integer.valueOf(position));
                holder.reportIV8.setTag(Integer.valueOf(position));

                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
                holder.reportIV4.setOnClickListener(this);
                holder.reportIV5.setOnClickListener(this);
                holder.reportIV6.setOnClickListener(this);
                holder.reportIV7.setOnClickListener(this);
                holder.reportIV8.setOnClickListener(this);
            }else if (imageModelListSize >= 9) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_detail_list_item_9, null);
                holder.reportIV2 = (ImageView) convertView.findViewById(R.id.report_iv_2);
                holder.reportIV3 = (ImageView) convertView.findViewById(R.id.report_iv_3);
                holder.reportIV4 = (ImageView) convertView.findViewById(R.id.report_iv_4);
                holder.reportIV5 = (ImageView) convertView.findViewById(R.id.report_iv_5);
                holder.reportIV6 = (ImageView) convertView.findViewById(R.id.report_iv_6);
                holder.reportIV7 = (ImageView) convertView.findViewById(R.id.report_iv_7);
                holder.reportIV8 = (ImageView) convertView.findViewById(R.id.report_iv_8);
                holder.reportIV9 = (ImageView) convertView.findViewById(R.id.report_iv_9);

                holder.reportIV2.setTag(Integer.valueOf(position));
                holder.reportIV3.setTag(Integer.valueOf(position));
                holder.reportIV4.setTag(Integer.valueOf(position));
                holder.reportIV5.setTag(Integer.valueOf(position));
                holder.reportIV6.setTag(Integer.valueOf(position));
                holder.reportIV7.setTag(Integer.valueOf(position));
                holder.reportIV8.setTag(Integer.valueOf(position));
                holder.reportIV9.setTag(Integer.valueOf(position));

                holder.reportIV2.setOnClickListener(this);
                holder.reportIV3.setOnClickListener(this);
                holder.reportIV4.setOnClickListener(this);
                holder.reportIV5.setOnClickListener(this);
                holder.reportIV6.setOnClickListener(this);
                holder.reportIV7.setOnClickListener(this);
                holder.reportIV8.setOnClickListener(this);
                holder.reportIV9.setOnClickListener(this);
            }

            // These views are looked up for every layout, so each of the nine layouts must contain
            // them.
            holder.reportNumTV = (TextView) convertView.findViewById(R.id.report_num_tv);
            holder.reportTextTV = (TextView) convertView.findViewById(R.id.report_text_tv);
            holder.reportIV1 = (ImageView) convertView.findViewById(R.id.report_iv_1);
            holder.itemRL = (RelativeLayout) convertView.findViewById(R.id.item_rl);

            // The holder is attached to the row view; this method never reads it back, because it
            // always builds a new view.
            convertView.setTag(holder);

            // The first image view gets the position tag and the listener even when the note has
            // no photos.
            holder.reportIV1.setTag(Integer.valueOf(position));
            holder.reportIV1.setOnClickListener(this);
            // getDays() and getMessage() are written into the row's two text views as they are.
            holder.reportNumTV.setText(nm.getDays());
            holder.reportTextTV.setText(nm.getMessage());

            // Photo i goes into image view i+1. Any photo with an empty URL is skipped and its
            // view keeps what the layout gives it.
            if (imageModelListSize <= 1) {
                // With zero photos the size check stops the get(0) call, and the view is left
                // empty.
                if (imageModelListSize == 1 && !StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
            }else if (imageModelListSize == 2) {
                // Two photos: entries 0 and 1 go to image views 1 and 2.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
            }else if (imageModelListSize == 3) {
                // Three photos fill image views 1 to 3 in list order.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
            }else if (imageModelListSize == 4) {
                // Four photos fill image views 1 to 4.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
                if (!StringUtil.isEmpty(imageModelList.get(3).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(3).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV4);
                }
            }else if (imageModelListSize == 5) {
                // Five photos fill image views 1 to 5.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
                if (!StringUtil.isEmpty(imageModelList.get(3).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(3).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV4);
                }
                if (!StringUtil.isEmpty(imageModelList.get(4).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(4).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV5);
                }
            }else if (imageModelListSize == 6) {
                // Six photos fill image views 1 to 6.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
                if (!StringUtil.isEmpty(imageModelList.get(3).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(3).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV4);
                }
                if (!StringUtil.isEmpty(imageModelList.get(4).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(4).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV5);
                }
                if (!StringUtil.isEmpty(imageModelList.get(5).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(5).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV6);
                }
            }else if (imageModelListSize == 7) {
                // Seven photos fill image views 1 to 7.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
                if (!StringUtil.isEmpty(imageModelList.get(3).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(3).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV4);
                }
                if (!StringUtil.isEmpty(imageModelList.get(4).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(4).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV5);
                }
                if (!StringUtil.isEmpty(imageModelList.get(5).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(5).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV6);
                }
                if (!StringUtil.isEmpty(imageModelList.get(6).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(6).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV7);
                }
            }else if (imageModelListSize == 8) {
                // Eight photos fill image views 1 to 8.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
                if (!StringUtil.isEmpty(imageModelList.get(3).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(3).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV4);
                }
                if (!StringUtil.isEmpty(imageModelList.get(4).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(4).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV5);
                }
                if (!StringUtil.isEmpty(imageModelList.get(5).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(5).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV6);
                }
                if (!StringUtil.isEmpty(imageModelList.get(6).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(6).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV7);
                }
                if (!StringUtil.isEmpty(imageModelList.get(7).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(7).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV8);
                }
            }else if (imageModelListSize >= 9) {
                // Only the first nine photos get a thumbnail. A click still passes the whole list
                // to the viewer, so any extra photos are reachable there.
                if (!StringUtil.isEmpty(imageModelList.get(0).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(0).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV1);
                }
                if (!StringUtil.isEmpty(imageModelList.get(1).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(1).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV2);
                }
                if (!StringUtil.isEmpty(imageModelList.get(2).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(2).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV3);
                }
                if (!StringUtil.isEmpty(imageModelList.get(3).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(3).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV4);
                }
                if (!StringUtil.isEmpty(imageModelList.get(4).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(4).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV5);
                }
                if (!StringUtil.isEmpty(imageModelList.get(5).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(5).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV6);
                }
                if (!StringUtil.isEmpty(imageModelList.get(6).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(6).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV7);
                }
                if (!StringUtil.isEmpty(imageModelList.get(7).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(7).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV8);
                }
                if (!StringUtil.isEmpty(imageModelList.get(8).getImgurl())) {
                    Picasso.with(ReportDetailFragment.this.getActivity()).load(imageModelList.get(8).getImgurl())
                            .placeholder(R.color.gray_l4)
                            .centerCrop().fit().into(holder.reportIV9);
                }
            }
            // The new row view is returned, and the ListView shows it at this position.
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // All nine thumbnail ids share one branch; the id only decides which photo the viewer
            // opens on.
            switch (v.getId()) {
                case R.id.report_iv_1:
                case R.id.report_iv_2:
                case R.id.report_iv_3:
                case R.id.report_iv_4:
                case R.id.report_iv_5:
                case R.id.report_iv_6:
                case R.id.report_iv_7:
                case R.id.report_iv_8:
                case R.id.report_iv_9:
                    ImageModel imageModel = new ImageModel();
                    imageModel.setPid("0");
                    // The position tag picks the note, and that note's full photo list goes to the
                    // viewer. A tag of 3 uses the fourth note.
                    imageModel.setImageModelList(reportDetailModel.getNotesList().get(Integer.parseInt(v.getTag().toString())).getImageModelList());
                    // The selector is 1-based: report_iv_3 is at index 2 in this list, so the
                    // viewer opens on photo 3.
                    imageModel.setCurrSelector(Arrays.asList(R.id.report_iv_1, R.id.report_iv_2, R.id.report_iv_3, R.id.report_iv_4, R.id.report_iv_5,
                            R.id.report_iv_6, R.id.report_iv_7, R.id.report_iv_8, R.id.report_iv_9).indexOf(v.getId()) + 1);
                    mMainActivity.openImageViewPagerActivity(imageModel);
                    break;
            }
        }

        /**
         * Holds the views of one row. Only the image fields up to the row's layout size are
         * assigned; the rest stay null.
         */
        class ViewHolder {
            public TextView reportNumTV;
            public TextView reportTextTV;
            public ImageView reportIV1;
            public ImageView reportIV2;
            public ImageView reportIV3;
            public ImageView reportIV4;
            public ImageView reportIV5;
            public ImageView reportIV6;
            public ImageView reportIV7;
            public ImageView reportIV8;
            public ImageView reportIV9;
            public RelativeLayout itemRL;
        }
    }

    private void upvoteRequest() {
        // The dialog is closed in both callbacks.
        showMyProgressDialog(getResources().getString(R.string.base_request));
        // The request identifies the case by the same id the detail request used.
        RequestParams params = RequestUtil.getCaseUpvote(mMainActivity, reportModel.getAlid());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.clinic.example/V1/Case/Upvote/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel baseModel = BaseParser.parser(response);
                // A success code updates the label on the spot; the case is not reloaded.
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                    // The label is one more than the loaded count: a count of "12" becomes "(13)".
                    // reportDetailModel is not updated, so this needs the detail loaded with a
                    // numeric count.
                    zanTV.setText("赞(" + (Integer.parseInt(reportDetailModel.getZan()) + 1) + ")");
                    // Uses the same grey background that setData applies to reports already
                    // upvoted.
                    zanTV.setBackgroundResource(R.drawable.gray_circle_big);
                    ToastUtil.showToast(mMainActivity, "点赞成功~");
                } else {
                    // Every non-success code is reported to the user as an upvote already made.
                    ToastUtil.showToast(mMainActivity, "您已经点过赞~");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On a network failure only the dialog is closed; no message is shown.
                cancelMyProgressDialog();
            }
        });
    }

    private void commentRequest() {
        // The raw text is sent as typed; only the empty check below is applied.
        String commentContent = pinglunET.getText().toString();
        // Empty input shows a prompt and sends nothing, so no dialog is opened.
        if (StringUtil.isEmpty(commentContent)) {
            ToastUtil.showToast(mMainActivity, "请填写评论内容");
        }else {
            showMyProgressDialog(getResources().getString(R.string.base_request));
            // The comment text and the case id go into the request parameters.
            RequestParams params = RequestUtil.getCaseComment(mMainActivity, reportModel.getAlid(), commentContent);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post("http://app.clinic.example/V1/Case/Comment/", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    cancelMyProgressDialog();
                    BaseModel baseModel = BaseParser.parser(response);
                    if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                        // The label shows the stored count plus one: a stored "4" becomes "(5)".
                        pingjiaTV.setText("评论("+ (Integer.parseInt(reportDetailModel.getPingjia()) + 1) + ")");
                        // Writing the new count back makes later successes keep adding: after two
                        // comments a stored "4" becomes "6".
                        reportDetailModel.setPingjia("" + (Integer.parseInt(reportDetailModel.getPingjia()) + 1));
                        // The field is cleared only on success, so a failed or rejected comment
                        // stays editable.
                        pinglunET.setText("");
                        ToastUtil.showToast(mMainActivity, "亲，评论成功了~");
                    } else {
                        // Every non-success code is reported to the user as a comment already
                        // posted.
                        ToastUtil.showToast(mMainActivity, "亲，您已经评论过了~");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A network failure only closes the dialog; the typed text stays in the field.
                    cancelMyProgressDialog();
                }
            });
        }
    }

}
