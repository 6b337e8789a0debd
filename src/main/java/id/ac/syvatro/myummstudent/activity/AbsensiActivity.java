/*
 * Shows one student's header (photo and the first, second and seventeenth lines of the cached
 * mirai.txt) above their per-course attendance counts. onCreate reads those lines, builds the
 * static urlNew from the NIM on the first line, loads the photo and only then starts GetAbsensi.
 * GetAbsensi fetches urlNew on a worker thread through HttpHandler and appends one map per course
 * to the shared list, which onPostExecute binds on the UI thread. A failed request or an
 * unparseable body shows an alert instead, and the list stays empty.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Attendance per course (present, excused, absent), opened from JadwalActivity. It reads the NIM
 * from mirai.txt like JadwalActivity and lists one row per course with ListViewAdapterJadwal.
 */
public class AbsensiActivity extends AppCompatActivity {
    /**
     * The NIM is appended with no separator, which is why this base ends with a slash.
     */
    private static String url = "https://infokhs.campus.example/api/mahasiswa/absensi/API_KEY_PLACEHOLDER/";
    private String TAG = AbsensiActivity.class.getSimpleName();
    /**
     * The photo folder is named by the NIM's first four characters (see the photo URL built in
     * onCreate).
     */
    private static final String urlPhoto = "https://krs.campus.example/Poto/";
    private ProgressDialog pDialog;
    private ListView listView;
    /**
     * Static and set in onCreate before the task starts, because doInBackground reads it instead
     * of taking a parameter.
     */
    private static String urlNew ="";
    private Toolbar toolbar;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns, so the two threads never touch it at once.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView; requesting a window feature after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absensi);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listAbsensi);
        final TextView tv1 = (TextView) findViewById(R.id.absNIM);
        final TextView tv2 = (TextView) findViewById(R.id.absNama);
        final TextView tv3 = (TextView) findViewById(R.id.absJurusan);

        final ImageView fotoView = (ImageView) findViewById(R.id.profilpicAbs);
        // The file lives in the app's private files directory, one value per line; strArray keeps
        // the lines in file order, so index 0 is the first line.
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> strArray = new ArrayList<String>();

        String line;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // As in JadwalActivity, the file needs at least 17 lines.
            while ((line = reader.readLine()) != null)
                strArray.add(line);
        }
        catch(Exception e)
        {e.printStackTrace();
        }

        // For a first line "12345678", urlNew becomes url + "12345678".
        urlNew =url+strArray.get(0).toString();
        tv1.setText(strArray.get(0).toString());
        tv2.setText(strArray.get(1).toString());
        // Index 16 is the seventeenth line of the file.
        tv3.setText("Program Studi "+strArray.get(16).toString());
        String nim=tv1.getText().toString();
        // Needs a NIM of at least four characters; "12345678" gives urlPhoto +
        // "1234/12345678.JPG".
        String urlPhotoNew = urlPhoto +nim.charAt(0)+nim.charAt(1)+nim.charAt(2)+nim.charAt(3)+"/"+nim+".JPG";

        // DiskCacheStrategy.ALL keeps the photo on disk, so later openings can show it without
        // downloading again.
        Glide.with(this).load(urlPhotoNew).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(fotoView);

        // Started last, after urlNew is set, since the task reads urlNew as soon as it runs.
        new GetAbsensi().execute();
    }

    /**
     * Fetches the attendance from urlNew into list, one row per course.
     */
    private class GetAbsensi extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(AbsensiActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);
            Log.e(TAG, "Response from url: " + jsonStr);
            // A null body is HttpHandler's signal for a failed or non-2xx request and leads to the
            // connection alert below.
            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Each key of the first "data" element holds a course; only the first object
                    // of that key's array is used.
                    JSONObject data = jsonObj.getJSONArray("data").getJSONObject(0);
                    Iterator<String> dataKeys = data.keys();
                    while(dataKeys.hasNext()) {
                        String key = dataKeys.next();
                        try{
                            // Throws when the key's value is not an array or a field is missing;
                            // the inner catch skips only that course.
                            JSONObject absenObj = data.getJSONArray(key).getJSONObject(0);
                            HashMap<String, String> mapping = new HashMap<>();
                            mapping.put("First", absenObj.getString("mata_kuliah"));
                            // For example kelas "A" gives "(Kelas A)" and hadir "12" gives "Hadir
                            // : 12 | ".
                            mapping.put("Second", "(Kelas "+absenObj.getString("kelas")+")");
                            mapping.put("Third", "Hadir : "+absenObj.getString("hadir")+" | ");
                            mapping.put("Fourth", "Izin : "+absenObj.getString("izin"));
                            mapping.put("Fifth", "Alpa : "+absenObj.getString("alpa"));
                            list.add(mapping);
                        }catch (JSONException e) {
                            // A bad course entry is logged and the remaining keys are still
                            // parsed.
                            e.printStackTrace();
                        }
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs off the main thread, so the dialog has to be built and
                    // shown through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            // From API 21 the platform Material alert theme is used; older devices
                            // fall back to the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(AbsensiActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(AbsensiActivity.this, R.style.MyDialogTheme);
                            }
                            builder.setTitle("Gagal Mendapatkan Data Absensi")
                                    .setMessage("Data presensi anda belum di-input oleh TU jurusan/fakultas atau status anda mahasiswa non-aktif")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // Left empty because an AlertDialog button closes the
                                        // dialog by itself.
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
                // Same pattern as the parsing alert, with the connection message instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(AbsensiActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(AbsensiActivity.this, R.style.MyDialogTheme);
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
            // Built on every outcome, so a failed fetch shows an empty list under the alert.
            ListViewAdapterJadwal adapter = new ListViewAdapterJadwal(AbsensiActivity.this, list);
            listView.setAdapter(adapter);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves like the back button; returning true marks the item
            // as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
