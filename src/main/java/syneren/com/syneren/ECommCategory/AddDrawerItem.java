/*
 * Binds a category list to an ExpandableListView. The group titles and each group's subcategory
 * names go to CustomExpandableListAdapter. A tap on a child looks up that child's name and id in
 * two parallel maps and opens ShowProductFilter with both.
 */
package syneren.com.syneren.ECommCategory;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import syneren.com.syneren.E_Commerce.ShowProductFilter;

public class AddDrawerItem {

    Activity activity;
    private ExpandableListView mExpandableListView;
    private ExpandableListAdapter mExpandableListAdapter;
    ActionBar actionBar;

    /**
     * The names and ids maps must have the same keys as the title list, with equal-length lists in
     * the same order for each key. A child click reads both maps at the same title and child
     * position. For example, group 0, child 2 gives the third name and the third id under the
     * first title.
     */
    public void addDrawerItems(final Activity _activity, ExpandableListView _mExpandableListView, ActionBar _actionBar, final List<String> _mExpandableListTitle, final Map<String, ArrayList<String>> _mExpandableListDataNames, final Map<String, ArrayList<String>> _mExpandableListDataIds) {

        activity = _activity;
        mExpandableListView = _mExpandableListView;
        actionBar = _actionBar;

        mExpandableListAdapter = new CustomExpandableListAdapter(activity, _mExpandableListTitle, _mExpandableListDataNames);
        mExpandableListView.setAdapter(mExpandableListAdapter);

        // Expanding and collapsing a group need no action, so both listeners are empty.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


                String selectedItemName = _mExpandableListDataNames.get(_mExpandableListTitle.get(groupPosition)).get(childPosition);
                String selectedItemId = _mExpandableListDataIds.get(_mExpandableListTitle.get(groupPosition)).get(childPosition);
                Log.e("Selected Item", selectedItemName + "  " + selectedItemId);

                Intent i = new Intent(activity, ShowProductFilter.class);
                i.putExtra("subcat_name", selectedItemName);
                i.putExtra("subcat_id", selectedItemId);
                activity.startActivity(i);

                // Returning false leaves the click unconsumed, so the list's own click handling
                // still runs after the new screen starts.
                return false;
            }
        });
    }
}
