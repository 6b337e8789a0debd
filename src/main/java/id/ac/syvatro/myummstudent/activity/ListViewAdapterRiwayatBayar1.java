/*
 * Binds three values per paid-item map, under First to Third, to row_three's three text views.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SixFragment1's payment history: date, item and amount of each paid item.
 */
public class ListViewAdapterRiwayatBayar1 extends SimpleAdapter {

    public ListViewAdapterRiwayatBayar1(Activity activity, ArrayList<HashMap<String, String>> list) {
        // Keys and view ids pair by position, so First shows in rowText1 and Third in rowText3.
        super(activity, list, R.layout.row_three,
                new String[]{"First", "Second", "Third"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3});
    }
}
