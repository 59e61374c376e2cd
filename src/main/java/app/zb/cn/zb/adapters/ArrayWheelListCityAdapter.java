/*
 * Feeds a wheel widget with the cityName of each City in a list, looked up by position. The public
 * items list is read on every call, so any later change to it shows up in the wheel.
 */
package app.zb.cn.zb.adapters;

import android.content.Context;

import app.zb.cn.zb.model.City;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The simple Array wheel adapter
 *
 */
public class ArrayWheelListCityAdapter<T> extends AbstractWheelTextAdapter {

	public List<City> items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayWheelListCityAdapter(Context context, List<City> items) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		City model = null;
		String ret = null;
		// An index outside 0..size-1 returns null text. Both branches below assign cityName as is.
		if (index >= 0 && index < items.size()) {
			model = items.get(index);
			if (model.cityName instanceof CharSequence) {
				ret = model.cityName;
			} else {
				ret =model.cityName;
			}
		}
		return ret;
	}

	public Object getItem(int index) {
		City model = null;
		// An out-of-range index gives a null item instead of throwing.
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
