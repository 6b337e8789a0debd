/*
 * Shows one seven-line row per payment map and makes each row open DetailPembayaran. getView lets
 * SimpleAdapter bind the row and then attaches a click listener that copies the row's seven values
 * into intent extras.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * KeteranganBayarActivity's payments: date, total, bank, unique id, items, payment code and status,
 * one per line. Tapping a row opens DetailPembayaran for that payment.
 */
public class ListViewAdapterKetBayar extends SimpleAdapter {

    /**
     * Kept for starting DetailPembayaran from the click listener.
     */
    private Activity activity;

    public ListViewAdapterKetBayar(Activity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, list, R.layout.row_seven,
                new String[]{"First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh"},
                new int[]{R.id.rowText1, R.id.rowText2, R.id.rowText3, R.id.rowText4, R.id.rowText5, R.id.rowText6, R.id.rowText7});
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // SimpleAdapter inflates or reuses the row and binds First to Seventh to rowText1 to
        // rowText7.
        View view = super.getView(position, convertView, parent);
        // Set on every bind, so a recycled row drops its old listener and opens the payment now at
        // this position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the same map the row shows; extras go out under new names, for example
                // First as tglBayar and Sixth as kodeBayar.
                HashMap<String, String> map = (HashMap<String, String>) getItem(position);
                Intent intent = new Intent(activity, DetailPembayaran.class);
                intent.putExtra("tglBayar", map.get("First"));
                intent.putExtra("jumlahBayar", map.get("Second"));
                intent.putExtra("bankBayar", map.get("Third"));
                intent.putExtra("kodeUnik", map.get("Fourth"));
                intent.putExtra("rincian", map.get("Fifth"));
                intent.putExtra("kodeBayar", map.get("Sixth"));
                intent.putExtra("statusBayar", map.get("Seventh"));
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
