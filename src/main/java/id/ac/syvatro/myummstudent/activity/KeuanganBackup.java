/*
 * Shows a student's finance screen. onCreate reads a saved text file of student details, fills the
 * header views and photo, builds the request URL from the first line, and then starts
 * GetContacts1. The task fetches JSON off the UI thread and picks the current semester's payment
 * entries out of the history. It writes them into parallel lists and a running sum held in this
 * activity's fields. onPostExecute then turns those fields into two list views and several summary
 * texts, so the lists must stay aligned index by index until it runs.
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

public class KeuanganBackup extends AppCompatActivity {
    /**
     * Current semester number from the server. It is matched inside item names and divides the
     * Herregistrasi amount; a value of 0 gives Infinity or NaN from that float division rather
     * than an exception.
     */
    int total_semester;
    String jmlTanggungan, statusKeuangan;
    /**
     * Running float sum of the bills put in the estimate list; it starts at 0 and only grows
     * during the background parse.
     */
    float jumlahbayar1;
    /**
     * pembayaran, tagihan, terbayar, tanggungan and status get one element each per accepted
     * entry, so index i of all five describes the same payment.
     */
    List<String> pembayaran = new ArrayList<String>();
    List<String> tagihan = new ArrayList<String>();
    /**
     * pembayaran1 and tagihan1 are filled only for the current semester's items and feed the
     * estimate list.
     */
    List<String> pembayaran1 = new ArrayList<String>();
    List<String> tagihan1 = new ArrayList<String>();
    List<String> terbayar = new ArrayList<String>();
    List<String> tanggungan = new ArrayList<String>();
    List<String> status = new ArrayList<String>();
    List<String> keuangan = new ArrayList<String>();
    private Button bayarButton;
    private Toolbar toolbar;
    private TextView statusView, statusDeposit, tanggunganDepanView, textLunasView, textLunasAtas;
    private TextView totalTanggunganView;
    private String TAG = KeuanganActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private ListView listView;
    private ListView listView1;
    private static String url = "https://finance.campus.example/api/mahasiswa/" + "keuanganv2" +
            "/API_KEY_PLACEHOLDER" + "/";
    /**
     * Set in onCreate to url plus the NIM from the first line of the saved file; doInBackground
     * reads it.
     */
    private static String urlNew = "";
    private ArrayList<HashMap<String, String>> list;
    private ArrayList<HashMap<String, String>> list1;
    private static final String urlPhoto = "https://photos.campus.example/Poto/";

    //--------------------Json Parsing data Mahasiswa untuk Keuangan---------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keuangan);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so this call returns it; the up arrow
        // it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView4);
        listView1 = (ListView) findViewById(R.id.listView4_1);
        statusView = findViewById(R.id.textStatus);
        tanggunganDepanView = findViewById(R.id.textTanggunganDepan);
        statusDeposit = findViewById(R.id.textTanggungan1);
        totalTanggunganView = findViewById(R.id.textTanggungan);
        textLunasView = (TextView) findViewById(R.id.textTagihanDepan);
        textLunasAtas = (TextView) findViewById(R.id.textLunas);
        bayarButton = (Button) findViewById(R.id.buttonBayar);
        final TextView infoNIM = findViewById(R.id.keuNIM);
        final TextView namaMhsw = findViewById(R.id.keuNama);
        final TextView jurusanMhsw = findViewById(R.id.keuJurusan);
        final ImageView fotoMhsw = findViewById(R.id.profilpicKeu);

        bayarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BayarActivity.class);
                startActivity(intent);
            }
        });

        File file = new File(this.getFilesDir(), "mirai.txt");
        List<String> infomhs = new ArrayList<String>();
        try {
            // membaca file Txt
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                infomhs.add(line);
            }
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        urlNew = url + infomhs.get(0).toString();
        infoNIM.setText(infomhs.get(0).toString());
        namaMhsw.setText(infomhs.get(1).toString());
        jurusanMhsw.setText("Program Studi " + infomhs.get(16).toString());

        // photo path: first four digits of the NIM as folder, then the NIM
        String url_profil = urlPhoto + infoNIM.getText().charAt(0) + infoNIM.getText().charAt(1) +
                infoNIM.getText().charAt(2) + infoNIM.getText().charAt(3) +
                "/" + infoNIM.getText().toString() + ".JPG";
        // For a NIM of 12345678 the URL ends in /1234/12345678.JPG, and DiskCacheStrategy.ALL
        // keeps the image in Glide's disk cache.
        Glide.with(KeuanganBackup.this).load(url_profil).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(fotoMhsw);


        // Started last so that urlNew is already built when doInBackground reads it.
        new GetContacts1().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, and it behaves like the back button.
        switch (item.getItemId()) {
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(KeuanganBackup.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {

                    // The response is expected as an object with a "data" array, and only its
                    // first element is read.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");

                    JSONObject c = data.getJSONObject(0);

                    // Status and kekurangan are stored before the history is parsed, so
                    // onPostExecute runs whenever these succeed, even if the history loop later
                    // adds nothing.
                    String statusData = c.getString("status");
                    total_semester = c.getInt("total_semester");
                    statusKeuangan = statusData;
                    jmlTanggungan = c.getString("kekurangan");
                    // The first element of riwayat_pembayaran is an object with dynamic keys. Each
                    // key maps to an array, and only that array's first object is used. The rows
                    // follow the order of the key iterator.
                    JSONObject riwayat = c.getJSONArray("riwayat_pembayaran").getJSONObject(0);
                    Iterator<String> keys = riwayat.keys();

                    while (keys.hasNext()) {
                        String currentDynamicKey = keys.next();
                        // This inner try means a malformed entry is skipped on its own instead of
                        // ending the whole parse.
                        try {
                            JSONObject semesterdetail = riwayat.getJSONArray(currentDynamicKey).getJSONObject(0);
                            String itempembayaran = semesterdetail.getString("itempembayaran");
                            String keterangan = semesterdetail.getString("keterangan");

                            // The item names are compared against the current semester. With
                            // total_semester 5, "SPP Semester 5" and "DPP UTS 5" match.
                            // Herregistrasi matches in any semester, and the Painitera name has no
                            // space before the number.
                            if (itempembayaran.equals("DPP UAS " + total_semester) ||
                                    itempembayaran.equals("DPP UTS " + total_semester) ||
                                    itempembayaran.equals("ESP Semester " + total_semester) ||
                                    itempembayaran.equals("SPP Semester " + total_semester) ||
                                    itempembayaran.equals("Herregistrasi") ||
                                    itempembayaran.equals("Painitera" + total_semester) ){

                                // The amount is formatted as rupiah currency, with the symbol and
                                // separators placed by the device locale.
                                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                format.setCurrency(Currency.getInstance("IDR"));

                                // The amounts are read before any list grows, so an entry with a
                                // missing field or a bill that is not a number is skipped whole.
                                float jumlahPokok = Float.parseFloat(semesterdetail.getString("jumlah_pokok"));
                                String jumlahBayar = semesterdetail.getString("jumlah_bayar");
                                String sisaTanggungan = semesterdetail.getString("tanggungan");

                                // The short labels take the first 7 characters for DPP items and
                                // the first 3 otherwise. For example, "DPP UAS 5" becomes "DPP
                                // UAS" and "SPP Semester 5" becomes "SPP". Every matched name is
                                // long enough for its cut.
                                pembayaran.add(semesterdetail.getString("itempembayaran"));
                                if(itempembayaran.contains("DPP")){
                                    pembayaran1.add(semesterdetail.getString("itempembayaran").substring((0),7));
                                }else {
                                    pembayaran1.add(semesterdetail.getString("itempembayaran").substring((0),3));
                                }

                                // Herregistrasi is spread over the semesters. A jumlah_pokok of
                                // 1200000 with total_semester 4 adds 300000 to both lists and to
                                // the sum. Every other item adds its full amount, and the
                                // DPP-in-semester-3 case does the same.
                                if (itempembayaran.contains("Herregistrasi")){
                                    tagihan1.add(format.format(jumlahPokok/total_semester));
                                    tagihan.add(format.format(jumlahPokok/total_semester));
                                    jumlahbayar1 = jumlahbayar1 + (jumlahPokok/total_semester);
                                }else if (itempembayaran.contains("DPP") && (total_semester == 3)){
                                    tagihan1.add(format.format(jumlahPokok));
                                    tagihan.add(format.format(jumlahPokok));
                                    jumlahbayar1 = jumlahbayar1 + jumlahPokok;
                                }else {
                                    tagihan1.add(format.format(jumlahPokok));
                                    tagihan.add(format.format(jumlahPokok));
                                    jumlahbayar1 = jumlahbayar1 + jumlahPokok;
                                }

                                // Each value is parsed inside the add call, so a failure happens
                                // before anything is added. The catch then adds a blank to all
                                // three lists, which keeps them the same length as pembayaran and
                                // tagihan.
                                try {
                                    String terbayarString = format.format(Float.parseFloat(jumlahBayar));
                                    tanggungan.add(format.format(Float.parseFloat(sisaTanggungan)));
                                    terbayar.add(terbayarString);
                                    status.add(semesterdetail.getString("keterangan"));
                                }catch (NumberFormatException ex){
                                    terbayar.add(" ");
                                    tanggungan.add(" ");
                                    status.add(" ");
                                }
                            } else if (keterangan.equals("BL")){
                                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                format.setCurrency(Currency.getInstance("IDR"));

                                // As above, an entry whose amounts are missing or not numbers is
                                // skipped whole.
                                String tagihanString = format.format(Float.parseFloat(semesterdetail.getString("jumlah_pokok")));
                                String terbayarString = format.format(Float.parseFloat(semesterdetail.getString("jumlah_bayar")));
                                String tanggunganString = format.format(Float.parseFloat(semesterdetail.getString("tanggungan")));
                                pembayaran.add(semesterdetail.getString("itempembayaran"));
                                tagihan.add(tagihanString);
                                terbayar.add(terbayarString);
                                tanggungan.add(tanggunganString);
                                status.add(semesterdetail.getString("keterangan"));
                            }

                        } catch (JSONException | NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (final JSONException e) {
                    // doInBackground cannot touch views, so the alert is posted to the UI thread.
                    // It appears alongside the progress dialog until onPostExecute dismisses that
                    // dialog.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On Lollipop and above the alert uses the platform Material alert
                            // theme, and below that it uses the app's own dialog style.
                            AlertDialog.Builder alertDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(KeuanganBackup.this, android.R.style.Theme_Material_Dialog_Alert)
                                    : new AlertDialog.Builder(KeuanganBackup.this, R.style.MyDialogTheme);
                            alertDialog.setTitle("Gagal Mendapatkan Data Keuangan");
                            alertDialog.setMessage("Cek kondisi keuangan anda di finance.campus.example atau lakukan verifikasi ke Biro Keuangan");
                            alertDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert).show();


                        }
                    });


                }
            } else {
                // The connection-failure alert is posted to the UI thread the same way as the
                // parse error.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        AlertDialog.Builder alertDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(KeuanganBackup.this, android.R.style.Theme_Material_Dialog_Alert)
                                : new AlertDialog.Builder(KeuanganBackup.this, R.style.MyDialogTheme);
                        alertDialog.setTitle("Gagal terhubung dengan server");
                        alertDialog.setMessage("kegagalan koneksi dengan server, cek koneksi internet anda");
                        alertDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert).show();


                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after doInBackground, so the lists and fields it filled
            // can be read here without further coordination.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Nothing to show when the request or parsing failed
            if (statusKeuangan == null || jmlTanggungan == null)
                return;

            statusView.setText("STATUS KEUANGAN SEMESTER " + total_semester);
            list = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> temp;

            // Each row map holds one index of the five parallel lists under the keys First through
            // Fifth.
            for (int i = 0; i < pembayaran.size(); i++) {
                temp = new HashMap<String, String>();
                temp.put("First", pembayaran.get(i).toString());
                temp.put("Second", tagihan.get(i).toString());
                temp.put("Third", terbayar.get(i).toString());
                temp.put("Fourth", tanggungan.get(i).toString());
                temp.put("Fifth", status.get(i).toString());

                list.add(temp);
            }

            ListViewAdapterBayar adapter = new ListViewAdapterBayar(KeuanganBackup.this, list);
            listView.setAdapter(adapter);

            // total tanggungan
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance("IDR"));
            // The overall outstanding amount from kekurangan is shown as rupiah; for example,
            // "1500000" prints as a currency-formatted 1,500,000 in the device locale.
            String jumlah = format.format(Float.parseFloat(jmlTanggungan));

            totalTanggunganView.setText("Deposit : 0 / Total Tanggungan : " + jumlah);

            // The lower section estimates the next semester, which is why total_semester is
            // increased by one here.
            textLunasView.setText("ESTIMASI KEUANGAN SEMESTER " + (total_semester + 1));
            // Status codes map to labels: L, LK and D are shown in teal and BL in red. Any other
            // code leaves textLunas with its layout text.
            if (statusKeuangan.equals("L")) {
                textLunasAtas.setText("LUNAS");
                textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
            } else if (statusKeuangan.equals("LK")) {
                textLunasAtas.setText("LUNAS KHUSUS");
                textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
            } else if (statusKeuangan.equals("BL")) {
                textLunasAtas.setText("BELUM LUNAS");
                textLunasAtas.setTextColor(Color.parseColor("#FF0000"));
            } else if (statusKeuangan.equals("D")) {
                textLunasAtas.setText("DISPENSASI");
                textLunasAtas.setTextColor(Color.parseColor("#20B2AA"));
            }

            // The second list pairs each short label with its current-semester bill and has no
            // paid, remaining or status columns.
            list1 = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < pembayaran1.size(); i++) {
                temp = new HashMap<String, String>();
                temp.put("First", pembayaran1.get(i).toString());
                temp.put("Second", tagihan1.get(i).toString());

                list1.add(temp);
            }
            ListViewAdapterBayar1 adapter1 = new ListViewAdapterBayar1(KeuanganBackup.this, list1);
            listView1.setAdapter(adapter1);
            // This is the total of the estimate list, with Herregistrasi counted at its
            // per-semester share.
            statusDeposit.setText("Deposit : 0 / Total Tagihan : " + format.format(jumlahbayar1));
            // The estimate adds the outstanding kekurangan to that total. For example, bills of
            // 3000000 and an outstanding 500000 show 3500000.
            tanggunganDepanView.setText("Estimasi Kebutuhan : " + format.format(jumlahbayar1 +  Float.parseFloat(jmlTanggungan)));

        }

    }

}
