/*
 * Serves an ExpandableListView from a list of headers and a map from each header to its child
 * texts. Groups come from the header list's order, and children are found by taking the header at
 * a group position and looking it up in the map. Group and child rows are inflated from row_group
 * and row_child and reused when the list passes back an old view.
 */
package id.ac.syvatro.myummstudent.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import id.ac.syvatro.myummstudent.R;

import java.util.HashMap;
import java.util.List;

/**
 * TwoFragment's FAQ: one group per header, whose children are the texts listed under that header
 * in the child map.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    /**
     * Every header must be a key here; a missing key makes getChild and getChildrenCount fail on a
     * null list.
     */
    private HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For example, group 1 with header "B" and child 0 returns the first text under "B" in the
        // map.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position doubles as the id, so ids are not stable, which is why hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A recycled view already has the inflated layout, so only its text is reset below.
        if (convertView == null) {
            // Passing parent with false picks up the parent's layout parameters without adding the
            // row to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_child, parent, false);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.rowText1);
        txtListChild.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives the expandable list its child count for the group, using the same header lookup as
        // getChild.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_group, parent, false);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.rowText1);
        lblListHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected and receive child clicks.
        return true;
    }
}
