package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finance items (KeuanganActivity, KeuanganBackup, FourFragment1): one row per map, the values under
 * First to Fifth one per line; a key a map lacks shows an empty line.
 */
public class ListViewAdapterBayar extends SimpleAdapter {

    public ListViewAdapterBayar(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_five,
                new String[]{"First", "Second", "Third", "Fourth", "Fifth"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4, R.id.rowText5});
    }
}
