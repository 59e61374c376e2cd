/*
 * Lets the user type a message and send it to the server as feedback. onCreateView binds the text
 * box and the back and submit buttons, and a submit tap calls feedbackRequest. That method posts
 * the text through RequestUtil.getFeedback and shows a progress dialog until the reply arrives.
 * The reply body is not read, and a failed request shows a request-error toast.
 */
package app.zb.cn.zb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.zb.cn.zb.R;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

    private EditText contentET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.feedback_fragment, container, false);

        initView(contentView);
        initEvent(contentView);

        return contentView;
    }

    private void initView(View contentView) {
        contentET = (EditText) contentView.findViewById(R.id.feedback_content_et);
    }

    private void initEvent(View contentView) {
        contentView.findViewById(R.id.title_left_button).setOnClickListener(this);
        contentView.findViewById(R.id.submit_bt).setOnClickListener(this);
    }

    /**
     * Has nothing to fill, since the screen starts with an empty text box and takes no input from
     * outside.
     */
    @Override
    protected void setData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_button:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.submit_bt:
                feedbackRequest();
                break;
        }
    }

    public void feedbackRequest() {
        // Empty text sends nothing and shows no message, so a tap on submit with a blank box has
        // no visible effect.
        if (!StringUtil.isEmpty(contentET.getText().toString())) {
            showMyProgressDialog(getResources().getString(R.string.login_request));

            RequestParams params = RequestUtil.getFeedback(mMainActivity, contentET.getText().toString());
            // Logs the built parameters, message text included, under a tag that reads
            // loginRequest.
            Logger.d("------loginRequest", params.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            client.post("http://api.server.example/V1/User/ContactUs/", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Success only dismisses the dialog; the response JSON is ignored.
                    cancelMyProgressDialog();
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
