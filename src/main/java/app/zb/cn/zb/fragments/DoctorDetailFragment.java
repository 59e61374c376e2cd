/*
 * Shows one doctor's detail screen from a server response. setData(DoctorModel) must be called
 * before the overriding setData() runs, because loadData and collect both read the doctor's id.
 * loadData posts a request, and on a success code, while the fragment is still attached, it stores
 * the parsed DoctorDetailModel and calls bindData. bindData fills the text views, the star rating,
 * a list of cases, a two-column project grid and a WebView intro page. The WebView reports its
 * content height back through resize, by a JavaScript bridge on newer platforms or an intercepted
 * prompt on older ones. Both inner adapters read straight from doctorDetailModel, so they are
 * attached only after it is set.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.IMMessageActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.immodel.IMContacts;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.DoctorDetailParser;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.share.ShareUtil;
import app.zb.cn.zb.utils.CommonUtil;
import app.zb.cn.zb.utils.ListViewUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;
import org.bramenix.circularprogress.CircularProgressView;

/**
 * 医生详情<br>
 * 
 */
public class DoctorDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Supplied by setData(DoctorModel), and only its id is read. It stays null until then, so
     * loadData and collect depend on it being set first.
     */
    private DoctorModel doctorModel;
    /**
     * Parsed detail result, null until a load succeeds. The adapters, bindData, and the share and
     * consult actions all read from it.
     */
    private DoctorDetailParser.DoctorDetailModel doctorDetailModel;
    private CircularProgressView progressBar;   // 进度条

    // 标题栏
    private TextView titleTV;

    private TextView doctorSpecialitTV;
    private TextView doctorTrumpsTV;
    private TextView doctorNoTV;
    private TextView caseNumTV;
    private TextView questionNumTV;
    private TextView praiseTV;
    private TextView introductionTV;

    private TextView doctorNameTV;
    private ListView realstoryLV;   // 治疗案例
    private RelativeLayout menuRL;  // 菜单
    private ImageView realstoryIV;

    private TextView doctorHospitalTV;
    private ImageView doctorIV;
    private ImageView clssicalIV;
    private ImageView doctorStar1IV;
    private ImageView doctorStar2IV;
    private ImageView doctorStar3IV;
    private ImageView doctorStar4IV;
    private ImageView doctorStar5IV;

    private WebView serverInfoWV;   // 医生介绍网页

    /**
     * Created eagerly but attached to the list only in bindData, since getCount dereferences
     * doctorDetailModel.
     */
    private MyAdapter mMyAdapter = new MyAdapter();

    private SuperRecyclerView mRecycler;
    /**
     * Like mMyAdapter, this is attached only in bindData once project data exists.
     */
    private ProjectAdapter mMyProjectAdapter = new ProjectAdapter();

    private LinkedList<ProjectModel> list = new LinkedList<ProjectModel>();

    private SparseItemRemoveAnimator mSparseAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the fragment manager add the view to the container
        // itself.
        View view = inflater.inflate(R.layout.doctor_detail, container, false);
        // initView must run before initEvent, because initEvent registers a listener on menuRL,
        // which initView assigns.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {

        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);

        // Layout Manager
        GridLayoutManager mLayoutManager =  new GridLayoutManager(mMainActivity, 2);
        mRecycler.setLayoutManager(mLayoutManager);
        
        // 标题
        titleTV = (TextView) view.findViewById(R.id.title_text);
        doctorNameTV = (TextView) view.findViewById(R.id.doctor_name_tv);
        doctorTrumpsTV = (TextView) view.findViewById(R.id.doctor_trumps_tv);
        doctorHospitalTV = (TextView) view.findViewById(R.id.doctor_hospital_tv);
        doctorNoTV = (TextView) view.findViewById(R.id.doctor_no_tv);
        caseNumTV = (TextView) view.findViewById(R.id.case_num_tv);
        questionNumTV = (TextView) view.findViewById(R.id.question_num_tv);
        praiseTV = (TextView) view.findViewById(R.id.praise_tv);
        doctorSpecialitTV = (TextView) view.findViewById(R.id.doctor_speciality_tv);
        introductionTV = (TextView) view.findViewById(R.id.introduction_tv);
        realstoryLV = (ListView) view.findViewById(R.id.realstory_lv);
        menuRL = (RelativeLayout) view.findViewById(R.id.menu_rl);
        doctorIV = (ImageView) view.findViewById(R.id.doctor_iv);
        clssicalIV = (ImageView) view.findViewById(R.id.clssical_iv);
        realstoryIV = (ImageView) view.findViewById(R.id.realstory_iv);
        doctorStar1IV = (ImageView) view.findViewById(R.id.doctor_star1_iv);
        doctorStar2IV = (ImageView) view.findViewById(R.id.doctor_star2_iv);
        doctorStar3IV = (ImageView) view.findViewById(R.id.doctor_star3_iv);
        doctorStar4IV = (ImageView) view.findViewById(R.id.doctor_star4_iv);
        doctorStar5IV = (ImageView) view.findViewById(R.id.doctor_star5_iv);
        serverInfoWV = (WebView) view.findViewById(R.id.introurl_wv);
        
        // 进度条
        progressBar = (CircularProgressView) view.findViewById(R.id.progress_bar);
        
        // JavaScript must be on for the height-reporting script that onPageFinished injects.
        serverInfoWV.getSettings().setJavaScriptEnabled(true);
        serverInfoWV.getSettings().setBuiltInZoomControls(false);
        // 启用 DOM 存储
        serverInfoWV.getSettings().setDomStorageEnabled(true);
        // 禁用应用缓存
        serverInfoWV.getSettings().setAppCacheEnabled(false);
        // No cache mode plus clearCache(true) means each intro page is fetched from the network,
        // not from stored copies.
        serverInfoWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
        serverInfoWV.clearCache(true);
        // The plugin state setting is applied only from Froyo on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            serverInfoWV.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // TEXT_AUTOSIZING exists only from KitKat, so older versions fall back to NORMAL layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            serverInfoWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            serverInfoWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // The empty onProgressChanged does nothing with progress; the progress bar is hidden only
        // in onPageFinished.
        serverInfoWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Below API 17 no "MyApp" bridge is added, so onPageFinished sends the height as
                // prompt('MyApp.resize', height) instead, and this catches it. A value such as
                // "812.5" parses to 812.5f and is passed to resize. A non-numeric or null value is
                // swallowed and the height stays unchanged. Confirming and returning true stops a
                // prompt dialog from showing. All other prompts fall through to default handling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && "MyApp.resize".equals(message)) {
                    try {
                        resize(Float.parseFloat(defaultValue));
                    } catch (NumberFormatException e) {
                    } catch (NullPointerException e) {
                    }
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        serverInfoWV.setWebViewClient(new WebViewClient() {
            // override the method to load page from own
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView rather than handing off to another app, and
                // returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar stays until the intro page finishes loading, and only then is
                // the WebView made visible.
                progressBar.setVisibility(View.GONE);
                serverInfoWV.setVisibility(View.VISIBLE);                
                // 通知页面高度，以便调整 WebView 高度
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    serverInfoWV.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                } else {
                    serverInfoWV.loadUrl("javascript:prompt('MyApp.resize', String(document.body.getBoundingClientRect().height))");
                }
                super.onPageFinished(view, url);
            }
        });

        serverInfoWV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // On press or release the WebView takes focus if it lacks it. Returning false
                // always leaves the event to normal processing, so scrolling and clicks are not
                // consumed.
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });

        serverInfoWV.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returning false means no key event is consumed here.
                return false;
            }
        });

        // The fragment itself is exposed as "MyApp" only on API 17+, where script can reach only
        // @JavascriptInterface methods such as resize. On API 11 to 16 no bridge is added, and
        // these three named interfaces are removed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            serverInfoWV.addJavascriptInterface(this, "MyApp");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            serverInfoWV.removeJavascriptInterface("searchBoxJavaBridge_");
            serverInfoWV.removeJavascriptInterface("accessibility");
            serverInfoWV.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Receives the page height in CSS pixels and scales it by display density, e.g. 800 at density
     * 2.0 gives 1600 px; the int cast truncates, so 812.5 × 3 = 2437.5 becomes 2437. The call can
     * arrive off the UI thread, so the view change is posted there. isAdded is checked both before
     * posting and inside the Runnable, because the fragment can detach in between, and getActivity
     * and getResources need an attached fragment.
     */
    @JavascriptInterface
    public void resize(final float height) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        serverInfoWV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * getResources()
                                .getDisplayMetrics().density)));
                    }
                }
            });
        }
    }

    /**
     * Every action button routes to this fragment's onClick. The listener on menuRL itself makes a
     * tap on the menu overlay close it.
     */
    private void initEvent(View view) {
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
        view.findViewById(R.id.title_menu_right1).setOnClickListener(this);
        view.findViewById(R.id.title_menu_right2).setOnClickListener(this);
        view.findViewById(R.id.collect_tv).setOnClickListener(this);
        view.findViewById(R.id.share_tv).setOnClickListener(this);
        view.findViewById(R.id.consult_tv).setOnClickListener(this);
        menuRL.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The title is set, then the detail request is fired.
        titleTV.setText("详情");
        loadData();
    }

    /**
     * Only stores the model and starts no request; the overriding setData() does the loading.
     */
    public void setData(DoctorModel model) {
        this.doctorModel = model;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both the consult button and the second title-bar button open the same chat. They hide
        // the menu and build a contact with fixed id 1, IM id and from value of 3. The doctor's
        // name is attached as the consult message only when details have already loaded.
        case R.id.consult_tv:
        case R.id.title_menu_right2:
            menuRL.setVisibility(View.GONE);

            IMContacts imc = new IMContacts();
            imc.setId(Long.parseLong("1"));
            imc.setIMID("consult_service");
            imc.setFrom(3l);
            if (doctorDetailModel != null) {
                imc.setConsultMessage(doctorDetailModel.getDoctorname());
            }
            Intent intent = new Intent(mMainActivity, IMMessageActivity.class);
            intent.putExtra("IMContacts", imc);
            startActivity(intent);
            break;

        case R.id.menu_rl:
            menuRL.setVisibility(View.GONE);
            break;

        // Sharing needs the loaded details. The share link is built by appending the detail id to
        // a fixed page address, and without details only a toast is shown.
        case R.id.share_tv:
            menuRL.setVisibility(View.GONE);
            
            if (doctorDetailModel!=null) {
                ShareUtil.getInstance().showShare(mMainActivity, doctorDetailModel.getDoctorname(), doctorDetailModel.getDoctorno(),
                        "http://wx.medapp.example/zb/doctors/dinfo.aspx?id=" + doctorDetailModel.getId(), "http://wx.medapp.example/zb/doctors/",
                        doctorDetailModel.getSignimg());
            } else {
                ToastUtil.showToast(mMainActivity, "无法获得分享数据");
            }

            break;

        case R.id.collect_tv:
            menuRL.setVisibility(View.GONE);

            // collect runs only when isLogin returns true, and this branch itself does nothing
            // otherwise.
            if (mMainActivity.isLogin()) {
                collect();
            }
            break;

        case R.id.title_left_button:
            // Pops this fragment off the back stack right away, returning to the previous screen.
            getFragmentManager().popBackStackImmediate();
            break;

        case R.id.title_menu_right1:
            // Toggles the overlay menu between visible and gone.
            if (menuRL.getVisibility() == View.VISIBLE) {
                menuRL.setVisibility(View.GONE);
            } else {
                menuRL.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // The dialog is dismissed in both the success and failure handlers.
        showMyProgressDialog(getString(R.string.base_request));
        // This needs doctorModel to be set already, since only its id goes into the request
        // parameters.
        RequestParams params = RequestUtil.getDoctorDetail(mMainActivity, doctorModel.getId());

        AsyncHttpClient client = new AsyncHttpClient();
        // The response arrives in handler callbacks below, which update the views.
        client.post("http://app.medapp.example/V1/Doctor/Detail/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();

                // A response with a non-success code or a null result only dismisses the dialog,
                // with no message to the user.
                BaseModel tmp = DoctorDetailParser.parser(response);
                // 已离开页面（isAdded 为 false）时不再绑定
                if (BaseParser.SUCCESS_CODE.equals(tmp.getCode()) && tmp.getResultClass() != null && isAdded()) {
                    doctorDetailModel = (DoctorDetailParser.DoctorDetailModel) tmp.getResultClass();
                    bindData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request closes the dialog and shows the generic request-error string.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not JSON is forwarded to the JSON overload with null, so
                // both failure kinds share one path. The cast picks that overload.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * 收藏医生
     */
    private void collect() {

        showMyProgressDialog(getString(R.string.base_request));
        RequestParams params = RequestUtil.getCollectDoctor(mMainActivity, doctorModel.getId());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.medapp.example/V1/Doctor/Collect/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();

                // The collect response is read with the detail parser only to get its code. Only
                // success shows a toast, and any other code stays silent.
                BaseModel tmp = DoctorDetailParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(tmp.getCode())) {
                    ToastUtil.showToast(mMainActivity, "收藏成功");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindData() {

        // 加载图片
        if (!StringUtil.isEmpty(doctorDetailModel.getSignimg())) {
            // The photo loads only for a non-empty URL, cropped to fill doctorIV.
            Picasso.with(getActivity()).load(doctorDetailModel.getSignimg()).centerCrop().fit().into(doctorIV);
        }

        doctorNameTV.setText(doctorDetailModel.getDoctorname());
        doctorHospitalTV.setText(doctorDetailModel.getHospitalname());
        doctorNoTV.setText("医师职称：" + doctorDetailModel.getPosition());
        caseNumTV.setText("手术量" + doctorDetailModel.getSsl());
        questionNumTV.setText("专家说" + doctorDetailModel.getAnswernum());
        praiseTV.setText("赞" + doctorDetailModel.getZan());
        doctorSpecialitTV.setText("擅长：" + doctorDetailModel.getSkills());
        doctorTrumpsTV.setText("王牌项目：" + doctorDetailModel.getTrumps());
        // The intro text is rendered as HTML markup, not shown as plain text.
        introductionTV.setText(Html.fromHtml(doctorDetailModel.getIntro()));

        // manyidu is parsed as an integer and stars 1 to n get the selected image. For example,
        // "3" lights the first three. Values above 5 still light at most five, and 0 or less
        // lights none. Stars are only ever switched on here, never reset.
        for (int i = 0; i < Integer.parseInt(doctorDetailModel.getManyidu()); i++) {
            if (i == 0) {
                doctorStar1IV.setBackgroundResource(R.mipmap.star_sel);
            } else if (i == 1) {
                doctorStar2IV.setBackgroundResource(R.mipmap.star_sel);
            } else if (i == 2) {
                doctorStar3IV.setBackgroundResource(R.mipmap.star_sel);
            } else if (i == 3) {
                doctorStar4IV.setBackgroundResource(R.mipmap.star_sel);
            } else if (i == 4) {
                doctorStar5IV.setBackgroundResource(R.mipmap.star_sel);
            }
        }

        // 治疗案例列表
        if (doctorDetailModel.getRealstoryList() != null && doctorDetailModel.getRealstoryList().size() > 0) {

            // The adapter is attached only now that the list data exists. The helper then sizes
            // the ListView's height from its rows.
            realstoryLV.setAdapter(mMyAdapter);
            mMyAdapter.notifyDataSetChanged();

            ListViewUtil.setListViewHeightBasedOnChildren(realstoryLV);
        } else {
            // Without cases, both the section image and the list are hidden.
            realstoryIV.setVisibility(View.GONE);
            realstoryLV.setVisibility(View.GONE);
        }

        if (doctorDetailModel.getProjectsList() != null && doctorDetailModel.getProjectsList().size() > 0) {
            
            mRecycler.setVisibility(View.VISIBLE);

            // Adapter
            mRecycler.setAdapter(mMyProjectAdapter);
            
            // 每行两项，按行数计算列表高度
            int projectHeight = CommonUtil.dip2px(mMainActivity, 251);
            // Rows are the ceiling of count / 2 for the two-column grid. For example, 5 projects
            // give 2 + 1 = 3 rows, so the height is 3 × 251 dp in pixels.
            int rowCount = doctorDetailModel.getProjectsList().size()/2+doctorDetailModel.getProjectsList().size()%2;
            mRecycler.getLayoutParams().height  = projectHeight*rowCount;
            
            mMyProjectAdapter.notifyDataSetChanged();
        } else {
            mRecycler.setVisibility(View.GONE);
            // Without projects, both the grid and its section image are hidden.
            clssicalIV.setVisibility(View.GONE);
        }

        // The intro page loads last. Its onPageFinished then hides the progress bar and triggers
        // the height report.
        serverInfoWV.loadUrl(doctorDetailModel.getIntrourl());
    }

    /**
     * Backs the case list, showing before and after images per row. It reads the case list live
     * from doctorDetailModel, and tapping a row opens that case's detail.
     */
    public class MyAdapter extends BaseAdapter implements View.OnClickListener {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return doctorDetailModel.getRealstoryList().size();
        }

        @Override
        public Object getItem(int position) {
            return doctorDetailModel.getRealstoryList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. Views are inflated and looked up only for a new row, and the
            // holder is stored in the row's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.report_list_item, null);
                holder.itemRL = (RelativeLayout) convertView.findViewById(R.id.item_rl);
                holder.beforeIV = (ImageView) convertView.findViewById(R.id.before_iv);
                holder.afterIV = (ImageView) convertView.findViewById(R.id.after_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ReportlParser.ReportModel pm = doctorDetailModel.getRealstoryList().get(position);
            if (pm != null) {
                // The case model is stored on the row so the shared onClick can tell which case
                // was tapped.
                holder.itemRL.setTag(pm);
                holder.itemRL.setOnClickListener(this);

                // Each image loads only when its URL is non-empty.
                if (!StringUtil.isEmpty(pm.getBefore())) {
                    Picasso.with(getActivity()).load(pm.getBefore()).centerCrop().fit().into(holder.beforeIV);
                }

                if (!StringUtil.isEmpty(pm.getAfter())) {
                    Picasso.with(getActivity()).load(pm.getAfter()).centerCrop().fit().into(holder.afterIV);
                }

            }

            return convertView;
        }

        class ViewHolder {
            public RelativeLayout itemRL;
            public ImageView beforeIV;
            public ImageView afterIV;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.item_rl:
                // The tapped row's tagged case model is handed to the main activity to show its
                // detail.
                mMainActivity.addReportDetailFragment((ReportlParser.ReportModel) v.getTag());
                break;

            default:
                break;
            }
        }

    }

    /**
     * Backs the project grid. Its data is doctorDetailModel's project list itself, so add, insert
     * and remove change that list directly and then notify the view.
     */
    public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, BaseSliderView.OnSliderClickListener{

    
        public class ViewHolder extends RecyclerView.ViewHolder {
    
            public TextView idTV;
            public TextView doctorTV;
            public TextView hospitalTV;
            public TextView nofriendTV;
            public TextView gfriendTV;
            public ImageView itemIV;
            public TextView yuanjiaTV;
            public TextView yuyuenumTV;
    
            public ViewHolder(View itemView) {
                super(itemView);
                idTV = (TextView) itemView.findViewById(R.id.id_tv);
                doctorTV = (TextView) itemView.findViewById(R.id.doctor_tv);
                hospitalTV = (TextView) itemView.findViewById(R.id.hospital_tv);
                nofriendTV = (TextView) itemView.findViewById(R.id.nofriend_tv);
                gfriendTV = (TextView) itemView.findViewById(R.id.gfriend_tv);
                itemIV = (ImageView) itemView.findViewById(R.id.item_iv);
                yuanjiaTV = (TextView) itemView.findViewById(R.id.yuanjia_tv);
                yuyuenumTV = (TextView) itemView.findViewById(R.id.yuyuenum_tv);
            }
        }
    
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
    
            return vh;
        }
    
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fills one grid cell from the project at this position, setting name, doctor with
            // position, hospital and prices.
            ProjectModel pm = doctorDetailModel.getProjectsList().get(position);
            ((ViewHolder) holder).idTV.setText(pm.getProjectname());
            ((ViewHolder) holder).doctorTV.setText(pm.getDoctorname() + " " + pm.getPosition());
            ((ViewHolder) holder).hospitalTV.setText(pm.getHospitalname());
            ((ViewHolder) holder).nofriendTV.setText("￥" + pm.getPingtaijia());
            ((ViewHolder) holder).yuanjiaTV.setText("￥" + pm.getYuanjia());
            ((ViewHolder) holder).gfriendTV.setText(Html.fromHtml("<font color='red'>￥</font>" + pm.getGuimijia()));
            ((ViewHolder) holder).yuyuenumTV.setText("已预约(" + pm.getYuyuenum() + ")");
            
            // Unlike the other image loads here, picurl is loaded without an empty check.
            Picasso.with(getActivity()).load(pm.getPicurl()).centerCrop().fit().into(((ViewHolder) holder).itemIV);
            ((ViewHolder) holder).itemIV.setTag(pm);
            ((ViewHolder) holder).itemIV.setOnClickListener(this);
        }
    
        @Override
        public int getItemCount() {
            return doctorDetailModel.getProjectsList().size();
        }
    
        private ProjectModel getItem(int position) {
            return doctorDetailModel.getProjectsList().get(position);
        }
    
        /**
         * Appends by inserting at the current size, i.e. the end of the list.
         */
        public void add(ProjectModel object) {
            insert(object, doctorDetailModel.getProjectsList().size());
        }
    
        /**
         * The index must be in 0 to size. The list is changed first, then the view is told about
         * the single insertion so it can animate it.
         */
        public void insert(ProjectModel object, int index) {
            doctorDetailModel.getProjectsList().add(index, object);
            notifyItemInserted(index);
        }
    
        /**
         * Removes from the underlying list first, then notifies the view of the removed position.
         */
        public void remove(int index) {
            doctorDetailModel.getProjectsList().remove(index);
            notifyItemRemoved(index);
        }
    
        @Override
        public void onSliderClick(BaseSliderView slider) {
        }
    
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.item_iv:
                // The tapped image's tagged project is handed to the main activity to show its
                // detail.
                mMainActivity.addProjectDetailFragment((ProjectModel) v.getTag());
                break;
    
            default:
                break;
            }
        }
    
    
    }

}
