/*
 * Dialog confirm handler that copies the filter dialog's controls into the filter list's
 * FilterState and then refreshes. Five tri-state buttons each map onto a pair of boolean flags,
 * the category spinner maps onto five more pairs, and three spinners set the sort position,
 * language and source. Every pair is cleared before it is set, so no earlier choice carries over.
 * After the state is written, it calls checkButtons, waits on the task runner and schedules a
 * refresh, in that order.
 */
package com.welnorex.android.acast.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.welnorex.android.acast.common.ThreeStateImageButton;

final class FilterApplyListener implements DialogInterface.OnClickListener
{
	private FilterList filterList;
	private ThreeStateImageButton downloadedButton;
	private ThreeStateImageButton unplayedButton;
	private ThreeStateImageButton starredButton;
	private ThreeStateImageButton favoriteButton;
	private ThreeStateImageButton newButton;
	private Spinner categorySpinner;
	private Spinner orderSpinner;
	private Spinner sourceSpinner;
	private Spinner typeSpinner;

	FilterApplyListener(final FilterList list,
		final ThreeStateImageButton dlb,
		final ThreeStateImageButton unb,
		final ThreeStateImageButton stb,
		final ThreeStateImageButton fvb,
		final ThreeStateImageButton neb,
		final Spinner cs, final Spinner os, final Spinner ss, final Spinner ts)
	{
		filterList = list;
		downloadedButton = dlb;
		unplayedButton = unb;
		starredButton = stb;
		favoriteButton = fvb;
		newButton = neb;
		categorySpinner = cs;
		orderSpinner = os;
		sourceSpinner = ss;
		typeSpinner = ts;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Each tri-state button sets one flag of its pair; no state leaves both cleared.

		filterList.filterState.flags[18] = false;
		filterList.filterState.flags[19] = false;

		// Rule for each button: a true state sets the first flag of its pair, false sets the
		// second, and null leaves both false. Example: downloaded false gives flags[18] false and
		// flags[19] true.
		if (downloadedButton.getState() != null)
		{
			if (downloadedButton.getState().booleanValue() == true)
			{
				filterList.filterState.flags[18] = true;
			}
			else
			{
				filterList.filterState.flags[19] = true;
			}
		}

		filterList.filterState.flags[20] = false;
		filterList.filterState.flags[21] = false;

		if (unplayedButton.getState() != null)
		{
			if (unplayedButton.getState().booleanValue() == true)
			{
				filterList.filterState.flags[20] = true;
			}
			else
			{
				filterList.filterState.flags[21] = true;
			}
		}

		// Starred uses the pair 6/7, favorite 4/5 and new 2/3. These indices must match wherever
		// FilterState.flags is read.
		filterList.filterState.flags[6] = false;
		filterList.filterState.flags[7] = false;

		if (starredButton.getState() != null)
		{
			if (starredButton.getState().booleanValue() == true)
			{
				filterList.filterState.flags[6] = true;
			}
			else
			{
				filterList.filterState.flags[7] = true;
			}
		}

		filterList.filterState.flags[4] = false;
		filterList.filterState.flags[5] = false;

		if (favoriteButton.getState() != null)
		{
			if (favoriteButton.getState().booleanValue() == true)
			{
				filterList.filterState.flags[4] = true;
			}
			else
			{
				filterList.filterState.flags[5] = true;
			}
		}

		filterList.filterState.flags[2] = false;
		filterList.filterState.flags[3] = false;

		if (newButton.getState() != null)
		{
			if (newButton.getState().booleanValue() == true)
			{
				filterList.filterState.flags[2] = true;
			}
			else
			{
				filterList.filterState.flags[3] = true;
			}
		}

		// All ten category flags are cleared together, so a spinner at position 0 leaves every one
		// of them false.
		filterList.filterState.flags[14] = false;
		filterList.filterState.flags[15] = false;
		filterList.filterState.flags[10] = false;
		filterList.filterState.flags[11] = false;
		filterList.filterState.flags[8] = false;
		filterList.filterState.flags[9] = false;
		filterList.filterState.flags[12] = false;
		filterList.filterState.flags[13] = false;
		filterList.filterState.flags[16] = false;
		filterList.filterState.flags[17] = false;

		int selectedPosition = categorySpinner.getSelectedItemPosition();

		// Positions 1-5 select one flag; position 6 selects the other flag of every pair.

		if (selectedPosition != 0)
		{
			// Example: position 3 sets only flags[8], and position 6 sets flags 15, 11, 9, 13 and
			// 17. A position above 6 sets none.
			if (selectedPosition == 1)
			{
				filterList.filterState.flags[14] = true;
			}
			else if (selectedPosition == 2)
			{
				filterList.filterState.flags[10] = true;
			}
			else if (selectedPosition == 3)
			{
				filterList.filterState.flags[8] = true;
			}
			else if (selectedPosition == 4)
			{
				filterList.filterState.flags[12] = true;
			}
			else if (selectedPosition == 5)
			{
				filterList.filterState.flags[16] = true;
			}
			else if (selectedPosition == 6)
			{
				filterList.filterState.flags[15] = true;
				filterList.filterState.flags[11] = true;
				filterList.filterState.flags[9] = true;
				filterList.filterState.flags[13] = true;
				filterList.filterState.flags[17] = true;
			}
		}

		// Update fields.

		filterList.filterState.sortPosition = orderSpinner.getSelectedItemPosition();
		// The selected items are cast to String, so these spinners' adapters must hold strings or
		// the cast throws ClassCastException. A spinner with no selection yields null.
		filterList.filterState.language = (String)sourceSpinner.getSelectedItem();
		filterList.filterState.source = (String)typeSpinner.getSelectedItem();

		// The buttons are first updated from the new state, then awaitReady is called on the task
		// runner, and only then does scheduleRefresh queue the reload.
		filterList.checkButtons(null);
		filterList.taskRunner.awaitReady();
		filterList.scheduleRefresh();
	}
}
