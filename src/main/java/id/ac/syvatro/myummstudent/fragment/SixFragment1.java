/*
 * Shows a student's payment history with one row for each payment item rather than each payment.
 * onCreateView reads the stored profile file, fills the identity views and photo, builds the
 * request URL, and starts GetContacts1. The task first shows a progress dialog the user cannot
 * dismiss, then fetches JSON off the main thread. For every item of every payment it appends the
 * item's description, its formatted amount and its payment's date to three parallel lists.
 * onPostExecute closes the dialog, reverses those lists together and hands them to the list view
 * as rows. Because the lists are fragment fields shared across the task's steps, they must grow
 * and reverse in step.
 */
package id.ac.syvatro.myummstudent.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.activity.HttpHandler;
import id.ac.syvatro.myummstudent.activity.ListViewAdapterRiwayatBayar1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SixFragment1 extends Fragment {

    /**
     * Base address of the request; onCreateView appends the NIM to it to form urlNew.
     */
    private static String url = "https://records.example/api/mahasiswa/keuangan/riwayat-pembayaran/API_KEY_PLACEHOLDER/";
    /**
     * Static; set by onCreateView just before the task starts and read by doInBackground. It stays
     * empty when the profile file is too short, because no task runs then.
     */
    private static String urlNew = "";
    private static final String urlPhoto = "https://enrollment.example/Poto/";

    private String TAG = FourFragment.class.getSimpleName();

    private ProgressDialog pDialog;
    private ListView listView;
    private ListView listView1;
    private TextView tanggunganDepanView;
    private TextView totalTanggunganView;
    private TextView statusView;
    private TextView statusDeposit;
    private TextView textLunasAtas;
    private TextView textLunasView;
    private Button bayarButton;

    private ArrayList<HashMap<String, String>> list;
    private ArrayList<HashMap<String, String>> list1;

    List<String> pembayaran = new ArrayList<>();
    List<String> tagihan = new ArrayList<>();
    List<String> pembayaran1 = new ArrayList<>();
    List<String> tagihan1 = new ArrayList<>();
    List<String> terbayar = new ArrayList<>();
    List<String> tanggungan = new ArrayList<>();
    List<String> keterangan1 = new ArrayList<>();
    /**
     * In this class, index i in tglbayar1, keterangan1 and jumlah1 describes one payment item. A
     * payment with three items therefore contributes three entries, each carrying the same date.
     */
    List<String> tglbayar1 = new ArrayList<>();
    List<String> detailBayar = new ArrayList<>();
    List<String> totalBayar = new ArrayList<>();

    List<String> jumlah1 = new ArrayList<>();

    List<String> status = new ArrayList<>();
    List<String> keuangan = new ArrayList<>();
    String total_pembayaran;
    String tgl_bayar;
    String detail_bayar = "";

    float jumlahbayar1;
    String jmlTanggungan;
    int total_semester;
    String statusKeuangan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_six, container, false);
        listView = rootView.findViewById(R.id.listView4);
        TextView textviewNIM = rootView.findViewById(R.id.keuNIM);
        TextView textviewNama = rootView.findViewById(R.id.keuNama);
        TextView textviewJurusan = rootView.findViewById(R.id.keuJurusan);
        ImageView profileImage = rootView.findViewById(R.id.profilpicKeu);
        // The file holds one profile field per line: 0 is the NIM, 1 the name, 16 the study
        // program. A missing or short file leaves the view without identity and payments.
        File myFile = new File(getActivity().getFilesDir(), "mirai.txt");
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(myFile));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Index 16 is the highest line read below, so at least 17 lines are needed. Returning here
        // also skips the photo load and the task.
        if (lines.size() < 17) {
            return rootView;
        }
        // For a NIM line "12345678", urlNew is url followed by "12345678".
        urlNew = url + lines.get(0).toString();
        textviewNIM.setText(lines.get(0).toString());
        textviewNama.setText(lines.get(1).toString());
        textviewJurusan.setText("Program Studi " + lines.get(16).toString());
        // The folder is the NIM's first four characters: "12345678" gives urlPhoto +
        // "1234/12345678.JPG". The NIM must have at least four characters for the charAt calls.
        String buildPhotoURL = urlPhoto + textviewNIM.getText().charAt(0) + textviewNIM.getText().charAt(1) + textviewNIM.getText().charAt(2) +
                textviewNIM.getText().charAt(3) + "/" + textviewNIM.getText().toString() + ".JPG";
        // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache
        // for later visits.
        Glide.with(this).load(buildPhotoURL).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);

        //List Pembayaran
        new GetContacts1().execute();

        return rootView;
    }


    /**
     * The progress dialog is opened on the main thread, the fetch and parse run on a worker
     * thread, and the rows are built back on the main thread.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            // Non-cancelable, so the screen stays blocked until onPostExecute closes the dialog.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //Bersihkan sebelum diisi
            tglbayar1.clear();
            totalBayar.clear();
            detailBayar.clear();
            // Clearing the item lists too means a rerun, for example after the view is rebuilt,
            // starts from no rows.
            keterangan1.clear();
            jumlah1.clear();
            HttpHandler sh1 = new HttpHandler();
            // A null response is handled as a connection failure in the else branch below.
            String jsonStr1 = sh1.makeServiceCall(urlNew);
            Log.e(TAG, "Response from url: " + jsonStr1);
            if (jsonStr1 != null) {
                try {
                    JSONObject objectJson = new JSONObject(jsonStr1);
                    // Only element 0 of "data" is read. Its keys are the payments, each holding an
                    // array whose first object gives the date, the total and the item details.
                    JSONArray riwayat_bayar = objectJson.getJSONArray("data");
                    JSONObject riwayat_bayar_data = riwayat_bayar.getJSONObject(0);

                    // Payments are visited in the object's key order, and onPostExecute later
                    // reverses the collected rows.
                    Iterator<String> iteratorRiwayatBayar = riwayat_bayar_data.keys();
                    while (iteratorRiwayatBayar.hasNext()) {
                        String keyRiwayatBayar = iteratorRiwayatBayar.next();
                        try {
                            // A bad payment entry, or one whose total is no number, throws here.
                            // Only that payment is skipped.
                            JSONArray riwayat_bayar_internal = riwayat_bayar_data.getJSONArray(keyRiwayatBayar);
                            JSONObject riwayat_bayar_detail = riwayat_bayar_internal.getJSONObject(0);
                            tgl_bayar = riwayat_bayar_detail.getString("tgl_bayar");

                            // Symbol placement and grouping follow the device locale, with the
                            // currency fixed to rupiah. For example, "150000" is parsed to
                            // 150000.0 and printed in that locale's style.
                            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                            format.setCurrency(Currency.getInstance("IDR"));

                            total_pembayaran = format.format(Double.parseDouble(riwayat_bayar_detail.getString("total_pembayaran")));

                            JSONArray rincian_bayar = riwayat_bayar_detail.getJSONArray("rincian_pembayaran");
                            JSONObject rincian_bayar_data = rincian_bayar.getJSONObject(0);

                            // Each key here is one item of the current payment. Each item becomes
                            // its own row.
                            Iterator<String> iteratorRincianBayar = rincian_bayar_data.keys();
                            while (iteratorRincianBayar.hasNext()) {
                                String keyRincianBayar = iteratorRincianBayar.next();
                                try {
                                    // A bad item, or one whose amount is no number, throws here,
                                    // and only that item is skipped.
                                    JSONArray rincian_bayar_internal = rincian_bayar_data.getJSONArray(keyRincianBayar);
                                    JSONObject rincian_bayar_detail = rincian_bayar_internal.getJSONObject(0);
                                    String keterangan = rincian_bayar_detail.getString("keterangan");
                                    String jumlah = format.format(Double.parseDouble(rincian_bayar_detail.getString("jumlah")));

                                    detail_bayar = detail_bayar + keterangan + "  " + jumlah + "\n";

                                    // One list row per payment item
                                    jumlah1.add(jumlah);
                                    keterangan1.add(keterangan);
                                    // These three adds run together, and only after the amount has
                                    // been formatted, so one item always adds to all three lists
                                    // or to none of them.
                                    tglbayar1.add(tgl_bayar);
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final JSONException e) {
                    // Only the top-level parse can reach this catch, because each payment and each
                    // item has its own catch. The lists are empty here, so the list shows nothing
                    // behind the alert.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            // Lollipop and later use the platform's Material alert theme; older
                            // versions use the app's own dialog style.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            }
                            builder.setTitle("Gagal Mendapatkan Data Keuangan")
                                    .setMessage("Cek kondisi keuangan anda di records.example atau lakukan verifikasi ke Biro Keuangan")

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // Empty handler: OK only closes the alert.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }

            } else {
                // Reached when the request returned no body. The lists were cleared above, so no
                // rows will be shown.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        }
                        builder.setTitle("Gagal terhubung dengan server")
                                .setMessage("kegagalan koneksi dengan server, cek koneksi internet anda")

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is closed before the activity check below, so it does not stay
            // on screen when the user has left. Because it was made non-cancelable, this is the
            // only place where it closes.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (getActivity() == null) return; // the user left the screen while it loaded
            // tglbayar1, keterangan1 and jumlah1 are reversed identically, so each row still pairs
            // an item with its own date and amount, and the last item read is shown first.
            Collections.reverse(tglbayar1);
            Collections.reverse(totalBayar);
            Collections.reverse(detailBayar);
            Collections.reverse(keterangan1);
            Collections.reverse(jumlah1);
            list = new ArrayList();
            // Each row maps "First" to the date, "Second" to the item description and "Third" to
            // the formatted amount. The three lists always have equal length, so get(i) stays in
            // range for all of them.
            for (int i = 0; i < tglbayar1.size(); i++) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("First", tglbayar1.get(i).toString());
                temp.put("Second", keterangan1.get(i).toString());
                temp.put("Third", jumlah1.get(i).toString());
                list.add(temp);
            }

            // Unlike the per-payment view, no click listener is attached here, so rows show their
            // data directly without a detail dialog.
            ListViewAdapterRiwayatBayar1 adapter = new ListViewAdapterRiwayatBayar1(getActivity(), list);
            listView.setAdapter(adapter);

        }
    }

}
