/*
 * Stores the Application instance in a static field during onCreate so code without a Context can
 * reach it; getInstance returns null before that.
 */
package app.zb.cn.zb;

import android.app.Application;

/**
 * 应用入口：保存应用实例，供不带 Context 的工具类使用
 */
public class ZbApplication extends Application {
	private static ZbApplication instance;

	public static ZbApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
