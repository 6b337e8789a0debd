/*
 * Binds four values per loan map, under First to Fourth, to row_four's four text views.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ActivityPerpus's loans: title, loan date, return date and days late.
 */
public class ListViewAdapterPerpus extends SimpleAdapter {

    public ListViewAdapterPerpus(Activity activity, ArrayList<HashMap<String, String>> list) {
        // Keys and view ids pair by position, so First shows in rowText1 and Fourth in rowText4.
        super(activity, list, R.layout.row_four,
                new String[]{"First", "Second", "Third", "Fourth"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4});
    }
}
