/*
 * Wheel adapter that supplies text from a list of strings by position; the item count is the
 * list's size, and an index outside the list returns null.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

/**
 * 列表类型对应的滚轮适配器
 */
public class ArrayWheelListAdapter <T> extends AbstractWheelTextAdapter {

    // items
    private List<String> items;

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelListAdapter(Context context, List<String> items) {
    	super(context);
    	this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // An index equal to size, e.g. 3 on a 3-item list, fails this check and yields null
        // instead of throwing.
        if (index >= 0 && index < items.size()) {
        	String item = items.get(index);
        	if (item instanceof CharSequence) {
        		return item;
        	}
        	return item.toString();
        }
        return null;
    }

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
