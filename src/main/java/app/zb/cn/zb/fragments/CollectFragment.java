/*
 * Shows the user's saved projects and doctors in two lists that the user can switch between, loads
 * each list page by page from a server, and lets a long press remove an entry. Tab clicks,
 * pull-to-refresh and scrolling to the end all lead into loadProjectData or loadDoctorData. These
 * post a page number and a page size, then either replace the backing list (page 1) or append to
 * it (later pages) before notifying the adapter. currType decides which list refresh and load-more
 * act on, while per-list page counters and has-more flags carry paging state between requests.
 * Removal happens in two steps: a long click records the list type and row position and opens a
 * confirmation activity, then a RESULT_OK for REQUEST_CODE_CANCEL_CONNLECT calls cancelCollect,
 * which reads those recorded fields.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zb.cn.zb.AlertDialog;
import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.DoctorDetailParser;
import app.zb.cn.zb.parser.DoctorModel;
import app.zb.cn.zb.parser.DoctorParser;
import app.zb.cn.zb.parser.ProjectModel;
import app.zb.cn.zb.parser.ProjectParser;
import app.zb.cn.zb.utils.RequestUtil;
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

/**
 * The fragment is its own click, refresh, load-more and swipe-dismiss listener, so each callback
 * has to branch on currType or on the view id to know which list it concerns.
 */
