/*
 * Shows the signed-in student's profile header and AIK grade list. onCreate reads the lines
 * written to mirai.txt at login, takes the nim, name and study program from fixed positions, loads
 * a profile photo with Glide, and starts GetContacts with a URL ending in the nim. The task parses
 * each grade record into nine parallel lists on a worker thread, then onPostExecute joins them by
 * index into maps for ListViewAdapterNilaiAik. A connection failure shows an alert instead.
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

public class NilaiAikActivity extends AppCompatActivity {

    private static final String urlPhoto = "https://photos.example/Poto/";


    private Toolbar toolbar;
    TextView nama, nim, jurusan;
    ImageView profilpic;
    // Log tag
    private String TAG = ActivityPerpus.class.getSimpleName();
    /**
     * Set in onCreate before GetContacts starts; the task reads it on its worker thread.
     */
    private static String urlNew = "";
    private ProgressDialog pDialog;
    private ListView listView;
    String nimmahasiswa;
    String tahunajar;

    // URL to get AIK grades JSON
    private static String url = "https://academic.example/api/mahasiswa/aik/YOUR_API_KEY/";

    /**
     * Parallel lists: index i across all nine describes one grade entry. They are instance fields,
     * so each activity instance starts empty.
     */
    List<String> tahun= new ArrayList<>();
    List<String>  semester= new ArrayList<>();
    List<String> matkul= new ArrayList<>();
    List<String> kelas= new ArrayList<>();
    List<String> ruang= new ArrayList<>();
    List<String>  hari= new ArrayList<>();
    List<String> jam= new ArrayList<>();
    List<String> dosen= new ArrayList<>();
    List<String> nilai= new ArrayList<>();

    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nilai_aik);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same file the login screen writes, one biodata entry per line.
        File file = new File( NilaiAikActivity.this.getFilesDir(), "mirai.txt" );


        listView = (ListView) findViewById(R.id.lv_jadwal);
        nama = (TextView) findViewById(R.id.tv_nama);
        nim = (TextView) findViewById(R.id.tv_nim);
        jurusan = (TextView) findViewById(R.id.tv_jurusan);
        profilpic = (ImageView) findViewById(R.id.iv_profil);

        List<String> lines = new ArrayList<>();
        // try-with-resources closes the reader; a read failure is only logged, leaving lines with
        // whatever was read.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Position 0 holds the nim, 1 the name and 16 the study program, matching the order the
        // login screen writes.
        nimmahasiswa = lines.get(0).toString();
        urlNew = url+nimmahasiswa;


        nim.setText(lines.get(0).toString());
        nama.setText(lines.get(1).toString());
        jurusan.setText("Program Studi "+ lines.get(16).toString());

        // Photo path is the base, the first four characters of the nim as a folder, then nim plus
        // ".JPG"; nim 12345678 gives Poto/1234/12345678.JPG. The nim needs at least four
        // characters or charAt throws.
        String photourl = ""+urlPhoto+""+ nim.getText().charAt(0)+nim.getText().charAt(1)+nim.getText().charAt(2)+nim.getText().charAt(3)+""+"/"+nim.getText()+".JPG"+"";
        // Glide loads asynchronously, caches both source and resized images on disk, and fades the
        // image in.
        Glide.with(this)
                .load(photourl)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profilpic);

        new NilaiAikActivity.GetContacts().execute();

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
     * Async task class to get json by making HTTP call
     * */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(NilaiAikActivity.this);
            pDialog.setMessage("Please wait...");
            // Dismissed in onPostExecute, not by the user.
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
                    JSONArray data = jsonObj.getJSONArray("data");
                    // Only the first element of "data" is read; each of its keys maps to an array
                    // whose first object is one grade entry.
                    JSONObject variabel = data.getJSONObject(0);


                    Iterator iteratorObj = variabel.keys();

                    while(iteratorObj.hasNext()){
                        String jsonKey = (String)iteratorObj.next();


                        // A record missing a field is skipped, but values added before the failure
                        // stay, so the lists can differ in length; for example, a missing "ruang"
                        // leaves tahun, semester, matkul and kelas one entry longer than the rest.
                        try {

                            JSONObject item = variabel.getJSONArray(jsonKey).getJSONObject(0);

                            // adding each child node to its list
                            tahun.add(item.getString("tahun_ajar"));
                            semester.add(item.getString("smt_ajar"));
                            matkul.add(item.getString("matakuliah"));
                            kelas.add(item.getString("kelas"));
                            ruang.add(item.getString("ruang"));
                            hari.add(item.getString("hari"));
                            jam.add(item.getString("jam"));
                            dosen.add(item.getString("dosen"));
                            nilai.add(item.getString("nilai"));

                        } catch (JSONException ee) {
                            ee.printStackTrace();

                        }


                    }

                } catch (final JSONException e) {
                    // Malformed or absent "data" leaves the lists empty, so no rows are shown.
                    e.printStackTrace();
                    System.out.println("tidak ada data");

                }

            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                // Dialogs must be built on the UI thread, hence runOnUiThread from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;


                        // Material alert theme from Lollipop on; older versions use the app's own
                        // dialog style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(NilaiAikActivity.this, android.R.style.Theme_Material_Dialog_Alert);

                        } else {
                            builder = new AlertDialog.Builder(NilaiAikActivity.this, R.style.MyDialogTheme);

                        }
                        builder.setTitle("Gagal terhubung dengan server")
                                .setMessage("kegagalan koneksi dengan server, cek koneksi internet anda")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // Empty handler: the click only closes the dialog.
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

            // Rebuilt from the parallel lists; the size of tahun drives the loop.
            list = new ArrayList<>();
            ListViewAdapterNilaiAik adapter;
            for(int i=0;i<tahun.size();i++){

                HashMap<String, String> map = new HashMap<>();
                try{
                    map.put("First", "Tahun Ajar : " + tahun.get(i).toString());
                    map.put("Second", "Semester : " + semester.get(i).toString());
                    map.put("Third", "Mata Kuliah : " + matkul.get(i).toString());
                    map.put("Fourth", "Kelas : " + kelas.get(i).toString());
                    map.put("Fifth", "Ruang : " + ruang.get(i).toString());
                    map.put("Sixth", "Hari : " + hari.get(i).toString());
                    map.put("Seventh", "Jam : " + jam.get(i).toString());
                    map.put("Eighth", "Dosen : " + dosen.get(i).toString());
                    map.put("Ninth", "Nilai : " + nilai.get(i).toString());

                    list.add(map);
                }catch (IndexOutOfBoundsException ie){
                    ie.printStackTrace();
                }

                // A new adapter over the same list is set on every pass, so the last one shows all
                // rows; with no entries no adapter is set and the list stays blank.
                adapter = new ListViewAdapterNilaiAik(NilaiAikActivity.this, list);
                listView.setAdapter(adapter);
            }





        }

    }
}
