/*
 * Signs a student in and stores their biodata for later screens. The login button builds a request
 * URL from the encoded ID and password and runs GetContacts, which reads the response's "kode" on
 * a worker thread. On the UI thread, "000" clears the form and chains GetContacts1, which fetches
 * the biodata, flattens each record into the shared lines list, writes it to mirai.txt and opens
 * SimpleTabsActivity1. The static URL fields and kode are set in one step and consumed in the
 * next, so the two tasks must run in that order. A text link opens the password reset page.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class LoginActivity extends AppCompatActivity{
    private Button btnLogin, btnBack;
    private String TAG = LoginActivity.class.getSimpleName();
    private EditText textID,textPassword;
    private TextView lupaPswd;
    private ProgressDialog pDialog;
    /**
     * Login result code, set only by GetContacts.doInBackground and read in its onPostExecute;
     * reset to null on each click so a code from an earlier attempt is never reused, and left null
     * when the request or parsing fails.
     */
    String kode;
    /**
     * Flattened biodata, 21 entries per record in a fixed order (nim at 0, nama at 1, prodi at
     * 16), which is the order readers of mirai.txt index into; cleared before each biodata fetch.
     */
    List<String> lines = new ArrayList<>();

    private static String url = "https://academic.example/api/mahasiswa/login/YOUR_API_KEY/";
    /**
     * Built on each click and cleared by the task after its request, so a task run without a fresh
     * click gets an empty URL.
     */
    private static String urlNew = "";
    private static String urlBiodata = "https://academic.example/api/mahasiswa/biodata/YOUR_API_KEY/";
    private static String urlBiodataNew = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnLogin = (Button) findViewById(R.id.buttonLogin);

        textID = (EditText)findViewById(R.id.nimInput);
        textPassword = (EditText)findViewById(R.id.passwordInput);
        lupaPswd = (TextView) findViewById(R.id.lupaPass);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // path segments are encoded so that special characters cannot alter the request path
                urlNew = url+Uri.encode(textID.getText().toString())+"/"+Uri.encode(textPassword.getText().toString());
                // Built now, while the ID field still holds text, because GetContacts clears the
                // fields before GetContacts1 runs.
                urlBiodataNew= urlBiodata+"/"+Uri.encode(textID.getText().toString());
                kode = null;
                // Runs the login request off the UI thread; its result is handled in
                // onPostExecute.
                new GetContacts().execute();
            }
        });

        lupaPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Membungkus url ke dalam suatu URI
                Uri webpage = Uri.parse("http://academic.example/reset-password.html");

                //Buka aplikasi browser yang tersedia
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // Hands the reset page to an app that handles ACTION_VIEW for this URI.
                startActivity(intent);
            }
        });
    }

    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlBiodataNew);
            // Cleared after use so a later run without a new click does not refetch the previous
            // student's data.
            urlBiodataNew="";
            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");
                    // Only the first element of "data" is read; each of its keys maps to an array
                    // whose first object is one biodata record.
                    JSONObject variabel = data.getJSONObject(0);


                    Iterator iteratorObj = variabel.keys();

                    while(iteratorObj.hasNext()){
                        String jsonKey = (String)iteratorObj.next();

                            // Remembers where this record starts so a failed record can be rolled
                            // back.
                            int start = lines.size();
                            try {
                                JSONObject biodata = variabel.getJSONArray(jsonKey).getJSONObject(0);

                                // adding each child node to the lines list
                                lines.add(biodata.getString("nim"));
                                lines.add(biodata.getString("nama"));
                                lines.add(biodata.getString("jenis_kelamin"));
                                // A space is appended to these fields, so each yields a non-empty
                                // line even when the value is empty.
                                lines.add(biodata.getString("status_kawin") + " ");
                                lines.add(biodata.getString("tempat_lahir") + " ");
                                lines.add(biodata.getString("tanggal_lahir") + " ");
                                lines.add(biodata.getString("warga_negara") + " ");
                                lines.add(biodata.getString("agama") + " ");
                                lines.add(biodata.getString("telp") + " ");
                                lines.add(biodata.getString("email") + " ");
                                lines.add(biodata.getString("email_alternate") + " ");
                                lines.add(biodata.getString("blog_umm") + " ");
                                lines.add(biodata.getString("alamat_asal") + " ");
                                lines.add(biodata.getString("alamat_sekarang") + " ");
                                lines.add(biodata.getString("tahun_masuk"));
                                lines.add(biodata.getString("terdaftar") + " ");
                                lines.add(biodata.getString("prodi"));
                                lines.add(biodata.getString("fakultas"));
                                lines.add(biodata.getString("jenjang"));
                                lines.add(biodata.getString("status_akademik"));
                                // Constant "0" closes every record, giving 21 entries per record.
                                lines.add("0");


                            } catch (JSONException ed) {
                                // Removes the partly added record so lines only holds whole
                                // 21-entry records; for example, if "email" is missing, the nine
                                // entries already added from start onward are dropped.
                                lines.subList(start, lines.size()).clear();
                                ed.printStackTrace();
                            }

                    }

                } catch (final JSONException e) {
                    // A malformed top-level response keeps whatever complete records were added
                    // before the error.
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

            // No complete record was parsed, so the user stays on this screen.
            if (lines.isEmpty()) {
                Toast.makeText(getApplicationContext(),"Gagal mendapat respon dari server, silahkan coba lagi nanti",Toast.LENGTH_LONG).show();
                return;
            }
            // The file is written before the next activity starts so that activity can read it;
            // the activity starts even if writing failed.
            writeLines( lines );
            Intent i = new Intent(LoginActivity.this, SimpleTabsActivity1.class);
            startActivity(i);
        }

        public void writeLines( List<String> lines ) {
            // PrintWriter on a File truncates it, so each login replaces the previous contents.
            File file = new File( LoginActivity.this.getFilesDir(), "mirai.txt" );
            PrintWriter writer;

            try {
                writer = new PrintWriter( file );

                for ( String line: lines ) {
                    writer.println( line );
                }

                writer.close();

            } catch ( FileNotFoundException e ) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            urlNew="";
            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");
                    // "data" is read first, so a response without it throws before kode is set and
                    // kode stays null.
                    kode = jsonObj.getString("kode");
                    System.out.println(kode);

                    final JSONObject mahasiswa = data.getJSONObject(0);


                }catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "data tidak ditemukan, pastikan id dan pic telah diisi dengan benar ",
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
                                "tidak ada respon dari server, cek koneksi internet anda atau cek apakah id dan pic telah diisi dengan benar"
                                ,Toast.LENGTH_LONG)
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



            try{
                // A null kode throws NullPointerException here, which the catch below turns into a
                // generic failure message.
                if(kode.equals("000")) {

                    // Clearing lines first keeps records from a previous login out of the file.
                    lines.clear();
                    textID.setText("");
                    textPassword.setText("");
                    // Started from onPostExecute, which runs on the UI thread as AsyncTask.execute
                    // requires.
                    new GetContacts1().execute();

                }else if(kode.equals("003"))
                {
                    // Code "003" shows a wrong-ID-or-password message and resets the form.
                    Toast.makeText(getApplicationContext(),"nim atau pic salah",Toast.LENGTH_LONG).show();
                    textID.setText("");
                    textPassword.setText("");
                    lines.clear();
                }else{
                    // Any other code only prints a blank line, leaving the user on this screen.
                    System.out.println(" ");
                }
            }catch (NullPointerException npe){
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the toast
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Gagal mendapat respon dari server, silahkan coba lagi nanti",Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

        }

    }
}
