/*
 * Shows a splash progress bar for about two seconds, then uses the saved NIM to check the session
 * against the biodata service. A background thread advances the bar and then posts startApp to the
 * UI thread, which reads the session file and starts GetContacts. GetContacts stores the
 * response's kode: "000" opens the main tabs, "003" opens sign-in, and a null kode (no response,
 * or "000" with empty data) shows a toast and closes the app.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import id.ac.syvatro.myummstudent.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    private String TAG = SplashScreen.class.getSimpleName();
    /**
     * The NIM is appended to this to form the biodata request URL.
     */
    private static String urlBiodata = "https://records.campus.example/api/mahasiswa/biodata/YOUR_API_KEY/";
    private ProgressBar mProgress;
    /**
     * nim is set in startApp and cleared once the request URL is built; kode stays null until a
     * response is parsed.
     */
    String nim, kode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        mProgress = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);
        // The delay runs on its own thread so the UI stays responsive; startApp is posted back
        // because it starts an AsyncTask and activities.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                doWork();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startApp();
                    }
                });
            }
        });

        t.start();
    }

    private void startApp()
    {
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> lines = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty or missing file leaves lines empty, so get(0) throws and the catch below
            // sends the user to sign in.
            nim = lines.get(0).toString();

            new GetContacts().execute();
        }
        catch (IndexOutOfBoundsException e){
            Intent i = new Intent(SplashScreen.this, LoginActivity.class);
            finish();
            startActivity(i);
        }
        catch (ExceptionInInitializerError e){e.printStackTrace();
        }

    }

    private void doWork()
    {
        // Ten steps of 200 ms set the bar to 0, 10, … 90, about two seconds in total.
        for (int progress=0; progress<100; progress+=10)
        {
            try
            {
                Thread.sleep(200);
                mProgress.setProgress(progress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlBiodata+nim);
            nim = "";

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray contacts = jsonObj.getJSONArray("data");
                    // kode is read before data[0] is checked, so a response with a code but empty
                    // data still records it.
                    kode = jsonObj.getString("kode");
                    System.out.println(kode);

                    // fails when the data array is empty
                    contacts.getJSONObject(0);

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // "000" with empty data is turned into null so onPostExecute takes the failure
                    // path instead of opening the tabs; other codes are kept.
                    if ("000".equals(kode)) kode = null;
                    finish();
                }
            } else {
                // kode stays null here, so onPostExecute shows the failure toast.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                    finish();

            }

            return null;
        }




        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                // A null kode throws here and the catch handles it as a failed connection; codes
                // other than "000" and "003" leave the splash screen open.
                if (kode.equals("000")) {

                    Intent i = new Intent(SplashScreen.this, SimpleTabsActivity1.class);
                    finish();
                    startActivity(i);
                }
                    else {
                    if (kode.equals("003")){
                        Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                        finish();
                        startActivity(i);
                    }
                    else{
                        System.out.println(" ");
                    }

                }
            }catch (NullPointerException e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Gagal terhubung dengan server, menutup aplikasi......", Toast.LENGTH_LONG).show();
                    }
                });
                finish();

            }




    }

    }
}
