/*
 * Shows a confirmation dialog whose title, message and optional cancel button come from the
 * launching Intent's extras. Tapping OK returns RESULT_OK with the caller's "position" extra
 * echoed back, and either button closes the activity.
 */
package app.zb.cn.zb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 确认框：extras title、msg、cancel（是否显示取消）、position（原样带回）；确定返回 RESULT_OK
 */
public class AlertDialog extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title_tv)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.msg_tv)).setText(intent.getStringExtra("msg"));
		View cancelBT = findViewById(R.id.cancel_bt);
		// The cancel button is hidden unless the caller sets "cancel" to true.
		cancelBT.setVisibility(intent.getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
		cancelBT.setOnClickListener(this);
		findViewById(R.id.ok_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_bt) {
			Intent result = new Intent();
			// Echoes the position so the caller knows which item was confirmed; -1 when none was
			// passed.
			result.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, result);
		}
		// Cancel reaches here without setResult, so the caller gets RESULT_CANCELED.
		finish();
	}
}
