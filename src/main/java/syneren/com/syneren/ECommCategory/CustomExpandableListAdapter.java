/*
 * Adapts an ordered list of group titles, and a map from each title to its child strings, for an
 * ExpandableListView; children are looked up by title on every call. For example, titles ["A","B"]
 * with {"A":[x,y],"B":[z]} give two groups, getChildrenCount(0) = 2 and getChild(1,0) = z.
 */
package syneren.com.syneren.ECommCategory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The categories as groups and their subcategories as children.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final List<String> expandableListTitle;
    /**
     * Every title in expandableListTitle needs a key here, or child lookups get a null list and
     * throw. Both collections are held by reference, not copied.
     */
    private final Map<String, ArrayList<String>> expandableListDetail;

    public CustomExpandableListAdapter(Activity activity, List<String> expandableListTitle,
                                       Map<String, ArrayList<String>> expandableListDetail) {
        this.activity = activity;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group and so repeat across groups; hasStableIds
        // accordingly returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and inflates only for new rows; both platform
        // layouts used expose a text1 TextView.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach an OnChildClickListener.
        return true;
    }
}
