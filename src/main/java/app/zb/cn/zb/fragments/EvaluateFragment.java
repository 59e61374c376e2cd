/*
 * Shows one order's project, doctor, hospital, escort and date, loads any evaluation already
 * stored for it into four rating bars, a text box and a checkbox, and lets the user submit a new
 * evaluation. The order model must be passed in through setData(MyOrderModel) before the
 * no-argument setData() runs, because that method fills the labels and starts the fetch only when
 * a model is set. getEvaluate posts the order id and hands a successful result to bindData. The
 * submit button runs evaluateOrder, which validates the controls, posts them with the same order
 * id and leaves the screen on success.
 */
package app.zb.cn.zb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.EvaluateParser;
import app.zb.cn.zb.parser.MyOrderParser;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONObject;

public class EvaluateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each of these four bars must reach at least 1 before evaluateOrder will submit; bindData
     * also writes fetched scores into them.
     */
    private RatingBar zhishuRB;
    private RatingBar doctorRB;
    private RatingBar hospitalRB;
    private RatingBar serverRB;
    private EditText evaluateET;
    private CheckBox realNameCB;

    private ImageView projectIV;
    private TextView projectNameTV;
    private TextView doctorNameTV;
    private TextView doctorHospitalTV;
    private TextView bigHeroNameTV;
    private TextView projectDateTV;

    /**
     * Order being evaluated; it is null until setData(MyOrderModel) is called, and its oid keys
     * both the fetch request and the submit request.
     */
    private MyOrderParser.MyOrderModel myOrderModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.evaluate_fragment, container, false);
        initView(contentView);
        initEvent(contentView);

        return contentView;
    }

    /**
     * The view fields stay null until this runs, and setData() and bindData write through them.
     */
    private void initView(View contentView) {
        ((TextView) contentView.findViewById(R.id.title_text)).setText("评价");

        projectIV = (ImageView) contentView.findViewById(R.id.project_iv);
        projectNameTV = (TextView) contentView.findViewById(R.id.project_name_tv);
        doctorNameTV = (TextView) contentView.findViewById(R.id.doctor_name_tv);
        doctorHospitalTV = (TextView) contentView.findViewById(R.id.doctor_hospital_tv);
        bigHeroNameTV = (TextView) contentView.findViewById(R.id.big_hero_name_tv);
        projectDateTV = (TextView) contentView.findViewById(R.id.project_date_tv);

        zhishuRB = (RatingBar) contentView.findViewById(R.id.zhishu_rb);
        doctorRB = (RatingBar) contentView.findViewById(R.id.doctor_rb);
        hospitalRB = (RatingBar) contentView.findViewById(R.id.hospital_rb);
        serverRB = (RatingBar) contentView.findViewById(R.id.server_rb);

        realNameCB = (CheckBox) contentView.findViewById(R.id.real_name_cb);

        evaluateET = (EditText) contentView.findViewById(R.id.evaluate_et);
    }

    private void initEvent(View contentView) {
        contentView.findViewById(R.id.title_left_button).setOnClickListener(this);

        contentView.findViewById(R.id.submit_bt).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        if (myOrderModel != null) {
            // The image load is skipped for an empty picture address, so the view keeps whatever
            // the layout gives it; fit() scales the picture to the view's bounds.
            if (!StringUtil.isEmpty(myOrderModel.getPicurl()))
                Picasso.with(mMainActivity).load(myOrderModel.getPicurl()).fit().into(projectIV);

            projectNameTV.setText(myOrderModel.getProjectname());
            doctorNameTV.setText(myOrderModel.getDoctorname());
            doctorHospitalTV.setText(myOrderModel.getHospitalname());
            bigHeroNameTV.setText(myOrderModel.getEscortname());
            projectDateTV.setText(myOrderModel.getOperatetime());

            // The fetch starts only after the summary labels are filled, and only when a model is
            // present, since it reads the order id.
            getEvaluate();
        }
    }

    /**
     * Only stores the model; nothing is shown until the no-argument setData() runs.
     */
    public void setData(MyOrderParser.MyOrderModel myOrderModel) {
        this.myOrderModel = myOrderModel;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_button:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.submit_bt:
                evaluateOrder();
                break;
        }
    }

    /**
     * 获取已有评价
     */
    private void getEvaluate() {
        // Both callbacks dismiss this dialog before doing anything else, so it closes whether the
        // request succeeds or fails.
        showMyProgressDialog(getString(R.string.base_request));

        RequestParams params = RequestUtil.getOrderGetUserEvaluate(mMainActivity, myOrderModel.getOid());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.server.example/V1/Order/GetUserEvaluate/", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel model = EvaluateParser.parser(response);
                // The controls are filled only for a success code with a non-null result; a
                // success with no result leaves them as they are.
                if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                    if (model.getResultClass() != null)
                        bindData((EvaluateParser.EvaluateModel) model.getResultClass());
                } else {
                    ToastUtil.showToast(mMainActivity, "评价失败");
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

    /**
     * Copies a fetched evaluation into the controls; each score string must parse as a float, so a
     * value of "4" sets its bar to 4.0 stars.
     */
    private void bindData(EvaluateParser.EvaluateModel model) {
        zhishuRB.setRating(Float.parseFloat(model.getProductscore()));
        doctorRB.setRating(Float.parseFloat(model.getDoctorscore()));
        hospitalRB.setRating(Float.parseFloat(model.getHospitalscore()));
        serverRB.setRating(Float.parseFloat(model.getBaymaxscore()));
        evaluateET.setText(model.getMessage());
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
        // null included, leaves the box unchecked.
        realNameCB.setChecked(Boolean.parseBoolean(model.getIsanonymous()));
    }

    /**
     * 提交评价
     */
    private void evaluateOrder() {
        // The checks run in order and stop at the first failure, so one tap shows at most one
        // message; a bar at 0, or at 0.5 where the bar allows half steps, counts as not rated.
        if (zhishuRB.getRating() < 1) {
            ToastUtil.showToast(mMainActivity, "请选择推荐指数");
        } else if (doctorRB.getRating() < 1) {
            ToastUtil.showToast(mMainActivity, "请对医生进行评价");
        } else if (hospitalRB.getRating() < 1) {
            ToastUtil.showToast(mMainActivity, "请对医院进行评价");
        } else if (serverRB.getRating() < 1) {
            ToastUtil.showToast(mMainActivity, "请对大白服务进行评价");
        } else if (StringUtil.isEmpty(evaluateET.getText().toString())) {
            ToastUtil.showToast(mMainActivity, "请填写评价内容");
        } else {
            // Reached only when every bar is at least 1 and the text is non-empty, so the values
            // read below are the ones just validated.
            showMyProgressDialog(getString(R.string.base_request));

            RequestParams params = RequestUtil.getOrderUserEvaluate(mMainActivity, myOrderModel.getOid(), zhishuRB.getRating(), doctorRB.getRating(), hospitalRB.getRating(),
                    serverRB.getRating(), evaluateET.getText().toString(), realNameCB.isChecked());

            AsyncHttpClient client = new AsyncHttpClient();
            client.post("http://api.server.example/V1/Order/UserEvaluate/", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    cancelMyProgressDialog();
                    // The submit reply is read with the generic parser because only its code is
                    // needed, unlike the fetch, which needs EvaluateParser's model.
                    BaseModel model = BaseParser.parser(response);
                    if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                        ToastUtil.showToast(mMainActivity, "评价成功");
                        // Pops this fragment off the back stack so the user returns to the
                        // previous screen once the evaluation is accepted.
                        getFragmentManager().popBackStackImmediate();
                    } else {
                        ToastUtil.showToast(mMainActivity, "评价失败");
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
    }
}
