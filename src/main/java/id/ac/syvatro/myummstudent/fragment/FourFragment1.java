/*
 * Builds a student finance screen. onCreateView reads identity lines from a local text file, shows
 * the NIM, name, study program and photo, stores the request URL in the static urlNew, and then
 * starts GetContacts1. That task fetches the finance record on a background thread. It turns each
 * payment item into one entry in each of five parallel string lists held as fragment fields.
 * onPostExecute then reads those lists on the UI thread to build the list rows and the paid-status
 * labels. A missing response or a response that fails to parse is reported in an alert dialog.
 */
package id.ac.syvatro.myummstudent.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import id.ac.syvatro.myummstudent.activity.BayarActivity;
import id.ac.syvatro.myummstudent.activity.HttpHandler;
import id.ac.syvatro.myummstudent.activity.ListViewAdapterBayar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourFragment1 extends Fragment {
    private String TAG = FourFragment1.class.getSimpleName();

    /**
     * Base endpoint; onCreateView appends the NIM from the identity file to it to form urlNew.
     */
    private static String url = "https://finance.example/api/mahasiswa/keuangan/YOUR_API_KEY/";
    /**
     * Static, so every instance of this fragment shares it. doInBackground fetches whatever value
     * the latest onCreateView stored.
     */
    private static String urlNew = "";
    /**
     * Photo base URL. onCreateView adds a folder named by the first four NIM characters, then the
     * NIM and ".JPG".
     */
    private static final String urlPhoto = "https://photos.example/Poto/";
    private ProgressDialog pDialog;
    private ListView listView;
    private ListView listView1;
    private TextView textLunasAtas, statusDeposit, textLunasView;
    private Button bayarButton;

    /**
     * pembayaran, tagihan, terbayar, tanggungan and status are parallel lists: index i in each
     * describes the same payment item. onPostExecute reads index i from all five, so every listed
     * item must add exactly one entry to each.
     */
    List<String> pembayaran = new ArrayList<>();
    List<String> tagihan = new ArrayList<>();
    /**
     * pembayaran1 gets a short code per item and tagihan1 a bill amount. Only the branch for items
     * that are always listed writes them, and not for Herregistrasi-free DPP items when
     * total_semester is 3.
     */
    List<String> pembayaran1 = new ArrayList<>();
    List<String> tagihan1 = new ArrayList<>();
    List<String> terbayar = new ArrayList<>();
    List<String> tanggungan = new ArrayList<>();
    List<String> status = new ArrayList<>();
    List<String> keuangan = new ArrayList<>();

    private TextView statusView, totalTanggunganView, tanggunganDepanView;
    private ArrayList<HashMap<String, String>> list, list1;
    /**
     * statusKeuangan holds the record's status code and jmlTanggungan its kekurangan text.
     * doInBackground writes them and onPostExecute reads them.
     */
    String statusKeuangan, jmlTanggungan;
    float jumlahbayar1;
    /**
     * semester_countdown counts how many more SPP items are listed whatever their keterangan. It
     * starts at the larger of total_semester and 8.
     */
    int total_semester, semester_countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_four, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView4);

        statusView = (TextView) rootView.findViewById(R.id.textStatus);
        totalTanggunganView = (TextView) rootView.findViewById(R.id.textTanggungan);
        textLunasAtas = (TextView) rootView.findViewById(R.id.textLunas);

        TextView textNIM = (TextView) rootView.findViewById(R.id.keuNIM);
        TextView textNama = (TextView) rootView.findViewById(R.id.keuNama);
        TextView textJurusan = (TextView) rootView.findViewById(R.id.keuJurusan);
        ImageView imgProfil = (ImageView) rootView.findViewById(R.id.profilpicKeu);

        bayarButton = (Button) rootView.findViewById(R.id.buttonBayar);

        // A read failure is only logged, leaving contents with whatever lines were read before
        // it; the view then stays without identity and items.
        File setioUsername = new File(getActivity().getFilesDir(), "mirai.txt");

        // Holds the file's lines in order, so index n is line n counted from 0.
        List<String> contents = new ArrayList<>();

        try {

            // FileReader decodes with the platform default charset.
            BufferedReader bufferedReaderUsername = new BufferedReader(new FileReader(setioUsername));

            String line = "";
            while ((line = bufferedReaderUsername.readLine()) != null) {
                contents.add(line);
            }
            bufferedReaderUsername.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set before the early return below, so the pay button opens BayarActivity
        // even when the identity file is short or unreadable.
        bayarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BayarActivity.class);
                startActivity(intent);
            }
        });

        // The first line of mirai.txt is used as the NIM and is appended to the API path. Line 1
        // is the name and line 16 the study program, so the file must have at least 17 lines.
        if (contents.size() < 17) {
            return rootView;
        }
        // urlNew must be set here, before the task starts, because doInBackground reads it. When
        // the file is short, no task is started at all.
        urlNew = url + contents.get(0).toString();

        textNIM.setText(contents.get(0).toString());
        textNama.setText(contents.get(1).toString());
        textJurusan.setText("Program Studi " + contents.get(16).toString());

        // The first four characters of the NIM name the photo folder. For example, NIM 12345678
        // gives urlPhoto + "1234/12345678.JPG". charAt(0) to charAt(3) need a NIM of at least four
        // characters.
        String profileURL = urlPhoto + textNIM.getText().charAt(0) + textNIM.getText().charAt(1) + textNIM.getText().charAt(2) + textNIM.getText().charAt(3) +"/"+ textNIM.getText().toString() +".JPG";
        // DiskCacheStrategy.ALL keeps downloaded images in Glide's disk cache, so a later visit
        // can show the photo from disk.
        Glide.with(this).load(profileURL).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgProfil);


        //calling Async Task to parsing JSON
        new FourFragment1.GetContacts1().execute();

        return rootView;
    }

    /**
     * Async task class to get json by making HTTP call
     */


    private class GetContacts1 extends AsyncTask<Void, Void, Void> {


        @Override

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The lists are fragment fields, so they outlive a recreated view. Clearing them keeps
            // a second run from appending to the rows of the first.
            pembayaran.clear();
            tagihan.clear();
            terbayar.clear();
            tanggungan.clear();
            status.clear();
            // Reset so that a failed request cannot leave a total from an earlier run.
            // onPostExecute only sets the total and status labels when this later parses as a
            // number.
            jmlTanggungan = "";
            jumlahbayar1 = 0;

            // Creating a HttpHandler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            // Logs the full response body at error level, including when it is null.
            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response skips parsing and goes to the connection-failure dialog in the else
            // branch.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    JSONArray items = jsonObj.getJSONArray("data");
                    // Only the first element of data is used. An empty array makes getJSONObject
                    // throw, which lands in the outer catch.
                    JSONObject items1 = items.getJSONObject(0);
                    statusKeuangan = items1.getString("status");
                    total_semester = items1.getInt("total_semester");

                    // Takes the larger of total_semester and 8. For example, 6 gives 8 and 10
                    // gives 10.
                    if (total_semester > 8)
                        semester_countdown = total_semester;
                        else
                        semester_countdown = 8;

                    // Kept as text and formatted as currency in onPostExecute, where a non-numeric
                    // value stops both labels from updating.
                    jmlTanggungan = items1.getString("kekurangan");
                    // Only the first history entry is read. Its keys name payment items, and each
                    // key's value is an array whose first element holds the amounts.
                    JSONObject items2 = items1.getJSONArray("riwayat_pembayaran").getJSONObject(0);

                        Iterator<?> keys = items2.keys();

                        // Items are visited in the order keys() returns them. That order also
                        // decides which SPP items use up semester_countdown first.
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            // The try is per key, so a key whose value is not an array, or whose
                            // first element lacks a field, is skipped while the loop goes on.
                            try {
                                // ambil entri pertama dari item pembayaran
                                JSONObject object = items2.getJSONArray(key).getJSONObject(0);

                                String itempembayaran = object.getString("itempembayaran");
                                String keterangan = object.getString("keterangan");
                                // The amounts are read before anything is listed, so an item that
                                // lacks one is skipped whole and the lists stay the same length.
                                String jumlahpokok = object.getString("jumlah_pokok");
                                String jumlahbayar = object.getString("jumlah_bayar");
                                String jumlahtanggungan = object.getString("tanggungan");

                                // SPP setelah hitungan semester habis hanya ditampilkan jika belum lunas
                                if (itempembayaran.contains("SPP") && (!itempembayaran.contains("SPP") || semester_countdown == 0)){
                                    if (keterangan.equals("BL")){

                                        // Amounts are formatted as IDR, but symbol placement and
                                        // separators follow the device's default locale.
                                        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                        format.setCurrency(Currency.getInstance("IDR"));

                                        pembayaran.add(object.getString("itempembayaran"));
                                        try {
                                            tagihan.add(format.format(Double.parseDouble(jumlahpokok)));
                                        } catch (NumberFormatException e) {
                                            tagihan.add(" ");
                                        }

                                        try {
                                            // Negative paid amounts are shown as zero.
                                            if (Double.parseDouble(jumlahbayar) < 0){
                                                terbayar.add(format.format(0));
                                            }else {
                                                terbayar.add(format.format(Double.parseDouble(jumlahbayar)));
                                            }
                                        } catch (NumberFormatException e) {
                                            terbayar.add(" ");
                                        }
                                        try {
                                            tanggungan.add(format.format(Double.parseDouble(jumlahtanggungan)));
                                            status.add(object.getString("keterangan"));
                                        } catch (NumberFormatException e) {
                                            tanggungan.add(" ");
                                            status.add(" ");
                                        }
                                    }
                                }else {

                                    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                    format.setCurrency(Currency.getInstance("IDR"));

                                    pembayaran.add(object.getString("itempembayaran"));

                                    if (itempembayaran.contains("DPP")) {
                                        // DPP items get their first seven characters as a code,
                                        // others their first three. substring needs a name at
                                        // least that long.
                                        pembayaran1.add(object.getString("itempembayaran").substring(0, 7));
                                    } else {
                                        pembayaran1.add(object.getString("itempembayaran").substring(0, 3));
                                    }

                                    if (itempembayaran.contains("SPP"))
                                    {
                                        // The count only drops here, in the branch SPP items take
                                        // while it is above 0. Once it reaches 0, later SPP items
                                        // go to the first branch, so it never goes below 0.
                                        semester_countdown--;
                                    }
                                    // Herregistrasi dibagi rata per semester
                                    if (itempembayaran.contains("Herregistrasi")) {
                                        try {
                                            // The bill shown is one semester's share. For example,
                                            // jumlah_pokok 800000 with total_semester 8 shows
                                            // 100000.
                                            tagihan1.add(format.format(Double.parseDouble(jumlahpokok) / total_semester));
                                            tagihan.add(format.format(Double.parseDouble(jumlahpokok) / total_semester));
                                        } catch (NumberFormatException e) {
                                            tagihan1.add(" ");
                                            tagihan.add(" ");
                                        }
                                        // This is the amount paid beyond the shares of all
                                        // previous semesters, floored at 0. For example,
                                        // jumlah_pokok 800000, total_semester 8 and jumlah_bayar
                                        // 750000 give 750000 - 100000 * 7 = 50000. Any
                                        // jumlah_bayar of 700000 or less shows 0. The division is
                                        // double division, so a total_semester of 0 gives infinity
                                        // rather than an exception.
                                        try {
                                            if ((Double.parseDouble(jumlahbayar) - (Double.parseDouble(jumlahpokok) / total_semester) * (total_semester - 1)) <= 0) {
                                                terbayar.add(format.format(0));
                                            } else {
                                                terbayar.add(format.format((Double.parseDouble(jumlahbayar) - (Double.parseDouble(jumlahpokok) / total_semester) * (total_semester - 1))));
                                            }
                                        } catch (NumberFormatException e) {
                                            terbayar.add(" ");
                                        }
                                    } else if (itempembayaran.contains("DPP") && total_semester == 3) {
                                        try {
                                            tagihan.add(format.format(Double.parseDouble(jumlahpokok)));
                                        } catch (NumberFormatException e) {
                                            tagihan.add(" ");
                                        }
                                        try {
                                            if (Double.parseDouble(jumlahbayar) < 0) {
                                                terbayar.add(format.format(0));
                                            } else {
                                                terbayar.add(format.format(Double.parseDouble(jumlahbayar)));
                                            }
                                        } catch (NumberFormatException e) {
                                            terbayar.add(" ");
                                        }
                                    } else {
                                        // Every other item shows its full bill, with negative paid
                                        // amounts clamped to zero as above.
                                        try {
                                            tagihan1.add(format.format(Double.parseDouble(jumlahpokok)));

                                            tagihan.add(format.format(Double.parseDouble(jumlahpokok)));
                                        } catch (NumberFormatException e) {
                                            tagihan1.add(" ");
                                            tagihan.add(" ");
                                        }
                                        try {
                                            if (Double.parseDouble(jumlahbayar) < 0) {
                                                terbayar.add(format.format(0));
                                            } else {
                                                terbayar.add(format.format(Double.parseDouble(jumlahbayar)));
                                            }
                                        } catch (NumberFormatException e) {
                                            terbayar.add(" ");
                                        }
                                    }
                                    // Runs for every item in this branch after tagihan and
                                    // terbayar, which keeps all five lists the same length. A
                                    // non-numeric tanggungan puts a blank in both tanggungan and
                                    // status.
                                    try {
                                        tanggungan.add(format.format(Double.parseDouble(jumlahtanggungan)));
                                        status.add(object.getString("keterangan"));
                                    } catch (NumberFormatException e) {
                                        tanggungan.add(" ");
                                        status.add(" ");
                                    }
                                }
                            } catch (JSONException e) {
                                // Only this item is dropped. The loop continues with the next key.
                                e.printStackTrace();
                            }
                        }
                } catch (final JSONException e) {
                    // Errors reached here happen before the item loop starts, since the loop
                    // catches its own errors. The lists therefore stay empty, and onPostExecute
                    // shows an empty list.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());

                    // Dialogs must be shown on the UI thread, while this code runs on the
                    // background thread. A user who has left the screen gets no dialog.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder dialog = null;
                            //saat run android versi 21 keatas, ganti warna alert dialog
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                            }
                            //saat run android versi 20 ke bawah, ganti warna alert dialog
                            else
                            {
                                dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            }

                            dialog .setTitle("Gagal Mendapatkan Data Keuangan")
                                    .setMessage("Cek kondisi keuangan anda di finance.example atau lakukan verifikasi ke Biro Keuangan")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // OK only dismisses the dialog. No retry is made.
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }
            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                // A null response is treated as a connection failure and reported with its own
                // dialog, unless the user has left the screen.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = null;
                        //saat run android versi 21 keatas, ganti warna alert dialog
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                        }
                        //saat run android versi 20 ke bawah, ganti warna alert dialog
                        else {
                            dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        }
                        dialog.setTitle("Gagal terhubung dengan server")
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



            // The task returns nothing. Its results reach onPostExecute through the fragment
            // fields filled above.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getActivity() == null) return; // the user left the screen while it loaded

                // The heading is set on every run, including runs where the request failed and the
                // list is empty.
                statusView.setText("DAFTAR ITEM BAYAR");

                list = new ArrayList<>();

                // Each row map uses the keys First, Second, Fourth and Fifth. Second combines the
                // bill and the paid amount, so an item shows three text lines plus its status
                // code.
                for (int i = 0; i < pembayaran.size(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("First", pembayaran.get(i).toString());
                    hashMap.put("Second", "Tagihan : " + tagihan.get(i).toString() + " | Dibayarkan : " + terbayar.get(i).toString());
                    hashMap.put("Fourth", "Tanggungan : " + tanggungan.get(i).toString());
                    hashMap.put("Fifth", status.get(i).toString());
                    list.add(hashMap);
                }

                // A new adapter replaces the previous one, so rows from an earlier run are not
                // kept.
                ListViewAdapterBayar adapter = new ListViewAdapterBayar(getActivity(), list);
                listView.setAdapter(adapter);

                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                format.setCurrency(Currency.getInstance("IDR"));

                try {

                    // If kekurangan is not a number, this throws before any label changes, so the
                    // total and status labels keep their previous text.
                    String jupel = format.format(Double.parseDouble(jmlTanggungan));

                    // The deposit part is always shown as 0. Only the total comes from the
                    // response.
                    totalTanggunganView.setText("Deposit : " + "0" + " / Total Tanggungan : " + jupel);
                    // Only the codes L, LK, BL and D set the label, with red used only for BL. Any
                    // other code leaves the label as it was.
                    if (statusKeuangan.equals("L")){
                        textLunasAtas.setText("LUNAS");
                        textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
                    }  else if (statusKeuangan.equals("LK")){
                        textLunasAtas.setText("LUNAS KHUSUS");
                        textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
                    }  else if (statusKeuangan.equals("BL")){
                        textLunasAtas.setText("BELUM LUNAS");
                        textLunasAtas.setTextColor(Color.parseColor("#FF0000"));
                    }  else if (statusKeuangan.equals("D")){
                        textLunasAtas.setText("DISPENSASI");
                        textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


        }
    }
}
