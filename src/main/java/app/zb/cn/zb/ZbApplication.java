package app.zb.cn.zb;

import android.app.Application;

import app.zb.cn.zb.utils.AppUtil;

/**
 * 应用入口：保存应用上下文，供 AppUtil 读写配置
 */
public class ZbApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtil.init(this);
	}
}
