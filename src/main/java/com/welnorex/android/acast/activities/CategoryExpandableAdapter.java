/*
 * Backs an expandable list in which each group header is a name from groups and each group's
 * children are the feeds mapped to that name in childrenByGroup. setData replaces both references
 * together and does not notify the list itself. Child rows are built by the owning CategoryList's
 * helper. Group rows are plain TextViews built here.
 */
package com.welnorex.android.acast.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.model.Feed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    private CategoryList parent;
    /**
     * Empty defaults make getGroupCount return 0 until setData runs, so an early layout pass draws
     * nothing.
     */
    private List<String> groups = Collections.emptyList();
    private Map<String, List<Feed>> childrenByGroup = Collections.emptyMap();

    public CategoryExpandableAdapter(CategoryList parent) {
        this.parent = parent;
    }

    /**
     * Child ids come from Feed.id and group ids are positions, so ids stay stable only while a
     * given position keeps the same group.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every group name must have a list in the map. A name with no list makes list.get throw
     * NullPointerException.
     */
    @Override
    public Feed getChild(int groupPosition, int childPosition) {
        final String key = groups.get(groupPosition);
        final List<Feed> list = childrenByGroup.get(key);
        return list.get(childPosition);
    }

    /**
     * Returns the live list held in the map, so a caller that changes it changes what the adapter
     * shows.
     */
    public List<Feed> getChildrenForGroup(int groupPosition) {
        final String key = groups.get(groupPosition);
        final List<Feed> list = childrenByGroup.get(key);
        return list;
    }

    public void setData(List<String> groups, Map<String, List<Feed>> childrenByGroup) {
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        final String key = groups.get(groupPosition);
        final List<Feed> list = childrenByGroup.get(key);
        final Feed feed = list.get(childPosition);
        // Reports the feed's own id, which is what lets hasStableIds return true for children.
        return feed.id;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View retView;
        try {
            final String key = groups.get(groupPosition);
            final List<Feed> list = childrenByGroup.get(key);
            final Feed feed = list.get(childPosition);
            // this.parent is the CategoryList, not the ViewGroup parameter of the same name.
            // convertView is handed on so the helper can reuse a recycled row.
            retView = this.parent.helper.getView(feed, convertView);
        } catch (Exception e) {
            Logger.errorWithThrowable(CategoryList.logTag, e.getMessage(), e);
            return convertView;
        }
        return retView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the map is null, the group name is null or empty, or the name has no
        // list, so a partly filled map gives empty groups.
        if (this.childrenByGroup == null) {
            return 0;
        }
        final String key = this.groups.get(groupPosition);
        if (HttpUtils.isNullOrEmpty(key)) {
            return 0;
        }
        final List<Feed> list = this.childrenByGroup.get(key);
        if (list == null) {
            final String msg = "list is null for: " + key;
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's feed list rather than its name.
        return childrenByGroup.get(groups.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Sets a fixed 64-pixel row height and a 60-pixel left inset, in raw pixels. A new
        // TextView is built on every call and convertView is not reused.
        final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
        // this.parent is needed here because the method parameter named parent shadows the field,
        // and the TextView needs the activity as its Context.
        final TextView tv = new TextView(this.parent);
        tv.setLayoutParams(lp);
        tv.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
        tv.setPadding(60, 0, 0, 0);
        tv.setText(this.groups.get(groupPosition));
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
