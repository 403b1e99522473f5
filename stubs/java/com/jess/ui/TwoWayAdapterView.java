package com.jess.ui;

import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for the TwoWayView library's adapter view type, which no registry reached here serves:
 * only the click listener that the activities hand to {@link TwoWayGridView}.
 */
public interface TwoWayAdapterView<T extends Adapter> {

	/**
	 * Declared here in an interface, where the library's TwoWayAdapterView is an abstract
	 * ViewGroup class.
	 */
	interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}
}
