/*
 * Binds nine values per course map, under keys First to Ninth, to row_nine's nine text views.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NilaiAikActivity's AIK grades: the nine labelled values of a course, one per line.
 */
public class ListViewAdapterNilaiAik extends SimpleAdapter {

    public ListViewAdapterNilaiAik(Activity activity, ArrayList<HashMap<String, String>> list) {
        // The i-th key goes to the i-th view id, so reordering either array moves values to other
        // lines.
        super(activity, list, R.layout.row_nine,
                new String[]{"First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh", "Eighth", "Ninth"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4, R.id.rowText5, R.id.rowText6, R.id.rowText7, R.id.rowText8, R.id.rowText9});
    }
}
