package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for the TwoWayView library's grid, which no registry reached here serves: a GridView
 * that lays out the adapter's cells and hands each tap, with its position, to a
 * {@link TwoWayAdapterView.OnItemClickListener}.
 */
public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

	/**
	 * Scrolls only vertically like GridView and ignores the scroll-direction attributes with which
	 * the library's TwoWayGridView can scroll horizontally.
	 */
	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(TwoWayGridView.this, view, position, id);
			}
		});
	}
}
