/*
 * Feeds a wheel widget with the area names from a list of Area objects, looked up by position. The
 * public items list is read on every call, so replacing or changing it changes what the wheel
 * shows.
 */
package app.zb.cn.zb.adapters;

import android.content.Context;

import app.zb.cn.zb.model.Area;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The simple Array wheel adapter
 *
 */
public class ArrayWheelListAreaAdapter<T> extends AbstractWheelTextAdapter {

	public List<Area> items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayWheelListAreaAdapter(Context context, List<Area> items) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		Area model = null;
		String ret = null;
		// An index outside 0..size-1 returns null text instead of throwing. Either branch below
		// returns getAreaName() unchanged.
		if (index >= 0 && index < items.size()) {
			model = items.get(index);
			if (model.getAreaName() instanceof CharSequence) {
				ret = model.getAreaName();
			} else {
				ret =model.getAreaName();
			}
		}
		return ret;
	}

	public Object getItem(int index) {
		Area model = null;
		// As with the text, an out-of-range index yields null rather than an exception.
		if(index >= 0 && index < items.size()){
			model = items.get(index);
		}
		return model;
	}
	@Override
	public int getItemsCount() {
		return items.size();
	}

}
