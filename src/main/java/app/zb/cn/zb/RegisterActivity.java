/*
 * Registration screen that collects a phone number, an optional inviter number, an SMS code and a
 * password. Requesting a code validates the phone, starts a 60-second countdown that disables the
 * code button, then posts the SMS request; if the server reports a failure, the countdown is
 * stopped and the button restored. Registering validates the form, posts the registration, saves
 * the returned user fields with AppUtil.saveParam, refreshes PersonalFragment and then calls
 * bindEasemobno. The progress dialog opened in registerRequest stays up through that second
 * request and is closed, along with the activity, in its callbacks.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.fragments.PersonalFragment;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.RegisterParser;
import app.zb.cn.zb.parser.UserModel;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * registerFPhoneEdit holds the inviter's phone; it is passed as the last argument of
     * RequestUtil.getReg and is not checked by registerFormVerify.
     */
    private EditText registerPhoneEdit,registerFPhoneEdit, registerVerifyEdit, registerPasswordEdit;
    private Button registerGetVerifycodeButton;
    private CheckBox registerAgreeCheckbox;

    /**
     * Null until the first code request; each request replaces it with a new timer, and onDestroy
     * cancels the current one so its callbacks no longer touch the button.
     */
    private CountDownTime mytime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        if (mytime != null) {
            mytime.cancel();
        }
        super.onDestroy();
    }

    private void initView() {

        registerPhoneEdit = (EditText)findViewById(R.id.register_name_et);
        registerFPhoneEdit = (EditText)findViewById(R.id.register_invite_person_et);
        registerVerifyEdit = (EditText)findViewById(R.id.register_vc_et);
        registerPasswordEdit = (EditText)findViewById(R.id.register_pw_et);
        registerGetVerifycodeButton = (Button)findViewById(R.id.get_vc_bt);
    }

    private void initEvent() {
        findViewById(R.id.register_bt).setOnClickListener(this);
        findViewById(R.id.login_tv).setOnClickListener(this);
        registerGetVerifycodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_vc_bt:
                getPhoneVeriCode();
                break;
            case R.id.title_left_button:
                defaultFinish();
                break;
            case R.id.register_bt:
                //用户确定输入信息合法后创建新用户
                if (registerFormVerify()) {
                    registerRequest();
                }
                break;
            case R.id.login_tv:
                defaultFinish();
                break;
        }

    }

    //获取验证码
    private void getPhoneVeriCode() {
        String mobileNo = registerPhoneEdit.getText().toString();
        //判断电话号码是否为空
        if (StringUtil.isEmpty(mobileNo)) {
            ToastUtil.showToast(RegisterActivity.this, getResources().getString(R.string.username_null));
            return;
        }
        //判断电话号码是否合法
        if (!StringUtil.isMobile(mobileNo)) {
            ToastUtil.showToast(RegisterActivity.this, getResources().getString(R.string.username_format));
            return;
        }

        // 60000 ms total with a 1000 ms tick. The timer starts before the request, so the button
        // is locked even while the SMS call is still in flight.
        mytime = new CountDownTime(60000, 1000);
        mytime.start();

        // The phone text is read again rather than reusing mobileNo; the 1 is passed unchanged to
        // RequestUtil.getVCode.
        RequestParams requestParams = RequestUtil.getVCode(this, registerPhoneEdit.getText().toString(), 1);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("http://app.server.example/V1/Sms/SendAuthCode", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // On a success code nothing else happens, and the countdown keeps running to its
                // end.
                Logger.d("getMessageVCodeSuccess", response);
                BaseModel baseModel = BaseParser.parser(response);
                if (!BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                    // 没有发出验证码：停止倒计时
                    mytime.cancel();
                    // CountDownTimer.cancel() does not call onFinish, so it is called directly
                    // here to restore the button label and make it clickable.
                    mytime.onFinish();
                    ToastUtil.showToast(RegisterActivity.this, baseModel.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mytime.cancel();
                // onFinish is called by hand for the same reason as in the success handler, so a
                // failed request frees the button at once.
                mytime.onFinish();
                ToastUtil.showToast(RegisterActivity.this, getResources().getString(R.string.request_error));
            }
        });
    }

    //注册表单验证
    private boolean registerFormVerify() {
        //是否通过验证的标志
        boolean result = false;
        String mobileno = registerPhoneEdit.getText().toString();
        //判断电话号码是否为空
        if (StringUtil.isEmpty(mobileno)) {
            ToastUtil.showToast(this, getResources().getString(R.string.mobileno_null));
        } else if (!StringUtil.isMobile(mobileno)) {
            //判断电话号码是否合法
            ToastUtil.showToast(this, getResources().getString(R.string.mobileno_format));
        } else {
            //判断密码是否为空
            String registerPassString = registerPasswordEdit.getText().toString();
            if (StringUtil.isEmpty(registerPassString)) {
                ToastUtil.showToast(this, getResources().getString(R.string.userpassword_null));
            } else if (registerPassString.length() < 6) {
                //判断密码长度
                ToastUtil.showToast(this, getResources().getString(R.string.userpassword_length));
            } else {
                //判断验证码是否为空
                String vcode = registerVerifyEdit.getText().toString();
                if (StringUtil.isEmpty(vcode)) {
                    ToastUtil.showToast(this, getResources().getString(R.string.vcode_null));
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A success code with a non-null UserModel saves the profile and moves on to bindEasemobno
     * with the dialog still showing. A null model or a non-success code toasts the server's desc
     * and closes the dialog, leaving the form on screen.
     */
    private void registerRequest() {
        showMyProgressDialog(getResources().getString(R.string.register_request));
        RequestParams requestParams = RequestUtil.getReg(this, registerPhoneEdit.getText().toString(), registerPasswordEdit.getText().toString(), registerVerifyEdit.getText().toString(), registerFPhoneEdit.getText().toString());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://app.server.example/V1/User/Register/", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseModel baseModel = RegisterParser.parser(response);
                if (BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                    UserModel userModel = (UserModel) baseModel.getResultClass();
                    if(userModel != null) {
                        ToastUtil.showToast(RegisterActivity.this, "注册成功");
                        // The stored "onbestie" value is what PayOrderActivity reads to choose
                        // which price to show; userName holds the phone number as typed.
                        AppUtil.saveParam("uId", userModel.getUid());
                        AppUtil.saveParam("userName", registerPhoneEdit.getText().toString());
                        AppUtil.saveParam("userNickName", userModel.getNickname());
                        AppUtil.saveParam("userGender", userModel.getGender());
                        AppUtil.saveParam("userBirth", userModel.getBirth());
                        AppUtil.saveParam("userProvince", userModel.getProvince());
                        AppUtil.saveParam("userCity", userModel.getCity());
                        AppUtil.saveParam("userMobileNo", userModel.getMobileno());
                        AppUtil.saveParam("userInvitermobileno", userModel.getInvitermobileno());
                        AppUtil.saveParam("onbestie", userModel.getOnbestie());
                        // PersonalFragment is refreshed only if it is currently on the fragment
                        // stack.
                        PersonalFragment personalFragment = (PersonalFragment) AppFragmentManager.getAppManager().getStrackFragment(PersonalFragment.class);
                        if(personalFragment != null) {
                            personalFragment.exitBtnLoginBtnSwitch();
                        }
                        bindEasemobno();
                        // LoginActivity is closed as soon as the bind request is started, not
                        // after it completes.
                        AppManager.getAppManager().finishActivity(LoginActivity.class);
                    }else {
                        cancelMyProgressDialog();
                        ToastUtil.showToast(RegisterActivity.this, baseModel.getDesc());
                    }
                } else {
                    ToastUtil.showToast(RegisterActivity.this, baseModel.getDesc());
                    cancelMyProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(RegisterActivity.this, getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * Both outcomes cancel the dialog opened in registerRequest and finish the activity, so
     * registration is treated as complete whatever the bind result is.
     */
    private void bindEasemobno(){
        RequestParams requestParams = RequestUtil.getBind(this);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("http://app.server.example/V1/Easemob/Bind/", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                defaultFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                defaultFinish();
            }
        });
    }

    /**计时器*/
    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Called by the timer at the end of the countdown and also called directly from the SMS
         * callbacks after cancel(); in both cases it restores the label and re-enables clicks.
         */
        @Override
        public void onFinish() {
            registerGetVerifycodeButton.setText("获取验证码");
            registerGetVerifycodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 4500 ms left shows "4秒后重新获取". Each tick
            // also keeps the button unclickable.
            registerGetVerifycodeButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
            registerGetVerifycodeButton.setClickable(false);
        }

    }
}
