/*
 * Displays the hospital address passed in the "HospitalAddress" extra under a fixed title; the
 * title bar's left button closes the page.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 医院地址：显示传入的 "HospitalAddress"（地图 SDK 不在本应用内）
 */
public class HospitalAddressMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_address_map);
		((TextView) findViewById(R.id.title_text)).setText(R.string.hospital_address);
		((TextView) findViewById(R.id.address_tv)).setText(getIntent().getStringExtra("HospitalAddress"));
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
