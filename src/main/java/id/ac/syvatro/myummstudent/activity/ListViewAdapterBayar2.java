package id.ac.syvatro.myummstudent.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;

/**
 * BayarActivity's item list: each row shows the item name and a check mark that follows
 * DataModel.checked. The CheckBox is neither clickable nor focusable, so a tap reaches the
 * list's item click listener.
 */
public class ListViewAdapterBayar2 extends ArrayAdapter<DataModel> {

    public ListViewAdapterBayar2(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.row_check, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_check, parent, false);
        }
        DataModel dataModel = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.rowText1);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.rowCheck);
        name.setText(dataModel.name);
        checkBox.setChecked(dataModel.checked);
        return convertView;
    }
}
