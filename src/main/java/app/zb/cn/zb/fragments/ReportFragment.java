/*
 * Shows a paged list of before/after report images fetched from a case-list endpoint, filtered by
 * a category grid, a search box and a three-state sort toggle. setData starts the first page load,
 * draws categories from a local cache and then fetches fresh categories. Each filter change goes
 * through reloadData, which resets paging before loadData posts the request. On success the
 * response either replaces or extends the shared list, and page and hasmore are updated for the
 * next load-more call. Position 0 of the recycler is a header, so list indexes are offset by one,
 * and the title bar slides out and back as the list scrolls.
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
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.parser.ReportlParser.ReportModel;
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

public class ReportFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {

    /**
     * Recycler adapter; it reads the fragment's list directly, so any change to list must be
     * followed by a notify call on it.
     */
    private ReportAdapter mAdapter = new ReportAdapter();
    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    private RadioGroup radioGroup2;
    private TextView group1TV;
    private TextView group2TV;
    private TextView group3TV;
    private ScrollView scrollview2;
    private LinearLayout radiogroupLL;
    private EditText searchET;

    /**
     * Holds every loaded report in page order; a first-page response swaps in the parsed list
     * object instead of copying into this one.
     */
    private LinkedList<ReportModel> list = new LinkedList<ReportModel>();
    /**
     * The next page to request: 1 after any reset, incremented only when a response says more
     * pages remain.
     */
    private int page = 1;
    /**
     * Sort mode sent with each request: 0 when neither sort button is active, 1 for the first
     * button, 2 for the third.
     */
    private int sorttype = 0;

	/**
	 * Last hasMore value from the server; onMoreAsked will not load while it is false.
	 */
	private boolean hasmore = true;
	private GridView itemGV;
	private ItemGridViewAdapter itemGridViewAdapter = new ItemGridViewAdapter();
	/**
	 * Stays null until a category response or the cached copy is parsed; the grid adapter reports
	 * zero cells until then.
	 */
	private List<CategoriesModel> categoriesModelsList;
    /**
     * Category id sent as the filter; changeSwitch resets it to "0" when the selected category is
     * tapped again.
     */
    private String currItemId = "0";
    private LinearLayout titleLL;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_fragment, container, false);
		initView(view);
		initEvent(view);
		return view;
    }

    /**
     * Finds the views and attaches the adapters; the grid adapter is attached while no categories
     * exist, so it starts empty.
     */
    private void initView(View view) {
        mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
        mRecycler.setLayoutManager(new LinearLayoutManager(mMainActivity));
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        radioGroup2 = (RadioGroup) view.findViewById(R.id.radiogroup2);
        group1TV = (TextView) view.findViewById(R.id.group1_tv);
        group2TV = (TextView) view.findViewById(R.id.group2_tv);
        group3TV = (TextView) view.findViewById(R.id.group3_tv);
        scrollview2 = (ScrollView) view.findViewById(R.id.scrollview2);
        radiogroupLL = (LinearLayout) view.findViewById(R.id.radiogroup_ll);
        searchET = (EditText) view.findViewById(R.id.search_et);

        itemGV = (GridView) view.findViewById(R.id.item_gv);
        itemGV.setAdapter(itemGridViewAdapter);
        titleLL = (LinearLayout) view.findViewById(R.id.title_ll);
    }
	
	/**
	 * Every user action that changes a filter here ends in reloadData, so the next request starts
	 * again from page 1.
	 */
	private void initEvent(View view) {
        mRecycler.setRefreshListener(this);
        mRecycler.setOnMoreListener(this);

        group1TV.setOnClickListener(this);
        group2TV.setOnClickListener(this);
        group3TV.setOnClickListener(this);
        radiogroupLL.setOnClickListener(this);
        view.findViewById(R.id.delete_ib).setOnClickListener(this);

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyboard search or send action, or a hardware Enter key, submits the search;
                // returning true consumes the event so the keyboard does not handle it again.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    reloadData();
                    return true;
                }
                return false;
            }
        });
        // The scroll listener decides when the title bar slides out and when it comes back.
        mRecycler.setOnScrollListener(new HidingScrollListener() {
            @Override public void onHide() {
                hideTitle();
            }

            @Override public void onShow() {
                showTitle();
            }
        });
	}
	
	@Override
	protected void setData() {
		loadData();
		parserItemJson(null);
		loadItemData();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group1_tv:
                radiogroupLL.setVisibility(View.GONE);
                scrollview2.setVisibility(View.INVISIBLE);
                // Tapping the active sort button clears it. For example, with sorttype 1 a tap on
                // this button sets 0 and greys both buttons, while with sorttype 2 it sets 1 and
                // greys the third button.
                if (sorttype != 1) {
                    group1TV.setTextColor(Color.WHITE);
                    group3TV.setTextColor(Color.parseColor("#333333"));
                    group1TV.setBackgroundResource(R.color.purple);
                    group3TV.setBackgroundResource(R.color.gray_l3);
                    sorttype = 1;
                }else{
                    group1TV.setTextColor(Color.parseColor("#333333"));
                    group3TV.setTextColor(Color.parseColor("#333333"));
                    group1TV.setBackgroundResource(R.color.gray_l3);
                    group3TV.setBackgroundResource(R.color.gray_l3);
                    sorttype = 0;
                }
                reloadData(); // 换了排序：从第 1 页重新加载
                break;

            case R.id.group2_tv:
                // The second button only opens the category panel and starts no request; a tap on
                // the panel's layout closes it again.
                radiogroupLL.setVisibility(View.VISIBLE);
                scrollview2.setVisibility(View.VISIBLE);
                break;
            case R.id.group3_tv:
                radiogroupLL.setVisibility(View.GONE);
                scrollview2.setVisibility(View.INVISIBLE);
                // This mirrors the first button: it switches to mode 2, or back to 0 if mode 2 is
                // already active.
                if (sorttype != 2) {
                    group1TV.setTextColor(Color.parseColor("#333333"));
                    group3TV.setTextColor(Color.WHITE);
                    group1TV.setBackgroundResource(R.color.gray_l3);
                    group3TV.setBackgroundResource(R.color.purple);
                    sorttype = 2;
                } else {
                    group1TV.setTextColor(Color.parseColor("#333333"));
                    group3TV.setTextColor(Color.parseColor("#333333"));
                    group1TV.setBackgroundResource(R.color.gray_l3);
                    group3TV.setBackgroundResource(R.color.gray_l3);
                    sorttype = 0;
                }
			reloadData(); // 换了排序：从第 1 页重新加载
                break;
            case R.id.radiogroup_ll:
            radiogroupLL.setVisibility(View.GONE);
            break;
            case R.id.delete_ib://清空搜索框内容
                // Clearing the text before reloading means the next request carries an empty
                // search string.
                searchET.setText("");
                reloadData();
                break;
                default:
                break;

        }
    }

    /**
     * Resets paging before loading, so the response replaces the list instead of being appended to
     * it.
     */
    private void reloadData() {
        page=1;
        hasmore=true;
        showMyProgressDialog(getString(R.string.search_request));
        loadData();
    }

    /**
     * Pull-to-refresh does the same reset as reloadData and only shows a different progress
     * message.
     */
    @Override public void onRefresh() {
        showMyProgressDialog(getString(R.string.base_request));
        page=1;
        hasmore=true;
        loadData();
    }
    @Override public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The load-more spinner is hidden at once; the list itself shows the new rows when
        // loadData's response arrives.
        mRecycler.hideMoreProgress();
        // Example: page 1 succeeds with hasMore true, so page becomes 2 and the next call loads
        // page 2. If that response has hasMore false, page stays at 2 and hasmore turns false, so
        // later calls do nothing.
        if (hasmore && page > 1) // 第一页到之前不加载更多：列表头一排好就会来问，会再要一次第一页
            loadData();
    }
    
    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
        // The positions come in reverse sorted order, so removing the higher positions first
        // leaves the lower ones still valid.
        for (int position : reverseSortedPositions) {
            mSparseAnimator.setSkipNext(true);
            mAdapter.remove(position);
        }
    }

    /**
     * gridview适配器
     */
	public class ItemGridViewAdapter extends BaseAdapter implements View.OnClickListener {
		
		@Override
		public int getCount() {
			return categoriesModelsList != null && categoriesModelsList.size() > 0 ?  categoriesModelsList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return categoriesModelsList != null && categoriesModelsList.size() > 0 ?  categoriesModelsList.get(position): null;

		}

		@Override
		public long getItemId(int position) {
			// Parses the category's string id as the int item id.
			return categoriesModelsList != null && categoriesModelsList.size() > 0 ?  Integer.parseInt(categoriesModelsList.get(position).getId()) : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are re-tagged and get their listener again below, so a tap always
			// reaches the model for the current position.
			if (convertView == null) {
				convertView = View.inflate(mMainActivity, R.layout.item_gridview_item, null);
			}
			RelativeLayout textRL = (RelativeLayout) convertView.findViewById(R.id.text_rl);
			RelativeLayout imgRL = (RelativeLayout) convertView.findViewById(R.id.img_rl);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_iv);
			TextView text = (TextView) convertView.findViewById(R.id.item_tv);

			CategoriesModel model = categoriesModelsList.get(position);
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
			
			// Ids "0" through "9" each map to their own icon; any other id keeps the fallback
			// icon.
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
			// The icon is a local drawable resource loaded through Picasso so it is scaled to fill
			// the cell.
			Picasso.with(mMainActivity).load(resourceId).centerCrop().fit().into(imageView);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_rl:
				changeSwitch((CategoriesModel)v.getTag());
				break;
			case R.id.img_rl:
				changeSwitch((CategoriesModel)v.getTag());
				break;
			default:
				break;
			}
		}
	}
	
    private void loadData() {
        // Sends the current category, search text, sort mode and page number, with a page size of
        // 10, all as strings.
        RequestParams params = RequestUtil.getSearchReport(mMainActivity,currItemId,searchET.getText().toString(),sorttype+"",page+"", "10");
		
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Case/List/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Both progress indicators are hidden before the result code is checked, so they
				// also close when the server reports an error.
				mRecycler.hideProgress();
				cancelMyProgressDialog();
				
				BaseModel model = ReportlParser.parser(response);
                // If the code is not the success code or there is no result, the list, page and
                // hasmore all stay as they were.
                if (BaseParser.SUCCESS_CODE.equals(model.getCode()) && model.getResultClass() != null) {
                    LinkedList<ReportlParser.ReportModel> tempList = (LinkedList<ReportlParser.ReportModel>) model.getResultClass();
                    if (page == 1) {
                        list.clear();
                        list = tempList;
                    } else {
                        list.addAll(tempList);
                    }

                    mAdapter.notifyDataSetChanged();
				// The empty view is driven by the merged list, not by the page just received, so
				// an empty later page leaves it hidden.
				if (list.size() > 0) {
					mRecycler.getEmptyView().setVisibility(View.GONE);
				}else{
					mRecycler.getEmptyView().setVisibility(View.VISIBLE);
				}
				hasmore = model.isHasMore();
                // The page number does not change on the last page; a later reset is the only way
                // to request earlier pages again.
                if (model.isHasMore()) {
                        page++;
                    }
                }
            }
			
				@Override
				public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(i, headers, throwable, errorResponse);

					mRecycler.hideProgress();
					cancelMyProgressDialog();
					ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
				}
			
        });


    }
	/**
	 * 初始请求
	 */
	private void loadItemData() {

		// Categories are requested with a fixed argument of "0".
		RequestParams params = RequestUtil.getCategories(mMainActivity, "0");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://app.example/V1/Project/Categories/", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				parserItemJson(response);

			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(i, headers, throwable, errorResponse);
				// Only the recycler progress is hidden here; this request never shows the progress
				// dialog.
				mRecycler.hideProgress();
				ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
			}

		});

	}
	/**
	 * json数据解析
	 * 
	 * @param response
	 */
	private synchronized void parserItemJson(JSONObject response) {
		if (response != null) {
			BaseModel model = CategoriesParser.parser(response);

			if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
				if (model.getResultClass() != null) {
					categoriesModelsList = (List<CategoriesModel>) model.getResultClass();

					bindItemData();
					AppUtil.saveParam("CategoriesData", response.toString());
				}
			}
		} else {
			if (!StringUtil.isEmpty(AppUtil.getParam("CategoriesData", ""))) {
				try {
					response = new JSONObject(AppUtil.getParam("CategoriesData", ""));
					parserItemJson(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The grid is refreshed only when at least one category exists.
	 */
	private void bindItemData() {

		if (categoriesModelsList != null && categoriesModelsList.size() > 0) {
			itemGridViewAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Keeps at most one category selected. currItemId is set from the tapped model's state before
     * it is flipped: tapping unselected "3" gives "3", and tapping it again gives "0". Every other
     * category is cleared, and then the list reloads from page 1.
     */
    private void changeSwitch(CategoriesModel model) {
        for (int i = 0; i < categoriesModelsList.size(); i++) {// 点击其中一项,将其他的关闭
                if (categoriesModelsList.get(i).getId().equals(model.getId())) {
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
     * Adds one header row before the reports: getItemCount is the list size plus 1, and row p
     * shows list element p - 1.
     */
    public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_HEADER = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ViewHolder holder;
            View view;
            if (viewType == TYPE_ITEM) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_list_item, viewGroup, false);
                holder = new ViewHolder(view);
            } else if (viewType == TYPE_HEADER) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_recycler_header, viewGroup, false);
                holder = new ViewHolder(view);

            } else {
                // Only the two declared view types are valid; any other value is a programming
                // error and fails fast.
                throw new RuntimeException("There is no type that matches the type "
                        + viewType
                        + " + make sure your using types correctly");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // The header row has nothing to bind; it only needs the layout inflated for its view
            // type.
            if (!isPositionHeader(position)) {
                ReportModel model= list.get(position - 1);
                // Each image is loaded only when its URL is non-empty, with a grey placeholder
                // while loading.
                if (!StringUtil.isEmpty(model.getBefore())) {
                    Picasso.with(getActivity()).load(model.getBefore()).placeholder(R.color.gray_l4).centerCrop().fit().into(
                        ((ViewHolder)viewHolder).beforeIV);
                }

                if (!StringUtil.isEmpty(model.getAfter())) {
                    Picasso.with(getActivity()).load(model.getAfter()).placeholder(R.color.gray_l4).centerCrop().fit().into(
                        ((ViewHolder)viewHolder).afterIV);
                }

                    ((ViewHolder)viewHolder).itemRL.setTag(model);
                    ((ViewHolder)viewHolder).itemRL.setOnClickListener(this);

            }
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        public int getBasicItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemCount() {
            return getBasicItemCount() + 1;
        }

        public void remove(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }
        
        /**
         * One holder class serves both the header and item layouts, so only the fields found in
         * the inflated layout are set.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout headLL;
            public RelativeLayout itemRL;
            public ImageView beforeIV;
            public ImageView afterIV;
		
            public ViewHolder(View view) {
                super(view);
                headLL = (LinearLayout) view.findViewById(R.id.head_ll);
                itemRL = (RelativeLayout) view.findViewById(R.id.item_rl);
                beforeIV = (ImageView) view.findViewById(R.id.before_iv);
                afterIV = (ImageView) view.findViewById(R.id.after_iv);

            }
            
        }

        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_rl:
                    // Opens the detail screen through the host activity, passing the report that
                    // was tagged at bind time.
                    mMainActivity.addReportDetailFragment((ReportModel)v.getTag());
                    break;
            }
        }
    }

    private void hideTitle() {
        // Slides the title bar up by its full height, so it moves fully out of view and speeds up
        // as it goes.
        titleLL.animate().translationY(-titleLL.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }
	
    private void showTitle() {
        // Moves the title bar back to its resting offset, slowing down as it arrives.
        titleLL.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }
}
