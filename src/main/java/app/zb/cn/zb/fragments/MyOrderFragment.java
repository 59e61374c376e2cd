/*
 * Shows the user's orders as a paged, pull-to-refresh list. Each row offers actions that depend on
 * the order's state. The paging flow matches the message list: setData shows a dialog and calls
 * loadData, and the success handler replaces or extends the shared list and advances page while
 * the server reports more. The inner adapter binds each row and tags its buttons with the row's
 * order model. Its single onClick uses that tag either to open the payment screen or to ask the
 * host activity to add an evaluation or report fragment.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.zb.cn.zb.PayOrderActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.MyOrderParser;
import app.zb.cn.zb.parser.ProjectDetailParser;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
    private TextView titleTV;
    private OrderAdapter mAdapter = new OrderAdapter();
    private SuperRecyclerView mRecycler;
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Read directly by OrderAdapter. A first-page reply replaces this object, so the adapter must
     * never cache it.
     */
    private LinkedList<MyOrderParser.MyOrderModel> list  = new LinkedList<MyOrderParser.MyOrderModel>();
    /**
     * Next page to request, starting at 1. It is incremented only when a successful reply reports
     * more pages.
     */
    private int page = 1;
    /**
     * Set from each successful reply. onMoreAsked loads nothing while it is false, and onRefresh
     * sets it back to true.
     */
    private boolean hasmore = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_order, container, false);
        initView(view);
        initEvent(view);
        return view;
    }

    private void initView(View view){
        titleTV = (TextView)view.findViewById(R.id.title_text);

        mRecycler = (SuperRecyclerView)view.findViewById(R.id.recyclerview);

        ((TextView)mRecycler.getEmptyView().findViewById(R.id.textView)).setText("小主您还没下过单～");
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
     * Relies on titleTV from initView, so the view must already exist when this runs.
     */
    @Override
    protected void setData() {
        titleTV.setText("我的订单");
        // Closed again by cancelMyProgressDialog in both response callbacks.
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
        // Reset before loadData, which reads page when building the request. The handler then
        // checks page == 1 to clear the list and replace it.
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
        // The indicator is hidden immediately. When hasmore is false, the call ends here and no
        // request is sent.
        mRecycler.hideMoreProgress();
        if(hasmore){
            loadData();
        }
    }

    /**
     * Adapter over the fragment's list. It also serves as the click listener for every row button,
     * and tells buttons apart by view id.
     */
    public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_order_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Rows are recycled, so every branch below sets visibility, tags and listeners in
            // full. This keeps a reused row from showing the previous order's buttons.
            MyOrderParser.MyOrderModel model = list.get(position);
            ((ViewHolder)viewHolder).projectNameTV.setText(model.getProjectname());
            // Platform price by default, bestie price when the "onbestie" setting is on
            if("false".equals(AppUtil.getParam("onbestie","false"))) {
                ((ViewHolder) viewHolder).projectPriceTV.setText(model.getPingtaijia());
            }else {
                ((ViewHolder)viewHolder).projectPriceTV.setText(model.getGuimijia());
            }
            // Order state "1" shows evaluate and report and hides pay. Any other state, including
            // null, shows only pay. Each visible button is tagged with the current model so a
            // click acts on this row's order.
            if("1".equals(model.getOrderstate())){
                ((ViewHolder)viewHolder).payBT.setVisibility(View.GONE);
                ((ViewHolder)viewHolder).evaluationBT.setVisibility(View.VISIBLE);
                ((ViewHolder)viewHolder).evaluationBT.setTag(model);
                ((ViewHolder)viewHolder).evaluationBT.setOnClickListener(this);
                ((ViewHolder)viewHolder).reportBT.setVisibility(View.VISIBLE);
                ((ViewHolder)viewHolder).reportBT.setTag(model);
                ((ViewHolder)viewHolder).reportBT.setOnClickListener(this);
            }else {
                ((ViewHolder)viewHolder).payBT.setVisibility(View.VISIBLE);
                ((ViewHolder)viewHolder).evaluationBT.setVisibility(View.GONE);
                ((ViewHolder)viewHolder).reportBT.setVisibility(View.GONE);
                ((ViewHolder)viewHolder).payBT.setTag(model);
                ((ViewHolder)viewHolder).payBT.setOnClickListener(this);
            }
            ((ViewHolder)viewHolder).stateTV.setText(model.getOrderstatedesc());
            ((ViewHolder)viewHolder).doctorNameTV.setText(model.getDoctorname());
            ((ViewHolder)viewHolder).doctorHospitalTV.setText(model.getHospitalname());
            // With a URL, the image is centre-cropped to fit the view, and a gray placeholder
            // shows while it loads.
            if(!StringUtil.isEmpty(model.getPicurl())) {
                Picasso.with(getActivity()).load(model.getPicurl()).placeholder(R.color.gray).centerCrop().fit().into(((ViewHolder) viewHolder).projectIV);
            }else {
                // 复用的行不留上一个订单的图片
                Picasso.with(getActivity()).load((String) null).placeholder(R.color.gray).into(((ViewHolder) viewHolder).projectIV);
            }

        }

        @Override
        public int getItemCount() {
            // The count always follows the current list, so it is correct after the list is
            // replaced or appended to.
            return list.size();
        }

        private MyOrderParser.MyOrderModel getItem(int position) {
            return list.get(position);
        }

        /**
         * Appends by inserting at the current size, which becomes the index of the new last row.
         */
        public void add(MyOrderParser.MyOrderModel item) {
            insert(item, list.size());
        }

        public void insert(MyOrderParser.MyOrderModel item, int position) {
            list.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Removes from the shared list and notifies that index, so later rows move up.
         */
        public void remove(int position) {
            list.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Every case reads the order from the clicked button's tag, which onBindViewHolder set.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_bt:
                    // The tag holds the model bound to this row, not a position, so the click
                    // still refers to the right order after the list changes.
                    MyOrderParser.MyOrderModel model = (MyOrderParser.MyOrderModel)v.getTag();
                    // The order id is passed as the "OrderId" extra.
                    Intent intent = new Intent(mMainActivity, PayOrderActivity.class);
                    intent.putExtra("OrderId",model.getOid());

                    // Copies the hospital, item name, the three prices and the foregift from the
                    // order into a detail model. That model is passed under "ProjectDetailModel",
                    // so the payment screen gets these fields without another request.
                    ProjectDetailParser.ProjectDetailModel projectDetailModel = new ProjectDetailParser.ProjectDetailModel();
                    projectDetailModel.setHospitalname(model.getHospitalname());
                    projectDetailModel.setItemname(model.getProjectname());
                    projectDetailModel.setGuimijia(model.getGuimijia());
                    projectDetailModel.setPingtaijia(model.getPingtaijia());
                    projectDetailModel.setYuanjia(model.getYuanjia());
                    projectDetailModel.setForegift(model.getForegift());
                    intent.putExtra("ProjectDetailModel",projectDetailModel);
                    startActivity(intent);
                    break;
                case R.id.evaluation_bt:
                    // Hands the tagged order to the host activity, which adds the evaluation
                    // fragment.
                    mMainActivity.addEvaluateFragment((MyOrderParser.MyOrderModel)v.getTag());
                    break;
                case R.id.report_bt:
                    // Hands the tagged order to the host activity, which adds the report-editing
                    // fragment.
                    mMainActivity.addEditReportFragment((MyOrderParser.MyOrderModel)v.getTag());
                    break;
            }
        }

        /**
         * Looks up every row view once, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView projectNameTV;
            public TextView doctorNameTV;
            public TextView doctorHospitalTV;
            public TextView projectPriceTV;
            public TextView stateTV;
            public ImageView projectIV;
            public Button payBT;
            public Button evaluationBT;
            public Button reportBT;

            public ViewHolder(View itemView) {
                super(itemView);
                projectNameTV = (TextView)itemView.findViewById(R.id.project_name_tv);
                doctorNameTV = (TextView)itemView.findViewById(R.id.doctor_name_tv);
                doctorHospitalTV = (TextView)itemView.findViewById(R.id.doctor_hospital_tv);
                projectPriceTV = (TextView)itemView.findViewById(R.id.project_price_tv);
                stateTV = (TextView)itemView.findViewById(R.id.state_tv);
                projectIV = (ImageView)itemView.findViewById(R.id.project_iv);
                payBT = (Button)itemView.findViewById(R.id.pay_bt);
                evaluationBT = (Button)itemView.findViewById(R.id.evaluation_bt);
                reportBT = (Button)itemView.findViewById(R.id.report_bt);

            }
        }
    }

    private void loadData(){
        // Sends the current page as a string with a fixed page size of "10".
        RequestParams params = RequestUtil.getMyOrderList(mMainActivity,page+"","10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.example/V1/Order/List/", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Progress is hidden before the code check. A non-success code or a null
                        // result changes nothing and shows no toast.
                        mRecycler.hideProgress();
                        cancelMyProgressDialog();
                        BaseModel model = MyOrderParser
                                .parser(response);
                        if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                            if(model.getResultClass() != null) {
                                LinkedList<MyOrderParser.MyOrderModel> tempList  = (LinkedList<MyOrderParser.MyOrderModel>)model.getResultClass();
                                // First page replaces the list, later pages are appended
                                if(page == 1){
                                    list.clear();
                                    list = tempList;
                                }else {
                                    list.addAll(tempList);
                                }
                                // A full refresh, because the reply may have replaced the list or
                                // appended to it.
                                mAdapter.notifyDataSetChanged();
                                // The empty view follows the merged size, so an empty first page
                                // shows the no-orders text.
                                if(list.size()>0){
                                    mRecycler.getEmptyView().setVisibility(View.GONE);
                                }else {
                                    mRecycler.getEmptyView().setVisibility(View.VISIBLE);
                                }
                                // Taken from the reply and checked by onMoreAsked before any
                                // further load.
                                hasmore = model.isHasMore();
                                if(model.isHasMore()){
                                    // Advances from the field's value at the moment the reply
                                    // arrives. For example, if page is 2 and the reply reports
                                    // more, page becomes 3.
                                    page++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failure leaves list and page unchanged, so a retry asks for the same
                        // page again.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        mRecycler.hideProgress();
                        cancelMyProgressDialog();
                        ToastUtil.showToast(mMainActivity,mMainActivity.getResources().getString(R.string.request_error));
                    }

                });
    }
}
