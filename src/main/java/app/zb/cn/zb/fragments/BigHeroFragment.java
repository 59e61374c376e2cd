/*
 * Builds a home screen with an auto-advancing ad slider, a fixed-height list of activity cards and
 * four shortcut buttons. onCreateView inflates the layout, looks up views in initView and wires
 * listeners in initEvent. The setData override starts loadData, which posts one request and, on a
 * success code, stores the parsed MainModel and calls bindData. bindData fills the slider and
 * points the adapter at the activity rows through the shared fields list and activiteslist, which
 * onSliderClick and ActivitesAdapter then read by index. showNewMessagePop and the consult button
 * show and hide a new-message badge.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.IMMessageActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.immodel.IMContacts;
import app.zb.cn.zb.model.WebViewModel;
import app.zb.cn.zb.parser.AdParser;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.utils.CommonUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class BigHeroFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

    /**
     * Parsed response of the last successful load. It is null until loadData succeeds, and
     * bindData reads it without a check, so bindData may only run after it is set.
     */
    private AdParser.MainModel mainModel;
    private SliderLayout mDemoSlider;
    /**
     * Ads behind the slider, replaced as a whole in bindData. Each slide stores its index into
     * this list, so onSliderClick relies on the list keeping its order after the slides are added.
     */
    private ArrayList<AdParser.AdModel> list = new ArrayList<AdParser.AdModel>();
    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Backing data for mAdapter. The adapter reads this field on every call instead of holding its
     * own copy, so reassigning it in bindData is enough for the adapter to see new rows once it is
     * notified.
     */
    private ArrayList<AdParser.ActivitesModel> activiteslist = new ArrayList<AdParser.ActivitesModel>();
    private ActivitesAdapter mAdapter = new ActivitesAdapter();
    /**
     * Badge for an unread message: showNewMessagePop makes it visible and opening the consult chat
     * hides it.
     */
    private TextView newMessagePopTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.big_hero_fragment, container, false);
        // initView must run before initEvent, because initEvent configures mDemoSlider, which
        // initView looks up.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        // The recycler needs a layout manager before it can lay out any rows from the adapter.
        mRecycler.setLayoutManager(new LinearLayoutManager(mMainActivity));
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        newMessagePopTV = (TextView) view.findViewById(R.id.new_message_pop_tv);
    }

    private void initEvent(View view) {
        view.findViewById(R.id.consult_tv).setOnClickListener(this);
        view.findViewById(R.id.agreement_tv).setOnClickListener(this);
        view.findViewById(R.id.introduction_tv).setOnClickListener(this);
        view.findViewById(R.id.doctor_book_tv).setOnClickListener(this);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Auto-advance interval in milliseconds, so each slide stays on screen for 5 seconds.
        mDemoSlider.setDuration(5000);
        mDemoSlider.setEnabled(true);
    }

    @Override
    protected void setData() {
        loadData();
    }

    private void loadData() {
        RequestParams params = RequestUtil.getBaseRequest(mMainActivity);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Ad/List/", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                // The progress dialog is dismissed on both the success path and the failure path,
                // so it never stays open after the request ends.
                cancelMyProgressDialog();
                BaseModel model = AdParser.parser(jsonObject);
                // Only a success code with a non-null result updates the screen. Any other reply
                // is dropped without a message, leaving the current content as it was.
                if(BaseParser.SUCCESS_CODE.equals(model.getCode()) && model.getResultClass() != null){
                    mainModel = (AdParser.MainModel) model.getResultClass();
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

    private void bindData() {
        list = mainModel.getAdModelList();
        // Each ad becomes one slide whose description is its index. With three ads, the slides get
        // descriptions and bundle extras "0", "1" and "2".
        if(list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TextSliderView textSliderView = new TextSliderView(mMainActivity);
                textSliderView.description(i + "").image(list.get(i).getAdimg())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
                // the slide's index in list, read back in onSliderClick
                textSliderView
                        .bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", i + "");
                mDemoSlider.addSlider(textSliderView);
            }
        }

        activiteslist = mainModel.getActivitesModellList();
        if(activiteslist != null && activiteslist.size() > 0) {
            // each row is 140dp high; size the list to show all rows
            int viewHeight = CommonUtil.dip2px(mMainActivity, 140.0f) * activiteslist.size();
            mRecycler.getLayoutParams().height = viewHeight;
            // A full notifyDataSetChanged is needed because activiteslist was swapped rather than
            // edited item by item; the adapter then counts its rows from the new list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Recovers the ad by parsing the index stored under "extra" in the slide's bundle. For
        // example, "1" selects list.get(1).
        AdParser.AdModel adModel = list.get(Integer.parseInt(slider.getBundle().getString("extra")));
        // Ad type "2" opens a project detail and type "3" opens a doctor detail, each built from
        // only the ad's object id. Any other type does nothing when tapped.
        if("2".equals(adModel.getAdtype())){
            ProjectModel projectModel = new ProjectModel();
            projectModel.setId(adModel.getObjectid());
            mMainActivity.addProjectDetailFragment(projectModel);
        } else if("3".equals(adModel.getAdtype())){
            DoctorModel doctorModel = new DoctorModel();
            doctorModel.setId(adModel.getObjectid());
            mMainActivity.addDoctorDetailFragment(doctorModel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.consult_tv:
                IMContacts imc = new IMContacts();
                // The consult button always opens a chat with the same fixed contact (id 1, from
                // 1), passed to IMMessageActivity as the "IMContacts" extra.
                imc.setId(Long.parseLong("1"));
                imc.setIMID("consult_agent");
                imc.setFrom(1l);
                Intent intent = new Intent(mMainActivity, IMMessageActivity.class);
                intent.putExtra("IMContacts", imc);
                startActivity(intent);
                // Opening the chat clears both this fragment's badge and the activity's popTV
                // badge.
                newMessagePopTV.setVisibility(View.GONE);
                mMainActivity.popTV.setVisibility(View.GONE);
                break;
            case R.id.doctor_book_tv:
                // Doctor booking and the introduction both open a web view fragment with a fixed
                // address and title.
                WebViewModel model = new WebViewModel();
                model.setUrl("http://wx.example/nbd.aspx");
                model.setTitle(getString(R.string.doctor_book));
                mMainActivity.addWebViewFragment(model);
                break;
            case R.id.agreement_tv:
                mMainActivity.addAgreementFragment();
                break;
            case R.id.introduction_tv:
                WebViewModel webViewModel = new WebViewModel();
                webViewModel.setTitle("大白介绍");
                webViewModel.setUrl("http://app.example/static/baymax-intro.html");
                mMainActivity.addWebViewFragment(webViewModel);
                break;
        }
    }

    public void showNewMessagePop(){
        // Posting through runOnUiThread lets a caller on any thread show the badge, since views
        // may only be changed on the UI thread.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newMessagePopTV.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adapter over the outer activiteslist. Each row shows its title, background and icon, and
     * tapping a row opens its web address in a web view fragment.
     */
    public class ActivitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView adTextTV;
            public ImageView bgIV;
            public ImageView iconIV;
            public RelativeLayout itemRL;

            public ViewHolder(View itemView) {
                super(itemView);
                adTextTV = (TextView) itemView.findViewById(R.id.ad_text_tv);
                bgIV = (ImageView) itemView.findViewById(R.id.bg_iv);
                iconIV = (ImageView) itemView.findViewById(R.id.icon_iv);
                itemRL = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_list_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AdParser.ActivitesModel model = getItem(position);
            ((ViewHolder) holder).adTextTV.setText(model.getTitle());
            // An image is loaded only when its URL is non-empty; an empty URL skips the Picasso
            // call for that view.
            if(!StringUtil.isEmpty(model.getImgurl())){
                Picasso.with(getActivity()).load(model.getImgurl()).centerCrop().fit().into(((ViewHolder) holder).bgIV);
            }
            if(!StringUtil.isEmpty(model.getIconurl())){
                Picasso.with(getActivity()).load(model.getIconurl()).centerCrop().fit().into(((ViewHolder) holder).iconIV);
            }
            ((ViewHolder) holder).itemRL.setTag(model);
            ((ViewHolder) holder).itemRL.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return activiteslist.size();
        }

        private AdParser.ActivitesModel getItem(int position){
            return activiteslist.get(position);
        }

        /**
         * add, insert and remove edit activiteslist in place and send item-level notifications, so
         * the recycler updates just the changed positions. add inserts at size(), which appends to
         * the end.
         */
        public void add(AdParser.ActivitesModel item){
            insert(item, activiteslist.size());
        }

        public void insert(AdParser.ActivitesModel item, int position){
            activiteslist.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(int position){
            activiteslist.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.item_rl:
                    // The tag set in onBindViewHolder supplies the tapped row's title and web
                    // address for the new web view.
                    AdParser.ActivitesModel activitesModel = (AdParser.ActivitesModel) v.getTag();
                    WebViewModel model = new WebViewModel();
                    model.setTitle(activitesModel.getTitle());
                    model.setUrl(activitesModel.getWeburl());
                    mMainActivity.addWebViewFragment(model);
                    break;
            }
        }
    }
}
