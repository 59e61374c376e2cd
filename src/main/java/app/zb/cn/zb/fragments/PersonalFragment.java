/*
 * Drives the personal-center screen: a version label, nickname, round avatar, login or exit
 * button, and menu entries that hand off to screens opened by the main activity. Every click goes
 * through onClick. Confirmations are AlertDialog activities started with a request code, and
 * onActivityResult acts on the answer. Choosing an avatar runs pick, then square crop into the
 * cache, then setHeadImage shows it and upload posts it. The view fields are set in initView and
 * initEvent and are later used by setData, the update listener and the upload callbacks.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.zb.cn.zb.AlertDialog;
import app.zb.cn.zb.LoginActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.model.WebViewModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.LoginParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.CommonUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;
import app.zb.cn.zb.views.CircleImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private TextView versionTV;
    private TextView userNameTV;
    private CircleImageView userHeadIV;
    private Button exitBT;
    private Button loginBT;
    /**
     * Request code for the customer-service confirmation. onActivityResult picks its branch only
     * by code, so this value and REQUEST_CODE_EXIT must stay distinct from each other and from
     * Crop's pick and crop codes.
     */
    public final static int REQUEST_CODE_CLIENT_SERVICE = 501;
    public final static int REQUEST_CODE_EXIT = 502;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.personal_fragment, container, false);
        // initView must run first, since initEvent registers listeners on versionTV and
        // userHeadIV, which are null until initView assigns them.
        initView(view);
        initEvent(view);

        // The main activity reads this tag to know which fragment is current; onClick sets it
        // again before handling a tap.
        mMainActivity.currFragmentTag = "PersonalFragment";
        return view;
    }

    private void initView(View view) {
        versionTV = (TextView) view.findViewById(R.id.version_tv);
        userNameTV = (TextView) view.findViewById(R.id.user_name_tv);
        userHeadIV = (CircleImageView) view.findViewById(R.id.user_head_iv);
        // Shows the default avatar until exitBtnLoginBtnSwitch finds a stored head URL.
        Picasso.with(getActivity()).load(R.drawable.head_img_default).fit().into(userHeadIV);
    }

    private void initEvent(View view) {
        view.findViewById(R.id.feedback_tv).setOnClickListener(this);
        view.findViewById(R.id.modify_user_tv).setOnClickListener(this);
        view.findViewById(R.id.collect_tv).setOnClickListener(this);
        view.findViewById(R.id.my_report_tv).setOnClickListener(this);
        view.findViewById(R.id.about_us_tv).setOnClickListener(this);
        view.findViewById(R.id.message_tv).setOnClickListener(this);
        view.findViewById(R.id.client_service_bt).setOnClickListener(this);
        view.findViewById(R.id.my_order_tv).setOnClickListener(this);
        view.findViewById(R.id.privacy_policy_tv).setOnClickListener(this);

        versionTV.setOnClickListener(this);
        userHeadIV.setOnClickListener(this);

        exitBT = (Button) view.findViewById(R.id.exit_bt);
        loginBT = (Button) view.findViewById(R.id.login_bt);

        exitBT.setOnClickListener(this);
        loginBT.setOnClickListener(this);

        // Receives the result of the manual check started by tapping the version label. Statuses 0
        // to 3 each close the progress dialog that tap opened; any other status changes nothing.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        cancelMyProgressDialog();
                        break;
                    case 1:
                        cancelMyProgressDialog();
                        // Status 1 appends a coloured "already latest" note; Html.fromHtml turns
                        // the font tag into styled text.
                        versionTV.setText(Html.fromHtml("当前版本（V" + CommonUtil.getVersionCode(mMainActivity, 0) + "）<font color='#7f76b7'>为最新版本</font>"));
                        break;
                    case 2:
                        cancelMyProgressDialog();
                        break;
                    case 3:
                        cancelMyProgressDialog();
                        ToastUtil.showToast(mMainActivity, "请求超时");
                        break;
                }
            }
        });
    }

    @Override
    protected void setData() {
        // Runs the login-state switch first, then resets the label to the plain version text,
        // which removes any "latest" note from an earlier check.
        exitBtnLoginBtnSwitch();

        versionTV.setText("当前版本（V" + CommonUtil.getVersionCode(mMainActivity, 0) + "）");
    }

    // 个人中心按钮点击事件
    @Override
    public void onClick(View v) {
        mMainActivity.currFragmentTag = "PersonalFragment";
        switch (v.getId()) {

            case R.id.user_head_iv: // 上传个人头像
                // Tapping the avatar while logged out does nothing and shows no message.
                if (mMainActivity.isLogin()) {
                    // The picker's answer comes back with Crop.REQUEST_PICK and is handled in
                    // onActivityResult.
                    Crop.pickImage(getActivity());
                }
                break;

            case R.id.modify_user_tv:
                mMainActivity.addModifyUserFragment(); // 修改用户信息
                break;

            case R.id.my_order_tv:
                mMainActivity.addMyOrderFragment(); // 我的订单
                break;

            case R.id.collect_tv:
                mMainActivity.addCollectFragment(); // 我的收藏
                break;

            case R.id.my_report_tv:
                mMainActivity.addMyReportFragment(); // 我的报告
                break;

            case R.id.message_tv:
                mMainActivity.addMyMessageFragment(); // 我的消息
                break;

            case R.id.feedback_tv:
                mMainActivity.addFeedBackFragment(); // 意见反馈
                break;

            case R.id.privacy_policy_tv:
                mMainActivity.addPrivacyPolicyFragment(); // 隐私政策
                break;

            case R.id.about_us_tv:
                // The about page is shown in the in-app web view fragment, using the title and URL
                // in this model.
                WebViewModel model = new WebViewModel();
                model.setTitle("关于整吧");
                model.setUrl("http://app.personal-center.example/static/about.html");
                mMainActivity.addWebViewFragment(model); // 关于整吧
                break;

            case R.id.version_tv:
                // 主动检查更新
                showMyProgressDialog(getString(R.string.base_request));
                // The update listener registered in initEvent closes the dialog shown above.
                UmengUpdateAgent.forceUpdate(mMainActivity);
                break;

            case R.id.client_service_bt:// 客服电话
                // The confirmation is a separate AlertDialog activity configured through extras.
                // Only a RESULT_OK answer with this code leads to the call.
                Intent call_intent = new Intent(mMainActivity, AlertDialog.class);
                call_intent.putExtra("msg", "确定要拨打客服电话吗？");
                call_intent.putExtra("title", "提示");
                call_intent.putExtra("cancel", true);
                call_intent.putExtra("position", -1);
                mMainActivity.startActivityForResult(call_intent, REQUEST_CODE_CLIENT_SERVICE);
                break;

            case R.id.exit_bt:
                // Same dialog setup as the customer-service case; a RESULT_OK answer with
                // REQUEST_CODE_EXIT ends the app through AppUtil.exitApp.
                Intent exitIntent = new Intent(mMainActivity, AlertDialog.class);
                exitIntent.putExtra("msg", "确定要退出吗？");
                exitIntent.putExtra("title", "提示");
                exitIntent.putExtra("cancel", true);
                exitIntent.putExtra("position", -1);
                mMainActivity.startActivityForResult(exitIntent, REQUEST_CODE_EXIT);
                break;

            case R.id.login_bt:
                startActivity(new Intent(mMainActivity, LoginActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // For a new avatar, the pick result goes to beginCrop, the crop result goes to handleCrop,
        // then setHeadImage and upload run. Canceled or failed answers to the dialogs and the
        // picker are ignored.
        if (resultCode == mMainActivity.RESULT_OK) {
//            相册返回后执行这个程序
            if (requestCode == Crop.REQUEST_PICK) {
                beginCrop(result.getData());
            }
            //裁剪后执行的程序
            else if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, result);
            }
//            退出页dialog返回后执行这个程序
            else if (requestCode == REQUEST_CODE_EXIT) {
                AppUtil.exitApp();
            }
//            拨打客服电话
            else if (requestCode == REQUEST_CODE_CLIENT_SERVICE) {
                // ACTION_CALL dials at once without showing the dialer, so the CALL_PHONE
                // permission is required.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000")));
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // 裁剪出错时（Crop.RESULT_ERROR）提示原因
            handleCrop(resultCode, result);
        }
    }

    /**
     * 裁剪选中的图片
     */
    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file named "cropped", so each new avatar overwrites
        // the last one.
        Uri destination = Uri.fromFile(new File(mMainActivity.getCacheDir(), "cropped"));
        // asSquare fixes a 1:1 aspect for the round avatar. The result returns with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(mMainActivity);
    }

    /**
     * 显示剪切后的图片
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == mMainActivity.RESULT_OK) {
            // The image goes to the PersonalFragment instance held by AppFragmentManager, not
            // necessarily this one. If none is found, the crop is neither shown nor uploaded.
            PersonalFragment personalFragment = (PersonalFragment) AppFragmentManager.getAppManager().getStrackFragment(PersonalFragment.class);
            if (personalFragment != null) {
                personalFragment.setHeadImage(result);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.getError pulls the failure cause out of the result intent, and its message is
            // shown as a toast.
            Toast.makeText(mMainActivity, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 个人中心按钮切换
    public void exitBtnLoginBtnSwitch() {
        // A non-empty stored uId counts as logged in; an empty one as logged out.
        final String uid = AppUtil.getParam("uId", "");
        if (!StringUtil.isEmpty(uid)) {
            exitBT.setVisibility(View.VISIBLE);
            loginBT.setVisibility(View.GONE);

            // A stored head URL replaces the default avatar; without one, the current image stays.
            if (!StringUtil.isEmpty(AppUtil.getParam("userHeadUrl", ""))){
                Picasso.with(getActivity()).load(AppUtil.getParam("userHeadUrl", "")).fit().into(userHeadIV);
            }
            // Falls back to the guest label when no nickname is stored.
            userNameTV.setText(AppUtil.getParam("userNickName", "游客"));
        } else {
            exitBT.setVisibility(View.GONE);
            loginBT.setVisibility(View.VISIBLE);
        }
    }

    public void setHeadImage(Intent result) {
        // Because the cropped file always has the same URI, clearing the drawable first resets the
        // view so setImageURI reads the new file instead of skipping an unchanged URI.
        userHeadIV.setImageDrawable(null);//清空之前的图片
        userHeadIV.setImageURI(Crop.getOutput(result));

        // EXTRA_OUTPUT holds the destination URI given to Crop in beginCrop, so this path is the
        // cache file just written.
        Uri outUri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        upload(outUri.getPath());
    }

    private void upload(String headImagePath) {
        // Each callback below closes this dialog, on success and on failure.
        showMyProgressDialog(getResources().getString(R.string.base_request));

        // RequestUtil builds the upload parameters from the main activity and the local image
        // path.
        RequestParams params = RequestUtil.getUploadHeadImg(mMainActivity, headImagePath);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://app.personal-center.example/V1/User/UploadHeadImg/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // LoginParser reads the response code. Calling equals on the constant avoids a
                // NullPointerException when getCode returns null; any other code counts as a
                // failed upload.
                if (BaseParser.SUCCESS_CODE.equals(LoginParser.parser(response).getCode())) {
                    cancelMyProgressDialog();
                    ToastUtil.showToast(mMainActivity, getString(R.string.upload_success));
                } else {
                    cancelMyProgressDialog();
                    ToastUtil.showToast(mMainActivity, getString(R.string.upload_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A transport or HTTP failure only closes the dialog and shows no toast.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                cancelMyProgressDialog();
            }
        });
    }
}
