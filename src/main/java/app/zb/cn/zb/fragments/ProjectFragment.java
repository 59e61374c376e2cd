/*
 * Shows a searchable, filterable two-column grid of projects loaded page by page from a search
 * endpoint, together with region, category and sort pickers. The current filters live in the tags
 * of group1TV and group3TV, in currItemId and in the search box, and loadData reads all of them on
 * every request. Any filter change goes through reloadData, which resets paging before loading. On
 * start the region, category and sort lists are first rebuilt from JSON cached in AppUtil params,
 * then fetched again, and each successful response is bound and written back to the cache. page
 * and hasmore are shared by loadData, onRefresh, reloadData and onMoreAsked, and together they
 * decide which page is asked for next.
 */
package app.zb.cn.zb.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ProjectParser;
import app.zb.cn.zb.parser.RegionsModel;
import app.zb.cn.zb.parser.RegionsParser;
import app.zb.cn.zb.parser.SortsModel;
import app.zb.cn.zb.parser.SortsParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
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

/**
 * Fragment that handles clicks, pull-to-refresh, load-more and swipe-dismiss callbacks itself.
 */
public class ProjectFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
    private SuperRecyclerView mRecycler;
    /**
     * The adapter reads the fragment's list field on each call rather than a copy, so when
     * loadData reassigns list the adapter sees the new list at the next bind.
     */
    private ProjectAdapter mAdapter = new ProjectAdapter();
    /**
     * Replaced on page 1 and appended to on later pages; adapter rows are this list shifted by two
     * header positions.
     */
    private LinkedList<ProjectModel> list = new LinkedList();// 项目列表
    /**
     * Stays null until a categories response parses successfully; ItemGridViewAdapter reports zero
     * cells while it is null, and changeSwitch flips isSel flags on these objects in place.
     */
    private List<CategoriesModel> categoriesModelsList;// 一级项目列表
    private List<RegionsModel> regionsModelsList;// 地区选择
    private List<SortsModel> sortsModelsList;// 排序选择
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup3;
    private TextView group1TV;
    private TextView group3TV;
    private TextView tipTV;
    private RelativeLayout tipRL;
    private ScrollView scrollview1;
    private ScrollView scrollview3;
    private LinearLayout radiogroupLL;
    private EditText searchET;
    private GridView itemGV;
    private LinearLayout titleLL;

    private ItemGridViewAdapter itemGridViewAdapter = new ItemGridViewAdapter();

    private SparseItemRemoveAnimator mSparseAnimator;

    /**
     * Next page to request, starting at 1; it advances only after a successful response that
     * reports more data. Example: page 1 returns hasMore true, page becomes 2, and the next
     * load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Gates onMoreAsked; the first load from setData leaves it false, so load-more does nothing
     * until a response sets it.
     */
    private boolean hasmore = false; // 首页返回前不加载更多
    /**
     * Id of the selected category, with "0" when none is selected; changeSwitch sets it and every
     * search sends it.
     */
    private String currItemId = "0";

    /**
     * Bound to the looper of the thread that constructs the fragment; used only to hide the tip
     * panel after a delay.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.project_fragment, container, false);
        // initView must run before initEvent, since initEvent attaches listeners to the fields
        // initView assigns.
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view) {
        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        // No span size lookup is set, so the two header positions fill the two cells of the first
        // row and each project takes one cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mMainActivity, 2);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setAdapter(mAdapter);
        // The refresh spinner cycles through these four colors.
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

        radioGroup1 = (RadioGroup) view.findViewById(R.id.radiogroup1);
        radioGroup3 = (RadioGroup) view.findViewById(R.id.radiogroup3);
        group1TV = (TextView) view.findViewById(R.id.group1_tv);
        group3TV = (TextView) view.findViewById(R.id.group3_tv);
        tipTV = (TextView) view.findViewById(R.id.tip_tv);
        tipRL = (RelativeLayout) view.findViewById(R.id.tip_rl);
        scrollview1 = (ScrollView) view.findViewById(R.id.scrollview1);
        scrollview3 = (ScrollView) view.findViewById(R.id.scrollview3);
        radiogroupLL = (LinearLayout) view.findViewById(R.id.radiogroup_ll);
        searchET = (EditText) view.findViewById(R.id.search_et);

        itemGV = (GridView) view.findViewById(R.id.item_gv);
        itemGV.setAdapter(itemGridViewAdapter);
        titleLL = (LinearLayout) view.findViewById(R.id.title_ll);
    }

    private void initEvent(View view) {
        mRecycler.setRefreshListener(this);
        mRecycler.setOnMoreListener(this);
        group1TV.setOnClickListener(this);
        group3TV.setOnClickListener(this);
        radiogroupLL.setOnClickListener(this);
        // The delete button clears the search text and reloads, which drops the text filter.
        view.findViewById(R.id.delete_ib).setOnClickListener(this);

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean resultBool = false;
                // Accepts the IME send or search action or a hardware Enter key; event can be null
                // for IME actions, hence the null check. Returning true consumes the action so the
                // keyboard does not act on it again.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    resultBool = true;
                    reloadData();
                }

                return resultBool;
            }
        });

        // Scrolling callbacks slide the title bar out of view and back in.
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

    /**
     * Starts the first project search, then binds the filter lists from cache (null argument) so
     * choices appear before the network replies, then fetches fresh lists that rebind and
     * overwrite the cache. The first search runs before any filter is bound, so it uses the tags
     * the filter labels already carry.
     */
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

    /**
     * The filter tabs open the overlay panel and choose which list inside it is visible; a tap on
     * the panel itself closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group1_tv:
                radiogroupLL.setVisibility(View.VISIBLE);
                scrollview1.setVisibility(View.VISIBLE);
                scrollview3.setVisibility(View.INVISIBLE);
                break;
            // Opens the panel with both lists hidden.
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
            case R.id.delete_ib:
                searchET.setText("");
                reloadData();
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the search from page 1 with a blocking progress dialog; used by the search box, the
     * delete button and every filter change. hasmore is set true here but replaced by the
     * response.
     */
    private void reloadData() {
        page = 1;
        hasmore = true;
        showMyProgressDialog(getString(R.string.search_request));
        loadData();
    }

    /**
     * Same reset as reloadData but without the dialog, because the swipe spinner already shows
     * progress.
     */
    @Override
    public void onRefresh() {
        page = 1;
        hasmore = true;
        loadData();
    }

    /**
     * The footer spinner is hidden first so it disappears even when no request is made; with
     * hasmore false the call does nothing else.
     */
    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        mRecycler.hideMoreProgress();
        if (hasmore) {
            loadData();
        }
    }

    /**
     * Builds the request from the current filters, page number and a page size of 10. Both tags
     * are read with toString, so group1TV and group3TV must carry non-null tags before the first
     * call.
     */
    private void loadData() {
        RequestParams params = RequestUtil.getSearchProject(mMainActivity, currItemId, null, group1TV.getTag().toString(), searchET.getText().toString(), group3TV.getTag().toString(), page + "", "10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.beautyapp.example/V1/Project/Search/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mRecycler.hideProgress();
                cancelMyProgressDialog();
                BaseModel baseModel = ProjectParser.parser(response);
                // Only a success code with a non-null result changes anything; otherwise list,
                // page and hasmore stay as they were, though the progress indicators above are
                // already hidden.
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null) {
                    LinkedList<ProjectModel> tempList = (LinkedList<ProjectModel>) baseModel.getResultClass();
                    // Page 1 replaces the list; later pages append. Example: page 2 bringing 10
                    // rows onto 10 existing gives 20 rows, and the adapter then reports 22 items.
                    if (page == 1) {
                        list.clear();
                        list = tempList;
                    } else {
                        list.addAll(tempList);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (list.size() > 0) {
                        mRecycler.getEmptyView().setVisibility(View.GONE);
                    } else {
                        mRecycler.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    // hasmore follows the response, and page advances only when more data exists,
                    // so after the last page onMoreAsked stops requesting.
                    hasmore = baseModel.isHasMore();
                    if (baseModel.isHasMore()) {
                        page++;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mRecycler.hideProgress();
                cancelMyProgressDialog();
                // A failed search hides both progress indicators and shows a generic error toast;
                // the list is left unchanged.
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * The response goes to parserRegionsJson, which binds the buttons and refreshes the cache; on
     * failure the cached list bound earlier stays in place.
     */
    private void loadRegionsData() {
        RequestParams params = RequestUtil.getRegions(mMainActivity);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.beautyapp.example/V1/Project/Regions/", params, new JsonHttpResponseHandler() {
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
     * Same flow as loadRegionsData, feeding parserItemJson and the category grid.
     */
    private void loadItemData() {
        RequestParams params = RequestUtil.getCategories(mMainActivity, "0");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.beautyapp.example/V1/Project/Categories/", params, new JsonHttpResponseHandler() {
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
     * Same flow as loadRegionsData, feeding parserSortsJson and the sort buttons.
     */
    private void loadSortsData() {
        RequestParams params = RequestUtil.getSorts(mMainActivity);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.beautyapp.example/V1/Project/Sorts/", params, new JsonHttpResponseHandler() {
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
     * With a response, parses it, binds the buttons and caches the raw JSON under "RegionsData".
     * With null, reads that cache and calls itself once with the parsed object. The cache is
     * written only after a successful parse, so a failed response never replaces good cached data.
     */
    private synchronized void parserRegionsJson(JSONObject response) {
        if (response != null) {
            BaseModel baseModel = RegionsParser.parser(response);
            if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null) {
                regionsModelsList = (List<RegionsModel>) baseModel.getResultClass();
                bindRegionsData();
                AppUtil.saveParam("RegionsData", response.toString());
            }
        } else {
            if (!StringUtil.isEmpty(AppUtil.getParam("RegionsData", ""))) {
                try {
                    JSONObject dataJson = new JSONObject(AppUtil.getParam("RegionsData", ""));
                    // The argument is non-null here, so the recursion stops after one level.
                    parserRegionsJson(dataJson);
                } catch (JSONException e) {
                    // Malformed cached text is printed and ignored, leaving the list unbound until
                    // the network reply arrives.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same cache-or-parse pattern as parserRegionsJson, using the "CategoriesData" key and the
     * category grid.
     */
    private synchronized void parserItemJson(JSONObject response) {
        if (response != null) {
            BaseModel baseModel = CategoriesParser.parser(response);
            if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null) {
                categoriesModelsList = (List<CategoriesModel>) baseModel.getResultClass();
                bindItemData();
                AppUtil.saveParam("CategoriesData", response.toString());
            }
        } else {
            if (!StringUtil.isEmpty(AppUtil.getParam("CategoriesData", ""))) {
                try {
                    JSONObject dataJson = new JSONObject(AppUtil.getParam("CategoriesData", ""));
                    parserItemJson(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same cache-or-parse pattern as parserRegionsJson, using the "SortsData" key and the sort
     * buttons.
     */
    private synchronized void parserSortsJson(JSONObject response) {
        if (response != null) {
            BaseModel baseModel = SortsParser.parser(response);
            if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode()) && baseModel.getResultClass() != null) {
                sortsModelsList = (List<SortsModel>) baseModel.getResultClass();
                bindSortsData();
                AppUtil.saveParam("SortsData", response.toString());
            }
        } else {
            if (!StringUtil.isEmpty(AppUtil.getParam("SortsData", ""))) {
                try {
                    JSONObject dataJson = new JSONObject(AppUtil.getParam("SortsData", ""));
                    parserSortsJson(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the region buttons from regionsModelsList. Old buttons are removed first, so
     * binding the network copy after the cached one does not duplicate them. Each button carries
     * its model as a tag, and the listener reads the model back from it.
     */
    private void bindRegionsData() {
        radioGroup1.removeAllViews();
        // Clears the checked id so the rebuilt group starts with nothing selected.
        radioGroup1.clearCheck();
        // Row height comes from a dimension resource, already converted to pixels.
        int height = (int) getResources().getDimension(R.dimen.radiogroup_item);
        for (int i = 0; i < regionsModelsList.size(); i++) {
            RadioButton rb1 = new RadioButton(mMainActivity);
            // Using a white color drawable as the button image hides the default radio circle,
            // leaving only the selector background.
            rb1.setButtonDrawable(getResources().getDrawable(R.color.white));
            rb1.setBackgroundResource(R.drawable.radio_org_sort_selector);
            rb1.setTextColor(Color.parseColor("#FFFFFF"));
            rb1.setTag(regionsModelsList.get(i));
            rb1.setText(regionsModelsList.get(i).getCityname());
            rb1.setPadding(20, 0, 0, 0);
            radioGroup1.addView(rb1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // Setting the listener again on each rebuild replaces the previous one, so each check
        // triggers one reload.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 after clearCheck, and the isChecked test skips callbacks where
                // no button ends up checked, so only a real selection closes the panel and
                // reloads.
                if (checkedId != -1 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
                    radiogroupLL.setVisibility(View.GONE);
                    // One fixed city label is turned into an empty tag, so the search sends an
                    // empty region for it; any other city name is sent unchanged, and the label
                    // always shows the name.
                    group1TV.setTag(((RegionsModel) group.findViewById(checkedId).getTag()).getCityname().equals("全部城市") ?
                            "" : ((RegionsModel) group.findViewById(checkedId).getTag()).getCityname());
                    group1TV.setText(((RegionsModel) group.findViewById(checkedId).getTag()).getCityname());
                    reloadData();
                }
            }
        });
    }

    /**
     * The grid adapter reads categoriesModelsList directly, so a notify is enough to redraw it; an
     * empty or null list skips the notify.
     */
    private void bindItemData() {
        if (categoriesModelsList != null && categoriesModelsList.size() > 0) {
            itemGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors bindRegionsData for sorting; the tag keeps the sort type that loadData sends, and
     * the text shows the sort name.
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
                if (checkedId != -1 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
                    radiogroupLL.setVisibility(View.GONE);
                    group3TV.setTag(((SortsModel) group.findViewById(checkedId).getTag()).getSorttype());
                    group3TV.setText(((SortsModel) group.findViewById(checkedId).getTag()).getSortname());
                    reloadData();
                }
            }
        });
    }

    /**
     * Single-choice selection that can be undone: the tapped category toggles and all others are
     * cleared. currItemId is decided from isSel before the flag flips, because itemModel is the
     * same object as the list entry. Example: tapping selected "3" again sets currItemId to "0";
     * tapping "5" while "3" is selected sets it to "5" and clears "3".
     */
    private void changeSwitch(CategoriesModel itemModel) {
        for (int i = 0; i < categoriesModelsList.size(); i++) {
            if (categoriesModelsList.get(i).getId().equals(itemModel.getId())) {
                if (!itemModel.isSel()) {
                    currItemId = itemModel.getId();
                } else {
                    currItemId = "0";
                }
                categoriesModelsList.get(i).setIsSel(!itemModel.isSel());
            } else {
                categoriesModelsList.get(i).setIsSel(false);
            }
        }
        itemGridViewAdapter.notifyDataSetChanged();
        reloadData();
    }

    /**
     * Every row may be swiped away.
     */
    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    /**
     * Positions arrive in descending order, so removing the higher ones first keeps the lower
     * indices valid for later removals.
     */
    @Override
    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            mSparseAnimator.setSkipNext(true);
            mAdapter.remove(position);
        }
    }

    /**
     * Moves the bar up by its own height so it slides out above the top; ViewPropertyAnimator
     * starts on its own without an explicit start call.
     */
    private void hideTitle() {
        titleLL.animate().translationY(-titleLL.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Brings the bar back to its resting position, slowing down as it arrives.
     */
    private void showTitle() {
        titleLL.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }


    /**
     * Adapter positions 0 and 1 are headers; every later position shows the project at position
     * minus two.
     */
    public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_HEADER = 2;

        /**
         * Shared by header and item rows. In a header layout without these ids, findViewById
         * returns null for the fields, which is harmless because header positions are never bound.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView idTV;
            public TextView doctorTV;
            public TextView hospitalTV;
            public TextView nofriendTV;
            public TextView nofriendShowTV;
            public TextView gfriendTV;
            public TextView gfriendShowTV;
            public ImageView itemIV;
            public ImageView nofriendIV;
            public ImageView gfriendIV;
            public ImageView flagIV;
            public TextView yuanjiaTV;
            public TextView yuyuenumTV;

            public ViewHolder(View itemView) {
                super(itemView);
                idTV = (TextView) itemView.findViewById(R.id.id_tv);
                doctorTV = (TextView) itemView.findViewById(R.id.doctor_tv);
                hospitalTV = (TextView) itemView.findViewById(R.id.hospital_tv);
                nofriendTV = (TextView) itemView.findViewById(R.id.nofriend_tv);
                nofriendShowTV = (TextView) itemView.findViewById(R.id.nofriendshow_tv);
                gfriendTV = (TextView) itemView.findViewById(R.id.gfriend_tv);
                gfriendShowTV = (TextView) itemView.findViewById(R.id.gfriendshow_tv);
                itemIV = (ImageView) itemView.findViewById(R.id.item_iv);
                nofriendIV = (ImageView) itemView.findViewById(R.id.nofriend_iv);
                gfriendIV = (ImageView) itemView.findViewById(R.id.gfriend_iv);
                flagIV = (ImageView) itemView.findViewById(R.id.flag_iv);
                yuanjiaTV = (TextView) itemView.findViewById(R.id.yuanjia_tv);
                yuyuenumTV = (TextView) itemView.findViewById(R.id.yuyuenum_tv);
            }
        }

        /**
         * Any view type other than the two constants throws, which surfaces a mismatch with
         * getItemViewType right away.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_list_item, parent, false);

                viewHolder = new ViewHolder(view);
            } else if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
                viewHolder = new ViewHolder(view);
            } else {
                throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (!isPositionHeader(position)) {
                // Skips the two headers. Example: adapter position 2 shows list index 0.
                final ProjectModel item = list.get(position - 2);
                ((ViewHolder) viewHolder).idTV.setText(item.getProjectname());
                ((ViewHolder) viewHolder).doctorTV.setText(item.getDoctorname() + " " + item.getPosition());
                ((ViewHolder) viewHolder).hospitalTV.setText(item.getHospitalname());
                ((ViewHolder) viewHolder).nofriendTV.setText("￥" + item.getPingtaijia());
                ((ViewHolder) viewHolder).yuanjiaTV.setText("￥" + item.getYuanjia());
                ((ViewHolder) viewHolder).yuanjiaTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((ViewHolder) viewHolder).yuanjiaTV.getPaint().setAntiAlias(true);
                ((ViewHolder) viewHolder).gfriendTV.setText(Html.fromHtml("<font color='red'>￥</font>" + item.getGuimijia()));
                ((ViewHolder) viewHolder).yuyuenumTV.setText("已预约(" + item.getYuyuenum() + ")");
                // The remote image is loaded only when a URL is present, center-cropped to fill
                // the view.
                if (!StringUtil.isEmpty(item.getPicurl())) {
                    Picasso.with(getActivity()).load(item.getPicurl()).centerCrop().fit().into(((ViewHolder) viewHolder).itemIV);
                }

                ((ViewHolder) viewHolder).itemIV.setTag(item);
                ((ViewHolder) viewHolder).itemIV.setOnClickListener(this);

                ((ViewHolder) viewHolder).nofriendShowTV.setOnClickListener(this);
                ((ViewHolder) viewHolder).nofriendIV.setOnClickListener(this);
                ((ViewHolder) viewHolder).gfriendShowTV.setOnClickListener(this);
                ((ViewHolder) viewHolder).gfriendIV.setOnClickListener(this);

                // A non-zero flag shows the badge and loads its image when a URL exists; zero uses
                // GONE so the badge takes no space.
                if (item.getFlag() != 0) {
                    ((ViewHolder) viewHolder).flagIV.setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(item.getFlagImg())) {
                        Picasso.with(getActivity()).load(item.getFlagImg()).centerCrop().fit().into(((ViewHolder) viewHolder).flagIV);
                    }
                } else {
                    ((ViewHolder) viewHolder).flagIV.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions get the header layout; every other position gets the project row
            // layout.
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        /**
         * Exactly two header positions, matching the +2 in getItemCount and the -2 in
         * onBindViewHolder.
         */
        private boolean isPositionHeader(int position) {
            return position == 0 || position == 1;
        }

        public int getBasicItemCount() {
            // Returns 0 when list is null, so the count stays valid before any data arrives.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemCount() {
            // An empty list still yields 2, so the headers always show.
            return getBasicItemCount() + 2; // header
        }

        /**
         * Removes the entry from the list and lets the RecyclerView animate the removal at that
         * position.
         */
        public void remove(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Tapping the image opens the detail screen for the model kept in its tag; the price
         * labels and icons show a tip for 2000 ms.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_iv:
                    mMainActivity.addProjectDetailFragment((ProjectModel) v.getTag());
                    break;
                case R.id.nofriendshow_tv:
                case R.id.nofriend_iv:
                    // While the tip is visible further taps are ignored, so no more than one hide
                    // runnable is pending for each display.
                    if (!tipRL.isShown()) {
                        tipRL.setVisibility(View.VISIBLE);
                        tipTV.setText("无人推荐，然慕整吧美名而来，特奉此优惠价");
                        // The tip is hidden after 2000 ms on the handler's looper.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipRL.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    break;
                case R.id.gfriendshow_tv:
                case R.id.gfriend_iv:
                    // Same tip flow as above, with a different message.
                    if (!tipRL.isShown()) {
                        tipRL.setVisibility(View.VISIBLE);
                        tipTV.setText("有闺蜜因整吧美艳蜕变，后而吐血力荐，特享此价");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipRL.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    break;
            }
        }

        @Override
        public void onSliderClick(BaseSliderView slider) {

        }

    }

    /**
     * Category grid backed by categoriesModelsList. Each cell has two layouts, text when selected
     * and image when not, and the visible one sends its tap to changeSwitch.
     */
    public class ItemGridViewAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Zero cells while the list is null or empty.
            return categoriesModelsList != null && categoriesModelsList.size() > 0 ? categoriesModelsList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categoriesModelsList != null && categoriesModelsList.size() > 0 ? categoriesModelsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are parsed as integers, so a non-numeric id throws NumberFormatException here.
            return categoriesModelsList != null && categoriesModelsList.size() > 0 ? Integer.parseInt(categoriesModelsList.get(position).getId()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused and every view in it is reset below, so no state from the
            // previous item remains.
            if (convertView == null) {
                convertView = View.inflate(mMainActivity, R.layout.item_gridview_item, null);
            }
            RelativeLayout textRL = (RelativeLayout) convertView.findViewById(R.id.text_rl);
            RelativeLayout imgRL = (RelativeLayout) convertView.findViewById(R.id.img_rl);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_iv);
            TextView text = (TextView) convertView.findViewById(R.id.item_tv);

            CategoriesModel item = categoriesModelsList.get(position);
            if (item != null) {
                // The click listener goes on the visible layout, and the tag carries the model
                // that changeSwitch needs.
                if (item.isSel()) {
                    textRL.setTag(item);
                    textRL.setOnClickListener(this);
                    textRL.setVisibility(View.VISIBLE);
                    imgRL.setVisibility(View.GONE);
                } else {
                    imgRL.setTag(item);
                    imgRL.setOnClickListener(this);
                    textRL.setVisibility(View.GONE);
                    imgRL.setVisibility(View.VISIBLE);
                }
            }

            // Ids with no branch below keep this default icon.
            int resourceId = R.mipmap.other; // 未知的分类用"其他"的图标
            if ("0".equals(item.getId())) {
                resourceId = R.mipmap.other;
            } else if ("1".equals(item.getId())) {
                resourceId = R.mipmap.eyes;
            } else if ("2".equals(item.getId())) {
                resourceId = R.mipmap.nose;
            } else if ("3".equals(item.getId())) {
                resourceId = R.mipmap.skin;
            } else if ("4".equals(item.getId())) {
                resourceId = R.mipmap.facial_contours;
            } else if ("5".equals(item.getId())) {
                resourceId = R.mipmap.chest;
            } else if ("6".equals(item.getId())) {
                resourceId = R.mipmap.body_shaping;
            } else if ("7".equals(item.getId())) {
                resourceId = R.mipmap.anti_aging;
            } else if ("8".equals(item.getId())) {
                resourceId = R.mipmap.thoth;
            } else if ("9".equals(item.getId())) {
                resourceId = R.mipmap.hair;
            }
            // The name is set in both states; only which layout is visible changes.
            text.setText(item.getItemname());
            // Loads a local drawable resource through Picasso, sized to fit the view.
            Picasso.with(getActivity()).load(resourceId).fit().into(imageView);
            return convertView;
        }


        /**
         * Both layouts do the same thing: they toggle the tapped category and reload.
         */
        @Override
        public void onClick(View v) {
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
}
