package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SemesterBayarActivity's groups: the group name (Fourth) above four columns, item names
 * (First), bills (Second), paid amounts (Fifth) and statuses (Sixth), each holding one line per
 * item, so the lines of the columns line up.
 */
public class ListViewBayarPerSemester extends SimpleAdapter {

    public ListViewBayarPerSemester(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_semester,
                new String[]{"Fourth", "First", "Second", "Fifth", "Sixth"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4, R.id.rowText5});
    }
}
