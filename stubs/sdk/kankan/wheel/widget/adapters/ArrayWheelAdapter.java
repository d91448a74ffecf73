/*
 * Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel.widget.adapters): the items of an
 * array, shown by toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
