/*
 * Wraps the platform ArrayAdapter with automatic change notification switched off, and adds
 * toArray, which copies the current items in adapter order into a new array.
 */
package ro.galtazo.pg.data;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ExtArrayAdapter<T> extends ArrayAdapter<T> {
	
	public ExtArrayAdapter(Context ctx, int resource) {
		super(ctx, resource, 0);
		setNotifyOnChange(false);
	}
	
	@SuppressWarnings("unchecked")
	public T[] toArray() {
		int num = getCount();
		Object[] data = new Object[num];
		for (int i = 0; i < num; i++) {
			data[i] = getItem(i);
		}
		return (T[])data;
	}
}
