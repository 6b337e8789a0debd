/*
 * Shows a student's payment breakdown grouped by payment group. onCreate reads the session file,
 * sends the user to sign in when it is too short, fills the header (NIM, name, programme, photo)
 * and builds urlNew from the NIM before starting GetContacts1. GetContacts1 fetches the finance
 * JSON off the UI thread behind a blocking progress dialog and appends one entry per group to
 * parallel lists shared as fields. onPostExecute then turns those lists into row maps for
 * ListViewBayarPerSemester. Entry i of itemSemester, pembayaran, tagihan, terbayar and status all
 * describe the same group, so the lists must grow together.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemesterBayarActivity extends AppCompatActivity {

    private String TAG = SemesterBayarActivity.class.getSimpleName();
    /**
     * Base of the per-student finance endpoint; onCreate appends the NIM to it to form urlNew.
     */
    private static String url = "https://records.campus.example/api/mahasiswa/keuanganv2/semester/YOUR_API_KEY/";
    /**
     * Static and set in onCreate before GetContacts1 is started, which is the only place it is
     * read.
     */
    private static String urlNew = "";

    /**
     * Photo URLs are built from this as urlPhoto + first four characters of the NIM + "/" + NIM +
     * ".JPG".
     */
    private static final String urlPhoto = "https://photos.campus.example/Poto/";


    private ProgressDialog pDialog;
    private TextView statusView;
    private TextView tanggunganDepanView;
    private TextView textLunasView;
    private TextView textLunasAtas;
    private TextView totalTanggunganView;
    private TextView statusDeposit;
    String statusKeuangan;
    float jumlahbayar1;
    private Button bayarButton;

    private Toolbar toolbar;
    private ListView listView;
    private ListView listView1;

    /**
     * Holds total_semester from the first element of the response's data array.
     */
    int total_semester;

    /**
     * pembayaran, tagihan, terbayar and status each take one newline-joined string per group, at
     * the index where the group's name sits in itemSemester.
     */
    List<String> pembayaran = new ArrayList<String>();
    List<String> tagihan = new ArrayList<String>();
    List<String> pembayaran1 = new ArrayList<String>();
    List<String> tagihan1 = new ArrayList<String>();
    List<String> terbayar = new ArrayList<String>();
    List<String> keterangan = new ArrayList<String>();
    List<String> itemSemester = new ArrayList<String>();
    List<String> status = new ArrayList<String>();
    List<String> keuangan = new ArrayList<String>();

    String jmlTanggungan;

    /**
     * list holds the row maps handed to the adapter; it is rebuilt in each onPostExecute.
     */
    private ArrayList<HashMap<String, String>> list, list1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semester_bayar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listView4);
        statusView = (TextView) findViewById(R.id.textStatus);
        TextView nim = (TextView) findViewById(R.id.keuNIM);

        TextView nama = (TextView) findViewById(R.id.keuNama);
        TextView jurusan = (TextView) findViewById(R.id.keuJurusan);

        ImageView photo = (ImageView) findViewById(R.id.profilpicKeu);
         bayarButton=(Button)findViewById(R.id.buttonBayar);


        // mirai.txt is read as one value per line: line 0 is the NIM, line 1 the name and line 16
        // the study programme. The code below needs at least 17 lines; with fewer there is no
        // session, so the user signs in again.
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> lines = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            // A missing or unreadable file is only logged; lines then stays short, and the size
            // check below sends the user to sign in.
            e.printStackTrace();
        }
        if (lines.size() < 17) {
            startActivity(new Intent(SemesterBayarActivity.this, LoginActivity.class));
            finish();
            // finish() does not stop onCreate, so without this return lines.get(16) would throw on
            // a short file.
            return;
        }

       // Opens BayarActivity without extras.
       bayarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SemesterBayarActivity.this,BayarActivity.class);
                startActivity(i);
            }
        });


        // For a NIM of 12345678, the request goes to url followed by 12345678.
        urlNew = url + lines.get(0).toString();

        nim.setText("(" + lines.get(0).toString() + ")");
        nama.setText(lines.get(1).toString());
        jurusan.setText("Program Studi "+lines.get(16));
        // For NIM 12345678 this yields urlPhoto + "1234/12345678.JPG"; substring throws if the NIM
        // has fewer than four characters.
        String urlFoto=urlPhoto+ lines.get(0).substring(0, 4)+"/"+lines.get(0)+".JPG";
        Glide.with(this).load(urlFoto)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photo);
        // Started last so that urlNew is already set when doInBackground reads it.
        new GetContacts1().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once per onCreate: the dialog on the UI thread, the fetch and parsing in the
     * background, then the list build on the UI thread.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(SemesterBayarActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            pembayaran.clear();
            tagihan.clear();
            keterangan.clear();
            status.clear();
            jmlTanggungan = "";
            jumlahbayar1 = 0;
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response means the request failed, which the else branch reports as a
            // connection error.
            if (jsonStr != null) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("data");
                // Only data[0] and its pembayaran[0] are read; pembayaran[0] is an object with one
                // key per group, and each group's value is an array whose first element carries
                // nama_pembayaran and itempembayaran.
                JSONObject c = contacts.getJSONObject(0);
                String snim = "Semester "+c.getString("total_semester");
                total_semester = c.getInt("total_semester");
                JSONObject obj = c.getJSONArray("pembayaran").getJSONObject(0);
                for(Iterator iterator = obj.keys(); iterator.hasNext();) {

                        String key = (String)iterator.next();

                        // a malformed entry is skipped, the rest are still read
                        try {
                            // This inner catch keeps one broken group from discarding the ones
                            // already read.
                            JSONObject grup = obj.getJSONArray(key).getJSONObject(0);
                            // Read before itemSemester grows, so a group without it is skipped.
                            JSONObject itempembayaran = grup.getJSONArray("itempembayaran").getJSONObject(0);
                            // A group with an empty name is listed as "Kegiatan".
                            if (grup.getString("nama_pembayaran").equals("")){
                                itemSemester.add("Kegiatan");
                            }
                            else{
                                itemSemester.add(grup.getString("nama_pembayaran"));
                            }

                            String pembayaranGrup = "";
                            String tagihanGrup ="";
                            String terbayarGrup ="";
                            String statusGrup ="";
                            // Each key of itempembayaran maps to an array read as [payment name,
                            // bill, paid, status]; ["SPP","1000","500","Belum"] adds "SPP\n",
                            // "1000\n", "500\n" and "Belum\n" to the four strings, so the n-th
                            // line of each column belongs to the same item.
                            for(Iterator iterator2 = itempembayaran.keys(); iterator2.hasNext();) {
                                String key2 = (String) iterator2.next();
                                try {
                                    JSONArray item = itempembayaran.getJSONArray(key2);
                                    pembayaranGrup = pembayaranGrup + item.get(0).toString()+"\n";
                                    tagihanGrup = tagihanGrup + item.get(1).toString()+"\n";
                                    terbayarGrup = terbayarGrup + item.get(2).toString()+"\n";
                                    statusGrup = statusGrup + item.get(3).toString()+"\n";

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // All four lists get their entry for this group together, keeping them
                            // aligned with itemSemester.
                            pembayaran.add(pembayaranGrup);
                            tagihan.add(tagihanGrup);
                            terbayar.add(terbayarGrup);
                            status.add(statusGrup);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs off the UI thread, so the dialog is built and shown
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder;
                            // Lollipop and above use the platform Material alert theme; older
                            // versions use the app's own dialog theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(SemesterBayarActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(SemesterBayarActivity.this,R.style.MyDialogTheme);
                            }
                            builder.setTitle("Gagal Mendapatkan Data Keuangan")
                                    .setMessage("Cek kondisi keuangan anda di records.campus.example atau lakukan verifikasi ke Biro Keuangan")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // OK only closes the dialog; the screen stays with an
                                        // empty list.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(SemesterBayarActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(SemesterBayarActivity.this,R.style.MyDialogTheme);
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

            // The result is unused; onPostExecute reads the shared list fields instead.
            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Each row maps First to the payment names, Second to the bills, Fourth to the group
            // name, Fifth to the amounts paid and Sixth to the statuses; the loop is bounded by
            // itemSemester, so the other lists must be at least as long.
            list = new ArrayList<>();
            for (int i = 0; i < itemSemester.size(); i++) {
                HashMap<String, String> contact = new HashMap<>();
                contact.put("First", pembayaran.get(i).toString());
                contact.put("Fourth", itemSemester.get(i).toString());
                contact.put("Second", tagihan.get(i).toString());
                contact.put("Fifth",terbayar.get(i).toString());
                contact.put("Sixth",status.get(i).toString());
                list.add(contact);
            }

            ListViewBayarPerSemester adapter = new ListViewBayarPerSemester(SemesterBayarActivity.this, list);

            // updating listview
            listView.setAdapter(adapter);


        }






    }



}
