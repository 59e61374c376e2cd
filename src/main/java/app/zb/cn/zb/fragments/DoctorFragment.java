/*
 * Shows a searchable, paged list of doctors with a header row, plus three filters: a region radio
 * list, a sort radio list and a grid of categories. setData first fills the filters from JSON
 * saved by earlier runs, then requests fresh region, category and sort data and saves each
 * successful response for the next start. The search request is built from shared state:
 * currItemId for the category, the tags of group1TV and group3TV for region and sort, the search
 * text, and page with a fixed page size of 10. A filter change, search action or pull-to-refresh
 * resets page to 1 and reloads. Scrolling to the end loads the next page while hasmore is set.
 */
package app.zb.cn.zb.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.listener.HidingScrollListener;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.CategoriesModel;
import app.zb.cn.zb.parser.CategoriesParser;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.DoctorParser;
import app.zb.cn.zb.parser.RegionsModel;
import app.zb.cn.zb.parser.RegionsParser;
import app.zb.cn.zb.parser.SortsModel;
import app.zb.cn.zb.parser.SortsParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.malinskiy.superrecyclerview.swipe.SwipeDismissRecyclerViewTouchListener;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
    /**
     * Doctors shown by DoctorAdapter, which puts them after one header row. Adapter position p
     * maps to index p - 1. A page-1 response replaces this reference with the parsed list; later
     * pages are appended to it.
     */
    private LinkedList<DoctorModel> list;
    /**
     * Created with the fragment, so it reads whatever list currently refers to, even after
     * loadData swaps it.
     */
    private DoctorAdapter mAdapter = new DoctorAdapter();
    private RadioGroup radioGroup1, radioGroup3;
    private TextView group1TV, group3TV;
    private ScrollView scrollview1, scrollview3;
    private LinearLayout radiogroupLL;
    private EditText searchET;
    /**
     * Filter option lists, filled from cached or downloaded JSON and left null until a parse
     * succeeds.
     */
    private List<RegionsModel> regionsModelsList;
    private List<CategoriesModel> categoriesModelsList;
    private List<SortsModel> sortsModelsList;
    private SuperRecyclerView mRecycler;
    private GridView itemGV;
    private ItemGridViewAdapter itemGridViewAdapter = new ItemGridViewAdapter();
    /**
     * Next page to request. loadData raises it only after a successful response that reports more
     * data. reloadData and onRefresh reset it to 1.
     */
    private int page = 1;
    private boolean hasmore = false; // 第一页由 setData() 加载，加载完才知道有没有更多
    private LinearLayout titleLL;
    /**
     * Category id sent with the search. changeSwitch sets it to the picked category's id, or back
     * to "0" when the picked category is tapped again.
     */
    private String currItemId = "0";
    private SparseItemRemoveAnimator mSparseAnimator;

    public DoctorFragment() {
        list = new LinkedList<DoctorModel>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.doctor_fragment, container, false);
        initView(view);
        initEvent(view);
        return view;
    }

    /**
     * Finds the views and attaches the list and grid adapters. It must run before initEvent and
     * setData, which use these fields.
     */
    private void initView(View view) {
        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMainActivity);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        radioGroup1 = (RadioGroup) view.findViewById(R.id.radiogroup1);
        radioGroup3 = (RadioGroup) view.findViewById(R.id.radiogroup3);
        group1TV = (TextView) view.findViewById(R.id.group1_tv);
        group3TV = (TextView) view.findViewById(R.id.group3_tv);
        scrollview1 = (ScrollView) view.findViewById(R.id.scrollview1);
        scrollview3 = (ScrollView) view.findViewById(R.id.scrollview3);
        radiogroupLL = (LinearLayout) view.findViewById(R.id.radiogroup_ll);
        searchET = (EditText) view.findViewById(R.id.search_et);
        itemGV = (GridView) view.findViewById(R.id.item_gv);
        itemGV.setAdapter(itemGridViewAdapter);
        titleLL = (LinearLayout) view.findViewById(R.id.title_ll);
    }

    /**
     * Wires refresh, load-more, filter taps, the search action and title hiding to this fragment.
     */
    private void initEvent(View view) {
        mRecycler.setRefreshListener(this);
        mRecycler.setOnMoreListener(this);
        group1TV.setOnClickListener(this);
        group3TV.setOnClickListener(this);
        radiogroupLL.setOnClickListener(this);
        view.findViewById(R.id.delete_ib).setOnClickListener(this);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reloads for the keyboard's send or search action, or for a hardware Enter key
                // (event is null for pure IME actions). Returning true consumes the event;
                // anything else is left to the default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//回车键
                    reloadData();
                    return true;
                }
                return false;
            }
        });
        // The title bar slides out of sight while the list scrolls one way and returns when it
        // scrolls back, as decided by HidingScrollListener.
        mRecycler.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                hideTitle();
            }

            @Override
            public void onShow() {
                showTitle();
            }
        });
    }

    @Override
    protected void setData() {

        loadData();
        parserRegionsJson(null);
        parserItemJson(null);
        parserSortsJson(null);
        loadRegionsData();
        loadItemData();
        loadSortsData();
    }

    @Override
    public void onClick(View v) {
        // The region and sort panels share the radiogroupLL overlay: opening one hides the other,
        // and tapping the overlay itself closes it.
        switch (v.getId()) {
            case R.id.group1_tv:
                radiogroupLL.setVisibility(View.VISIBLE);
                scrollview1.setVisibility(View.VISIBLE);
                scrollview3.setVisibility(View.INVISIBLE);
                break;
            case R.id.group2_tv:
                radiogroupLL.setVisibility(View.VISIBLE);
                scrollview1.setVisibility(View.INVISIBLE);
                scrollview3.setVisibility(View.INVISIBLE);
                break;
            case R.id.group3_tv:
                radiogroupLL.setVisibility(View.VISIBLE);
                scrollview3.setVisibility(View.VISIBLE);
                scrollview1.setVisibility(View.INVISIBLE);
                break;
            case R.id.radiogroup_ll:
                radiogroupLL.setVisibility(View.GONE);
                break;
            // Clearing the search box also reruns the search, so the list drops the text filter
            // right away.
            case R.id.delete_ib:
                searchET.setText("");
                reloadData();
                break;
        }
    }

    /**
     * Used for search text, filter and category changes. It starts again from page 1, shows a
     * blocking progress dialog, and loadData's callbacks close it.
     */
    private void reloadData() {
        page = 1;
        hasmore = true;
        showMyProgressDialog(getString(R.string.search_request));
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        hasmore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        mRecycler.hideMoreProgress();
        if (hasmore) {
            loadData();
        }
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(RecyclerView mRecyclerView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            mSparseAnimator.setSkipNext(true);
            mAdapter.remove(position);
        }
    }

    /**
     * Posts the search with currItemId, the region tag, the search text, the sort tag, page and a
     * page size of 10. group1TV and group3TV must already carry tags, because getTag().toString()
     * is called on them.
     */
    private void loadData() {
        RequestParams params = RequestUtil.getSearchDoctor(mMainActivity, currItemId, null, group1TV.getTag().toString(), searchET.getText().toString(), group3TV.getTag().toString(), page + "", 10 + "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Doctor/Search/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Both progress indicators are stopped on every success, even when the response
                // code is not a success or the result is null. In those cases the list and page
                // stay as they were.
                mRecycler.hideProgress();
                cancelMyProgressDialog();
                BaseModel mBaseModel = DoctorParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(mBaseModel.getCode())) {
                    if (mBaseModel.getResultClass() != null) {
                        LinkedList<DoctorModel> tempList = (LinkedList<DoctorModel>) mBaseModel.getResultClass();
                        // Page 1 replaces the list; later pages are appended. For example, the
                        // first call returns 10 doctors with more available, so the list holds 10
                        // and page becomes 2. The next onMoreAsked appends page 2.
                        if (page == 1) {
                            list.clear();
                            list = tempList;
                        } else {
                            list.addAll(tempList);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Toggles the empty view from the total list size, not from the size of
                        // this page.
                        if (list.size() > 0) {
                            mRecycler.getEmptyView().setVisibility(View.GONE);
                        } else {
                            mRecycler.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        // Page only advances while the server reports more data. When it reports
                        // none, page stays put and onMoreAsked stops requesting.
                        hasmore = mBaseModel.isHasMore();

                        if (mBaseModel.isHasMore()) {
                            page++;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mRecycler.hideProgress();
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * Fetches the region options. On success parserRegionsJson rebuilds radioGroup1 and saves the
     * JSON.
     */
    private void loadRegionsData() {
        RequestParams params = RequestUtil.getRegions(mMainActivity);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Doctor/Regions/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                parserRegionsJson(response);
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
     * Fetches the category options with "0" as the parent argument. The grid is refreshed through
     * parserItemJson.
     */
    private void loadItemData() {
        RequestParams params = RequestUtil.getCategories(mMainActivity, "0");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Project/Categories/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                parserItemJson(response);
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
     * Fetches the sort options used to fill radioGroup3.
     */
    private void loadSortsData() {
        RequestParams params = RequestUtil.getSorts(mMainActivity);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Doctor/Sorts/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                parserSortsJson(response);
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
     * With a response, it parses it and, on a success code with a result, stores the list,
     * rebuilds the radio buttons and saves the raw JSON under "RegionsData". With null, it reads
     * that saved string and, if it is not empty, recurses once with the parsed object. The cache
     * path therefore binds and re-saves the same data. Malformed saved JSON is caught and only
     * logged, so the regions stay as they were. The method is synchronized on the fragment.
     */
    private synchronized void parserRegionsJson(JSONObject response) {
        BaseModel mBaseModel;
        if (response != null) {
            mBaseModel = RegionsParser.parser(response);
            if (BaseParser.SUCCESS_CODE.equals(mBaseModel.getCode())) {
                if (mBaseModel.getResultClass() != null) {
                    regionsModelsList = (List<RegionsModel>) mBaseModel.getResultClass();
                    bindRegionsData();
                    AppUtil.saveParam("RegionsData", response.toString());
                }
            }
        } else {
            if (!StringUtil.isEmpty(AppUtil.getParam("RegionsData", ""))) {
                JSONObject dataJson;
                try {
                    dataJson = new JSONObject(AppUtil.getParam("RegionsData", ""));
                    parserRegionsJson(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same cache-or-parse flow as parserRegionsJson, for categories saved under "CategoriesData".
     * Storing the new list is enough for the grid, because its adapter reads categoriesModelsList
     * directly.
     */
    private synchronized void parserItemJson(JSONObject response) {
        BaseModel mBaseModel;
        if (response != null) {
            mBaseModel = CategoriesParser.parser(response);
            if (BaseParser.SUCCESS_CODE.equals(mBaseModel.getCode())) {
                if (mBaseModel.getResultClass() != null) {
                    categoriesModelsList = (List<CategoriesModel>) mBaseModel.getResultClass();
                    bindItemData();
                    AppUtil.saveParam("CategoriesData", response.toString());
                }
            }
        } else {
            if (!StringUtil.isEmpty(AppUtil.getParam("CategoriesData", ""))) {
                JSONObject dataJson;
                try {
                    dataJson = new JSONObject(AppUtil.getParam("CategoriesData", ""));
                    parserItemJson(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Same cache-or-parse flow as parserRegionsJson, for sort options saved under "SortsData".
     */
    private synchronized void parserSortsJson(JSONObject response) {
        BaseModel mBaseModel;
        if (response != null) {
            mBaseModel = SortsParser.parser(response);
            if (BaseParser.SUCCESS_CODE.equals(mBaseModel.getCode())) {
                if (mBaseModel.getResultClass() != null) {
                    sortsModelsList = (List<SortsModel>) mBaseModel.getResultClass();
                    bindSortsData();
                    AppUtil.saveParam("SortsData", response.toString());
                }
            }
        } else {
            if (!StringUtil.isEmpty(AppUtil.getParam("SortsData", ""))) {
                JSONObject dataJson;
                try {
                    dataJson = new JSONObject(AppUtil.getParam("SortsData", ""));
                    parserSortsJson(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds radioGroup1 with one full-width button per region, each tagged with its
     * RegionsModel, and replaces the change listener. Rebinding from the cache and then from the
     * network would otherwise add duplicate buttons.
     */
    private void bindRegionsData() {
        radioGroup1.removeAllViews();
        radioGroup1.clearCheck();
        int height = (int) getResources().getDimension(R.dimen.radiogroup_item);
        for (int i = 0; i < regionsModelsList.size(); i++) {
            RadioButton rb1 = new RadioButton(mMainActivity);
            rb1.setButtonDrawable(getResources().getDrawable(R.color.white));
            rb1.setBackgroundResource(R.drawable.radio_org_sort_selector);
            rb1.setTextColor(Color.parseColor("#FFFFFF"));
            rb1.setTag(regionsModelsList.get(i));
            rb1.setText(regionsModelsList.get(i).getCityname());
            rb1.setPadding(20, 0, 0, 0);
            radioGroup1.addView(rb1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1, and the isChecked test skips reports for a button that is
                // not checked. Only a real user pick closes the panel and reloads.
                if ((checkedId != -1) && (((RadioButton) group.findViewById(checkedId)).isChecked())) {
                    radiogroupLL.setVisibility(View.GONE);
                    // When the picked city name equals the all-cities entry, the tag sent to the
                    // search is an empty string. Otherwise the tag is the city name; the label
                    // always shows the name.
                    group1TV.setTag(((RegionsModel) group.findViewById(checkedId).getTag()).getCityname().equals("全部城市") ? "" : ((RegionsModel) group.findViewById(checkedId).getTag()).getCityname());
                    group1TV.setText(((RegionsModel) group.findViewById(checkedId).getTag()).getCityname());
                    reloadData();
                }
            }
        });
    }

    /**
     * The grid is refreshed only when categories exist; with none, getCount already returns 0.
     */
    private void bindItemData() {
        if (categoriesModelsList != null && categoriesModelsList.size() > 0) {
            itemGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors bindRegionsData for sort options. Each button carries its SortsModel.
     */
    private void bindSortsData() {
        radioGroup3.removeAllViews();
        radioGroup3.clearCheck();
        int height = (int) getResources().getDimension(R.dimen.radiogroup_item);
        for (int i = 0; i < sortsModelsList.size(); i++) {
            RadioButton rb1 = new RadioButton(mMainActivity);
            rb1.setButtonDrawable(getResources().getDrawable(R.color.white));
            rb1.setBackgroundResource(R.drawable.radio_org_sort_selector);
            rb1.setTextColor(Color.parseColor("#FFFFFF"));
            rb1.setTag(sortsModelsList.get(i));
            rb1.setText(sortsModelsList.get(i).getSortname());
            rb1.setPadding(20, 0, 0, 0);
            radioGroup3.addView(rb1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if ((checkedId != -1) && (((RadioButton) group.findViewById(checkedId)).isChecked())) {
                    radiogroupLL.setVisibility(View.GONE);
                    // The search receives the sort type from the tag, while the label shows the
                    // readable sort name.
                    group3TV.setTag(((SortsModel) group.findViewById(checkedId).getTag()).getSorttype());
                    group3TV.setText(((SortsModel) group.findViewById(checkedId).getTag()).getSortname());
                    reloadData();
                }
            }
        });
    }

    /**
     * Grid adapter for categories that reads categoriesModelsList directly. Each cell can be
     * tapped to toggle that category as the search filter.
     */
    public class ItemGridViewAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Null and empty lists both give zero cells.
            return categoriesModelsList != null && categoriesModelsList.size() > 0 ? categoriesModelsList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categoriesModelsList != null && categoriesModelsList.size() > 0 ? categoriesModelsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the category id parsed as an int. A non-numeric id would throw
            // NumberFormatException.
            return categoriesModelsList != null && categoriesModelsList.size() > 0 ? Integer.parseInt(categoriesModelsList.get(position).getId()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mMainActivity, R.layout.item_gridview_item, null);
            }
            RelativeLayout textRL = (RelativeLayout) convertView.findViewById(R.id.text_rl);
            RelativeLayout imgRL = (RelativeLayout) convertView.findViewById(R.id.img_rl);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_iv);
            TextView text = (TextView) convertView.findViewById(R.id.item_tv);
            CategoriesModel model = categoriesModelsList.get(position);
            // A selected category shows its text layout and an unselected one its image layout.
            // The visible layout carries the model as its tag and is the one given the click
            // listener.
            if (model != null) {
                if (model.isSel()) {
                    textRL.setTag(model);
                    textRL.setOnClickListener(this);
                    textRL.setVisibility(View.VISIBLE);
                    imgRL.setVisibility(View.GONE);
                } else {
                    imgRL.setTag(model);
                    imgRL.setOnClickListener(this);
                    textRL.setVisibility(View.GONE);
                    imgRL.setVisibility(View.VISIBLE);
                }
            }
            int resourceId = R.mipmap.other; // 未知的分类用"其他"的图标
            // Category ids "1" to "9" map to their own icons; "0" and any other id keep the
            // default icon.
            if ("0".equals(model.getId())) {
                resourceId = R.mipmap.other;
            } else if ("1".equals(model.getId())) {
                resourceId = R.mipmap.eyes;
            } else if ("2".equals(model.getId())) {
                resourceId = R.mipmap.nose;
            } else if ("3".equals(model.getId())) {
                resourceId = R.mipmap.skin;
            } else if ("4".equals(model.getId())) {
                resourceId = R.mipmap.facial_contours;
            } else if ("5".equals(model.getId())) {
                resourceId = R.mipmap.chest;
            } else if ("6".equals(model.getId())) {
                resourceId = R.mipmap.body_shaping;
            } else if ("7".equals(model.getId())) {
                resourceId = R.mipmap.anti_aging;
            } else if ("8".equals(model.getId())) {
                resourceId = R.mipmap.thoth;
            } else if ("9".equals(model.getId())) {
                resourceId = R.mipmap.hair;
            }
            text.setText(model.getItemname());
            // Picasso loads the local resource and fits it to the image view, which also replaces
            // any icon left in a reused cell.
            Picasso.with(mMainActivity).load(resourceId).fit().into(imageView);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Both layouts toggle the same category, whichever of them is showing.
            switch (v.getId()) {
                case R.id.text_rl:
                    changeSwitch((CategoriesModel) v.getTag());
                    break;
                case R.id.img_rl:
                    changeSwitch((CategoriesModel) v.getTag());
                    break;
            }
        }
    }

    /**
     * Makes the tapped category the only selected one, or deselects it if it was already selected,
     * and sets currItemId to match. For example, tapping unselected id "3" sets currItemId to "3"
     * and marks it selected; tapping it again sets currItemId back to "0". All other categories
     * are cleared either way. The grid is then redrawn and the search rerun from page 1.
     */
    private void changeSwitch(CategoriesModel model) {
        for (int i = 0; i < categoriesModelsList.size(); i++) {
            if (categoriesModelsList.get(i).getId().equals(model.getId())) {
                // isSel is read before setIsSel flips it in the same iteration, so the branch sees
                // the state from before the tap.
                if (!model.isSel()) {
                    currItemId = model.getId();
                } else {
                    currItemId = "0";
                }
                categoriesModelsList.get(i).setIsSel(!model.isSel());
            } else {
                categoriesModelsList.get(i).setIsSel(false);
            }
        }
        itemGridViewAdapter.notifyDataSetChanged();
        reloadData();
    }

    /**
     * Recycler adapter with one header at position 0 followed by one row per doctor in list.
     * Tapping a row opens that doctor's detail view.
     */
    public class DoctorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_HEADER = 2;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            // Any view type other than item or header throws. getItemViewType only returns these
            // two.
            if (viewType == TYPE_ITEM) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_list_item, parent, false);
                vh = new ViewHolder(view);
            } else if (viewType == TYPE_HEADER) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
                vh = new ViewHolder(view);
            } else {
                throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The header row binds nothing. Item position p shows list index p - 1; for example,
            // position 1 shows the first doctor.
            if (!isPositionHeader(position)) {
                final DoctorModel model = list.get(position - 1);
                ((ViewHolder) holder).doctorYearTV.setText(model.getWorkyears() + "");
                ((ViewHolder) holder).doctorNameTV.setText(model.getDoctorname());
                ((ViewHolder) holder).doctorQualificationTV.setText(" " + model.getPosition());
                ((ViewHolder) holder).doctorHospitalTV.setText(model.getHospitalname());
                ((ViewHolder) holder).doctorSpecialityTV.setText(model.getTrumps());
                ((ViewHolder) holder).caseNumTV.setText(model.getSsl());
                ((ViewHolder) holder).questionNumTV.setText(model.getAnswernum());
                // Photo and flag images load only when their URLs are non-empty, with a gray
                // placeholder shown while loading.
                if (!StringUtil.isEmpty(model.getPicurl())) {
                    Picasso.with(getActivity()).load(model.getPicurl()).placeholder(R.color.gray).centerCrop().fit().into(((ViewHolder) holder).doctorIV);
                }
                if (!StringUtil.isEmpty(model.getNationality())) {
                    Picasso.with(getActivity()).load(model.getNationality()).placeholder(R.color.gray).centerCrop().fit().into(((ViewHolder) holder).doctorCountryIV);
                }
                ((ViewHolder) holder).itemRL.setTag(model);
                ((ViewHolder) holder).itemRL.setOnClickListener(this);
                // 复用的行先清空五颗星
                for (ImageView star : new ImageView[]{((ViewHolder) holder).doctorStar1IV, ((ViewHolder) holder).doctorStar2IV, ((ViewHolder) holder).doctorStar3IV, ((ViewHolder) holder).doctorStar4IV, ((ViewHolder) holder).doctorStar5IV}) {
                    star.setBackgroundResource(R.color.gray);
                }
                // Lights the first N stars, where N is the parsed satisfaction value. For example,
                // "3" marks stars 1 to 3 selected, while 4 and 5 stay gray from the reset above.
                // Values above 5 light all five stars, since indexes from 5 up match no branch. A
                // non-numeric value throws NumberFormatException.
                for (int i = 0; i < Integer.parseInt(model.getManyidu()); i++) {
                    if (i == 0) {
                        ((ViewHolder) holder).doctorStar1IV.setBackgroundResource(R.mipmap.star_sel);
                    } else if (i == 1) {
                        ((ViewHolder) holder).doctorStar2IV.setBackgroundResource(R.mipmap.star_sel);
                    } else if (i == 2) {
                        ((ViewHolder) holder).doctorStar3IV.setBackgroundResource(R.mipmap.star_sel);
                    } else if (i == 3) {
                        ((ViewHolder) holder).doctorStar4IV.setBackgroundResource(R.mipmap.star_sel);
                    } else if (i == 4) {
                        ((ViewHolder) holder).doctorStar5IV.setBackgroundResource(R.mipmap.star_sel);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header.
            return (isPositionHeader(position)) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        public int getBasicItemCount() {
            // Number of doctors, not counting the header.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemCount() {
            // Always one more than the doctor count, so the header shows even when the list is
            // empty.
            if (list != null) {
                return getBasicItemCount() + 1;
            } else {
                return 1;
            }
        }

        /**
         * Removes from the backing list at the given index and notifies the recycler at that same
         * position.
         */
        public void remove(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onClick(View v) {
            // The row's tag holds its DoctorModel, set during binding.
            switch (v.getId()) {
                case R.id.item_rl:
                    mMainActivity.addDoctorDetailFragment((DoctorModel) v.getTag());
                    break;
            }
        }

        /**
         * Holds the row widgets found once at creation, so binding avoids repeated findViewById
         * calls. Header rows are created with this class too.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView doctorYearTV, doctorNameTV, doctorQualificationTV, doctorHospitalTV, doctorSpecialityTV, caseNumTV, questionNumTV;
            public ImageView doctorStar1IV, doctorStar2IV, doctorStar3IV, doctorStar4IV, doctorStar5IV, doctorIV, doctorCountryIV;
            public RelativeLayout itemRL;

            public ViewHolder(View itemView) {
                super(itemView);
                doctorYearTV = (TextView) itemView.findViewById(R.id.doctor_year_tv);
                doctorNameTV = (TextView) itemView.findViewById(R.id.doctor_name_tv);
                doctorQualificationTV = (TextView) itemView.findViewById(R.id.doctor_qualification_tv);
                doctorHospitalTV = (TextView) itemView.findViewById(R.id.doctor_hospital_tv);
                doctorSpecialityTV = (TextView) itemView.findViewById(R.id.doctor_speciality_tv);
                caseNumTV = (TextView) itemView.findViewById(R.id.case_num_tv);
                questionNumTV = (TextView) itemView.findViewById(R.id.question_num_tv);
                doctorStar1IV = (ImageView) itemView.findViewById(R.id.doctor_star1_iv);
                doctorStar2IV = (ImageView) itemView.findViewById(R.id.doctor_star2_iv);
                doctorStar3IV = (ImageView) itemView.findViewById(R.id.doctor_star3_iv);
                doctorStar4IV = (ImageView) itemView.findViewById(R.id.doctor_star4_iv);
                doctorStar5IV = (ImageView) itemView.findViewById(R.id.doctor_star5_iv);
                doctorIV = (ImageView) itemView.findViewById(R.id.doctor_iv);
                doctorCountryIV = (ImageView) itemView.findViewById(R.id.doctor_country_iv);
                itemRL = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            }
        }
    }

    /**
     * Slides the title bar up by its own height with an accelerating motion.
     */
    private void hideTitle() {
        titleLL.animate().translationY(-titleLL.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Returns the title bar to its resting position, decelerating as it arrives.
     */
    private void showTitle() {
        titleLL.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

}
