package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FourFragment's semester items: one row per map, the values under First, Second, Fourth, Fifth
 * and Sixth one per line.
 */
public class ListViewAdapterBayarNew extends SimpleAdapter {

    public ListViewAdapterBayarNew(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_five,
                new String[]{"First", "Second", "Fourth", "Fifth", "Sixth"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4, R.id.rowText5});
    }
}
