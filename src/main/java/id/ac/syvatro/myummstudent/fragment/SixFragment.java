/*
 * Shows a student's payment history, one row per payment. onCreateView reads the stored profile
 * file, fills the identity views and photo, builds the per-student request URL, and then starts
 * GetContacts1. The task fetches JSON off the main thread and turns each payment into three
 * parallel lists: the date, the formatted total, and an itemized breakdown text. onPostExecute
 * reverses those lists together and turns them into list rows. Tapping a row opens a dialog with
 * that payment's breakdown. The background task, onPostExecute and the click listener all share
 * these lists as fields, so the lists must keep the same length and order.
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
import android.widget.AdapterView;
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
import id.ac.syvatro.myummstudent.activity.ListViewAdapterRiwayatBayar;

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

public class SixFragment extends Fragment {

    /**
     * Base address of the payment-history request; onCreateView appends the NIM to it to form
     * urlNew.
     */
    private static String url = "https://records.example/api/mahasiswa/keuanganv2/riwayat-pembayaran/API_KEY_PLACEHOLDER/";
    /**
     * Static, so it holds whatever the last onCreateView built. It is set before the task is
     * started and read in doInBackground, and it stays empty when the profile file is too short,
     * because then no task is started.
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
     * Filled together by doInBackground. Index i in tglbayar1, totalBayar and detailBayar always
     * describes the same payment, and the row at position i in the list view uses that same index.
     */
    List<String> tglbayar1 = new ArrayList<>();
    List<String> detailBayar = new ArrayList<>();
    List<String> totalBayar = new ArrayList<>();

    List<String> jumlah1 = new ArrayList<>();

    List<String> status = new ArrayList<>();
    List<String> keuangan = new ArrayList<>();
    String total_pembayaran;
    String tgl_bayar;
    /**
     * Buffer for one payment's item lines. It is reset after each payment, so the next payment
     * starts from an empty text.
     */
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
        // The adapter is only attached later, in onPostExecute, once the data has arrived.
        listView = rootView.findViewById(R.id.listView4);
        TextView textviewNIM = rootView.findViewById(R.id.keuNIM);
        TextView textviewNama = rootView.findViewById(R.id.keuNama);
        TextView textviewJurusan = rootView.findViewById(R.id.keuJurusan);
        ImageView profileImage = rootView.findViewById(R.id.profilpicKeu);
        // The file holds one profile field per line. Line 0 is the NIM, line 1 the name, and line
        // 16 the study program. If reading fails, the list stays short and the view stays without
        // identity and payments.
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
        // Index 16 is the highest line read below, so at least 17 lines are required. Returning
        // here also skips the photo load and the network request.
        if (lines.size() < 17) {
            return rootView;
        }
        // For a NIM line "12345678", urlNew becomes url followed by "12345678".
        urlNew = url + lines.get(0).toString();
        textviewNIM.setText(lines.get(0).toString());
        textviewNama.setText(lines.get(1).toString());
        textviewJurusan.setText("Program Studi " + lines.get(16).toString());
        // The folder is the NIM's first four characters: NIM "12345678" gives urlPhoto +
        // "1234/12345678.JPG". The charAt calls need the NIM to have at least four characters.
        String buildPhotoURL = urlPhoto + textviewNIM.getText().charAt(0) + textviewNIM.getText().charAt(1) + textviewNIM.getText().charAt(2) +
                textviewNIM.getText().charAt(3) + "/" + textviewNIM.getText().toString() + ".JPG";
        // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache,
        // so later visits can show the photo without downloading it again.
        Glide.with(this).load(buildPhotoURL).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);

        //List Pembayaran
        new GetContacts1().execute();

        return rootView;
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute runs back on the main thread. The
     * task writes the fragment's list fields, and onPostExecute and the row click listener then
     * read them.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //Bersihkan sebelum diisi
            tglbayar1.clear();
            // A second run, for example after the view is rebuilt, would otherwise append to the
            // rows of the first run.
            totalBayar.clear();
            detailBayar.clear();
            HttpHandler sh1 = new HttpHandler();
            // A null response is treated as a connection failure in the else branch below.
            String jsonStr1 = sh1.makeServiceCall(urlNew);
            Log.e(TAG, "Response from url: " + jsonStr1);
            if (jsonStr1 != null) {
                try {
                    JSONObject objectJson = new JSONObject(jsonStr1);
                    // Expected shape: "data" is an array whose first object maps each key to an
                    // array of payment objects. Each payment object holds tgl_bayar,
                    // total_pembayaran and rincian_pembayaran, which in turn maps keys to arrays
                    // of objects with keterangan and jumlah. At every level only element 0 of an
                    // array is read.
                    JSONArray riwayat_bayar = objectJson.getJSONArray("data");
                    JSONObject riwayat_bayar_data = riwayat_bayar.getJSONObject(0);

                    // Each key of this object is one payment. Keys are visited in the object's own
                    // order, and onPostExecute later reverses that order.
                    Iterator<String> iteratorRiwayatBayar = riwayat_bayar_data.keys();
                    while (iteratorRiwayatBayar.hasNext()) {
                        String keyRiwayatBayar = iteratorRiwayatBayar.next();
                        try {
                            // A key whose value is not an array, is missing a required field or
                            // has a total that is no number, throws here. Only that payment is
                            // skipped; the remaining keys are still read.
                            JSONArray riwayat_bayar_internal = riwayat_bayar_data.getJSONArray(keyRiwayatBayar);
                            JSONObject riwayat_bayar_detail = riwayat_bayar_internal.getJSONObject(0);
                            tgl_bayar = riwayat_bayar_detail.getString("tgl_bayar");

                            // Symbol placement, grouping and decimals follow the device locale,
                            // with the currency fixed to rupiah. For example, the string "150000"
                            // is parsed to 150000.0 and then printed in that locale's currency
                            // style.
                            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                            format.setCurrency(Currency.getInstance("IDR"));

                            // The total arrives as a JSON string, so it is parsed to a double
                            // before formatting. A non-numeric value throws NumberFormatException
                            // into the catch below.
                            total_pembayaran = format.format(Double.parseDouble(riwayat_bayar_detail.getString("total_pembayaran")));

                            JSONArray rincian_bayar = riwayat_bayar_detail.getJSONArray("rincian_pembayaran");
                            JSONObject rincian_bayar_data = rincian_bayar.getJSONObject(0);

                            // Each key here is one line item of the current payment. A failing
                            // item is dropped from the breakdown, but the payment itself is still
                            // kept.
                            Iterator<String> iteratorRincianBayar = rincian_bayar_data.keys();
                            while (iteratorRincianBayar.hasNext()) {
                                String keyRincianBayar = iteratorRincianBayar.next();
                                try {
                                    JSONArray rincian_bayar_internal = rincian_bayar_data.getJSONArray(keyRincianBayar);
                                    JSONObject rincian_bayar_detail = rincian_bayar_internal.getJSONObject(0);
                                    String keterangan = rincian_bayar_detail.getString("keterangan");
                                    String jumlah = format.format(Double.parseDouble(rincian_bayar_detail.getString("jumlah")));

                                    // Each item adds one line of the form description, two spaces,
                                    // amount, and a newline. A payment with two items therefore
                                    // yields two lines in its tap dialog.
                                    detail_bayar = detail_bayar + keterangan + "  " + jumlah + "\n";
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // These three adds happen only after the whole payment has been read,
                            // and they happen together, so the lists stay aligned. A payment that
                            // failed above adds to none of them.
                            detailBayar.add(detail_bayar);
                            tglbayar1.add(tgl_bayar);
                            totalBayar.add(total_pembayaran);
                            // Cleared here because the buffer is a field that the next payment
                            // would otherwise append to.
                            detail_bayar = "";
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final JSONException e) {
                    // Only the top-level parse can reach this catch, because each payment has its
                    // own catch. Nothing has been added to the lists at this point, so the list
                    // stays empty behind the alert.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs off the main thread, so the dialog has to be posted to
                    // the UI thread, unless the user has left the screen.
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
                                        // Empty handler: OK just closes the dialog.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }

            } else {
                // Reached when the request returned no body at all. The lists were cleared above,
                // so the list will show no rows.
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
            super.onPostExecute(result);
            if (getActivity() == null) return; // the user left the screen while it loaded
            // All three lists are reversed the same way to keep index i aligned. As a result the
            // last payment read appears at the top.
            Collections.reverse(tglbayar1);
            Collections.reverse(totalBayar);
            Collections.reverse(detailBayar);
            list = new ArrayList();
            // Each row maps "First" to the date and "Second" to the labelled total, e.g. "Sejumlah
            // : " followed by the formatted amount.
            for (int i = 0; i < tglbayar1.size(); i++) {
                HashMap<String, String> temp = new HashMap<>();
                try {
                    temp.put("First", tglbayar1.get(i).toString());
                    temp.put("Second", "Sejumlah : " + totalBayar.get(i).toString());
                    list.add(temp);
                } catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }

            // The adapter is built from the rows list, so row position i corresponds to index i of
            // tglbayar1 and detailBayar.
            ListViewAdapterRiwayatBayar adapter = new ListViewAdapterRiwayatBayar(getActivity(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            }
                            // The title shows the payment date, and the message shows the
                            // multi-line breakdown text built in doInBackground.
                            builder.setTitle("Detail Pembayaran pada Tanggal : " + tglbayar1.get(position).toString())
                                    .setMessage(detailBayar.get(position).toString())
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })

                                    .show();
                        }
                    });

                }
            });
        }
    }

}
