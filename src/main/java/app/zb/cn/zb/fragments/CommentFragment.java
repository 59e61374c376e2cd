/*
 * Shows the comment list for one report in a pull-to-refresh, load-more recycler view, fetching
 * pages of ten comments over HTTP. The host passes the report in with setData(model), and the base
 * class's setData() then sets the title and starts the first load. A refresh resets paging to page
 * one, and the load-more callback fetches the next page only while hasmore is true. Each
 * successful response either replaces the shared commentModelList (page one) or appends to it, and
 * the inner adapter reads that same field, so a swapped list is what the next notifyDataSetChanged
 * shows.
 */
package app.zb.cn.zb.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.CommentParser;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.ToastUtil;
import app.zb.cn.zb.views.CircleImageView;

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

public class CommentFragment extends  BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks{
    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    private TextView titleTV;
    /**
     * Created with the fragment and bound in initView; it holds no list of its own and reads
     * commentModelList through the outer instance.
     */
    private CommentAdapter commentAdapter = new CommentAdapter();
    /**
     * Shared by the adapter and loadData; a page-one response reassigns this field, so a reference
     * to the old list would go stale.
     */
    private LinkedList<CommentParser.CommentModel> commentModelList = new LinkedList<>();
    private ReportlParser.ReportModel reportModel;
    private int page=1;//当前加载的评论数据的页数
    private boolean hasmore=true;//评论下面是否还有下一页的数据。

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.comment_fragment, container, false);
        initView(mainView);
        initEvent(mainView);
        return mainView;
    }

    private void initView(View mainView) {
        mRecycler = (SuperRecyclerView) mainView.findViewById(R.id.recyclerview);
        // The empty view comes from the SuperRecyclerView layout; loadData toggles its visibility
        // after each successful response.
        TextView emptyTV= (TextView) mRecycler.getEmptyView().findViewById(R.id.textView);
        emptyTV.setText("还没有评论～");
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mMainActivity);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(commentAdapter);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        titleTV = (TextView) mainView.findViewById(R.id.title_text);
    }
    private void initEvent(View mainView) {
        mainView.findViewById(R.id.title_left_button).setOnClickListener(this);
        mRecycler.setRefreshListener(this);
        mRecycler.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        titleTV.setText("评论列表");
        loadData();
    }

    /**
     * Must run before setData() triggers loadData, because loadData reads reportModel.getAlid()
     * without a null check.
     */
    public void setData(ReportlParser.ReportModel model) {
        this.reportModel=model;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Both are reset so that a refresh after the last page was reached can page forward again.
        page = 1;
        hasmore=true;
        showMyProgressDialog(getString(R.string.base_request));
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The spinner is hidden at once; when hasmore is false no request is made and the list
        // simply stays as it is.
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
    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
        // Positions sorted high to low let each removal leave the lower indexes still pointing at
        // their items.
        for (int position : reverseSortedPositions) {
            mSparseAnimator.setSkipNext(true);
            commentAdapter.remove(position);
        }
    }
    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        public class ViewHolder extends RecyclerView.ViewHolder {
           public TextView userNameTV;
            public TextView dateTV;
            public TextView commontTV;
            public CircleImageView userHeadIV;

            public ViewHolder(View view) {
                super(view);
                userNameTV= (TextView) view.findViewById(R.id.user_name_tv);
                dateTV= (TextView) view.findViewById(R.id.date_tv);
                commontTV= (TextView) view.findViewById(R.id.commont_tv);
                userHeadIV= (CircleImageView) view.findViewById(R.id.user_head_iv);
            }
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.report_detail_commont_list_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Reads the outer field at bind time, so rows bound after a page-one swap show the new
            // list.
            CommentParser.CommentModel model = commentModelList.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.userNameTV.setText(model.getUsername());
            holder.dateTV.setText(model.getTime());
            holder.commontTV.setText(model.getContent());
            // Picasso loads asynchronously and fit() scales the image to the view's measured size.
            Picasso.with(getActivity()).load(model.getHeadimgurl()).fit().into(holder.userHeadIV);

        }
        @Override
        public int getItemCount() {
            return commentModelList.size();
        }

        private CommentParser.CommentModel getItem(int pos) {
            return commentModelList.get(pos);
        }
        public void add(CommentParser.CommentModel item) {
            insert(item, commentModelList.size());
        }
        /**
         * Adds into the shared list and notifies only that one position, so later rows shift with
         * an insert animation.
         */
        public void insert(CommentParser.CommentModel item, int position) {
            commentModelList.add(position, item);
            notifyItemInserted(position);
        }
        public void remove(int position) {
            commentModelList.remove(position);
            notifyItemRemoved(position);
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }

    private void loadData() {
        // The current page goes out as a string and the page size is fixed at "10".
        RequestParams requestParams = RequestUtil.getCommentListProject(mMainActivity,reportModel.getAlid(),page+"","10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.comments.example/V1/Case/CommentList/", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mRecycler.hideProgress();
                cancelMyProgressDialog();
                BaseModel model=CommentParser.parser(response);
                // Only a success code with a non-null result changes the list; any other response
                // just hides the progress, with no toast.
                if (BaseParser.SUCCESS_CODE.equals(model.getCode())&&model.getResultClass()!=null) {
                    LinkedList<CommentParser.CommentModel> tempList= (LinkedList<CommentParser.CommentModel>) model.getResultClass();
                    // On page one the parsed list becomes commentModelList itself, replacing the
                    // old contents instead of merging with them.
                    if(page==1){
                        commentModelList.clear();
                        commentModelList=tempList;
                    }else{
                        commentModelList.addAll(tempList);
                    }
                    // A full notify is used because a page-one swap can change every row, not just
                    // the appended range.
                    commentAdapter.notifyDataSetChanged();
                    if(commentModelList.size()>0){
                        mRecycler.getEmptyView().setVisibility(View.GONE);
                    }else{
                        mRecycler.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    // Example: page 1 returns hasMore true, so page becomes 2 and the next
                    // onMoreAsked requests page 2; if page 2 returns hasMore false, page stays 2
                    // and further loads stop until onRefresh.
                    hasmore=model.isHasMore();
                    if(model.isHasMore()){
                        page++;
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mRecycler.hideProgress();
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity,mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }


}
