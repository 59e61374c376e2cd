/*
 * Keeps a process-wide singleton list of live fragments, filled by BaseFragment from onAttach
 * until onDestroy. Code can then find the most recently opened fragment of a class and pop the
 * back stack down to it.
 */
package app.zb.cn.zb.fragments;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的页面（Fragment）栈
 */
public class AppFragmentManager {
	private static AppFragmentManager instance;
	private final List<Fragment> fragmentStack = new ArrayList<Fragment>();

	public static synchronized AppFragmentManager getAppManager() {
		if (instance == null) {
			instance = new AppFragmentManager();
		}
		return instance;
	}

	public void addFragment(Fragment fragment) {
		// No duplicate check, so a fragment attached twice is listed twice and remove drops only
		// the first copy.
		fragmentStack.add(fragment);
	}

	public void removeFragment(Fragment fragment) {
		fragmentStack.remove(fragment);
	}

	/**
	 * 栈中最近打开的该类页面，没有则为 null
	 */
	public Fragment getStrackFragment(Class<?> cls) {
		return getStrackFragment(cls.getSimpleName());
	}

	/**
	 * 栈中最近打开的、类名为 simpleName 的页面，没有则为 null
	 */
	public Fragment getStrackFragment(String simpleName) {
		// Scans from the end so the newest match wins.
		for (int i = fragmentStack.size() - 1; i >= 0; i--) {
			// Only the simple name is compared, so same-named classes in different packages match
			// too.
			if (fragmentStack.get(i).getClass().getSimpleName().equals(simpleName)) {
				return fragmentStack.get(i);
			}
		}
		return null;
	}

	/**
	 * 关闭该类页面及其上打开的页面
	 */
	public void popBackStackFragment(Class<?> cls) {
		Fragment fragment = getStrackFragment(cls);
		if (fragment != null && fragment.getFragmentManager() != null) {
			// Pops by full class name, the name MainActivity.addFragment gives each entry;
			// INCLUSIVE removes that entry as well as those above it.
			fragment.getFragmentManager().popBackStack(cls.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
