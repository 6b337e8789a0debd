package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SixFragment's payment history: date and total of each payment, in ListViewAdapterBayar1's rows.
 */
public class ListViewAdapterRiwayatBayar extends ListViewAdapterBayar1 {

    public ListViewAdapterRiwayatBayar(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list);
    }
}
