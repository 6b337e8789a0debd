/*
 * Shows the signed-in student's payment records, newest-parsed first. onCreate reads the session
 * file and sends the user to LoginActivity if it is too short. Otherwise it fills the header and
 * photo, shows a progress dialog, and after a fixed 3000 ms delay starts GetContacts1 on the main
 * thread. GetContacts1 fetches the payment JSON on a worker thread and fills seven parallel lists,
 * one entry per payment, including a multi-line breakdown of its items. onPostExecute then maps
 * them in reverse order for ListViewAdapterKetBayar. Connection or parse failures show an alert
 * dialog.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeteranganBayarActivity extends AppCompatActivity {
    /**
     * Base endpoint: onCreate appends the first session line and stores the result in the static
     * urlNew, which doInBackground reads.
     */
    private static String url = "https://infokhs.campus.example/api/mahasiswa/keuanganv2/ket-bayar/API_KEY_PLACEHOLDER/";
    private String TAG = KeteranganBayarActivity.class.getSimpleName();
    private static final String urlPhoto = "https://krs.campus.example/Poto/";
    private ProgressDialog pDialog;
    private ListView listView;
    private static String urlNew ="";
    private Toolbar toolbar;

    /**
     * Seven parallel lists, one entry per payment; they are appended together in doInBackground,
     * so index i across all of them describes one payment.
     */
    List<String> kode_bayar = new ArrayList<>();
    List<String> bank_bayar = new ArrayList<>();
    List<String> total_bayar = new ArrayList<>();
    List<String> create_date = new ArrayList<>();
    List<String> kode_unik = new ArrayList<>();
    List<String> status_bayar = new ArrayList<>();
    List<String> rincian = new ArrayList<>();

    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keterangan_bayar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView6);
        final TextView tv1 = (TextView) findViewById(R.id.kknNIM);
        final TextView tv2 = (TextView) findViewById(R.id.kknNama);
        final TextView tv3 = (TextView) findViewById(R.id.kknJurusan);

        final ImageView fotoView = (ImageView) findViewById(R.id.profilpicKkn);
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> strArray = new ArrayList<String>();

        String line;
        // The file needs at least 17 lines; a missing or shorter file means no session, so the user
        // signs in again.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null)
                strArray.add(line);
        }
        catch(Exception e)
        {e.printStackTrace();
        }
        // return stops onCreate so nothing below reads the missing lines, and finish removes this
        // screen so Back does not return to it.
        if (strArray.size() < 17) {
            startActivity(new Intent(KeteranganBayarActivity.this, LoginActivity.class));
            finish();
            return;
        }

        urlNew =url+strArray.get(0).toString();
        tv1.setText(strArray.get(0).toString());
        tv2.setText(strArray.get(1).toString());
        tv3.setText("Program Studi "+strArray.get(16).toString());
        String nim=tv1.getText().toString();
        // The photo folder is the NIM's first four characters; for example, NIM 201910370311001
        // gives urlPhoto + "2019/201910370311001.JPG".
        String urlPhotoNew = urlPhoto +nim.charAt(0)+nim.charAt(1)+nim.charAt(2)+nim.charAt(3)+"/"+nim+".JPG";

        Glide.with(this).load(urlPhotoNew).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(fotoView);

        // Created on the main thread, so the delayed runnable also runs there, which
        // AsyncTask.execute requires.
        final Handler handler = new Handler();
        // This first dialog covers only the fixed 3000 ms wait; the runnable dismisses it just
        // before the task shows its own dialog.
        pDialog = new ProgressDialog(KeteranganBayarActivity.this);

        pDialog.setMessage("Mohon tunggu beberapa detik");

        pDialog.setCancelable(false);

        pDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { // runs after 3000 ms
                // The user may have left meanwhile; its window is gone then.
                if (isDestroyed()) return;
                if (pDialog.isShowing())
                    pDialog.dismiss();
                new KeteranganBayarActivity.GetContacts1().execute();
            }
        }, 3000);
    }

    /**
     * Fetches and parses payments: doInBackground runs on a worker thread and only fills the
     * lists, while onPreExecute and onPostExecute run on the UI thread around it.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(KeteranganBayarActivity.this);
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

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("data");
                    // Only the first element of "data" is read; its values are arrays keyed per
                    // payment.
                    JSONObject data = contacts.getJSONObject(0);
                    Iterator<String> dataKeys = data.keys();
                    while(dataKeys.hasNext()) {
                        String key = dataKeys.next();
                        try{
                            // Each key's array holds the payment as its first object; a key whose
                            // value has another shape is skipped by the catch below.
                            JSONObject BayarObj = data.getJSONArray(key).getJSONObject(0);
                            // Every field is read before any list grows, so a payment missing one
                            // is skipped whole.
                            String kode = BayarObj.getString("kode_bayar");
                            String bank = BayarObj.getString("nama_bank");
                            String total = BayarObj.getString("total_bayar");
                            String tanggal = BayarObj.getString("create_date");
                            String unik = BayarObj.getString("iduniq");
                            String status = BayarObj.getString("status_bayar");
                            // rincian's first object maps keys to arrays whose first object is one
                            // line item, and each readable item adds "item_nama: item_nominal"
                            // plus a newline to detail; items A=100 and B=50 give "A: 100\nB:
                            // 50\n".
                            JSONObject rin = BayarObj.getJSONArray("rincian").getJSONObject(0);
                            Iterator<String> rincianKeys = rin.keys();
                            String detail = "";
                            while(rincianKeys.hasNext()){
                                String key1 = rincianKeys.next();
                                try{
                                    // An item that is not an array of objects, or lacks either
                                    // field, fails before += completes and is left out, but the
                                    // payment is still kept.
                                    JSONObject rinci = rin.getJSONArray(key1).getJSONObject(0);
                                    detail += rinci.getString("item_nama")+": "+rinci.getString("item_nominal")+"\n";
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // All seven lists grow together here, only after every read above has
                            // succeeded, so they stay equal in length.
                            kode_bayar.add(kode);
                            bank_bayar.add(bank);
                            total_bayar.add(total);
                            create_date.add(tanggal);
                            kode_unik.add(unik);
                            status_bayar.add(status);
                            rincian.add(detail);

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Reached when the body is not a JSON object, or "data" is missing or has no
                    // object at index 0; the lists stay empty, and this posts the alert to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            // Lollipop and later use the platform Material alert theme; older
                            // versions use the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(KeteranganBayarActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(KeteranganBayarActivity.this, R.style.MyDialogTheme);
                            }
                            builder.setTitle("Data tidak ditemukan")
                                    .setMessage("Kesalahan mengambil data")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                    });

                }
            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                // Dialogs need the UI thread, so the connection alert is posted there from the
                // worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(KeteranganBayarActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(KeteranganBayarActivity.this, R.style.MyDialogTheme);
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
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            list = new ArrayList<>();
            // Walks the lists backwards, so the last payment parsed is listed first: parsed p1,
            // p2, p3 show as p3, p2, p1; with no payments the loop is skipped and no adapter is
            // set.
            for (int i=kode_bayar.size()-1; i>=0;i--){
                HashMap<String, String> mapping = new HashMap<>();
                // A row whose index is missing from any list is skipped without stopping the loop.
                try {
                    // The map keys First to Seventh carry date, total, bank, iduniq, item
                    // breakdown, kode_bayar and status, in that order.
                    mapping.put("First", create_date.get(i).toString());
                    mapping.put("Second", total_bayar.get(i).toString());
                    mapping.put("Third", bank_bayar.get(i).toString());
                    mapping.put("Fourth", kode_unik.get(i).toString());
                    mapping.put("Fifth", rincian.get(i));
                    mapping.put("Sixth", kode_bayar.get(i));
                    mapping.put("Seventh", status_bayar.get(i));
                    list.add(mapping);
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
                ListViewAdapterKetBayar adapter = new ListViewAdapterKetBayar(KeteranganBayarActivity.this, list);
                listView.setAdapter(adapter);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow enabled in onCreate arrives as android.R.id.home and acts like
        // Back.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
