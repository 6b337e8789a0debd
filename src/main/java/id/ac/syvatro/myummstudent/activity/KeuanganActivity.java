/*
 * Shows a student's finance status for the current semester. onCreate reads stored profile lines
 * from mirai.txt, fills the header and photo, builds the request URL into the static urlNew and
 * starts GetContacts1. Its background step fetches and parses the JSON into parallel instance
 * lists and the fields statusKeuangan, total_semester, jmlTanggungan and jumlahbayar1. Its
 * onPostExecute runs on the UI thread and turns those into two list adapters and summary texts.
 * The parallel lists are joined by position, so they must stay equal in length; the pay button
 * opens BayarActivity.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.ac.syvatro.myummstudent.R;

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

public class KeuanganActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private String TAG = KeuanganActivity.class.getSimpleName();
    private ListView listView;
    private ListView listView1;
    // Base URL of the finance API; the student ID is appended to it
    private static String url = "https://infokhs.campus.example/api/mahasiswa/keuangan/API_KEY_PLACEHOLDER/";
    /**
     * Set in onCreate before GetContacts1 is started and read by its background step; being
     * static, it is shared by every instance of this activity.
     */
    private static String urlNew = "";
    /**
     * Photos sit in a folder named by the first four characters of the student number, under this
     * base.
     */
    private static final String urlPhoto = "https://krs.campus.example/Poto/";

    /**
     * Rows of the upper list: entry i of pembayaran, tagihan, terbayar, tanggungan and status
     * describe one payment item, so every branch that adds to one of them adds to all five.
     */
    List<String> pembayaran = new ArrayList<>();
    List<String> tagihan = new ArrayList<>();
    private ArrayList<HashMap<String, String>> list;

    /**
     * Rows of the lower estimate list, filled only for items that match the current semester, with
     * shortened labels.
     */
    List<String> pembayaran1 = new ArrayList<>();
    List<String> tagihan1 = new ArrayList<>();
    private ArrayList<HashMap<String, String>> list1;

    List<String> terbayar = new ArrayList<>();
    List<String> tanggungan = new ArrayList<>();
    List<String> status = new ArrayList<>();

    List<String> keuangan = new ArrayList<>();
    String statusKeuangan;
    private TextView textLunasAtas;
    private TextView statusView;
    private TextView totalTanggunganView;
    private TextView textLunasView;
    /**
     * Current semester count from the response; used to match item names and to label the next
     * semester as total_semester + 1.
     */
    int total_semester;
    String jmlTanggungan;
    private TextView statusDeposit;
    private TextView tanggunganDepanView;
    private Button bayarButton;
    /**
     * Running sum of the bills of matched items; starts at 0 and is only added to, once per
     * matched item.
     */
    float jumlahbayar1;

    private ProgressDialog pDialog;

    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keuangan);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView4);
        listView1 = (ListView) findViewById(R.id.listView4_1);

        statusView = (TextView) findViewById(R.id.textStatus);

        tanggunganDepanView = (TextView) findViewById(R.id.textTanggunganDepan);

        statusDeposit = (TextView) findViewById(R.id.textTanggungan1);

        totalTanggunganView = (TextView) findViewById(R.id.textTanggungan);

        textLunasView = (TextView) findViewById(R.id.textTagihanDepan);

        textLunasAtas = (TextView) findViewById(R.id.textLunas);

        bayarButton = (Button) findViewById(R.id.buttonBayar);

        TextView keuNIMView = (TextView) findViewById(R.id.keuNIM);
        TextView keuNamaView = (TextView) findViewById(R.id.keuNama);
        TextView keuJurusanView = (TextView) findViewById(R.id.keuJurusan);
        final ImageView mImageView = (ImageView) findViewById(R.id.profilpicKeu);

        bayarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BayarActivity.class);
                startActivity(intent);
            }
        });

        // Each line of this file is one profile value; the code reads index 0 as the student
        // number, 1 as the name and 16 as the study program, so it expects at least 17 lines. A
        // read error is only printed, leaving whatever lines were read.
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> data = new ArrayList<>();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                data.add(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        urlNew = url + data.get(0).toString();

        keuNIMView.setText(data.get(0).toString());
        keuNamaView.setText(data.get(1).toString());
        keuJurusanView.setText("Program Studi " + data.get(16).toString());

        // Built from the first four characters as a folder, e.g. a number "ABCD1234" gives
        // urlPhoto + "ABCD/ABCD1234.JPG"; the number must have at least four characters.
        String urlFoto = urlPhoto + keuNIMView.getText().charAt(0) + keuNIMView.getText().charAt(1) + keuNIMView.getText().charAt(2) + keuNIMView.getText().charAt(3) + "/" + keuNIMView.getText().toString() + ".JPG";
        // Glide loads the image off the UI thread and caches both original and resized versions on
        // disk.
        Glide.with(KeuanganActivity.this)
                .load(urlFoto)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImageView);

        // Started last so urlNew and the views are ready before the task reads them.
        new KeuanganActivity.GetContacts1().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here; any other item goes to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog cannot be cancelled by the user, so it stays until onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(KeuanganActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A null response from makeServiceCall is treated as a connection failure in the else
            // branch below.
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray arrayUtama = jsonObj.getJSONArray("data");

                    // Only the first element of "data" is read; status, total_semester and
                    // kekurangan come from it.
                    JSONObject jsonUtama = arrayUtama.getJSONObject(0);

                    statusKeuangan = jsonUtama.getString("status");

                    total_semester = jsonUtama.getInt("total_semester");
                    jmlTanggungan = jsonUtama.getString("kekurangan");

                    JSONArray riwayatPembayaran = jsonUtama.getJSONArray("riwayat_pembayaran");

                    // The first element of riwayat_pembayaran is an object whose keys each hold an
                    // array of payment entries; only the first entry of each array is read.
                    JSONObject jsonPertama = riwayatPembayaran.getJSONObject(0);

                    Iterator<String> iter = jsonPertama.keys();
                    while (iter.hasNext()) {
                        final String key = iter.next();
                        // The per-key try lets one malformed item be skipped while the remaining
                        // keys are still processed.
                        try {
                            JSONArray value = jsonPertama.getJSONArray(key);

                            JSONObject jGetEachPay = value.getJSONObject(0);
                            String pembayaranString = jGetEachPay.getString("itempembayaran");
                            String keterangan = jGetEachPay.getString("keterangan");

                            // Matches items of the current semester, e.g. with total_semester 5 it
                            // takes "SPP Semester 5" and "DPP UAS 5" but not "SPP Semester 4";
                            // "Herregistrasi" matches for any semester.
                            if(pembayaranString.equals("DPP UAS " + total_semester) || pembayaranString.equals("DPP UTS " + total_semester) || pembayaranString.equals("ESP Semester " + total_semester) || pembayaranString.equals("SPP Semester " + total_semester) || pembayaranString.equals("Herregistrasi") ||pembayaranString.equals("Painitera" + total_semester))
                            {
                                // Rupiah amounts, with symbol placement and separators taken from
                                // the device locale.
                                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                formatter.setCurrency(Currency.getInstance("IDR"));

                                // The amounts are read before any list grows, so an item with a
                                // missing field or a bill that is not a number is skipped whole.
                                float jumlahPokok = Float.parseFloat(jGetEachPay.getString("jumlah_pokok"));
                                String jumlahBayar = jGetEachPay.getString("jumlah_bayar");
                                String sisaTanggungan = jGetEachPay.getString("tanggungan");

                                // The short label keeps seven characters for DPP items ("DPP UAS
                                // 5" becomes "DPP UAS") and three for others ("SPP Semester 5"
                                // becomes "SPP"); a name shorter than that throws and skips the
                                // item.
                                pembayaran.add(jGetEachPay.getString("itempembayaran"));
                                if(pembayaranString.contains("DPP"))
                                {
                                    pembayaran1.add(jGetEachPay.getString("itempembayaran").substring(0,7));
                                }
                                else
                                {
                                    pembayaran1.add((jGetEachPay.getString("itempembayaran").substring(0, 3)));
                                }

                                // The Herregistrasi bill is spread over the semesters, e.g.
                                // jumlah_pokok 3000000 with total_semester 6 gives 500000. This is
                                // float division, so a total_semester of 0 gives Infinity rather
                                // than an exception.
                                if (pembayaranString.contains("Herregistrasi")) {
                                    tagihan1.add(formatter.format(jumlahPokok / total_semester));
                                    tagihan.add(formatter.format(jumlahPokok / total_semester));
                                    jumlahbayar1 = jumlahbayar1 + jumlahPokok / total_semester;
                                } else if (pembayaranString.contains("DPP") && total_semester == 3) {
                                    tagihan1.add(formatter.format(jumlahPokok));
                                    tagihan.add(formatter.format(jumlahPokok));
                                    jumlahbayar1 = jumlahbayar1 + jumlahPokok;
                                } else {
                                    tagihan1.add(formatter.format(jumlahPokok));
                                    tagihan.add(formatter.format(jumlahPokok));
                                    jumlahbayar1 = jumlahbayar1 + jumlahPokok;
                                }

                                // Both amounts are parsed before anything is added, so a bad value
                                // adds nothing partial; the catch then adds a blank to each of the
                                // three lists, keeping them as long as pembayaran.
                                try
                                {
                                    String terbayarString = formatter.format(Float.parseFloat(jumlahBayar));
                                    tanggungan.add(formatter.format(Float.parseFloat(sisaTanggungan)));
                                    terbayar.add(terbayarString);
                                    status.add(jGetEachPay.getString("keterangan"));
                                }
                                catch (NumberFormatException e)
                                {
                                    terbayar.add(" ");
                                    tanggungan.add(" ");
                                    status.add(" ");
                                }


                            }
                            else if (keterangan.equals("BL")) {
                                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                formatter.setCurrency(Currency.getInstance("IDR"));

                                // As above, an item whose amounts are missing or not numbers is
                                // skipped whole.
                                String tagihanString = formatter.format(Float.parseFloat(jGetEachPay.getString("jumlah_pokok")));
                                String terbayarString = formatter.format(Float.parseFloat(jGetEachPay.getString("jumlah_bayar")));
                                String tanggunganString = formatter.format(Float.parseFloat(jGetEachPay.getString("tanggungan")));
                                pembayaran.add(jGetEachPay.getString("itempembayaran"));
                                tagihan.add(tagihanString);
                                terbayar.add(terbayarString);
                                tanggungan.add(tanggunganString);
                                status.add(jGetEachPay.getString("keterangan"));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (final JSONException e1) {
                    Log.e(TAG, "Json parsing error: " + e1.getMessage());
                    // Dialogs must be shown from the UI thread, and doInBackground runs off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert;
                            // Below Lollipop the Material alert theme is unavailable, so the app's
                            // own dialog theme is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alert = new AlertDialog.Builder(KeuanganActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                alert = new AlertDialog.Builder(KeuanganActivity.this, R.style.MyDialogTheme);
                            }
                            alert.setTitle("Gagal Mendapatkan Data Keuangan")
                                    .setMessage("Cek kondisi keuangan anda di infokhs.campus.example atau lakukan verifikasi ke Biro Keuangan")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }
            } else {
                // A null response means no body came back from the request.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(KeuanganActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            alert = new AlertDialog.Builder(KeuanganActivity.this, R.style.MyDialogTheme);
                        }
                        alert.setTitle("Gagal terhubung dengan server")
                                .setMessage("kegagalan koneksi dengan server, cek koneksi internet anda")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the lists it reads are complete.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Nothing to show when the request or parsing failed
            if (statusKeuangan == null || jmlTanggungan == null)
                return;

            // The null check above only stops a failure that happened before statusKeuangan and
            // jmlTanggungan were assigned; if, e.g., riwayat_pembayaran is missing, this still
            // runs with empty lists.
            statusView.setText("STATUS KEUANGAN SEMESTER " + total_semester);

            /**
             * Updating parsed JSON data into ListView
             * */
            list = new ArrayList<>();

            // The keys First to Fifth are the names ListViewAdapterBayar is given for each row;
            // the loop relies on all five lists having pembayaran's length.
            for(int i=0; i<pembayaran.size(); i++){
                HashMap<String, String> map = new HashMap<>();
                map.put("First", pembayaran.get(i).toString());
                map.put("Second", tagihan.get(i).toString());
                map.put("Third", terbayar.get(i).toString());
                map.put("Fourth", tanggungan.get(i).toString());
                map.put("Fifth", status.get(i).toString());
                list.add(map);
            }

            ListViewAdapterBayar adapter = new ListViewAdapterBayar(KeuanganActivity.this, list);
            listView.setAdapter(adapter);

            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
            formatter.setCurrency(Currency.getInstance("IDR"));
            // kekurangan must be a numeric string here; it is parsed again below for the estimate.
            String tanggunganstring = formatter.format(Float.parseFloat(jmlTanggungan));
            totalTanggunganView.setText("Deposit : 0 / Total Tanggungan : " + tanggunganstring);

            // The estimate section is labelled for the semester after total_semester.
            textLunasView.setText("ESTIMASI KEUANGAN SEMESTER " + (total_semester+1));

            // Status codes L, LK, BL and D map to labels and colours; any other code leaves
            // textLunasAtas as laid out.
            if (statusKeuangan.equals("L")){
                textLunasAtas.setText("LUNAS");
                textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
            }
            else if (statusKeuangan.equals("LK")){
                textLunasAtas.setText("LUNAS KHUSUS");
                textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
            }
            else if (statusKeuangan.equals("BL")){
                textLunasAtas.setText("BELUM LUNAS");
                textLunasAtas.setTextColor(Color.parseColor("#FF0000"));
            }
            else if (statusKeuangan.equals("D")){
                textLunasAtas.setText("DISPENSASI");
                textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
            }

            list1 = new ArrayList<>();

            // Only First and Second are filled, matching the two columns given to
            // ListViewAdapterBayar1.
            for(int i=0; i<pembayaran1.size(); i++){
                HashMap<String, String> map = new HashMap<>();
                map.put("First", pembayaran1.get(i).toString());
                map.put("Second", tagihan1.get(i).toString());
                list1.add(map);
            }

            ListViewAdapterBayar1 adapter1 = new ListViewAdapterBayar1(KeuanganActivity.this, list1);
            listView1.setAdapter(adapter1);

            statusDeposit.setText("Deposit : 0 / Total Tagihan : " + formatter.format(jumlahbayar1));
            // The estimate adds the outstanding amount to the summed bills, e.g. kekurangan
            // "1000000" and jumlahbayar1 2500000 give 3500000, formatted as rupiah.
            tanggunganDepanView.setText("Estimasi Kebutuhan : " + formatter.format(Float.parseFloat(jmlTanggungan) + jumlahbayar1));
        }

    }
}
