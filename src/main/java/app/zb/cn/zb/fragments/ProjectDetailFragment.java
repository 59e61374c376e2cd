/*
 * Shows one project's detail screen. setData(ProjectModel) stores the project, and the overridden
 * setData() calls loadData, which posts the project id to the detail endpoint, parses the reply
 * into projectDetailModel and calls bindData to fill the views, the report list and the embedded
 * WebView. When the WebView finishes a page, page JavaScript calls resize through the MyApp bridge
 * so the view grows to the page height. A title menu overlay (menuRL) offers reserve, consult,
 * collect, share and two web pages, and most of these actions close the overlay.
 * projectDetailModel stays null until the detail request succeeds, so the actions that depend on
 * it check for null first.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.HospitalAddressMapActivity;
import app.zb.cn.zb.IMMessageActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.immodel.IMContacts;
import app.zb.cn.zb.model.WebViewModel;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.DoctorDetailParser;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.ProjectDetailParser;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.share.ShareUtil;
import app.zb.cn.zb.utils.ListViewUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONObject;
import org.bramenix.circularprogress.CircularProgressView;

/**
 * Description : 项目详情
 */
public class ProjectDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Title bar text, set to a fixed label in setData().
     */
    private TextView titleTV;
    
    /**
     * Project passed in through setData(ProjectModel). Only its id is read, by both loadData and
     * collect, so it must be set before either request runs.
     */
    private ProjectModel projectModel;

    /**
     * Parsed detail reply. It is assigned only when the request succeeds while the fragment is
     * added. The WebView client and the adapter read it only after bindData has run.
     */
    private ProjectDetailParser.ProjectDetailModel projectDetailModel;

    private TextView projectNameTV;

    private TextView nofriendPriceTV;

    private TextView hospitalPriceTV;

    private TextView guimimPriceTV;

    private TextView lastTV;

    private TextView doctorNameTV;

    private TextView hospitalNameTV;

    private TextView hospitalAddressTV;

    private ImageView projectIV;

    private ImageView flagIV;

    /**
     * Overlay menu toggled by the first right title button. Every menu action and a tap on its
     * blank area set it back to GONE.
     */
    private RelativeLayout menuRL;

    /**
     * Report list. It becomes visible only when bindData finds at least one report.
     */
    private ListView realstoryLV;

    private ImageView realstoryIV;

    private LinearLayout beforeAfterLL;

    /**
     * Inline view of the service info page. resize sets its height to the page content height.
     */
    private WebView serverInfoWV;

    /**
     * Spinner shown over the WebView and hidden when a page finishes loading.
     */
    private CircularProgressView progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_detail, container, false);
        initView(view);
        initEvent(view);
        return view;
    }

    /**
     * Looks up every view, then configures the WebView: JavaScript and DOM storage are on, caching
     * is off, and a client keeps navigation on the service page's host inside the view.
     */
    private void initView(View view) {
        titleTV = (TextView) view.findViewById(R.id.title_text);
        projectNameTV = (TextView) view.findViewById(R.id.project_name_tv);
        nofriendPriceTV = (TextView) view.findViewById(R.id.nofriend_price_tv);
        hospitalPriceTV = (TextView) view.findViewById(R.id.hospital_price_tv);
        guimimPriceTV = (TextView) view.findViewById(R.id.guimim_price_tv);
        lastTV = (TextView) view.findViewById(R.id.last_tv);
        doctorNameTV = (TextView) view.findViewById(R.id.doctor_name_tv);
        doctorNameTV.setOnClickListener(this);
        hospitalNameTV = (TextView) view.findViewById(R.id.hospital_name_tv);
        hospitalAddressTV = (TextView) view.findViewById(R.id.hospital_address_tv);
        hospitalAddressTV.setOnClickListener(this);
        projectIV = (ImageView) view.findViewById(R.id.project_iv);
        flagIV = (ImageView) view.findViewById(R.id.flag_iv);
        realstoryLV = (ListView) view.findViewById(R.id.realstory_lv);
        menuRL = (RelativeLayout) view.findViewById(R.id.menu_rl);
        realstoryIV = (ImageView) view.findViewById(R.id.realstory_iv);
        beforeAfterLL = (LinearLayout) view.findViewById(R.id.before_after_ll);
        serverInfoWV = (WebView) view.findViewById(R.id.server_info_wv);
        progressBar = (CircularProgressView) view.findViewById(R.id.progress_bar);

        // 支持javascript
        serverInfoWV.getSettings().setJavaScriptEnabled(true);
        // 不显示内置缩放控件
        serverInfoWV.getSettings().setBuiltInZoomControls(false);
        // 启用DOM存储
        serverInfoWV.getSettings().setDomStorageEnabled(true);
        serverInfoWV.getSettings().setAppCacheEnabled(false);
        // With caching off and the cache cleared, each load fetches the service page from the
        // network again.
        serverInfoWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        serverInfoWV.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            serverInfoWV.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Text autosizing is only available from KitKat on, so older versions fall back to the
        // normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            serverInfoWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            serverInfoWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // 如果不设置WebViewClient，请求会跳转系统浏览器
        serverInfoWV.setWebViewClient(new WebViewClient(){
            // WebView重定向：服务详情所在站点的链接在当前页面打开，其他站点的链接交给系统浏览器，不让它们调用 MyApp
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example, if the service info URL is on host A, a link to A/other loads here.
                // A link to host B, or one with no host such as a mailto: link (host is null),
                // goes to an ACTION_VIEW intent. Returning true in both branches means the WebView
                // never navigates on its own.
                String host = Uri.parse(url).getHost();
                if (host != null && host.equals(Uri.parse(projectDetailModel.getServiceinfo()).getHost())) {
                    view.loadUrl(url);  //载入网页
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is swapped for the content, then a script measures the body height
                // in CSS pixels and hands it to resize through the MyApp bridge. Below 4.2 no
                // MyApp object is registered, so that script has nothing to call.
                progressBar.setVisibility(View.GONE);
                serverInfoWV.setVisibility(View.VISIBLE);
                serverInfoWV.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });

        serverInfoWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        serverInfoWV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Focus is requested without consuming the event. Returning false leaves scrolling
                // and clicks to the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // 按下或抬起时让WebView获得焦点
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        serverInfoWV.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returns false for every key, so all keys, Back included, go on to their default
                // handling.
                return false;
            }
        });
        // 4.2 以下的系统让网页通过反射调用任意公开方法，只在 4.2 及以上提供 MyApp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            serverInfoWV.addJavascriptInterface(this, "MyApp");
        }
    }

    /**
     * Called from page JavaScript rather than on the UI thread, so the work is posted to the
     * activity's UI thread. The CSS height is scaled by screen density: 500 at density 2.0 gives
     * 1000 pixels. isAdded is checked again inside the runnable because the fragment may be
     * detached before it runs, and getResources would then fail.
     */
    @JavascriptInterface
    public void resize(final float height) {
        if(isAdded()) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()) {
                        serverInfoWV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (height * getResources().getDisplayMetrics().density)));
                    }
                }
            });
        }
    }


    /**
     * Every title button, the reserve button and each menu entry route to this fragment's onClick,
     * which dispatches on view id.
     */
    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.title_menu_right1).setOnClickListener(this);
        view.findViewById(R.id.title_menu_right2).setOnClickListener(this);
        view.findViewById(R.id.title_menu_right3).setOnClickListener(this);
        view.findViewById(R.id.reservation_now_bt).setOnClickListener(this);
        menuRL.setOnClickListener(this);
        view.findViewById(R.id.reserve_tv).setOnClickListener(this);
        view.findViewById(R.id.collect_tv).setOnClickListener(this);
        view.findViewById(R.id.share_tv).setOnClickListener(this);
        view.findViewById(R.id.consult_tv).setOnClickListener(this);
        view.findViewById(R.id.server_info_tv).setOnClickListener(this);
        view.findViewById(R.id.process_info_tv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        titleTV.setText("详情");

        // 加载数据
        loadData();
    }

    /**
     * Only stores the project. Nothing loads until the overridden setData() runs.
     */
    public void setData(ProjectModel projectModel) {
        this.projectModel = projectModel;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_left_button:
                // 退回上一页
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.reservation_now_bt:
            // Three entries share the reserve action. If the detail hasn't loaded yet, the only
            // effect is that the menu closes.
            case R.id.reserve_tv:
            case R.id.title_menu_right3:
                // 预约
                if (projectDetailModel != null){
                    mMainActivity.addOrderFragment(projectDetailModel);
                }
                menuRL.setVisibility(View.GONE);
                break;
            case R.id.title_menu_right1:
                // 菜单
                if (menuRL.getVisibility() == View.VISIBLE){
                    menuRL.setVisibility(View.GONE);
                }else{
                    menuRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.consult_tv:
            case R.id.title_menu_right2:
                // 咨询
                menuRL.setVisibility(View.GONE);

                // Consultation always opens the chat screen with one fixed agent contact. The
                // project name is attached as the consult message only once the detail has loaded.
                IMContacts imContacts = new IMContacts();
                imContacts.setId(Long.parseLong("1"));
                imContacts.setIMID("consult_agent");
                imContacts.setFrom(2L);
                if (projectDetailModel != null) {
                    imContacts.setConsultMessage(projectDetailModel.getItemname());
                }

                Intent intent = new Intent(mMainActivity, IMMessageActivity.class);
                intent.putExtra("IMContacts", imContacts);
                startActivity(intent);
                break;
            case R.id.menu_rl:
                // 点空白处
                menuRL.setVisibility(View.GONE);
                break;
            case R.id.collect_tv:// 收藏
                menuRL.setVisibility(View.GONE);
                // Collecting is tried only when isLogin returns true. Otherwise the tap just
                // closes the menu.
                if(mMainActivity.isLogin()) {
                    collect();
                }
                break;
            case R.id.server_info_tv:// 服务详情
                menuRL.setVisibility(View.GONE);
                // Opens the service page in a separate web fragment, apart from the inline WebView
                // on this screen.
                if (projectDetailModel != null) {
                    WebViewModel webViewModel = new WebViewModel();
                    webViewModel.setUrl(projectDetailModel.getServiceinfo());
                    webViewModel.setTitle("服务详情");
                    mMainActivity.addWebViewFragment(webViewModel);
                }

                break;
            case R.id.process_info_tv:// 流程说明
                menuRL.setVisibility(View.GONE);
                WebViewModel processWebViewModel = new WebViewModel();
                // The process page has a fixed URL, so it opens even before the detail loads.
                processWebViewModel.setUrl("http://app.clinic-booking.example/static/appointment-process.html");
                processWebViewModel.setTitle("预约流程说明");
                mMainActivity.addWebViewFragment(processWebViewModel);
                break;
            case R.id.share_tv: // 分享
                menuRL.setVisibility(View.GONE);
                // Share text joins item name, hospital, doctor and address. The shared link
                // carries the project's pid as its id query parameter.
                if(projectDetailModel != null) {
                    ShareUtil shareUtil = ShareUtil.getInstance();
                    shareUtil.showShare(mMainActivity, projectDetailModel.getItemname(),
                            projectDetailModel.getItemname() + "，医院：" + projectDetailModel.getHospitalname()
                                    + "，医生：" + projectDetailModel.getDoctorinfo()
                                    + "，地址：" + projectDetailModel.getAddress(),
                            "http://wx.clinic-booking.example/zb/items/getopenid.aspx?id=" + projectDetailModel.getPid(),
                            "http://wx.clinic-booking.example/zb/items/", projectDetailModel.getPicurl());
                }else{
                    ToastUtil.showToast(mMainActivity, "无法获得分享数据");
                }
                break;
            case R.id.doctor_name_tv: // 医生详情
                // bindData sets the tag to the doctor id. Before the detail loads, the tag is null
                // and a tap does nothing.
                if (v.getTag() != null) {
                    DoctorModel doctorModel = new DoctorModel();
                    doctorModel.setId(v.getTag().toString());
                    mMainActivity.addDoctorDetailFragment(doctorModel);
                }

                break;
            case R.id.hospital_address_tv:// 医院地址
                // bindData sets the tag to the hospital address text, which is passed to the map
                // screen as an extra.
                if (v.getTag() != null) {
                    Intent hospitalIntent = new Intent(mMainActivity, HospitalAddressMapActivity.class);
                    hospitalIntent.putExtra("HospitalAddress", v.getTag().toString());
                    startActivity(hospitalIntent);
                }

                break;
        }
    }

    /**
     * 获取项目详情。
     */
    private void loadData() {
        // Both callbacks dismiss this dialog. A reply with a non-success code or no result, or one
        // that arrives after the fragment is detached, leaves the screen unbound and shows no
        // message.
        showMyProgressDialog(getString(R.string.base_request));

        RequestParams requestParams = RequestUtil.getProjectDetail(mMainActivity, projectModel.getId());

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post("http://app.clinic-booking.example/V1/Project/Detail/", requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                cancelMyProgressDialog();

                BaseModel baseModel = ProjectDetailParser.parser(responseObject);
                // 已离开页面（isAdded 为 false）时不再绑定
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null && isAdded()){
                    projectDetailModel = (ProjectDetailParser.ProjectDetailModel) baseModel.getResultClass();
                    bindData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                // Network or HTTP failures end in a generic error toast.
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }
    
    /**
     * Posts the project id to the collect endpoint. The reply is parsed with DoctorDetailParser
     * and only its code is checked, so a non-success code shows no message.
     */
    private void collect(){
        showMyProgressDialog(getString(R.string.base_request));

        RequestParams requestParams = RequestUtil.getCollectProject(mMainActivity, projectModel.getId());

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post("http://app.clinic-booking.example/V1/Project/Collect/", requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                cancelMyProgressDialog();

                BaseModel baseModel = DoctorDetailParser.parser(responseObject);
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())){
                    ToastUtil.showToast(mMainActivity, "收藏成功");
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
     * Fills the screen from projectDetailModel. It is called only after that model has been
     * assigned.
     */
    private void bindData() {
        if (!StringUtil.isEmpty(projectDetailModel.getPicurl())) {
            Picasso.with(getActivity()).load(projectDetailModel.getPicurl()).centerCrop().fit().into(projectIV);
        }
        projectNameTV.setText(projectDetailModel.getItemname());

        // Two prices get a label and a yen-sign prefix: a value of 880 shows as the label followed
        // by ￥880. The third price and the day count are shown exactly as returned.
        nofriendPriceTV.setText("没关系价：" + "￥" + projectDetailModel.getPingtaijia());
        hospitalPriceTV.setText("医院原价：" + "￥" + projectDetailModel.getYuanjia());
        guimimPriceTV.setText(projectDetailModel.getGuimijia());
        lastTV.setText(projectDetailModel.getTotaldays());

        doctorNameTV.setText(projectDetailModel.getDoctorinfo());
        doctorNameTV.setTag(projectDetailModel.getDoctorid());
        // setFlags replaces all paint flags with underline only, which is why anti-aliasing is
        // switched back on right after.
        doctorNameTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//下划线
        doctorNameTV.getPaint().setAntiAlias(true);//抗锯齿

        hospitalNameTV.setText(projectDetailModel.getHospitalname());
        hospitalAddressTV.setText(projectDetailModel.getAddress());
        hospitalAddressTV.setTag(projectDetailModel.getAddress());
        hospitalAddressTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//下划线
        hospitalAddressTV.getPaint().setAntiAlias(true);//抗锯齿

        // 是否显示真情报告和前后对比的UI
        if (projectDetailModel.getReportModelList() != null && projectDetailModel.getReportModelList().size() > 0){
            realstoryLV.setVisibility(View.VISIBLE);
            realstoryIV.setVisibility(View.VISIBLE);
            beforeAfterLL.setVisibility(View.VISIBLE);
        }

        // 项目图标
        if (projectDetailModel.getFlag() != 0){
            flagIV.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(projectDetailModel.getFlagImg())) {
                Picasso.with(getActivity()).load(projectDetailModel.getFlagImg()).centerCrop().fit().into(flagIV);
            }
        }else{
            flagIV.setVisibility(View.GONE);
        }

        // The adapter is attached only here, after the model is set, because its getCount reads
        // projectDetailModel. ListViewUtil sizes the list after the adapter holds its data.
        realstoryLV.setAdapter(mMyAdapter);
        mMyAdapter.notifyDataSetChanged();
        ListViewUtil.setListViewHeightBasedOnChildren(realstoryLV);

        // Loading the service page here starts the chain that ends in onPageFinished and resize.
        serverInfoWV.loadUrl(projectDetailModel.getServiceinfo());
    }

    /**
     * Created with the fragment but attached to the list only in bindData.
     */
    private MyAdapter mMyAdapter = new MyAdapter();

    /**
     * Lists projectDetailModel's reports, each row showing a before and an after image. The
     * adapter is also the click listener for rows and opens a report's detail on tap.
     */
    public class MyAdapter extends BaseAdapter implements View.OnClickListener{


        @Override
        public int getCount() {
            return projectDetailModel.getReportModelList().size();
        }

        @Override
        public Object getItem(int position) {
            return projectDetailModel.getReportModelList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once, and their holder is cached in the view's tag for reuse when
            // the view is recycled.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_list_item, null);
                viewHolder.itemRL = (RelativeLayout) convertView.findViewById(R.id.item_rl);
                viewHolder.beforeIV = (ImageView) convertView.findViewById(R.id.before_iv);
                viewHolder.afterIV = (ImageView) convertView.findViewById(R.id.after_iv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ReportlParser.ReportModel reportModel = projectDetailModel.getReportModelList().get(position);

            // Each image loads only when its URL is non-empty. The row's tag carries its
            // ReportModel for onClick.
            if (reportModel != null) {
                viewHolder.itemRL.setTag(reportModel);
                viewHolder.itemRL.setOnClickListener(this);

                if (!StringUtil.isEmpty(reportModel.getBefore())){
                    Picasso.with(getActivity()).load(reportModel.getBefore()).centerCrop().fit().into(viewHolder.beforeIV);
                }

                if (!StringUtil.isEmpty(reportModel.getAfter())){
                    Picasso.with(getActivity()).load(reportModel.getAfter()).centerCrop().fit().into(viewHolder.afterIV);
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_rl:
                    // The tag set in getView gives the ReportModel of the tapped row.
                    mMainActivity.addReportDetailFragment((ReportlParser.ReportModel)v.getTag());

                    break;
            }
        }

        /**
         * Holds one row's views so a recycled row skips findViewById.
         */
        class ViewHolder{
            public RelativeLayout itemRL;
            public ImageView beforeIV;
            public ImageView afterIV;
        }
    }
}
