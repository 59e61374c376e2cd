/*
 * Feeds a wheel widget with the provinceName of each Countries entry in a list, looked up by
 * position. The public items list is read on every call, so swapping or editing it changes the
 * wheel's contents.
 */
package app.zb.cn.zb.adapters;

import android.content.Context;

import app.zb.cn.zb.model.Countries;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The simple Array wheel adapter
 *
 */
public class ArrayWheelListProvinceAdapter<T> extends AbstractWheelTextAdapter {

	public List<Countries> items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayWheelListProvinceAdapter(Context context, List<Countries> items) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		Countries model = null;
		String ret = null;
		// An index outside 0..size-1 yields null text. Either branch below returns provinceName
		// unchanged.
		if (index >= 0 && index < items.size()) {
			model = items.get(index);
			if (model.provinceName instanceof CharSequence) {
				ret = model.provinceName;
			} else {
				ret =model.provinceName;
			}
		}
		return ret;
	}

	public Object getItem(int index) {
		Countries model = null;
		// An out-of-range index returns a null item, matching getItemText.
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
