/*
 * Shows a web page inside MainActivity. The caller hands in a WebViewModel with setData(model)
 * before the fragment is added, and the inherited no-argument setData later puts its title in the
 * header and loads its URL.
 */
package app.zb.cn.zb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.model.WebViewModel;

/**
 * 网页：显示 WebViewModel 的标题与地址
 */
public class WebViewFragment extends BaseFragment {
	private WebViewModel webViewModel;
	private TextView titleText;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_view_fragment, container, false);
		titleText = (TextView) view.findViewById(R.id.title_text);
		webView = (WebView) view.findViewById(R.id.web_view);
		// Turns JavaScript on for every page this view loads.
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// passing it to another app.
		webView.setWebViewClient(new WebViewClient());
		view.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the top back-stack entry, which is this page while it is the most recently
				// opened one.
				getFragmentManager().popBackStackImmediate();
			}
		});
		return view;
	}

	public void setData(WebViewModel webViewModel) {
		this.webViewModel = webViewModel;
	}

	@Override
	protected void setData() {
		// Requires setData(model) first; with no model, this line throws NullPointerException.
		titleText.setText(webViewModel.getTitle());
		webView.loadUrl(webViewModel.getUrl());
	}
}
