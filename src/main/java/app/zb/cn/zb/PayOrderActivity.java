/*
 * Shows an order's price summary from a model passed in the Intent, lets the user pick one of two
 * payment options, and on submit posts a prepay request for the order. The parsed response becomes
 * a PayModel that pay() turns into either a WeChat PayReq or an Alipay PayTask call run on a
 * worker thread. The Alipay result string comes back through mHandler on the main thread, where
 * the status is checked, a success broadcast is sent and the screen is closed. payType is written
 * in getPayParams and read again by the response callback and by pay(), so it must be set before
 * the request is sent.
 */
package app.zb.cn.zb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.fragments.MyOrderFragment;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.PayOrderParser;
import app.zb.cn.zb.parser.ProjectDetailParser;
import app.zb.cn.zb.pay.PayModel;
import app.zb.cn.zb.pay.alipay.PayResult;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.BigDecimalUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderNameTV;
    private TextView yuanjiaTV;
    private TextView priceTypeTV;
    private TextView myPriceTV;
    private RadioButton aliPayRB;
    private RadioButton wxPayRB;
    private TextView foregiftTV;
    private TextView lessPriceTV;
    private TextView bigHeroPriceTV;

    /**
     * Order id read from the "OrderId" extra in setData and sent with the prepay request; it stays
     * null if the extra is absent.
     */
    private String orderId;
    /**
     * 2 when the Alipay button is checked, otherwise 1 (WeChat); it chooses both the response
     * parser and the branch taken in pay().
     */
    private int payType;

    /**
     * Read from the "ProjectDetailModel" parcelable extra; when it is null, setData leaves every
     * price view unfilled.
     */
    private ProjectDetailParser.ProjectDetailModel projectDetailModel;

    /**
     * Message codes understood by mHandler: SDK_PAY_FLAG carries the PayTask result string, and
     * SDK_CHECK_FLAG only toasts msg.obj; only SDK_PAY_FLAG is sent in this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_activity);
        AppManager.getAppManager().addActivity(this);
        initView();
        initEvent();
        setData();
        // 把应用注册到微信中
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        // pay() creates its own IWXAPI instance with the app id, so this registration is separate
        // from the instance that sends the PayReq.
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void initView() {
        orderNameTV = (TextView) findViewById(R.id.order_name_tv);
        yuanjiaTV = (TextView) findViewById(R.id.yuanjia_tv);
        priceTypeTV = (TextView) findViewById(R.id.price_type_tv);
        myPriceTV = (TextView) findViewById(R.id.my_price_tv);
        foregiftTV = (TextView) findViewById(R.id.foregift_tv);
        lessPriceTV = (TextView) findViewById(R.id.less_price_tv);
        bigHeroPriceTV = (TextView) findViewById(R.id.big_hero_price_tv);

        aliPayRB = (RadioButton) findViewById(R.id.alipay_rb);
        wxPayRB = (RadioButton) findViewById(R.id.wxpay_rb);

        // The two RadioButtons are not grouped, so each listener unchecks the other to keep the
        // choice single; unchecking does nothing, so both can end up unchecked, and getPayParams
        // then treats that as WeChat (payType 1).
        aliPayRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    wxPayRB.setChecked(false);
                }
            }
        });

        wxPayRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    aliPayRB.setChecked(false);
                }
            }
        });
    }

    private void initEvent() {
        findViewById(R.id.submit_bt).setOnClickListener(this);
        findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    /**
     * The price shown depends on the stored "onbestie" parameter, which defaults to "false" when
     * unset and is saved at registration from the user model. The remaining amount is the chosen
     * price minus the foregift via BigDecimalUtil.subFormatPrice, e.g. price "300" and foregift
     * "50" give 250 in that helper's format. Double.parseDouble throws NumberFormatException if
     * either string is not numeric.
     */
    private void setData(){
        orderId = getIntent().getStringExtra("OrderId");
        projectDetailModel = getIntent().getParcelableExtra("ProjectDetailModel");

        if(projectDetailModel != null) {
            yuanjiaTV.setText("￥" + projectDetailModel.getYuanjia());
            orderNameTV.setText(projectDetailModel.getItemname());
            foregiftTV.setText("￥" + projectDetailModel.getForegift());
            if ("false".equals(AppUtil.getParam("onbestie", "false"))) {
                myPriceTV.setText("￥" + projectDetailModel.getPingtaijia());
                lessPriceTV.setText("￥" + BigDecimalUtil.subFormatPrice(Double.parseDouble(projectDetailModel.getPingtaijia()),
                        Double.parseDouble(projectDetailModel.getForegift())));
                priceTypeTV.setText("整吧价:");
            } else {
                myPriceTV.setText("￥" + projectDetailModel.getGuimijia());
                lessPriceTV.setText("￥" + BigDecimalUtil.subFormatPrice(Double.parseDouble(projectDetailModel.getGuimijia()),
                        Double.parseDouble(projectDetailModel.getForegift())));
                priceTypeTV.setText("闺蜜价:");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_bt:
                // The order list fragment is popped before the request is sent, so it is gone
                // whatever the payment outcome.
                AppFragmentManager.getAppManager().popBackStackFragment(MyOrderFragment.class);
                getPayParams();
                break;
            case R.id.title_left_button:
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Opens the progress dialog, fixes payType from the radio state, and posts the prepay request.
     * Every callback path cancels the dialog, and only a success code with a non-null result
     * reaches pay().
     */
    private void getPayParams(){
        showMyProgressDialog(getString(R.string.base_request));
        if(aliPayRB.isChecked()){
            payType = 2;
        }else {
            payType = 1;
        }
        // payType goes to the server as the string "1" or "2".
        RequestParams requestParams = RequestUtil.getPayParamsOrder(this, orderId, payType + "");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://app.server.example/V1/Order/Prepay/", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                BaseModel baseModel = null;
                if(payType == 1){
                    baseModel = PayOrderParser.parserWXPay(response);
                }else if(payType == 2){
                    baseModel = PayOrderParser.parserAliPay(response);
                }
                // Both a non-success code and a success with no result model end in the same
                // per_pay_error toast.
                if(BaseParser.SUCCESS_CODE.equals(baseModel.getCode())){
                    if(baseModel.getResultClass() != null) {
                        pay((PayModel) baseModel.getResultClass());
                    }else {
                        ToastUtil.showToast(PayOrderActivity.this, getResources().getString(R.string.per_pay_error));
                    }

                } else {
                    ToastUtil.showToast(PayOrderActivity.this, getResources().getString(R.string.per_pay_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(PayOrderActivity.this, getResources().getString(R.string.request_error));
            }

            // Plain-text failures, JSON-array failures and JSON-array successes are all routed to
            // the JSONObject failure handler, so each cancels the dialog and shows request_error
            // once.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                onFailure(statusCode, headers, (Throwable) null, (JSONObject) null);
            }
        });
    }

    /**
     * A null model toasts and pops the fragment back stack immediately. Otherwise payType picks
     * the channel: WeChat sends a PayReq built field by field, and Alipay runs PayTask.pay on a
     * new thread because that call blocks until the user finishes.
     */
    private void pay(PayModel payModel){
        if(payModel == null){
            ToastUtil.showToast(PayOrderActivity.this,"支付失败，请重新下单");
            getFragmentManager().popBackStackImmediate();
        }else if(payType == 1){
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            int wxSdkVersion = api.getWXAppSupportAPI();
            // The installed WeChat's supported API level is compared with a fixed minimum; below
            // it, only a toast is shown and no request is sent.
            boolean isPaySupported = wxSdkVersion >= 570425345;
            if (isPaySupported) {
                // The dialog is cancelled as soon as sendReq returns, so it only covers the
                // hand-off to WeChat.
                showMyProgressDialog("正在跳转到微信支付");
                PayReq request = new PayReq();
                request.appId = payModel.getAppid();
                request.partnerId = payModel.getPartnerid();
                request.prepayId= payModel.getPrepayid();
                request.packageValue = payModel.getPackage_w();
                request.nonceStr= payModel.getNoncestr();
                request.timeStamp= payModel.getTimestamp();
                request.sign= payModel.getSign();
                api.sendReq(request);
                cancelMyProgressDialog();
            }else {
                ToastUtil.showToast(this,"你的微信版本不支持支付功能");
            }
        }else if(payType == 2){
            final String orderInfo = getOrderInfo(payModel);
            // The result is posted to mHandler, not handled here, so the toasts, broadcast and
            // finish run on the main thread that created the Handler.
            Thread payThread = new Thread(){
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayOrderActivity.this);
                    String result = alipay.pay(orderInfo);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            payThread.start();
        }
    }

    /**
     * Joins key="value" pairs with '&' in a fixed order, ending with sign and sign_type, and
     * quotes every value with no escaping. For example, out trade number A1 becomes
     * &out_trade_no="A1". A null getter result is appended as the text null.
     */
    public String getOrderInfo(PayModel payModel) {
        StringBuilder sb = new StringBuilder();
        sb.append("_input_charset").append("=").append("\"").append(payModel.getInputCharset()).append("\"");
        sb.append("&body").append("=").append("\"").append(payModel.getBody()).append("\"");
        sb.append("&it_b_pay").append("=").append("\"").append(payModel.getItBPay()).append("\"");
        sb.append("&notify_url").append("=").append("\"").append(payModel.getNotifyUrl()).append("\"");
        sb.append("&out_trade_no").append("=").append("\"").append(payModel.getOutTradeNo()).append("\"");
        sb.append("&partner").append("=").append("\"").append(payModel.getPartner()).append("\"");
        sb.append("&payment_type").append("=").append("\"").append(payModel.getPaymentType()).append("\"");
        sb.append("&seller_id").append("=").append("\"").append(payModel.getSellerId()).append("\"");
        sb.append("&service").append("=").append("\"").append(payModel.getService()).append("\"");
        sb.append("&show_url").append("=").append("\"").append(payModel.getShowUrl()).append("\"");
        sb.append("&subject").append("=").append("\"").append(payModel.getSubject()).append("\"");
        sb.append("&total_fee").append("=").append("\"").append(payModel.getTotalFee()).append("\"");
        sb.append("&sign").append("=").append("\"").append(payModel.getSignZfb()).append("\"");
        sb.append("&sign_type").append("=").append("\"").append(payModel.getSignType()).append("\"");
        return sb.toString();
    }

    /**
     * Created as an instance field while the activity is constructed, so it is bound to the main
     * thread's Looper, and messages from the pay thread are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw SDK string. The return value of getResult() is not
                    // used; only getResultStatus() decides the outcome.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The app.zb.cn.zb.pay_success broadcast lets other components react to a
                        // completed payment. Only this branch closes the activity; pending and
                        // failed results leave the screen open so the user can try again.
                        Intent it = new Intent();
                        it.setAction("app.zb.cn.zb.pay_success");
                        sendBroadcast(it); // 发送广播
                        // 支付成功
                        ToastUtil.showToast(PayOrderActivity.this, "支付成功");
                        defaultFinish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(PayOrderActivity.this, "支付结果确认中");
                        } else {
                            // 支付失败
                            ToastUtil.showToast(PayOrderActivity.this, "支付失败");
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj is concatenated as text, so a null object shows as "null".
                    ToastUtil.showToast(PayOrderActivity.this, "检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
