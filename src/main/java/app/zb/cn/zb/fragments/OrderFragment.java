/*
 * Confirms an order for one project. It shows the project's name and prices, collects a mobile
 * number, a remark and a loan choice, and posts them to create an order. setData(model) must run
 * before the no-argument setData, because that method fills the views from projectDetailModel.
 * When the server returns an order, the screen starts the payment activity with the order id and
 * the project, then pops itself off the back stack.
 */
package app.zb.cn.zb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.zb.cn.zb.PayOrderActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.model.WebViewModel;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.BaseParser;
import app.zb.cn.zb.parser.OrderParser;
import app.zb.cn.zb.parser.ProjectDetailParser;
import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.BigDecimalUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.ToastUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单付款页
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Supplied through setData(model); both setData() and submitData read it without a null check.
	 */
	private ProjectDetailParser.ProjectDetailModel projectDetailModel;
	
	private TextView projectNameTV;
	private TextView pingtaijiaTV;
	private TextView bigHeroPriceTV;
	private TextView foregiftTV;
	private TextView lessPriceTV;
	private TextView priceTypeTV;
	private EditText mobileET;
	private EditText remarkeET;
	private CheckBox isLoanCB;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_fragment, container, false);
		initView(view);
		initEvent(view);
		return view;
	}
	
	private void initView(View view) {
		projectNameTV = (TextView)view.findViewById(R.id.project_name_tv);
		pingtaijiaTV = (TextView)view.findViewById(R.id.pingtaijia_tv);
		bigHeroPriceTV = (TextView)view.findViewById(R.id.big_hero_price_tv);
		foregiftTV = (TextView)view.findViewById(R.id.foregift_tv);
		lessPriceTV = (TextView)view.findViewById(R.id.less_price_tv);
		priceTypeTV = (TextView)view.findViewById(R.id.price_type_tv);
		mobileET = (EditText)view.findViewById(R.id.mobile_et);
		remarkeET = (EditText)view.findViewById(R.id.remarke_et);
		isLoanCB = (CheckBox)view.findViewById(R.id.is_loan_cb);
	}

	private void initEvent(View view) {
		view.findViewById(R.id.submit_bt).setOnClickListener(this);
		view.findViewById(R.id.whats_loan_tv).setOnClickListener(this);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
	}

	/**
	 * Fills the views from projectDetailModel. The prices are strings parsed with
	 * Double.parseDouble, so a non-numeric value throws NumberFormatException here.
	 */
	@Override
	protected void setData() {
		projectNameTV.setText(projectDetailModel.getItemname());
		// The "onbestie" parameter defaults to "false". When it is "false" the platform price is
		// shown, and any other value shows the guimijia price with a different label.
		if("false".equals(AppUtil.getParam("onbestie", "false"))){
			pingtaijiaTV.setText("￥" + projectDetailModel.getPingtaijia());
			// The remaining amount is the shown price minus foregift, formatted by BigDecimalUtil;
			// for example, 1000 and 200 give the difference 800.
			lessPriceTV.setText("￥" + BigDecimalUtil.subFormatPrice(Double.parseDouble(projectDetailModel.getPingtaijia()), Double.parseDouble(projectDetailModel.getForegift())));
			priceTypeTV.setText("整吧价");
		}else {
			pingtaijiaTV.setText("￥" + projectDetailModel.getGuimijia());
			lessPriceTV.setText("￥" + BigDecimalUtil.subFormatPrice(Double.parseDouble(projectDetailModel.getGuimijia()), Double.parseDouble(projectDetailModel.getForegift())));
			priceTypeTV.setText("闺蜜价");
		}
		bigHeroPriceTV.setText("￥" + projectDetailModel.getEscortfees());;
		foregiftTV.setText("￥" + projectDetailModel.getForegift());
		// The mobile field is prefilled from the stored "userName" parameter, and is empty if none
		// is stored.
		mobileET.setText(AppUtil.getParam("userName", ""));
	}

	/**
	 * Call this before the fragment's views are set up, because setData() reads the model.
	 */
	public void setData(ProjectDetailParser.ProjectDetailModel projectDetailModel) {
		this.projectDetailModel = projectDetailModel;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			getFragmentManager().popBackStackImmediate();
			break;
		case R.id.submit_bt:
			submitData();
			break;
		// Opens a web page that explains the loan option, shown inside the host activity's web
		// view fragment.
		case R.id.whats_loan_tv :
			WebViewModel webViewModel = new WebViewModel();
			webViewModel.setUrl("https://app.service.example/static/loan-intro.html");
			webViewModel.setTitle("\"变美贷款\"介绍");
			mMainActivity.addWebViewFragment(webViewModel);
			break;
		}
	}
	
	private void submitData(){
		showMyProgressDialog(getString(R.string.base_request));
		// Sends the project's pid, the current text of the mobile and remark fields, and whether
		// the loan box is checked.
		RequestParams params = RequestUtil.getCreateOrder(mMainActivity, projectDetailModel.getPid(), mobileET.getText().toString(), remarkeET.getText().toString(), isLoanCB.isChecked());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://app.service.example/V1/Order/CreateProject/", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				cancelMyProgressDialog();
				BaseModel resultModel = OrderParser.parser(response);
				// A non-success code and a null result both show the same create-order error, and
				// the screen stays open so the user can submit again.
				if(BaseParser.SUCCESS_CODE.equals(resultModel.getCode())){
					if(resultModel.getResultClass() != null){
						Intent intent = new Intent(mMainActivity, PayOrderActivity.class);
						intent.putExtra("OrderId", ((OrderParser.OrderModel)resultModel.getResultClass()).getOrderId());
						intent.putExtra("ProjectDetailModel", projectDetailModel);
						startActivity(intent);
						// This screen is popped after the payment activity starts, so coming back
						// does not return to this form.
						getFragmentManager().popBackStackImmediate();
					}else{
						ToastUtil.showToast(mMainActivity, getResources().getString(R.string.create_order_error));
					}
				}else{
					ToastUtil.showToast(mMainActivity, getResources().getString(R.string.create_order_error));
				}
			}
			
			// A transport failure dismisses the dialog and shows the generic request error toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				cancelMyProgressDialog();
				ToastUtil.showToast(mMainActivity, mMainActivity.getResources().getString(R.string.request_error));
			}
		});
	}

}
