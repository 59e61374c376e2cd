/*
 * Shows a paged list of reports from the server in a pull-to-refresh, load-more recycler, and lets
 * each item be opened, edited or deleted. loadData posts the current page with a page size of 10,
 * and its handler either replaces or extends the shared list field that the inner adapter reads by
 * position. A long press stores the pressed item in reportModel and opens a menu activity.
 * onActivityResult later reads that same field to edit it or to delete it through
 * deleteCaseRequest, so the long press must come before the result.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.AlertMenuDialog;
import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.parser.ReportlParser.ReportModel;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class MyReportFragment extends BaseFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {

	private TextView titleTV;
	
	/**
	 * Item picked by the most recent long press; onActivityResult and deleteCaseRequest both act
	 * on it.
	 */
	private ReportModel reportModel;
	public static final int REQUEST_CODE_REPORT_MENU = 1001;
	private SuperRecyclerView mRecycler;
	private SparseItemRemoveAnimator mSparseAnimator;
	private ReportAdapter mAdapter = new ReportAdapter();
	/**
	 * Backing data for ReportAdapter, which reads it by position, so every change must be followed
	 * by a notify call on the adapter.
	 */
	private LinkedList<ReportModel> list = new LinkedList<ReportModel>();
	/**
	 * One-based page number sent with the next request; it only grows after a successful response
	 * that reports more pages.
	 */
	private int page = 1;
	/**
	 * Gates onMoreAsked, so once the server says there is nothing more, scrolling loads nothing
	 * until refreshData resets it.
	 */
	private boolean hasmore = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_report, container, false);
		initView(view);
		initEvent(view);
		mMainActivity.currFragmentTag="MyReportFragment";
		return view;
	}
	
	private void initView(View view) {
		titleTV = (TextView) view.findViewById(R.id.title_text);
		
		mRecycler = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
		((TextView)mRecycler.getEmptyView().findViewById(R.id.textView)).setText("小主尚未写过故事～");

		mRecycler.setLayoutManager(new LinearLayoutManager(mMainActivity));
		mRecycler.setAdapter(mAdapter);
		mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
	}
	
	private void initEvent(View view) {
		mRecycler.setRefreshListener(this);
		mRecycler.setOnMoreListener(this);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		view.findViewById(R.id.title_menu_right1).setOnClickListener(this);
	}

	/**
	 * Sets the title and starts the first load, which uses the initial page of 1.
	 */
	@Override
	protected void setData() {
		titleTV.setText("我的故事");
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			getFragmentManager().popBackStackImmediate();
			break;

		case R.id.title_menu_right1:
			mMainActivity.addAddOrModifyRealStoryFragment(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets paging so the next response replaces the list instead of appending to it;
	 * pull-to-refresh and a successful delete both come through here.
	 */
	public void refreshData() {
		page = 1;
		hasmore = true;
		loadData();
	}
	
	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
		//load more
		mRecycler.hideMoreProgress();
		// The more-progress spinner is hidden before the check, so it does not stay visible when
		// no request is made.
		if(hasmore){
			loadData();
		}
	}

	@Override
	public boolean canDismiss(int position) {
		return true;
	}

	/**
	 * Positions arrive sorted high to low, so removing one does not shift the ones still to come;
	 * for [5, 2], removing 5 first leaves index 2 pointing at the same item.
	 */
	@Override
	public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
		for (int position : reverseSortedPositions) {
			mSparseAnimator.setSkipNext(true);
			mAdapter.remove(position);
		}
	}
	
	private void loadData(){
		showMyProgressDialog(getString(R.string.base_request));
		// The page is sent as text, for example page 3 becomes "3", with a fixed page size of
		// "10".
		RequestParams params = RequestUtil.getSearchReport(mMainActivity, ""+page, "10");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://app.service.example/V1/Case/List/", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Both the recycler's own progress and the dialog are dismissed whatever the
				// parsed result turns out to be.
				mRecycler.hideProgress();
				cancelMyProgressDialog();
				BaseModel resultModel = ReportlParser.parser(response);
				// On a non-success code or a null result, list, page and hasmore all stay as they
				// were, so the next load asks for the same page again.
				if(BaseParser.SUCCESS_CODE.equals(resultModel.getCode()) && resultModel.getResultClass() != null){
					LinkedList<ReportModel> tempList = (LinkedList<ReportModel>)resultModel.getResultClass();
					// Page 1 swaps in the new list object; later pages append, so a list of 10
					// plus a second page of 10 gives 20.
					if(page == 1){
						list.clear();
						list = tempList;
					}else{
						list.addAll(tempList);
					}
					mAdapter.notifyDataSetChanged();
					if(list.size() > 0){
						mRecycler.getEmptyView().setVisibility(View.GONE);
					}else{
						mRecycler.getEmptyView().setVisibility(View.VISIBLE);
					}
					// When the server reports no more pages, page stays where it is and hasmore
					// becomes false, which stops onMoreAsked from loading again.
					hasmore = resultModel.isHasMore();
					if(resultModel.isHasMore()){
						page ++;
					}
				}
			}
			
			// A failed request only shows a toast; paging state is left unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mRecycler.hideProgress();
				cancelMyProgressDialog();
				ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
			}
		});
	}
	
	/**
	 * Adapter over the outer list field. A tap on a row opens that report, and a long press opens
	 * the edit/delete menu.
	 */
	public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{

		public class ViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout itemRL;
			public ImageView beforeIV;
			public ImageView afterIV;

			public ViewHolder(View itemView) {
				super(itemView);
				itemRL = (RelativeLayout) itemView.findViewById(R.id.item_rl);
				beforeIV = (ImageView) itemView.findViewById(R.id.before_iv);
				afterIV = (ImageView) itemView.findViewById(R.id.after_iv);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ReportModel item = list.get(position);
			// Each image is loaded only when its address is non-empty.
			if (!StringUtil.isEmpty(item.getBefore())) {
				Picasso.with(mMainActivity).load(item.getBefore()).placeholder(R.color.gray).centerCrop()
						.fit().into(((ViewHolder) holder).beforeIV);
			}
			if (!StringUtil.isEmpty(item.getAfter())) {
				Picasso.with(getActivity()).load(item.getAfter()).placeholder(R.color.gray).centerCrop()
						.fit().into(((ViewHolder) holder).afterIV);
			}
			((ViewHolder) holder).itemRL.setTag(item);
			((ViewHolder) holder).itemRL.setOnClickListener(this);
			((ViewHolder) holder).itemRL.setOnLongClickListener(this);
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * Bounds follow LinkedList.get: position must be from 0 to size minus one.
		 */
		private ReportModel getItem(int position) {
			return list.get(position);
		}

		public void add(ReportModel item) {
			insert(item, list.size());
		}

		/**
		 * position may range from 0 to list.size(); add passes list.size() to append at the end.
		 */
		public void insert(ReportModel item, int position) {
			list.add(position, item);
			notifyItemInserted(position);
		}

		public void modify(int position) {
			notifyItemChanged(position);
		}

		public void remove(int position) {
			list.remove(position);
			notifyItemRemoved(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_rl :
				// Passes the item's alid and only the part of operatetime before the first space,
				// so a value like "d t" becomes "d".
				mMainActivity.addAddOrModifyReportFragment(((ReportModel)v.getTag()).getAlid(),((ReportModel)v.getTag()).getOperatetime().split(" ")[0]);
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.item_rl:
				// Remembered here because the menu result comes back later, in onActivityResult.
				reportModel = (ReportModel)v.getTag();
                Intent intent = new Intent(mMainActivity, AlertMenuDialog.class);
                mMainActivity.startActivityForResult(intent, REQUEST_CODE_REPORT_MENU);
				break;

			default:
				break;
			}
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled results and results from other request codes.
		if (resultCode == mMainActivity.RESULT_OK && requestCode == REQUEST_CODE_REPORT_MENU) {
			// A missing "menu" extra defaults to 1, which means edit. Any other value deletes
			// reportModel.
			if(1 == data.getIntExtra("menu", 1))
				mMainActivity.addAddOrModifyRealStoryFragment(reportModel);
			else
				deleteCaseRequest();
        }
	}
	
	/**
	 * Deletes the report held in reportModel by its alid. On success it calls refreshData, which
	 * reloads from page 1 so the removed item disappears; on failure the list is left untouched.
	 */
	private void deleteCaseRequest(){
		  showMyProgressDialog(getString(R.string.base_request));
	      RequestParams params = RequestUtil.getCaseDelete(mMainActivity, reportModel.getAlid());
		  AsyncHttpClient client = new AsyncHttpClient();
		  client.post("https://app.service.example/V1/Case/Delete/", params, new JsonHttpResponseHandler() {
				@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						mRecycler.hideProgress();
						cancelMyProgressDialog();
						BaseModel resultModel = BaseParser.parser(response);
						if(BaseParser.SUCCESS_CODE.equals(resultModel.getCode())){
							ToastUtil.showToast(mMainActivity,"故事删除成功~");
							refreshData();
							
						}else{
							ToastUtil.showToast(mMainActivity,"故事删除失败~");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						mRecycler.hideProgress();
						cancelMyProgressDialog();
						ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
					}
		       });
	}
}
