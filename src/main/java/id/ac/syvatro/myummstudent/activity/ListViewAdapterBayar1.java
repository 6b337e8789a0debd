/*
 * Binds each map's First and Second values to row_two's two text views;
 * ListViewAdapterRiwayatBayar reuses it unchanged.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Next-semester estimate (KeuanganActivity, KeuanganBackup, FiveFragment): item name and amount.
 */
public class ListViewAdapterBayar1 extends SimpleAdapter {

    /**
     * A missing key shows an empty line, since SimpleAdapter binds an empty string for a null
     * value.
     */
    public ListViewAdapterBayar1(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_two,
                new String[]{"First", "Second"},
                new int[]{R.id.rowText1, R.id.rowText2});
    }
}
