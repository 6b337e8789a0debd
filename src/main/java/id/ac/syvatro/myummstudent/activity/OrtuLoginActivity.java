/*
 * Signs a user in from three text fields, then fetches that student's biodata and saves it to a
 * private file before opening the next screen. A login click builds both request URLs into static
 * fields and starts LoginTask, which calls the login endpoint and stores the returned "kode". When
 * kode is "000", LoginTask's onPostExecute starts BiodataTask, which appends the biodata fields to
 * the shared lines list, writes them to mirai.txt and starts CustomViewIconTextTabsActivity. Both
 * tasks share pDialog, kode, lines and the static URL fields, and each task clears its URL right
 * after reading it.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.ac.syvatro.myummstudent.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrtuLoginActivity extends AppCompatActivity {
    private Button btnLogin,btnBack;
    private EditText textID,textTglLahir,textNamaIbu;
    String kode;
    /**
     * The tag comes from LoginActivity, so this screen's log entries appear under that class's
     * simple name.
     */
    private String TAG = LoginActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    protected String url="https://api.example/api/orangtua/login/API_KEY/";
    private static String urlBiodata="https://api.example/api/mahasiswa/biodata/API_KEY/";
    private static String urlNew="";
    String encoded=" ";
    private static String urlBiodataNew="";
    /**
     * Holds the biodata fields in blocks of twenty per entry, in the order BiodataTask adds them;
     * LoginTask clears it before a new fetch or after a rejected login.
     */
    List<String> lines = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ortu);
        btnLogin=findViewById(R.id.buttonLogin);
        btnBack=findViewById(R.id.buttonBatalLogin);
        textID=findViewById(R.id.nimInput);
        textTglLahir=findViewById(R.id.tglInput);
        textNamaIbu=findViewById(R.id.namaIbuInput);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only spaces are escaped, so an input of "a b c" becomes "a%20b%20c"; all other
                // characters go into the URL path as typed.
                encoded=textNamaIbu.getText().toString().replaceAll(" ","%20");
                // Gives url + ID + "/" + birth date + "/" + encoded name, so an ID of 123 and a
                // date of 2000-01-01 put "123/2000-01-01/" after the key segment.
                urlNew=url+textID.getText().toString()+"/"+textTglLahir.getText().toString()+"/"+encoded;
                urlBiodataNew=urlBiodata+"/"+textID.getText().toString();
                // Resetting kode means a request that yields no code leaves it null, so
                // onPostExecute cannot act on the previous click's result.
                kode=null;
                new OrtuLoginActivity.LoginTask().execute();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    private class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh non-cancelable dialog is made on each run, so the user cannot dismiss it
            // while the request is running.
            pDialog = new ProgressDialog(OrtuLoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);
            // The URL is cleared once read, so only the most recent click supplies the URL a
            // LoginTask uses.
            urlNew="";
            Log.e(TAG, "Response from url: " + (jsonStr != null ? jsonStr.length() + " chars" : "none"));

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");

                    // kode is read only after getJSONArray("data") succeeds; a missing "data" or
                    // "kode" throws before this assignment, leaving kode null.
                    kode=jsonObj.getString("kode");
                    System.out.println (kode);
                    // fails with a parsing error when the data array is empty
                    data.getJSONObject(0);
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs on a worker thread, so the Toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "data tidak ditemukan, pastikan nim, tanggal lahir dan nama ibu telah diisi dengan benar ",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "tidak ada respon dari server, cek koneksi internet anda atau cek apakah id, tanggal lahir dan nama ibu telah diisi dengan benar",
                                Toast.LENGTH_LONG)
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
            // "000" clears the inputs and starts the biodata fetch, "003" shows an error, and any
            // other value, null included, only prints a blank line.
            if ("000".equals(kode)){
                lines.clear();
                textID.setText("");
                textTglLahir.setText("");
                textNamaIbu.setText("");
                // Started from onPostExecute, which runs on the UI thread as AsyncTask.execute
                // requires.
                new OrtuLoginActivity.BiodataTask().execute();
            }
            else if ("003".equals(kode)){
                Toast.makeText(getApplicationContext(),
                        "nim atau pic salah",
                        Toast.LENGTH_LONG)
                        .show();
                textID.setText("");
                textTglLahir.setText("");
                textNamaIbu.setText("");
                lines.clear();
            }
            else{

                System.out.println(" ");

            }

        }
    }
    private class BiodataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(OrtuLoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlBiodataNew);
            urlBiodataNew="";
            Log.e(TAG, "Response from url: " + (jsonStr != null ? jsonStr.length() + " chars" : "none"));
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");
                    // Only the first element of "data" is read; each of its keys is expected to
                    // map to an array whose first object holds the student fields.
                    JSONObject innerObj = data.getJSONObject(0);
                    Iterator<String> keys = innerObj.keys();
                    while (keys.hasNext()) {
                        String currentKey = keys.next();

                        // Records where this key's block begins so a partly read entry can be
                        // removed.
                        int start = lines.size();
                        try {
                            JSONArray entry = innerObj.getJSONArray(currentKey);

                            JSONObject c = entry.getJSONObject(0);

                            lines.add(c.getString("nim"));
                            lines.add(c.getString("nama"));
                            lines.add(c.getString("jenis_kelamin"));
                            // From here on, some values get a trailing space appended while nim,
                            // nama, jenis_kelamin, tahun_masuk and the last four fields do not.
                            lines.add(c.getString("status_kawin")+" ");
                            lines.add(c.getString("tempat_lahir")+" ");
                            lines.add(c.getString("tanggal_lahir")+" ");
                            lines.add(c.getString("warga_negara")+" ");
                            lines.add(c.getString("agama")+" ");
                            lines.add(c.getString("telp")+" ");
                            lines.add(c.getString("email")+" ");
                            lines.add(c.getString("email_alternate")+" ");
                            lines.add(c.getString("blog_umm")+" ");
                            lines.add(c.getString("alamat_asal")+" ");
                            lines.add(c.getString("alamat_sekarang")+" ");
                            lines.add(c.getString("tahun_masuk"));
                            lines.add(c.getString("terdaftar")+" ");
                            lines.add(c.getString("prodi"));
                            lines.add(c.getString("fakultas"));
                            lines.add(c.getString("jenjang"));
                            lines.add(c.getString("status_akademik"));



                        } catch(JSONException e) {
                            // Rolls back a partial block: if "email" is missing, the seven values
                            // already added for this key are removed, so lines keeps only complete
                            // 20-value blocks.
                            lines.subList(start, lines.size()).clear();
                            e.printStackTrace();}


                    }



                } catch (final JSONException e) {
                    // An outer parse failure keeps any blocks added before it, so lines may still
                    // be non-empty and get written.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());

                }

            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // An empty list, whether from a failed request or no complete entry, shows a toast and
            // skips the file write and navigation.
            if (lines.isEmpty()) {
                Toast.makeText(getApplicationContext(),
                        "Gagal mendapat respon dari server, silahkan coba lagi nanti",
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // The file is written on the UI thread and finishes before the next activity is
            // started.
            writeLines(lines);
            Intent myIntent = new Intent(OrtuLoginActivity.this, CustomViewIconTextTabsActivity.class);
            startActivity(myIntent);


        }
        public void writeLines(List<String> lines){
            // PrintWriter(File) truncates an existing mirai.txt in the app's files directory, so
            // each successful fetch replaces the earlier contents.
            File temp = new File(getFilesDir(),"mirai.txt");
            try {

                PrintWriter pw = new PrintWriter(temp);

                for(String line : lines) {
                    pw.println(line);
                }
                pw.close();

            } catch (FileNotFoundException e) {

                // If the file cannot be opened nothing is written, yet onPostExecute still goes on
                // to start the next activity.
                e.printStackTrace();

            }
        }
    }
}
