package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * JadwalActivity's schedule: course and its SKS on the first line, day and time on the second,
 * room on the third.
 */
public class ListViewAdapterJadwal extends SimpleAdapter {

    public ListViewAdapterJadwal(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_jadwal,
                new String[]{"First", "Second", "Third", "Fourth", "Fifth"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4, R.id.rowText5});
    }
}
