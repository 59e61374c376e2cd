/*
 * Resets a password by phone number. The user first asks for an SMS code, then submits the phone,
 * the code and a new password. Asking for a code starts a 60-second CountDownTime that relabels
 * and locks the button while the number is posted. If the server returns a non-success code or the
 * request fails, the timer is cancelled and the button restored at once. Submitting runs
 * forgetPasswordFormVerify and posts only when it returns true; a success code shows a message and
 * closes the screen. onDestroy cancels the timer so its callbacks stop touching the button.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText forgetPasswordPhoneEdit;
    private EditText forgetPasswordVerifyEdit;
    private EditText forgetPasswordPasswordEdit;
    private Button forgetPasswordGetVerifycodeButton;
    /**
     * Current countdown, replaced with a new one on each code request; the SMS response callbacks
     * share it and cancel it when no code was sent.
     */
    private CountDownTime myTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        if (myTime != null) {
            myTime.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        forgetPasswordPhoneEdit = (EditText) findViewById(R.id.fw_name_et);
        forgetPasswordVerifyEdit = (EditText) findViewById(R.id.fw_vc_et);
        forgetPasswordPasswordEdit = (EditText) findViewById(R.id.fw_pw_et);
        forgetPasswordGetVerifycodeButton = (Button) findViewById(R.id.get_vc_bt);

    }

    private void initEvent() {
        findViewById(R.id.update_bt).setOnClickListener(this);
        findViewById(R.id.title_left_button).setOnClickListener(this);
        forgetPasswordGetVerifycodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_vc_bt:
                getPhoneVeriCode();
                break;
            case R.id.update_bt:
                if (forgetPasswordFormVerify()) {
                    forgetPasswordRequest();
                }
                break;
            case R.id.title_left_button:
                defaultFinish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getPhoneVeriCode() {
        String mobileNo = forgetPasswordPhoneEdit.getText().toString();
        if (StringUtil.isEmpty(mobileNo)) {
            ToastUtil.showToast(this, getResources().getString(R.string.username_null));
        } else {
            if (!StringUtil.isMobile(mobileNo)) {
                ToastUtil.showToast(this, getResources().getString(R.string.username_format));
            } else {
                // 60000 ms in total with 1000 ms ticks gives about a one-minute lockout; onTick
                // keeps the button unclickable until onFinish restores it.
                myTime = new CountDownTime(60000, 1000);
                myTime.start();
                // The number is read from the field again; it is the same text that just passed
                // the empty and format checks.
                RequestParams params = RequestUtil.getVCode(this, forgetPasswordPhoneEdit.getText().toString(), 3);
                AsyncHttpClient client = new AsyncHttpClient();
                client.post("http://app.service.example/V1/Sms/SendAuthCode", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Logger.d("getMessageVCodeSuccess", response);
                        BaseModel baseModel = BaseParser.parser(response);
                        // Only a non-success code needs handling; on success the countdown keeps
                        // running so the user waits before asking again.
                        if (!BaseParser.SUCCESS_CODE.equals(baseModel.getCode())) {
                            // 没有发出验证码：停止倒计时
                            myTime.cancel();
                            // cancel() stops the ticks but does not fire onFinish, so it is called
                            // directly to restore the label and make the button clickable again.
                            myTime.onFinish();
                            ToastUtil.showToast(ForgetPasswordActivity.this, baseModel.getDesc());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // A network or HTTP failure is handled the same way: the lockout ends at
                        // once and a generic request error is shown.
                        myTime.cancel();
                        myTime.onFinish();
                        ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.request_error));
                    }
                });
            }

        }
    }

    /**
     * Inner, non-static class, so its callbacks can reach the activity's verify-code button.
     */
    class CountDownTime extends CountDownTimer {
        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            forgetPasswordGetVerifycodeButton.setText("获取验证码");
            forgetPasswordGetVerifycodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds: 45300 ms remaining gives 45, shown as
            // "45秒后重新获取".
            forgetPasswordGetVerifycodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
            forgetPasswordGetVerifycodeButton.setClickable(false);
        }
    }

    /**
     * 表单验证
     */
    private boolean forgetPasswordFormVerify() {
        // The checks run in a fixed order and stop at the first failure with its own toast: phone
        // empty, phone format, code empty, code shorter than 4, password empty, password shorter
        // than 6. For example, code "123" fails the code-length check and the password is never
        // looked at. Only when every check passes does the method return true.
        String mobileno = forgetPasswordPhoneEdit.getText().toString();
        if (StringUtil.isEmpty(mobileno)) {
            ToastUtil.showToast(this, getResources().getString(R.string.mobileno_null));
        } else {
            if (!StringUtil.isMobile(mobileno)) {
                ToastUtil.showToast(this, getResources().getString(R.string.mobileno_format));
            } else {
                String vcode = forgetPasswordVerifyEdit.getText().toString();
                if (StringUtil.isEmpty(vcode)) {
                    ToastUtil.showToast(this, getResources().getString(R.string.vcode_null));
                } else {
                    if (vcode.length() < 4) {
                        ToastUtil.showToast(this, getResources().getString(R.string.vcode_format));
                    } else {
                        String forgetPasswordPassString = forgetPasswordPasswordEdit.getText().toString();
                        if (StringUtil.isEmpty(forgetPasswordPassString)) {
                            ToastUtil.showToast(this, getResources().getString(R.string.userpassword_null));
                        } else {
                            if (forgetPasswordPassString.length() < 6) {
                                ToastUtil.showToast(this, getResources().getString(R.string.userpassword_length));
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void forgetPasswordRequest() {
        // The progress dialog stays up until a response arrives; both callbacks cancel it first.
        showMyProgressDialog(getResources().getString(R.string.forget_pw_request));
        // Arguments go in the order phone, new password, verify code, all read fresh from the
        // fields.
        RequestParams params = RequestUtil.getForgetPassword(this, forgetPasswordPhoneEdit.getText().toString(), forgetPasswordPasswordEdit.getText().toString(), forgetPasswordVerifyEdit.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.service.example/V1/User/ForgetPwd/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelMyProgressDialog();
                Logger.d("----forgetPasswordRequestSuccessResponse", response.toString());
                // A success code shows a toast and closes the screen; any other code shows the
                // generic forget_pw_error text, not the server's description.
                if (BaseParser.SUCCESS_CODE.equals(BaseParser.parser(response).getCode())) {
                    ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.forget_pw_success));
                    defaultFinish();
                } else {
                    ToastUtil.showToast(ForgetPasswordActivity.this, getString(R.string.forget_pw_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                // String.valueOf prints "null" rather than throwing when there is no JSON error
                // body.
                Logger.d("----forgetPasswordRequestErrorResponse", String.valueOf(errorResponse));
                ToastUtil.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.request_error));
            }
        });
    }
}
