/*
 * List adapter that shows the names returned by listing a directory through SubdirectoryFilter,
 * sorted without regard to case, one text row per name.
 */
package com.welnorex.android.acast.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.android.acast.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class FileListAdapter extends BaseAdapter
{
    /**
     * Holds String names. Its size is fixed after construction, because Arrays.asList wraps the
     * array and emptyList cannot be changed.
     */
    private List    	files;
    private LayoutInflater inflater;

    public FileListAdapter(final LayoutInflater i, final String path)
    {
        // File.list returns null when the path is not a directory or cannot be read. That case
        // falls back to an empty list, so getCount returns 0 instead of failing.
        String[] f = new File(path).list(new SubdirectoryFilter());

        if (f != null)
        {
        	files = Arrays.asList(f);
        	// Sorting the asList view sorts the backing array in place, which is allowed because
        	// sorting only sets elements.
        	Collections.sort(files, new CaseInsensitiveComparator(this));
        }
        else
        {
        	files = Collections.emptyList();
        }

    	inflater = i;
    }

    @Override
	public final String getItem(final int position)
    {
    	return (String)files.get(position);
    }

	@Override
    public final int getCount()
	{
    	return files.size();
    }

	@Override
    public final long getItemId(final int position)
	{
    	// The position doubles as the id, which stays stable because the list never changes after
    	// construction.
    	return (long)position;
    }

	@Override
    public final View getView(final int position, final View row, final ViewGroup parent)
	{
        View current = row;
        ListItemHolder holder;
        String file = (String)files.get(position);

        // A recycled row already carries its ListItemHolder tag, so findViewById runs only once
        // for each inflated row.
        if (current == null)
        {
        	// Inflating with a null parent means the layout's root layout parameters are not
        	// applied.
        	current = inflater.inflate(R.layout.simple_list_item, null);
            holder = new ListItemHolder();
            holder.label = (TextView)current.findViewById(R.id.text1);
            current.setTag(holder);
        }
        else
        {
        	holder = (ListItemHolder)current.getTag();
        }

        holder.label.setText(file);
        return current;
    }
}