public class CollectFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
    private TextView titleTV;
    private TextView projectTV;
    private TextView doctorTV;
    private SuperRecyclerView projectRecycler;
    private SuperRecyclerView doctorRecycler;
    /**
     * The adapters read projectlist and doctorelist from these fields on every call, so when a
     * loader reassigns a field, the adapter sees the new list after the next notify.
     */
    private ProjectAdapter projectAdapter = new ProjectAdapter();
    private LinkedList<ProjectModel> projectlist = new LinkedList<ProjectModel>();
    private DoctorAdapter doctorAdapter = new DoctorAdapter();
    private LinkedList<DoctorModel> doctorelist = new LinkedList<DoctorModel>();
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Holds the next page to request and advances only when the server reports more data, so after
     * the last page it keeps pointing at that page.
     */
    private int projectPage = 1;
    private int doctorPage = 1;
    private boolean projectHasmore = false; // 第一页由 setData() 或切换标签加载，加载完才知道有没有更多
    private boolean doctorHasmore = false;

    private int currType = 1; //当前收藏类型(1项目 2名医)
    /**
     * Used as the request code when opening the confirmation activity, and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CANCEL_CONNLECT = 801;
    /**
     * Set by an adapter's long-click handler and read later by cancelCollect; the position stays
     * -1 until the first long press.
     */
    private int cancelCollectType = 1;
    private int cancelCollectPositon = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initEvent, because initEvent attaches listeners to projectTV,
        // doctorTV and the recyclers, which only initView assigns.
        View currView = inflater.inflate(R.layout.collect_fragment, container, false);
        initView(currView);
        initEvent(currView);
        mMainActivity.currFragmentTag = "CollectFragment";
        return currView;
    }

    private void initView(View currView) {
        projectRecycler = (SuperRecyclerView) currView.findViewById(R.id.project_recyclerview);
        // Both empty views get the same placeholder text; the loaders show or hide them later
        // according to the list size.
        TextView etv = (TextView) projectRecycler.getEmptyView().findViewById(R.id.textView);
        etv.setText("小主尚无藏品～");
        // Projects are laid out in a two-column grid, doctors in a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mMainActivity, 2);
        projectRecycler.setLayoutManager(gridLayoutManager);
        projectRecycler.setAdapter(projectAdapter);

        doctorRecycler = (SuperRecyclerView) currView.findViewById(R.id.doctor_recyclerview);
        etv = (TextView) doctorRecycler.getEmptyView().findViewById(R.id.textView);
        etv.setText("小主尚无藏品～");
        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(mMainActivity);
        doctorRecycler.setLayoutManager(linearLayoutManage);
        doctorRecycler.setAdapter(doctorAdapter);

        projectRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        doctorRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        projectTV = (TextView) currView.findViewById(R.id.project_tv);
        doctorTV = (TextView) currView.findViewById(R.id.doctor_tv);

        titleTV = (TextView) currView.findViewById(R.id.title_text);
    }

    private void initEvent(View currView) {
        currView.findViewById(R.id.title_left_button).setOnClickListener(this);
        projectTV.setOnClickListener(this);
        doctorTV.setOnClickListener(this);

        projectRecycler.setRefreshListener(this);
        projectRecycler.setOnMoreListener(this);
        doctorRecycler.setRefreshListener(this);
        doctorRecycler.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        titleTV.setText("我的收藏");
        showMyProgressDialog(getString(R.string.base_request));
        loadProjectData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button pops the fragment back stack immediately.
            case R.id.title_left_button:
                getFragmentManager().popBackStackImmediate();
                break;
            // Resetting the page to 1 makes the response replace the list instead of being
            // appended. The selected tab gets #6a64a2 and the other gets #7f76b7.
            case R.id.project_tv:
                currType = 1;
                projectPage = 1;
                loadProjectData();
                projectRecycler.setVisibility(View.VISIBLE);
                doctorRecycler.setVisibility(View.GONE);
                doctorTV.setBackgroundColor(Color.parseColor("#7f76b7"));
                projectTV.setBackgroundColor(Color.parseColor("#6a64a2"));
                break;
            case R.id.doctor_tv:
                // Mirrors the project case for doctors, including the page reset and the swapped
                // tab colours.
                currType = 2;
                doctorPage = 1;
                loadDoctorData();
                doctorRecycler.setVisibility(View.VISIBLE);
                projectRecycler.setVisibility(View.GONE);
                doctorTV.setBackgroundColor(Color.parseColor("#6a64a2"));
                projectTV.setBackgroundColor(Color.parseColor("#7f76b7"));
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (currType == 1) {
            projectPage = 1;
            projectHasmore = true;
            loadProjectData();
        } else {
            doctorPage = 1;
            doctorHasmore = true;
            loadDoctorData();
        }
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        if (currType == 1) {
            projectRecycler.hideMoreProgress();
            if (projectHasmore) {
                loadProjectData();
            }
        } else {
            doctorRecycler.hideMoreProgress();
            if (doctorHasmore) {
                loadDoctorData();
            }
        }
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            mSparseAnimator.setSkipNext(true);
            doctorAdapter.remove(position);
        }
    }

    private void loadProjectData() {
        // The page number and page size are sent as strings; "10" asks for ten items per page.
        RequestParams pramas = RequestUtil.getCollectListProject(mMainActivity, projectPage + "", "10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Project/CollectList/", pramas, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                projectRecycler.hideProgress();
                cancelMyProgressDialog();

                // List, page and has-more state change only when the code equals SUCCESS_CODE and
                // a result list exists; any other response just hides the progress.
                BaseModel Model = ProjectParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(Model.getCode()) && Model.getResultClass() != null) {
                    LinkedList<ProjectModel> tempList = (LinkedList<ProjectModel>) Model.getResultClass();
                    // On page 1 the field takes the parsed list object itself after the old one is
                    // cleared; later pages are appended to the current list.
                    if (projectPage == 1) {
                        projectlist.clear();
                        projectlist = tempList;
                    } else {
                        projectlist.addAll(tempList);
                    }
                    projectAdapter.notifyDataSetChanged();

                    // The empty view is shown only when the merged list has no rows.
                    if (projectlist.size() > 0) {
                        projectRecycler.getEmptyView().setVisibility(View.GONE);
                    } else {
                        projectRecycler.getEmptyView().setVisibility(View.VISIBLE);
                    }

                    // Example: page 1 returns 10 items with hasMore true, so projectPage becomes
                    // 2. Page 2 then returns 4 items with hasMore false, leaving 14 rows,
                    // projectPage still at 2, and further load-more requests ignored.
                    projectHasmore = Model.isHasMore();
                    if (Model.isHasMore()) {
                        projectPage++;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure leaves the list and page untouched, so the same page is requested on
                // the next attempt.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                projectRecycler.hideProgress();
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    private void loadDoctorData() {
        // Unlike loadProjectData, this method shows its own progress dialog, so tab switches,
        // refreshes and load-more calls for doctors all show one.
        showMyProgressDialog(getString(R.string.base_request));
        RequestParams pramas = RequestUtil.getCollectListDoctor(mMainActivity, doctorPage + "", "10");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Doctor/CollectList/", pramas, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                doctorRecycler.hideProgress();

                cancelMyProgressDialog();
                BaseModel Model = DoctorParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(Model.getCode()) && Model.getResultClass() != null) {
                    LinkedList<DoctorModel> tempList = (LinkedList<DoctorModel>) Model.getResultClass();
                    // Follows the same replace-on-page-1, append-otherwise rule as the project
                    // loader.
                    if (doctorPage == 1) {
                        doctorelist.clear();
                        doctorelist = tempList;
                    } else {
                        doctorelist.addAll(tempList);
                    }
                    doctorAdapter.notifyDataSetChanged();

                    if (doctorelist.size() > 0) {
                        doctorRecycler.getEmptyView().setVisibility(View.GONE);
                    } else {
                        doctorRecycler.getEmptyView().setVisibility(View.VISIBLE);
                    }

                    // The doctor page advances only when more data is reported, the same as
                    // projectPage.
                    doctorHasmore = Model.isHasMore();
                    if (Model.isHasMore()) {
                        doctorPage++;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                doctorRecycler.hideProgress();
                cancelMyProgressDialog();
                ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
            }
        });
    }

    private void cancelCollect() {
        showMyProgressDialog(getString(R.string.base_request));
        // The id is taken from the list chosen by cancelCollectType at the recorded position, so
        // that list must still hold that row when the confirmation returns.
        RequestParams pramas = RequestUtil.getCancelCollect(mMainActivity,
                cancelCollectType == 1 ? projectlist.get(cancelCollectPositon).getId() : doctorelist.get(cancelCollectPositon).getId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.example/V1/Collect/Delete/", pramas, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                // Both kinds of entry are parsed with DoctorDetailParser, and only the returned
                // code is checked.
                BaseModel Model = DoctorDetailParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(Model.getCode())) {
                    ToastUtil.showToast(mMainActivity, "已取消收藏");
                    // On success the row is removed by its recorded index and the whole adapter is
                    // refreshed; any other code just closes the dialog.
                    if (cancelCollectType == 1) {
                        projectlist.remove(cancelCollectPositon);
                        projectAdapter.notifyDataSetChanged();
                    } else {
                        doctorelist.remove(cancelCollectPositon);
                        doctorAdapter.notifyDataSetChanged();
                    }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with this request code starts a cancellation; any other result leaves the
        // recorded type and position as they are until the next long press overwrites them.
        if (resultCode == mMainActivity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CANCEL_CONNLECT:
                    cancelCollect();
                    break;
            }
        }
    }

    /**
     * Binds projectlist into grid cells and handles taps and long presses on each cell's image.
     */
    public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,
            View.OnLongClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Price fields are prefixed with a yuan sign; the guimijia price is rendered through
            // Html.fromHtml so that its sign appears in red.
            ProjectModel Model = projectlist.get(position);
            ((ViewHolder)holder).idTV.setText(Model.getProjectname());
            ((ViewHolder)holder).doctorTV.setText(Model.getDoctorname()+" "+Model.getPosition());
            ((ViewHolder)holder).hospitalTV.setText(Model.getHospitalname());
            ((ViewHolder)holder).nofriendTV.setText("￥"+Model.getPingtaijia());
            ((ViewHolder)holder).yuanjiaTV.setText("￥"+Model.getYuanjia());
            ((ViewHolder)holder).gfriendTV.setText(Html.fromHtml("<font color='red'>￥</font>"+Model.getGuimijia()));
            ((ViewHolder)holder).yuyuenumTV.setText("已预约(" + Model.getYuyuenum() + ")");

            // Picasso fits and centre-crops the picture into the image view. The bound position is
            // stored as the image's tag so the click handlers can find the model.
            Picasso.with(getActivity()).load(Model.getPicurl()).centerCrop().fit().into(((ViewHolder)holder).itemIV);
            ((ViewHolder)holder).itemIV.setTag(position);
            ((ViewHolder)holder).itemIV.setOnClickListener(this);
            ((ViewHolder)holder).itemIV.setOnLongClickListener(this);
        }

        @Override
        public int getItemCount() {
            // The count is read from the current field each time, so a list reassigned by a loader
            // is counted correctly.
            return projectlist.size();
        }

        private ProjectModel getItem(int position) {
            return projectlist.get(position);
        }

        /**
         * add inserts at the current size, i.e. appends. insert and remove notify single
         * positions, whereas the loaders notify the whole data set.
         */
        public void add(ProjectModel item) {
            insert(item, projectlist.size());
        }

        public void insert(ProjectModel item, int position) {
            projectlist.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(int position) {
            projectlist.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Looks up each cell's views once, when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder  {
            public TextView idTV, doctorTV, hospitalTV, nofriendTV, gfriendTV, yuanjiaTV, yuyuenumTV;
            public ImageView itemIV;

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
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_iv:
                    // The tag holds the Integer position set in onBindViewHolder; it is converted
                    // back to an index to open that project's detail fragment.
                    mMainActivity.addProjectDetailFragment(projectlist.get(Integer.parseInt(v.getTag().toString())));
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.item_iv:
                    // Type 1 makes cancelCollect read projectlist at the stored position.
                    cancelCollectType = 1;
                    cancelCollectPositon = Integer.parseInt(v.getTag().toString());
                    Intent in = new Intent(mMainActivity, AlertDialog.class);
                    in.putExtra("msg", "确定要取消收藏吗？");
                    in.putExtra("title", "提示");
                    in.putExtra("cancel", true);
                    in.putExtra("position", -1);
                    mMainActivity.startActivityForResult(in, REQUEST_CODE_CANCEL_CONNLECT);
                    break;
            }
            return true;
        }
    }

    /**
     * Binds doctorelist into full-width rows; the whole row is the target for both taps and long
     * presses.
     */
    public class DoctorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,
            View.OnLongClickListener   {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Case and answer counts are passed straight to setText, so their getters must return
            // text.
            DoctorModel Model = doctorelist.get(position);
            ((ViewHolder)holder).doctorNameTV.setText(Model.getDoctorname());
            ((ViewHolder)holder).doctorQualificationTV.setText(Model.getPosition());
            ((ViewHolder)holder).doctorHospitalTV.setText(Model.getHospitalname());
            ((ViewHolder)holder).doctorSpecialityTV.setText(Model.getTrumps());
            ((ViewHolder)holder).caseNumTV.setText(Model.getCasenum());
            ((ViewHolder)holder).questionNumTV.setText(Model.getAnswernum());

            // Picasso fills the doctor's photo with the same fit-and-crop as project images.
            Picasso.with(getActivity()).load(Model.getPicurl()).centerCrop().fit().into(((ViewHolder)holder).doctorIV);

            ((ViewHolder)holder).itemRL.setTag(position);
            ((ViewHolder)holder).itemRL.setOnLongClickListener(this);
            ((ViewHolder)holder).itemRL.setOnClickListener(this);

            // 复用的行先清空五颗星
            for (ImageView star : new ImageView[]{((ViewHolder)holder).doctorStar1IV, ((ViewHolder)holder).doctorStar2IV, ((ViewHolder)holder).doctorStar3IV, ((ViewHolder)holder).doctorStar4IV, ((ViewHolder)holder).doctorStar5IV}) {
                star.setBackgroundResource(R.color.gray);
            }
            // Manyidu is parsed as an integer on every bind and the first n stars are lit. For
            // example, "3" lights stars one to three; values above 5 light all five because larger
            // i matches no branch; 0 or a negative value lights none. The string must be numeric
            // for parseInt to succeed.
            for (int i = 0; i < Integer.parseInt(Model.getManyidu()); i++) {
                if (i == 0) {
                    ((ViewHolder)holder).doctorStar1IV.setBackgroundResource(R.mipmap.star_sel);
                } else if (i == 1) {
                    ((ViewHolder)holder).doctorStar2IV.setBackgroundResource(R.mipmap.star_sel);
                } else if (i == 2) {
                    ((ViewHolder)holder).doctorStar3IV.setBackgroundResource(R.mipmap.star_sel);
                } else if (i == 3) {
                    ((ViewHolder)holder).doctorStar4IV.setBackgroundResource(R.mipmap.star_sel);
                } else if (i == 4) {
                    ((ViewHolder)holder).doctorStar5IV.setBackgroundResource(R.mipmap.star_sel);
                }
            }
        }

        @Override
        public int getItemCount() {
            return doctorelist.size();
        }

        /**
         * Looks up a row model by index in the current list.
         */
        private DoctorModel getItem(int position) {
            return doctorelist.get(position);
        }

        public void add(DoctorModel item) {
            insert(item, doctorelist.size());
        }

        public void insert(DoctorModel item, int position) {
            doctorelist.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(int position) {
            // Notifies a single removal so the row animates out; onDismiss calls this once per
            // swiped position.
            doctorelist.remove(position);
            notifyItemRemoved(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder  {
            public TextView doctorNameTV, doctorQualificationTV, doctorHospitalTV, doctorSpecialityTV, caseNumTV, questionNumTV;
            public ImageView doctorStar1IV, doctorStar2IV, doctorStar3IV, doctorStar4IV, doctorStar5IV, doctorIV;
            public RelativeLayout itemRL;

            /**
             * Row views, including all five star images, are found once per holder and reused
             * across binds.
             */
            public ViewHolder(View itemView) {
                super(itemView);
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
                itemRL = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_rl:
                    // Converts the row's tag back to its bound position and opens that doctor's
                    // detail fragment.
                    mMainActivity.addDoctorDetailFragment(doctorelist.get(Integer.parseInt(v.getTag().toString())));
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.item_rl:
                    // Type 2 makes cancelCollect read doctorelist at the stored position; the
                    // confirmation flow is otherwise the same as for projects.
                    cancelCollectType = 2;
                    cancelCollectPositon = Integer.parseInt(v.getTag().toString());
                    Intent in = new Intent(mMainActivity, AlertDialog.class);
                    in.putExtra("msg", "确定要取消收藏吗？");
                    in.putExtra("title", "提示");
                    in.putExtra("cancel", true);
                    in.putExtra("position", -1);
                    mMainActivity.startActivityForResult(in, REQUEST_CODE_CANCEL_CONNLECT);
                    break;
            }
            return true;
        }
    }
}
