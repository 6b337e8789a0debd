/*
 * Shows the signed-in student's weekly class schedule. onCreate reads the session file from app
 * storage, fills the header with NIM, name and study program, loads the profile photo with Glide,
 * and then starts GetContacts1. GetContacts1 fetches the schedule JSON on a worker thread. It
 * flattens each course and meeting into one row across five parallel field lists, and
 * onPostExecute turns those lists into maps for ListViewAdapterJadwal. Network or parse failures
 * show an alert dialog instead.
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

public class JadwalActivity extends AppCompatActivity {
    /**
     * Base endpoint: onCreate appends the first session line to it and stores the result in the
     * static urlNew, which doInBackground reads.
     */
    private static String url = "https://infokhs.campus.example/api/mahasiswa/jadwal/API_KEY_PLACEHOLDER/";
    private String TAG = JadwalActivity.class.getSimpleName();
    private static final String urlPhoto = "https://krs.campus.example/Poto/";
    private ProgressDialog pDialog;
    private ListView listView;
    private static String urlNew ="";
    private Toolbar toolbar;
    /**
     * Five parallel lists in which index i of each describes schedule row i; doInBackground fills
     * them and onPostExecute pairs them up by index.
     */
    List<String> matkul = new ArrayList<>();
    List<String> sks = new ArrayList<>();
    List<String> hari = new ArrayList<>();
    List<String> jam = new ArrayList<>();
    List<String> ruang = new ArrayList<>();
    /**
     * matkul1, sks1 and counter1 hold the course being walked in doInBackground; counter1 counts
     * how many meeting rows that course produced.
     */
    String matkul1, sks1;
    int counter1;
    private ArrayList<HashMap<String, String>> list;
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listView7);
        final TextView tv1 = (TextView) findViewById(R.id.jadNIM);
        final TextView tv2 = (TextView) findViewById(R.id.jadNama);
        final TextView tv3 = (TextView) findViewById(R.id.jadJurusan);

        final ImageView fotoView = (ImageView) findViewById(R.id.profilpicJad);
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> strArray = new ArrayList<String>();

        String line;
        // A read error is printed and reading stops, so strArray keeps only the lines already
        // collected.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null)
                strArray.add(line);
        }
        catch(Exception e)
        {e.printStackTrace();
        }

        urlNew =url+strArray.get(0).toString();
        tv1.setText(strArray.get(0).toString());
        tv2.setText(strArray.get(1).toString());
        tv3.setText("Program Studi "+strArray.get(16).toString());
        String nim=tv1.getText().toString();
        // The photo lives in a folder named by the NIM's first four characters; for example, NIM
        // 201910370311001 gives urlPhoto + "2019/201910370311001.JPG".
        String urlPhotoNew = urlPhoto +nim.charAt(0)+nim.charAt(1)+nim.charAt(2)+nim.charAt(3)+"/"+nim+".JPG";

        // Glide loads asynchronously with a cross-fade and, with DiskCacheStrategy.ALL, caches
        // both the source and resized images on disk.
        Glide.with(this).load(urlPhotoNew).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(fotoView);

        // The task starts only after urlNew is set, because doInBackground reads it.
        new GetContacts1().execute();
    }

    /**
     * Fetches and flattens the schedule: onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, which runs on a worker thread and only fills the lists.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(JadwalActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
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
                    // Only the first element of "data" is read; it is an object whose values are
                    // arrays, one per course key.
                    JSONObject data = contacts.getJSONObject(0);
                    Iterator<String> dataKeys = data.keys();
                    while(dataKeys.hasNext()) {
                        String key = dataKeys.next();
                        // Reset for each course, so the fallback row below depends only on that
                        // course's meetings.
                        counter1=0;
                        try{
                            // The course is the first object of its key's array; if mata_kuliah,
                            // sks or jadwal is missing, the outer catch skips the course before
                            // any list grows.
                            JSONObject matkulObj = data.getJSONArray(key).getJSONObject(0);
                            matkul1 = matkulObj.getString("mata_kuliah");
                            // An sks value of 3 becomes "(3 SKS)".
                            sks1 = "("+matkulObj.getString("sks")+" SKS)";
                            JSONObject jadwal = matkulObj.getJSONArray("jadwal").getJSONObject(0);
                            // Each key of the first jadwal object maps to an array whose first
                            // object is one meeting, and every meeting becomes its own row
                            // repeating the course name and SKS; a course meeting twice a week
                            // yields two rows.
                            Iterator<String> jadKeys = jadwal.keys();
                            while(jadKeys.hasNext()) {
                                String key1 = jadKeys.next();
                                try{
                                    // A key whose value is not an array of objects fails here,
                                    // before anything is added, and that meeting is skipped.
                                    JSONObject jadwalObj = jadwal.getJSONArray(key1).getJSONObject(0);
                                    matkul.add(matkul1);
                                    sks.add(sks1);
                                    hari.add("Hari : "+jadwalObj.getString("hari")+" | ");
                                    jam.add("Jam : "+jadwalObj.getString("jam"));
                                    ruang.add("Ruang Kuliah : "+jadwalObj.getString("ruang"));
                                    counter1++;
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A course with no readable meeting still gets one row, with blank
                            // day, time and room, so it stays listed.
                            if(counter1==0){
                                matkul.add(matkul1);
                                sks.add(sks1);
                                hari.add(" ");
                                jam.add(" ");
                                ruang.add(" ");

                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Dialogs must be shown on the UI thread, so the alert is posted there from
                    // the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            // Lollipop and later use the platform Material alert theme; older
                            // versions fall back to the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(JadwalActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(JadwalActivity.this, R.style.MyDialogTheme);
                            }
                            builder.setTitle("Gagal Mendapatkan Data Jadwal")
                                    .setMessage("Jadwal perkuliahan anda belum di-input oleh TU jurusan/fakultas atau status anda mahasiswa non-aktif")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // OK only closes the dialog.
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
                // Reached when makeServiceCall returns null; the lists stay empty, so
                // onPostExecute shows nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(JadwalActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(JadwalActivity.this, R.style.MyDialogTheme);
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
            // Rows keep parsing order; if nothing was parsed, the loop body never runs and the
            // list view gets no adapter.
            for (int i=0; i<matkul.size();i++){
                HashMap<String, String> mapping = new HashMap<>();
                // An index missing from any list skips that row without stopping the loop.
                try {
                    System.out.println(matkul.get(i).toString());
                    // The map keys First to Fifth carry course, SKS, day, time and room, in that
                    // order.
                    mapping.put("First", matkul.get(i).toString());
                    System.out.println(sks.get(i).toString());
                    mapping.put("Second", sks.get(i).toString());
                    System.out.println(hari.get(i).toString());
                    mapping.put("Third", hari.get(i).toString());
                    System.out.println(jam.get(i).toString());
                    mapping.put("Fourth", jam.get(i).toString());
                    System.out.println(ruang.get(i).toString());
                    mapping.put("Fifth", ruang.get(i).toString());

                    list.add(mapping);
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
                ListViewAdapterJadwal adapter = new ListViewAdapterJadwal(JadwalActivity.this, list);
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
    /**
     * Opens AbsensiActivity; the View parameter lets it act as a click handler.
     */
    public void clickAbsen(View view) {
        Intent intent = new Intent(JadwalActivity.this, AbsensiActivity.class);
        startActivity(intent);

    }
}
