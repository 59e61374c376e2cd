package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kankan wheel library's adapter interface (the library is not served): the items a
 * {@link kankan.wheel.widget.WheelView} shows.
 */
public interface WheelViewAdapter {

	/** Number of items. */
	int getItemsCount();

	/**
	 * The view of one item.
	 * @param index the item, 0 .. getItemsCount()-1
	 * @param convertView a view this adapter returned before that may be reused, or null
	 * @param parent the wheel
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
