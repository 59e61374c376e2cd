/*
 * Shows the user's messages as a paged, pull-to-refresh list loaded from the server. onCreateView
 * inflates the layout and wires the list and the back button. setData then shows a progress dialog
 * and starts the first loadData. Each loadData posts the current page with a page size of 10; its
 * success handler replaces or extends the shared list, which the inner adapter reads directly, and
 * moves page forward when the reply reports more. onRefresh resets page and hasmore before
 * reloading, and onMoreAsked only requests another page while hasmore is still set.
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
import app.zb.cn.zb.parser.MyMessageParser;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.malinskiy.superrecyclerview.swipe.SwipeDismissRecyclerViewTouchListener;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyMessageFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
    private TextView titleTV;
    private MessageAdapter mAdapter = new MessageAdapter();
    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Shared by the response handler and the adapter. A first-page reply swaps in a new list
     * object, so the adapter must read this field on every call rather than keep its own
     * reference.
     */
    private LinkedList<MyMessageParser.MyMessageModel> list  = new LinkedList<MyMessageParser.MyMessageModel>();
    /**
     * Next page to request. It starts at 1 and only moves forward after a successful reply that
     * reports more pages.
     */
    private int page = 1;
    /**
     * Copied from each successful reply. It gates onMoreAsked, so once it is false, scrolling to
     * the end loads nothing further.
     */
    private boolean hasmore = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_message, container, false);
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view){
        titleTV = (TextView)view.findViewById(R.id.title_text);

        mRecycler = (SuperRecyclerView)view.findViewById(R.id.recyclerview);

        ((TextView)mRecycler.getEmptyView().findViewById(R.id.textView)).setText("小主尚无消息～");
        // The activity is used as the context, so initView needs mMainActivity to be set by the
        // time the view is created.
        mRecycler.setLayoutManager(new LinearLayoutManager(mMainActivity));
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
    }

    private void initEvent(View view){
        mRecycler.setRefreshListener(this);
        mRecycler.setOnMoreListener(this);
        view.findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    /**
     * Uses titleTV from initView, so it needs onCreateView to have run first.
     */
    @Override
    protected void setData() {
        titleTV.setText("我的消息");
        // The dialog is closed by cancelMyProgressDialog in both the success and failure callbacks
        // of loadData.
        showMyProgressDialog(getString(R.string.base_request));
        loadData();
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
        // Both fields are reset before loadData because it reads page when building the request.
        // For example, after pages 1 to 3 have loaded, page is 4; refresh sets it back to 1, so
        // the reply replaces the list.
        page = 1;
        hasmore = true;
        loadData();
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            mSparseAnimator.setSkipNext(true);
            mAdapter.remove(position);
        }
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress indicator is hidden at once, before any request finishes. When hasmore
        // is false, nothing is requested and the list stays at the last page received.
        mRecycler.hideMoreProgress();
        if(hasmore){
            loadData();
        }
    }

    /**
     * Keeps no data of its own: count, binding and edits all go through the fragment's list field.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_message_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MyMessageParser.MyMessageModel model = list.get(position);
            ((ViewHolder)viewHolder).tipTV.setText(model.getTips());
            ((ViewHolder)viewHolder).contentTV.setText(model.getContent());
            ((ViewHolder)viewHolder).sendtimeTV.setText(model.getSendtime());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private MyMessageParser.MyMessageModel getItem(int position) {
            return list.get(position);
        }

        /**
         * Appends by inserting at the current size, so the insert notification names the new last
         * row.
         */
        public void add(MyMessageParser.MyMessageModel item) {
            insert(item, list.size());
        }

        public void insert(MyMessageParser.MyMessageModel item, int position) {
            list.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Notifies with the same index, so the rows after it shift up by one in the view.
         */
        public void remove(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tipTV;
            public TextView contentTV;
            public TextView sendtimeTV;

            public ViewHolder(View itemView) {
                super(itemView);
                tipTV = (TextView)itemView.findViewById(R.id.tip_tv);
                contentTV = (TextView)itemView.findViewById(R.id.content_tv);
                sendtimeTV = (TextView)itemView.findViewById(R.id.sendtime_tv);

            }
        }
    }

    private void loadData(){
        // 答复按它请求的页处理：刷新时仍在路上的下一页不会当作第一页
        final int requestPage = page;
        // The page is sent as a string together with a fixed page size of "10".
        RequestParams params = RequestUtil.getMyMessageList(mMainActivity,page+"","10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.example/V1/Push/List/", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Progress is hidden before parsing, so the spinner stops even when the
                        // code is not a success or the result is null. In those cases the list,
                        // page and hasmore stay unchanged and no toast is shown.
                        mRecycler.hideProgress();
                        cancelMyProgressDialog();
                        BaseModel model = MyMessageParser
                                .parser(response);
                        if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                            if(model.getResultClass() != null) {
                                LinkedList<MyMessageParser.MyMessageModel> tempList  = (LinkedList<MyMessageParser.MyMessageModel>)model.getResultClass();
                                // First page replaces the list, later pages are appended
                                if(requestPage == 1){
                                    list.clear();
                                    list = tempList;
                                }else {
                                    list.addAll(tempList);
                                }
                                // The whole set is refreshed because the reply may have replaced
                                // the list or appended to it.
                                mAdapter.notifyDataSetChanged();
                                // The empty view is toggled on the merged size, so an empty first
                                // page shows the empty-state text.
                                if(list.size()>0){
                                    mRecycler.getEmptyView().setVisibility(View.GONE);
                                }else {
                                    mRecycler.getEmptyView().setVisibility(View.VISIBLE);
                                }
                                hasmore = model.isHasMore();
                                if(model.isHasMore()){
                                    // Derived from the page this request asked for. A reply for
                                    // page 2 that reports more sets page to 3. A reply reporting
                                    // no more leaves page as it is.
                                    page = requestPage + 1;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failure leaves list and page untouched, so the next refresh or
                        // load-more asks for the same page again.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        mRecycler.hideProgress();
                        cancelMyProgressDialog();
                        ToastUtil.showToast(mMainActivity,mMainActivity.getResources().getString(R.string.request_error));
                    }

                });
    }
}
