/*
 * Shows a parent-facing graduation invitation screen. onCreate reads an identifier from the first
 * line of the app-private file mirai.txt, appends it to a base API address and starts a background
 * fetch. The GetContacts1 task downloads the JSON and copies the first record's fields into the
 * shared list lines1 at fixed positions. On the UI thread it then fills the name views, sets
 * faculty-specific date, time, venue and schedule text, and draws the first field as a CODE_128
 * barcode through encodeAsBitmap. The fields urlNew, lines1 and pDialog carry state between
 * onCreate, the task and onDestroy.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import id.ac.syvatro.myummstudent.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YudisiumOrtuActivity extends AppCompatActivity {

    private TextView nim;
    private TextView nama;
    private TextView tanggal;
    private TextView namaortu;
    private TextView jam;
    private TextView gate;
    private TextView kursi;
    private TextView noundangan;
    private TextView susunan;
    private TextView tutup;
    private TextView linkdownload;
    private TextView periode, prodi;

    /**
     * Base request address; onCreate appends the first line of mirai.txt to it to build urlNew.
     */
    private static String url = "https://infokhs.campus.example/api/mahasiswa/wisuda/YOUR_API_KEY/";
    /**
     * Full request address, set in onCreate just before the task starts and cleared by
     * doInBackground once the call is made, so each fetch needs a fresh value from onCreate.
     */
    private String urlNew = "";
    private static final String urlPhoto = "https://krs.campus.example/Poto/";
    /**
     * Written by doInBackground and read by onPostExecute by position: 0 nim, 1 nama, 2 fakultas,
     * 3 prodi, 4 to 11 the wisuda, gladi, seat and parent fields each with a trailing space, 12
     * and 13 the two invitation links or a single space, 14 noundangan.
     */
    List<String> lines1 = new ArrayList<>();
    /**
     * Created by the task's onPreExecute and dismissed by onPostExecute or onDestroy, whichever
     * finds it showing first.
     */
    private ProgressDialog pDialog;
    Button undangan;
    String nobarcode;
    ImageView barcode;
    private Toolbar toolbar;
    ImageView dosenpic;

    String namaDosen, emailDosen, alamatDosen, telpDosen, fotoDosen;

    private String TAG = YudisiumOrtuActivity.class.getSimpleName();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, which is why this precedes the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yudisium_ortu);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its up arrow is delivered to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nim = (TextView) findViewById(R.id.nim);
        nama = (TextView) findViewById(R.id.nama);
        tanggal = (TextView) findViewById(R.id.hari);
        namaortu = (TextView) findViewById(R.id.namaortu);
        jam = (TextView) findViewById(R.id.jam);
        periode = (TextView) findViewById(R.id.judul);
        gate = (TextView) findViewById(R.id.gate);
        kursi = (TextView) findViewById(R.id.kursi);
        noundangan = (TextView) findViewById(R.id.nomorundangan);
        tutup = (TextView) findViewById(R.id.tutup);
        TextView info = (TextView) findViewById(R.id.info);
        susunan = (TextView) findViewById(R.id.susunan);
        barcode = (ImageView) findViewById(R.id.barcode);
        // Read line by line into lines; a missing or unreadable file is only printed, leaving
        // lines empty.
        File file = new File(this.getFilesDir(), "mirai.txt");

        List lines = new ArrayList();
        String line = null;

        try {
            FileReader fileReader =
                    new FileReader(file);
            BufferedReader bufferedReader =
                    new BufferedReader(fileReader);

            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the fetch starts, so this text shows whether or not the request succeeds.
        noundangan.setText("Barcode ini dapat digunakan untuk check-in orang tua / wali");

        // Only the first line of mirai.txt is used. It is appended to url to form the request
        // address. Without it nothing is fetched and the views keep their layout text.
        try {
            urlNew = url + lines.get(0).toString();
            new GetContacts1().execute();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running when the screen is destroyed (e.g. turned) must not leave its
        // dialog on the gone window; the new screen starts its own fetch.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs once per onCreate: onPreExecute and onPostExecute run on the UI thread around
     * doInBackground, which makes the network call off it, and results pass between them only
     * through lines1.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(YudisiumOrtuActivity.this);
            pDialog.setMessage("Please wait...");
            // The dialog cannot be dismissed by the user, so it stays until onPostExecute or
            // onDestroy dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Emptied first so a result never mixes with values left from an earlier run.
            lines1.clear();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);
            urlNew = "";
            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response, such as when there is no connection, is only logged; lines1 stays
            // empty and onPostExecute leaves every view as it was.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("data");

                    // An empty data array makes this throw, caught by the outer handler with the
                    // same empty-list result.
                    JSONObject c = contacts.getJSONObject(0);
                    // A missing key stops the list at that field but keeps earlier entries; for
                    // example, without tanggal_gladi the list holds indexes 0 to 6, so the name
                    // and barcode are filled while the parent names are not.
                    try {
                        lines1.add(c.getString("nim"));
                        lines1.add(c.getString("nama"));
                        lines1.add(c.getString("fakultas"));
                        lines1.add(c.getString("prodi"));
                        lines1.add(c.getString("tahun_wisuda") + " ");
                        lines1.add(c.getString("periode_wisuda") + " ");
                        lines1.add(c.getString("tanggal_wisuda") + " ");
                        lines1.add(c.getString("tanggal_gladi") + " ");
                        lines1.add(c.getString("tempat_wisuda") + " ");
                        lines1.add(c.getString("nokursi") + " ");
                        lines1.add(c.getString("nama_ayah") + " ");
                        lines1.add(c.getString("nama_ibu") + " ");
                        // Putting a single space in place of a link without "http" keeps every
                        // later position fixed, so noundangan lands at index 14 when all keys
                        // exist.
                        if (c.getString("link_undanganortu").contains("http"))
                            lines1.add(c.getString("link_undanganortu"));
                        else
                            lines1.add(" ");
                        if (c.getString("link_undanganbeli").contains("http"))
                            lines1.add(c.getString("link_undanganbeli"));
                        else
                            lines1.add(" ");
                        lines1.add(c.getString("noundangan"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (final JSONException e) {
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

            // Each view sits in its own try so a short lines1 skips just the fields it lacks;
            // indexes 10 and 11 put the father's and mother's names on two lines.
            try {
                namaortu.setText(lines1.get(10) + "\n" + lines1.get(11));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                nama.setText(lines1.get(1));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                // Index 2 is the faculty; only names containing "pertanian" or "Pertanian" get a
                // date, and every other faculty has the date cleared.
                if (lines1.get(2).contains("pertanian") ||
                        lines1.get(2).contains("Pertanian"))
                    tanggal.setText("Jumat: 23/2/2018");
                else
                    tanggal.setText("");
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                // Unlike the date, time, venue and schedule are left untouched for other
                // faculties, so they keep whatever the layout gave them.
                if (lines1.get(2).contains("pertanian") ||
                        lines1.get(2).contains("Pertanian"))
                    jam.setText("18:00 WIB");


            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                if (lines1.get(2).contains("pertanian") ||
                        lines1.get(2).contains("Pertanian"))
                    gate.setText("Gedung Kuliah Bersama IV (GKB IV) Lantai 9\nKampus Contoh\nJl. Contoh Raya 1");


            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                if (lines1.get(2).contains("pertanian") ||
                        lines1.get(2).contains("Pertanian"))
                    susunan.setText("18.15-18.30\tCheckin peserta yudisium dan orangtua\n" +
                            "18.30-19.15\tRamah tamah\n" +
                            "19.15-19.17\tPembukaan oleh MC\n" +
                            "19.17-19.27\tPemaparan kartu alumni oleh Bank Jatim \n" +
                            "19.27-19.37\tTari (LSO jalu)\n" +
                            "19.37-19.39\tDekan, Wakil Dekan I, Wakil Dekan 2 dan wakil Dekan 3 memasuki ruang prosesi yudisium \n" +
                            "19.39-19.44\tPembacaan Ayat suci Al-quran\n" +
                            "19.44-19.54\tMenyanyikan Lagu Indonesia raya dan sang surya\n" +
                            "19.54-20.04\tSambutan Dekan\n" +
                            "20.04-20.14\tSambutan Rektor \n" +
                            "20.14-20.24\tPembacaan SK yudisium dan Lulusan Terbaik Oleh Wakil Dekan 1\n" +
                            "20.24-20.34\tPenyerahan sertifikat lulusan terbaik oleh Dekan\n" +
                            "20.34-20.44\tPementasan oleh LSO jalu dengan tema \u201cSulitnya Dunia Kerja\u201d \n" +
                            "20.44-21.14\tPenyerahan sertifikat kelulusan oleh masing2 kaprodi dilanjutkan dengan sesi foto bersama\n" +
                            "21.14-21.19\tSambutan Wisudawan terbaik\n" +
                            "21.19-21.29\tSambutan  orang tua wali wisudawan\n" +
                            "21.29-21.44\tPemberian penghargaan mahasiswa berprestasi\n" +
                            "21.44-21.49\tDoa penutup\n" +
                            "21.49-21.51\tPenutupan Acara oleh MC\n");


            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                // The nim at index 0 is the barcode content, encoded as CODE_128 in a 600 by 300
                // area.
                String contentsToEncode = lines1.get(0).toString();
                System.out.println(contentsToEncode);

                try {
                    Bitmap myBitmap = encodeAsBitmap(contentsToEncode, BarcodeFormat.CODE_128, 600, 300);
                    barcode.setImageBitmap(myBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Encodes contents with ZXing's MultiFormatWriter into a BitMatrix and copies it row by row
     * into an ARGB bitmap. Returns null for null contents or when the writer rejects the input
     * with IllegalArgumentException, and passes WriterException on to the caller.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        // Hints stay null, leaving ZXing's default character set, unless the text holds a
        // character above 0xFF.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The bitmap takes the matrix's own dimensions rather than the requested ones, since a
        // one-dimensional writer can return a matrix wider than asked when the code needs more
        // columns.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Row-major layout: with width 600, the module at x 5, y 2 goes to pixels[1205];
                // set modules are black, others white.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because each row in pixels is exactly width entries long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Fully opaque ARGB values with alpha 0xFF, so the barcode background is not transparent.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Returns "UTF-8" at the first char above 0xFF, else null; for example "é" (0xE9) yields null
     * while "€" (0x20AC) yields UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character beyond Latin-1 needs UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
