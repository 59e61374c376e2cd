/*
 * Logs a user in with mobile number and password, stores the returned profile, then signs in to
 * Easemob chat before closing. loginFormVerify gates loginRequest. On a success code with a
 * UserModel, each profile field is saved through AppUtil.saveParam, an open PersonalFragment
 * switches its buttons, and loginSuccess takes over. Without an Easemob number the account is
 * bound by a separate request; otherwise the chat client logs out and then logs in with that
 * number. The progress dialog from loginRequest stays up through the chat steps, and each of their
 * outcomes cancels it and closes the screen.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.fragments.PersonalFragment;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.LoginParser;
import app.zb.cn.zb.parser.UserModel;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText loginNameEdit;
    private EditText loginPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
        initEvent();
        setData();
    }

    private void initView() {
        loginNameEdit = (EditText) findViewById(R.id.login_name_et);
        loginPasswordEdit = (EditText) findViewById(R.id.login_pw_et);
    }

    private void initEvent() {
        findViewById(R.id.register_tv).setOnClickListener(this);
        findViewById(R.id.forget_pw_tv).setOnClickListener(this);
        findViewById(R.id.login_bt).setOnClickListener(this);
    }

    private void setData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv:
                openActivity(RegisterActivity.class);
                break;
            case R.id.forget_pw_tv:
                openActivity(ForgetPasswordActivity.class);
                break;
            case R.id.login_bt:
                if (loginFormVerify()) {
                    loginRequest();
                }
                break;
        }
    }

    /**
     * 表单验证
     */
    private boolean loginFormVerify() {
        // Checks stop at the first failure with a toast: name empty, name not a mobile number,
        // password empty, password shorter than 6. A 5-character password like "12345" is rejected
        // before any request is sent.
        String loginName = loginNameEdit.getText().toString();
        if (StringUtil.isEmpty(loginName)) {
            ToastUtil.showToast(this, getResources().getString(R.string.username_null));
        } else {
            if (!StringUtil.isMobile(loginName)) {
                ToastUtil.showToast(this, getResources().getString(R.string.username_format));
            } else {
                String loginPassString = loginPasswordEdit.getText().toString();
                if (StringUtil.isEmpty(loginPassString)) {
                    ToastUtil.showToast(this, getResources().getString(R.string.userpassword_null));
                } else {
                    if (loginPassString.length() < 6) {
                        ToastUtil.showToast(this, getResources().getString(R.string.userpassword_length));
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 登录请求
     */
    private void loginRequest() {
        showMyProgressDialog(getResources().getString(R.string.login_request));
        // The credentials are taken from the fields as typed and are not trimmed here.
        RequestParams params = RequestUtil.getLogin(this, loginNameEdit.getText().toString(), loginPasswordEdit.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.service.example/V1/User/Logon/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseModel model = LoginParser.parser(response);
                // Success needs both the success code and a non-null UserModel result; either
                // failing cancels the dialog and shows the server's description.
                if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
                    UserModel userModel = (UserModel) model.getResultClass();
                    if (userModel != null) {
                        ToastUtil.showToast(LoginActivity.this, userModel.getResult());
                        AppUtil.saveParam("uId", userModel.getUid());
                        // The stored user name is the number typed into the form, not a field from
                        // the response.
                        AppUtil.saveParam("userName", loginNameEdit.getText().toString());
                        AppUtil.saveParam("userNickName", userModel.getNickname());
                        AppUtil.saveParam("userGender", userModel.getGender());
                        AppUtil.saveParam("userBirth", userModel.getBirth());
                        AppUtil.saveParam("userProvince", userModel.getProvince());
                        AppUtil.saveParam("userCity", userModel.getCity());
                        AppUtil.saveParam("userMobileNo", userModel.getMobileno());
                        AppUtil.saveParam("userInvitermobileno", userModel.getInvitermobileno());
                        AppUtil.saveParam("onbestie", userModel.getOnbestie());
                        AppUtil.saveParam("userHeadUrl", userModel.getHeadimg());
                        // PersonalFragment is looked up in AppFragmentManager's stack and may be
                        // absent, hence the null check before switching its buttons.
                        PersonalFragment fragment = (PersonalFragment) AppFragmentManager.getAppManager().getStrackFragment(PersonalFragment.class);
                        if (fragment != null) {
                            fragment.exitBtnLoginBtnSwitch();
                        }
                        // The dialog is left showing; each path that follows in loginSuccess
                        // cancels it.
                        loginSuccess(userModel.getEasemobno());
                    } else {
                        cancelMyProgressDialog();
                        ToastUtil.showToast(LoginActivity.this, model.getDesc());
                    }
                } else {
                    cancelMyProgressDialog();
                    ToastUtil.showToast(LoginActivity.this, model.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
                ToastUtil.showToast(LoginActivity.this, getResources().getString(R.string.request_error));
            }
        });
    }

    /**
     * 绑定用户环信
     */
    private void bindEasemobno() {
        // The response body is never inspected: success and failure both cancel the dialog and
        // close the screen.
        RequestParams params = RequestUtil.getBind(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://app.service.example/V1/Easemob/Bind/", params, new JsonHttpResponseHandler() {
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

	private void loginSuccess(final String easemobno) {
		// An empty Easemob number means no chat account is linked yet, so the bind request is sent
		// instead of a chat login.
		if (StringUtil.isEmpty(easemobno)) {
			bindEasemobno();
		} else {
			// Clears any earlier chat session first; loginIM runs only from the callback's
			// onSuccess, so the new login starts after the logout has finished. A logout error
			// ends the flow without a chat login.
			EMChatManager.getInstance().logout();
			EMChatManager.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					loginIM(easemobno);
				}

				@Override
				public void onError(int i, String s) {
					cancelMyProgressDialog();
					defaultFinish();
				}

				@Override
				public void onProgress(int i, String s) {
					// 退出尚未完成
				}
			});
		}
	}

	private void loginIM(String easemobno){
		// Logs in with the Easemob number and a fixed password. Both outcomes cancel the dialog
		// and close the screen, so a chat failure does not undo the app login.
		EMChatManager.getInstance().login(easemobno, "<IM_PASSWORD>", new EMCallBack() {
			@Override
			public void onSuccess() {
				// 登陆成功
				cancelMyProgressDialog();
				defaultFinish();
			}

			@Override
			public void onProgress(int i, String s) {
			}

			@Override
			public void onError(int i, String s) {
				cancelMyProgressDialog();
				defaultFinish();
			}
		});
	}

}
