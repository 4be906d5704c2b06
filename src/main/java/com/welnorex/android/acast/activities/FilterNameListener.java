/*
 * Receives a new filter name, applies it to the long-pressed filter button, and stores the name
 * together with the current filter state.
 */
package com.welnorex.android.acast.activities;

import java.util.ArrayList;
import java.util.List;

import com.welnorex.android.acast.common.MessageCallback;

final class FilterNameListener implements MessageCallback
{
	private StoreFilterLongClickListener listener;

	FilterNameListener(final StoreFilterLongClickListener l)
	{
		listener = l;
	}

	@Override
	public final void onMessage(final String message)
	{
		// Update button.

		listener.button.setText(message);
		listener.button.setTextOn(message);
		listener.button.setTextOff(message);

		// Four values in this order: setting name, new label, filter value, formatted filter
		// state. setSettings receives them as one list.
		List list = new ArrayList();

        list.add(listener.name);
        list.add(message);
        list.add(listener.filterValue);
        list.add(FilterList.formatFilterState(listener.list.filterState));

        listener.list.store.setSettings(list);
	}
}
