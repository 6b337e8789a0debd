/*
 * Shows a student's library loans and toggles between books currently borrowed and past borrowing
 * history. onCreate reads the student's details from a local text file, fills the profile header,
 * builds both request URLs from the student number and starts the current-loans fetch. Each fetch
 * runs as an AsyncTask that downloads JSON off the UI thread, appends one entry per loan to four
 * index-aligned lists plus keysave, then in onPostExecute turns those lists into row maps for
 * ListViewAdapterPerpus and flips histori and the labels. The button clears all shared lists
 * before starting the other fetch, so each view shows only one response.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPerpus extends AppCompatActivity {
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    private ListView listView;

    Button tombolHistori;
    /**
     * Base endpoints; onCreate appends the student number to this and url1 to form urlNew (current
     * loans) and urlNew1 (history).
     */
    private static String url = "https://academic.example/api/mahasiswa/perpus/YOUR_API_KEY/";
    private static String url1 = "https://academic.example/api/mahasiswa/perpus/riwayat/YOUR_API_KEY/";
    /**
     * Static, so these hold the student number from the most recent onCreate of any instance; the
     * tasks read them in the background.
     */
    private static String urlNew = "";
    private static String urlNew1 = "";

    /**
     * Row maps built in onPostExecute, one per loan, with keys First to Fourth holding title,
     * borrow date, return date and lateness text.
     */
    private ArrayList<HashMap<String, String>> list;
    private static final String urlPhoto = "https://photos.example/Poto/";
    private String TAG = ActivityPerpus.class.getSimpleName();

    /**
     * Index i of judul, tglPinjam, tglKembali and terlambat describes the same loan, because every
     * loan entry that gets read adds exactly one item to each of the four. keysave gets one item
     * per key seen, including keys whose entry fails to parse, so it can be longer than the
     * others.
     */
    List<String> judul = new ArrayList<>();
    List<String> tglPinjam = new ArrayList<>();
    List<String> tglKembali = new ArrayList<>();
    List<String> terlambat = new ArrayList<>();
    List<String> keysave = new ArrayList<>();

    String nimmahasiswa;
    /**
     * 1 after the current-loans view is shown and 0 after the history view, so the button's next
     * click loads the other view; it starts at 1 because onCreate loads current loans first.
     */
    public int histori;
    TextView ketPerpus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perpustakaan);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tombolHistori = (Button) findViewById(R.id.tombolHistori);

        listView = (ListView) findViewById(R.id.listView6);
        TextView textNim = (TextView) findViewById(R.id.kknNIM);
        TextView textNama = (TextView) findViewById(R.id.kknNama);
        TextView textJurusan = (TextView) findViewById(R.id.kknJurusan);
        ImageView img = (ImageView) findViewById(R.id.profilpicKkn);
        ketPerpus = (TextView) findViewById(R.id.ketPerpus);

        File f = new File(getFilesDir(), "mirai.txt");

        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String str;
            while ((str = reader.readLine()) != null) {
                lines.add(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nimmahasiswa = lines.get(0).toString();
        urlNew = url + nimmahasiswa;
        urlNew1 = url1 + nimmahasiswa;

        textNim.setText(lines.get(0).toString());
        textNama.setText(lines.get(1).toString());
        textJurusan.setText("Program Studi " + lines.get(16).toString());
        // The photo path uses the first four characters of the student number as a folder, then
        // the full number plus ".JPG": a number "20191234" gives urlPhoto + "2019/20191234.JPG". A
        // number shorter than four characters makes charAt throw.
        String myUrl = urlPhoto + textNim.getText().charAt(0) + textNim.getText().charAt(1) + textNim.getText().charAt(2) + textNim.getText().charAt(3) + "/" + textNim.getText().toString() + ".JPG";
        // Glide loads the image asynchronously and caches it on disk with DiskCacheStrategy.ALL.
        Glide.with(this).load(myUrl).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

        histori = 1;

        tombolHistori.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // histori is 1 while current loans are shown, so a click loads history; otherwise
                // it loads current loans. clearAll runs first so the new task's entries are not
                // appended after the previous view's.
                if (histori == 1) {
                    clearAll();
                    new GetContacts2().execute();
                    System.out.println("jalan 2");
                } else {
                    clearAll();
                    new GetContacts1().execute();
                    System.out.println("jalan 1");
                }
            }
        });

        // The first screen always shows current loans; history is only fetched on a button click.
        new GetContacts1().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches current loans from urlNew and fills the shared lists.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ActivityPerpus.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response is handled as a connection failure in the else branch below.
            if (jsonStr != null) {
                try {
                    // The expected shape is {"data":[{key:[{judul, tgl_pinjam, tgl_kembali,
                    // terlambat}], ...}]}. Only the first element of data and the first element of
                    // each key's array are read. A failure at this level, such as text that is not
                    // JSON, no "data" or an empty array, jumps to the outer catch.
                    JSONObject jsoninfo = new JSONObject(jsonStr);

                    JSONArray data = jsoninfo.getJSONArray("data");
                    JSONObject getDataObj = data.getJSONObject(0);
                    Iterator<String> iterator = getDataObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // a broken entry is skipped, the rest is still read
                        try {
                            // keysave grows before the entry is read, so a key whose value is not
                            // an array still counts here while the four data lists skip it.
                            keysave.add(key);
                            JSONArray dataArray = getDataObj.getJSONArray(key);
                            JSONObject innerObj = dataArray.getJSONObject(0);
                            try {
                                // Each field has its own catch, so a missing field becomes a
                                // placeholder instead of dropping the loan, and the four lists
                                // stay aligned.
                                judul.add(innerObj.getString("judul"));
                            } catch (JSONException e) {
                                judul.add(" ");
                            }

                            try {
                                String tanggalpinjam = innerObj.getString("tgl_pinjam");
                                // "2023-03-05" parses to a Date and is reformatted as
                                // "05/March/2023", with the month name in the device's default
                                // locale. A missing or unparseable date adds " ".
                                Date date=new SimpleDateFormat("yyyy-MM-dd").parse(tanggalpinjam);
                                SimpleDateFormat formatter=new SimpleDateFormat("dd/MMMM/yyyy");
                                tglPinjam.add(formatter.format(date));


                            } catch (JSONException e) {
                                tglPinjam.add(" ");

                            } catch (ParseException e) {
                                tglPinjam.add(" ");
                            }

                            try {
                                String tanggalkembali = innerObj.getString("tgl_kembali");
                                Date date=new SimpleDateFormat("yyyy-MM-dd").parse(tanggalkembali);
                                SimpleDateFormat formatter=new SimpleDateFormat("dd/MMMM/yyyy");
                                tglKembali.add(formatter.format(date));
                            } catch (JSONException e) {
                                // The return-date placeholder is an empty string, while the other
                                // fields use a single space.
                                tglKembali.add("");
                            } catch (ParseException e) {
                                tglKembali.add("");
                            }
                            try {
                                // A value of "2" becomes "terlambat 2 hari".
                                terlambat.add("terlambat "+innerObj.getString("terlambat")+" hari");
                            } catch (JSONException e) {
                                terlambat.add(" ");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            // From API 21 the platform Material alert theme is used; older devices
                            // use the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(ActivityPerpus.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(ActivityPerpus.this,R.style.MyDialogTheme);
                            }
                            builder.setTitle("Data Peminjaman Tidak Ada")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            listView.setEmptyView(findViewById(R.id.zeroPerpus));
                                            histori = 1;
                                            tombolHistori.setText("Klik di sini untuk melihat riwayat peminjaman");
                                            ketPerpus.setText("Data Peminjaman Anda Saat Ini");
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }
            } else {
                // On a connection failure the user is only informed: histori and the labels stay
                // as they were, and onPostExecute still runs with empty lists.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(ActivityPerpus.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(ActivityPerpus.this,R.style.MyDialogTheme);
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

            list = new ArrayList<HashMap<String, String>>();
            // The loop runs keysave.size() times. When keysave is longer than the data lists, the
            // extra indexes throw IndexOutOfBoundsException and are skipped: with 3 keys of which
            // one is broken, judul has 2 items, x=2 throws, and list gets 2 rows.
            for (int x = 0; x < keysave.size(); x++) {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                try {
                    hashMap.put("First", judul.get(x).toString());
                    hashMap.put("Second", tglPinjam.get(x).toString());
                    hashMap.put("Third", tglKembali.get(x).toString());
                    hashMap.put("Fourth", terlambat.get(x).toString());
                    list.add(hashMap);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // The adapter, histori and labels are set inside the loop, so with zero keys none
                // of them change and the previous adapter stays attached.
                ListViewAdapterPerpus perpus = new ListViewAdapterPerpus(ActivityPerpus.this, list);
                listView.setAdapter(perpus);
                histori = 1;
                tombolHistori.setText("Klik di sini untuk melihat riwayat peminjaman");
                ketPerpus.setText("Data Peminjaman Anda Saat Ini");
            }
        }
    }

    /**
     * Fetches borrowing history from urlNew1 into the same shared lists that GetContacts1 uses.
     */
    private class GetContacts2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ActivityPerpus.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew1);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsoninfo = new JSONObject(jsonStr);

                    // Here the shape is one level deeper: data[0], then each key, its array[0],
                    // that object's "riwayat" array[0], then each loan key's array[0] with the
                    // four fields. The outer levels have no per-key catch, so a key without the
                    // nested riwayat stops the whole parse at the outer catch; loans read before
                    // that point are kept.
                    JSONArray data = jsoninfo.getJSONArray("data");
                    JSONObject getDataObj = data.getJSONObject(0);

                    Iterator<String> iterator = getDataObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray dataArray = getDataObj.getJSONArray(key);
                        JSONObject innerObj = dataArray.getJSONObject(0);
                        JSONArray getRiwayat = innerObj.getJSONArray("riwayat");
                        JSONObject getRiwayatObj = getRiwayat.getJSONObject(0);

                        Iterator<String> iterator1 = getRiwayatObj.keys();
                        while (iterator1.hasNext()) {
                            String key1 = iterator1.next();
                            // As in GetContacts1, the key counts in keysave even when its entry
                            // fails below.
                            keysave.add(key1);
                            // a broken entry is skipped, the rest is still read
                            try {
                                JSONArray dataArray1 = getRiwayatObj.getJSONArray(key1);
                                // innerObj is reused here to hold the loan object.
                                innerObj = dataArray1.getJSONObject(0);
                                try {
                                    judul.add(innerObj.getString("judul"));
                                } catch (JSONException e) {
                                    judul.add(" ");
                                }

                                try {
                                    String tanggalpinjam = innerObj.getString("tgl_pinjam");
                                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(tanggalpinjam);
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MMMM/yyyy");
                                    tglPinjam.add(formatter.format(date));


                                } catch (JSONException e) {
                                    tglPinjam.add(" ");

                                } catch (ParseException e) {
                                    tglPinjam.add(" ");
                                }

                                try {
                                    String tanggalkembali = innerObj.getString("tgl_kembali");
                                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(tanggalkembali);
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MMMM/yyyy");
                                    tglKembali.add(formatter.format(date));
                                } catch (JSONException e) {
                                    tglKembali.add("");
                                } catch (ParseException e) {
                                    tglKembali.add("");
                                }
                                try {
                                    terlambat.add("terlambat " + innerObj.getString("terlambat") + " hari");
                                } catch (JSONException e) {
                                    terlambat.add(" ");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(ActivityPerpus.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(ActivityPerpus.this,R.style.MyDialogTheme);
                            }
                            builder.setTitle("Data Peminjaman Tidak Ada")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            listView.setEmptyView(findViewById(R.id.zeroPerpus));
                                            // After an empty or unreadable history, this still
                                            // switches to the history state, so the next click
                                            // returns to current loans.
                                            histori = 0;
                                            tombolHistori.setText("Klik di sini untuk melihat buku yang sedang dipinjam");
                                            ketPerpus.setText("Riwayat Peminjaman Anda");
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
                            builder = new AlertDialog.Builder(ActivityPerpus.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(ActivityPerpus.this,R.style.MyDialogTheme);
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

            list = new ArrayList<HashMap<String, String>>();
            for (int x = 0; x < keysave.size(); x++) {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                try {
                    hashMap.put("First", judul.get(x).toString());
                    hashMap.put("Second", tglPinjam.get(x).toString());
                    hashMap.put("Third", tglKembali.get(x).toString());
                    hashMap.put("Fourth", terlambat.get(x).toString());
                    list.add(hashMap);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                ListViewAdapterPerpus perpus = new ListViewAdapterPerpus(ActivityPerpus.this, list);
                listView.setAdapter(perpus);
                // With history shown, histori becomes 0 so the next button click loads current
                // loans.
                histori = 0;
                tombolHistori.setText("Klik di sini untuk melihat buku yang sedang dipinjam");
                ketPerpus.setText("Riwayat Peminjaman Anda");
            }
        }
    }

    /**
     * Empties the five lists and the row list before a new fetch. The tasks only append to these
     * lists and never replace them, so without this rows from both views would mix. It requires
     * list to be assigned already, which happens only in a finished task's onPostExecute.
     */
    public void clearAll() {
        judul.clear();
        tglKembali.clear();
        tglPinjam.clear();
        terlambat.clear();
        keysave.clear();
        list.clear();
    }
}
