/*
 * Shows one payment's details, passed in as Intent extras, under the signed-in student's header,
 * which is read line by line from a file in app storage. The user can copy the amount or the
 * payment code, open the payment guide, cancel the payment, or switch it to another bank. On
 * creation the screen starts GetBankAktif, which fills bankAktif, and the bank-switch click
 * handler only accepts a bank found in that list. PindahBank and BatalBayar read request URLs that
 * are built beforehand into the static urlNew1 and urlNew2. All three tasks share pDialog, and the
 * last two write their outcome to reply.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.ac.syvatro.myummstudent.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPembayaran extends AppCompatActivity {
    /**
     * Base for the bank-switch request; the NIM, unique code and chosen bank code are appended,
     * separated by slashes.
     */
    private static String url1 = "https://records.example/api/mahasiswa/keuanganv2/pindah-bank/API_KEY_PLACEHOLDER/";
    /**
     * Base for the cancel request; the NIM and unique code are appended, separated by a slash.
     */
    private static String url2 = "https://records.example/api/mahasiswa/keuanganv2/batal-bayar/API_KEY_PLACEHOLDER/";


    /**
     * Returns the banks that may be chosen; GetBankAktif parses the response.
     */
    private static String urlBank="https://records.example/api/mahasiswa/bank/API_KEY_PLACEHOLDER";

    /**
     * Static, so its value is shared by every instance of this screen; it is set in the switch
     * click handler just before PindahBank runs.
     */
    private static String urlNew1="";
    /**
     * Set once in onCreate, because cancelling needs no input from the user.
     */
    private static String urlNew2="";
    /**
     * The four boxes act as one radio group through the listeners set in onCreate, so at most one
     * is checked.
     */
    private CheckBox buttonBCA;
    private CheckBox buttonJatim;
    private CheckBox buttonMandiri;
    private  CheckBox buttonBni;

    private Toolbar toolbar;
    /**
     * Each task replaces this in onPreExecute, and its onPostExecute dismisses whichever dialog is
     * current.
     */
    private ProgressDialog pDialog;

    /**
     * Used as path segments in both request URLs.
     */
    String nimGlobal,kodeUnikGlobal;

    private String TAG = DetailPembayaran.class.getSimpleName();

    /**
     * Filled on a background thread in GetBankAktif.doInBackground, then read on the UI thread. It
     * starts empty, so any bank test fails until that task has finished; duplicates do not change
     * contains().
     */
    ArrayList<String> bankAktif =new ArrayList<>();

    /**
     * Bank code last chosen in the switch click handler; it is the final path segment of urlNew1.
     */
    String namaBankS;
    /**
     * The server's message for the last move or cancel request.
     */
    String reply;

    /**
     * Each label is hidden together with its checkbox so that no text is left without a box.
     */
    TextView tvMandiri;
    TextView tvBNI;
    TextView tvBCA;
    TextView tvJatim ;

    /**
     * The photo URL is this base, the first four characters of the NIM as a folder, then the full
     * NIM plus ".JPG". For example, NIM "12345678" gives base + "1234/12345678.JPG".
     */
    private static final String urlPhoto = "https://photos.example/Poto/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pembayaran);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because the toolbar was set as the support action bar on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvNim = (TextView) findViewById(R.id.topNIM);
        TextView tvNama = (TextView) findViewById(R.id.topNama);
        TextView tvJurusan = (TextView) findViewById(R.id.topJurusan);
        ImageView imgProfil = (ImageView) findViewById(R.id.profilpicTop);

        TextView tvKodeUnik = (TextView) findViewById(R.id.kodeUnik);
        TextView namaBank = (TextView) findViewById(R.id.bankBayar);
        TextView tvTanggal = (TextView) findViewById(R.id.tanggalBayar);

        TextView tvRincian = (TextView) findViewById(R.id.rincianBayar);
        TextView tvStatus = (TextView) findViewById(R.id.statusBayar);

        TextView jumlahBayar = (TextView) findViewById(R.id.jumlahBayar);
        TextView kodeBayar = (TextView) findViewById(R.id.kodeBayar);

        Button btnPindahBank = (Button) findViewById(R.id.btnPindahBank);
        Button btnBatalBayar = (Button) findViewById(R.id.btnBatalBayar);
        Button btnTataBayar = (Button) findViewById(R.id.btnTataBayar);
        Button btnCopyJumlahBayar = (Button) findViewById(R.id.btnCopyJumlahBayar);
        Button btnCopyKodeBayar= (Button) findViewById(R.id.btnCopyKodeBayar);

        buttonBCA = (CheckBox) findViewById(R.id.radioBca);
        buttonJatim = (CheckBox) findViewById(R.id.radioBjatim);
        buttonMandiri = (CheckBox) findViewById(R.id.radioMandiri);
        buttonBni = (CheckBox) findViewById(R.id.radioBni);

        tvBCA = (TextView) findViewById(R.id.tv_bca);
        tvBNI = (TextView) findViewById(R.id.tv_bni);
        tvJatim = (TextView) findViewById(R.id.tv_jatim);
        tvMandiri = (TextView) findViewById(R.id.tv_mandiri);

        // Lines are read in order. On a read error the list keeps whatever lines were read before
        // it; fewer than 17 lines means no session, so the user signs in again.
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> fileContent = new ArrayList<>();


        String line;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            while ((line = br.readLine()) != null) {
                fileContent.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileContent.size() < 17) {
            startActivity(new Intent(DetailPembayaran.this, LoginActivity.class));
            finish();
            return;
        }

        //set data login
        tvNim.setText(fileContent.get(0).toString());
        // Index 0 holds the NIM, which feeds the photo URL and both request URLs; index 1 is the
        // name and index 16 the study program. Index 16 is why the size check requires 17 lines.
        nimGlobal=fileContent.get(0);

        tvNama.setText(fileContent.get(1).toString());
        tvJurusan.setText("Program Studi "+fileContent.get(16).toString());
        //set profil picture
        String photo = urlPhoto+""+tvNim.getText().charAt(0)+tvNim.getText().charAt(1)+tvNim.getText().charAt(2)+tvNim.getText().charAt(3)+"/"+tvNim.getText().toString()+".JPG";
        // charAt(0) to charAt(3) require the NIM to have at least four characters.
        // DiskCacheStrategy.ALL tells Glide to keep the downloaded image in its disk cache.
        Glide.with(DetailPembayaran.this).load(photo).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgProfil);

        Intent intent = getIntent();
        // Every extra read here must be present, because a missing one returns null and toString()
        // would then throw.
        kodeUnikGlobal=intent.getStringExtra("kodeUnik").toString();
        tvKodeUnik.setText(intent.getStringExtra("kodeUnik").toString());
        namaBank.setText(intent.getStringExtra("bankBayar").toString());

        String namaBankAwal = intent.getStringExtra("bankBayar");
        // The payment's current bank is hidden as a choice, so the user cannot switch to the same
        // bank. The comparison is case-sensitive, and a name outside these four hides nothing.
        if(namaBankAwal.equals("bni")){
            buttonBni.setVisibility(View.INVISIBLE);
            tvBNI.setVisibility(View.INVISIBLE);
        } else if(namaBankAwal.equals("jatim")){
            buttonJatim.setVisibility(View.INVISIBLE);
            tvJatim.setVisibility(View.INVISIBLE);
        } else if(namaBankAwal.equals("mandiri")){
            buttonMandiri.setVisibility(View.INVISIBLE);
            tvMandiri.setVisibility(View.INVISIBLE);
        } else if(namaBankAwal.equals("bca")){
            buttonBCA.setVisibility(View.INVISIBLE);
            tvBCA.setVisibility(View.INVISIBLE);
        }

        jumlahBayar.setText(intent.getStringExtra("jumlahBayar").toString());
        kodeBayar.setText(intent.getStringExtra("kodeBayar").toString());

        tvRincian.setText(intent.getStringExtra("rincian").toString());
        tvTanggal.setText(intent.getStringExtra("tglBayar").toString());
        tvStatus.setText(intent.getStringExtra("statusBayar").toString());

        // Moving bank, cancelling and the payment guide are only available while the status text
        // contains "Silahkan".
        if (!tvStatus.getText().toString().contains("Silahkan")) {
            btnPindahBank.setEnabled(false);
            btnBatalBayar.setEnabled(false);
            btnTataBayar.setEnabled(false);
        }

        // For example, NIM "12345678" and unique code "A1" give url2 + "12345678/A1".
        urlNew2=url2+nimGlobal+"/"+kodeUnikGlobal;

        btnCopyJumlahBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the amount exactly as displayed, as plain text under the label
                // "jumlahBayar".
                ClipData clip = ClipData.newPlainText("jumlahBayar", jumlahBayar.getText() );
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"jumlah bayar sukses dicopy ke clipboard", Toast.LENGTH_LONG).show();
            }
        });

        btnCopyKodeBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("kodeBayar", kodeBayar.getText() );
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"kode bayar sukses dicopy ke clipboard", Toast.LENGTH_LONG).show();
            }
        });

        btnTataBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailPembayaran.this,CaraBayarActivity.class);
                // The guide receives the bank name text shown on screen, which came from the
                // "bankBayar" extra.
                intent.putExtra("namaBank", namaBank.getText().toString());
                startActivity(intent);

            }
        });


        btnBatalBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent at once, with no confirmation. The button stays disabled
                // unless the status text contains "Silahkan".
                new BatalBayar().execute();
            }
        });

        btnPindahBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                
                    // The first checked box that the server also reported as active wins, tested
                    // in the order BCA, BNI, Mandiri, Jatim. With no match nothing is sent.
                    if(buttonBCA.isChecked() && bankAktif.contains("bca")){
                        System.out.println("aktif bca");
                        namaBankS="bca";
                    }else if(buttonBni.isChecked() && bankAktif.contains("bni")){
                        System.out.println("aktif bni");
                        namaBankS="bni";
                    }else if(buttonMandiri.isChecked() && bankAktif.contains("mandiri")){
                        System.out.println("aktif mandiri");
                        namaBankS="mandiri";
                    }else if(buttonJatim.isChecked() && bankAktif.contains("jatim")){
                        System.out.println("aktif jatim");
                        namaBankS="jatim";
                    }else{
                        Toast.makeText(getApplicationContext(), "Pilih salah satu bank", Toast.LENGTH_LONG).show();
                        return;
                    }


                // For example, NIM "12345678", code "A1" and a checked, active BNI give url1 +
                // "12345678/A1/bni".
                urlNew1=url1+nimGlobal+"/"+kodeUnikGlobal+"/"+namaBankS;
                new PindahBank().execute();
            }
        });

        buttonBCA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking a box clears the other three. Clearing a box fires its listener with
            // isChecked false, which does nothing, so the listeners do not call each other in a
            // loop.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonJatim.setChecked(false);
                    buttonMandiri.setChecked(false);
                    buttonBni.setChecked(false);
                }
            }
        });

        buttonJatim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonBCA.setChecked(false);
                    buttonMandiri.setChecked(false);
                    buttonBni.setChecked(false);
                }
            }
        });

        buttonMandiri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonBCA.setChecked(false);
                    buttonJatim.setChecked(false);
                    buttonBni.setChecked(false);
                }
            }
        });

        buttonBni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonBCA.setChecked(false);
                    buttonJatim.setChecked(false);
                    buttonMandiri.setChecked(false);

                }
            }
        });

        // Started last, after every listener is in place. Until it finishes, bankAktif is empty
        // and a switch click only shows the "Pilih salah satu bank" toast.
        new GetBankAktif().execute();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar's Up arrow behaves like the back button; every other item goes to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the active banks. Expected shape: an object with a "data" array whose first element
     * is an object; each key of that object maps to an array, and the "kode" of that array's first
     * object is collected. For example, {"data":[{"x":[{"kode":"bni"}]}]} adds "bni".
     */
    private class GetBankAktif extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DetailPembayaran.this);
            pDialog.setMessage("Please wait...");
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            final String jsonStr = sh.makeServiceCall(urlBank);
            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject responParent = new JSONObject(jsonStr);
                    JSONArray respon = responParent.getJSONArray("data");
                    JSONObject respon2 = respon.getJSONObject(0);
                    Iterator iterator = respon2.keys();
                    while(iterator.hasNext()){
                        String key = (String) iterator.next();
                        try {
                            // A key whose value is not an array, or whose first element has no
                            // "kode", is skipped here without stopping the loop over the other
                            // keys.
                            JSONObject respon3 = respon2.getJSONArray(key).getJSONObject(0);
                            bankAktif.add(respon3.getString("kode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (final JSONException e) {
                    // A missing "data" array or an unparsable body stops parsing, and bankAktif
                    // keeps any codes added before the error.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread, so it may change views. It only hides boxes and never
            // shows one, so the current bank hidden in onCreate stays hidden. With an empty list,
            // for example after a failed request, all four are hidden.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Hide banks that the server did not report as active
                if (!bankAktif.contains("bca")) {
                    buttonBCA.setVisibility(View.INVISIBLE);
                    tvBCA.setVisibility(View.INVISIBLE);
                }
                if (!bankAktif.contains("bni")) {
                    buttonBni.setVisibility(View.INVISIBLE);
                    tvBNI.setVisibility(View.INVISIBLE);
                }
                if (!bankAktif.contains("mandiri")) {
                    buttonMandiri.setVisibility(View.INVISIBLE);
                    tvMandiri.setVisibility(View.INVISIBLE);
                }
                if (!bankAktif.contains("jatim")) {
                    buttonJatim.setVisibility(View.INVISIBLE);
                    tvJatim.setVisibility(View.INVISIBLE);
                }

        }
    }

    /**
     * Sends the move-bank request built in the click handler. Only the message "Success" closes the
     * screen; any other message, or a failed request, is shown and the screen stays.
     */
    private class PindahBank extends AsyncTask<Void, Void, Void> {

        /**
         * Same dialog setup as the other tasks; it replaces any earlier pDialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DetailPembayaran.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Reads urlNew1, which the click handler set just before execute().
            final String jsonStr = sh.makeServiceCall(urlNew1);

            Log.e(TAG, "Response from url: " + jsonStr);
            try {
                // Any exception, whether from a null or malformed response or a missing "message"
                // key, turns reply into the connection-failure text.
                reply = new JSONObject(jsonStr).getString("message");
            } catch (Exception e) {
                reply = "kegagalan koneksi dengan server, cek koneksi internet anda";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The test is exact and case-sensitive, so "success" or "Success." counts as failure
            // and is shown as a toast.
            if (!"Success".equals(reply)) {
                Toast.makeText(getApplicationContext(), reply, Toast.LENGTH_LONG).show();
                return;
            }
            // Because onPostExecute is already on the UI thread, runOnUiThread runs this
            // immediately, so the toast is shown before finish().
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getApplicationContext(), "Pindah Bank Sukses", Toast.LENGTH_LONG).show();
                }
            });

            // Closes this screen and returns to whichever screen started it; no result is set.
            DetailPembayaran.this.finish();

        }

    }


    /**
     * Sends the cancel request to urlNew2. It follows the same steps as PindahBank: only the
     * message "Success" closes the screen, and any other message, or a failed request, is shown
     * while the screen stays open.
     */
    private class BatalBayar extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DetailPembayaran.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // urlNew2 was built in onCreate from the NIM and unique code, so it needs no input
            // from the user.
            final String jsonStr = sh.makeServiceCall(urlNew2);

            Log.e(TAG, "Response from url: " + jsonStr);
            try {
                // As in PindahBank, a null or malformed response or a missing "message" key gives
                // the connection-failure text.
                reply = new JSONObject(jsonStr).getString("message");
            } catch (Exception e) {
                reply = "kegagalan koneksi dengan server, cek koneksi internet anda";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Exact, case-sensitive comparison; any other reply is shown and the screen stays
            // open.
            if (!"Success".equals(reply)) {
                Toast.makeText(getApplicationContext(), reply, Toast.LENGTH_LONG).show();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getApplicationContext(), "Pembayaran dibatalkan", Toast.LENGTH_LONG).show();
                }
            });

            // The screen closes only after a successful cancel, and the toast above has already
            // been shown.
            DetailPembayaran.this.finish();

        }

    }

}
