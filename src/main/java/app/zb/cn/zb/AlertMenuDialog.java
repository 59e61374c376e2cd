/*
 * Shows a two-entry menu and returns the choice to the calling activity. Tapping the first or
 * second entry finishes with RESULT_OK and an Intent whose "menu" extra is 1 or 2. The cancel
 * handler and stray touches close the screen without setting a result.
 */
package app.zb.cn.zb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 菜单栏
 */
public class AlertMenuDialog extends BaseActivity implements View.OnClickListener {
    private TextView menu1TV;
    private TextView menu2TV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_menu_dialog);
        menu1TV = (TextView) findViewById(R.id.menu1_tv);
        menu2TV = (TextView) findViewById(R.id.menu2_tv);
        menu1TV.setOnClickListener(this);
        menu2TV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu1_tv:
                setResult(RESULT_OK, new Intent().putExtra("menu", 1));
                finish();
                break;
            case R.id.menu2_tv:
                setResult(RESULT_OK, new Intent().putExtra("menu", 2));
                finish();
                break;
        }
    }

    public void cancel(View view) {
        finish();
    }

    /**
     * Touches that no child view consumes land here, so tapping outside the entries dismisses the
     * menu; returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }


}
