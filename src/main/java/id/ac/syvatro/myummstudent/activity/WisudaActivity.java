/*
 * Shows one student's graduation record: the student number comes from the first line of
 * mirai.txt, and the record comes from kasuga.txt when that file can be opened. When it can't,
 * GetContacts1 fetches the record as JSON, stores it in lines1 in a fixed index order, writes it
 * to kasuga.txt and fills the views. Both onCreate and onPostExecute read lines1 by the same
 * indices: 0 the student number for the barcode, 1 name, 3 study program, 4 year, 5 period, 6 date
 * and time, 9 seat, and 13 the purchased-invitation links. Leaving through Home or Back deletes
 * kasuga.txt, so the next opening fetches again.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import id.ac.syvatro.myummstudent.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WisudaActivity extends AppCompatActivity {
    /**
     * Full request address built in onCreate from url plus the student number; doInBackground
     * reads it once and then clears it.
     */
    private String urlNew = "";
    private String TAG = WisudaActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    // Synchronized, because onCreate may still read it while the fetch refills it.
    List<String> lines1 = Collections.synchronizedList(new ArrayList<String>());
    private TextView nim, nama, jam, tanggal, periode, prodi, kursi, gate, tutup;
    private final static String urlPhoto = "https://photos.example/Poto/";
    /**
     * The student number is appended directly to this base, with no separator added.
     */
    private static String url = "https://api.example/api/mahasiswa/wisuda/YOUR_API_KEY/";

    /**
     * Digits-only copy of entry 0, the text encoded into the CODE_128 barcode.
     */
    String nobarcode;
    String linkundangantambah,split1,split2;
    ImageView dosenpic,barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, otherwise the framework
        // throws, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisuda);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow this enables reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //membaca nim pada file mirai.txt
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> mirai = new ArrayList<>();
        // Any read failure is only printed, so mirai may be empty or hold only the lines read
        // before the failure.
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) mirai.add(line);
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // urlNew must be complete before GetContacts1 starts, because doInBackground reads it.
        // mirai.txt holds the NIM on its first line. If the read fails or the file is empty, the
        // URL, the NIM and the photo stay without it.
        urlNew = url + (mirai.isEmpty() ? "" : mirai.get(0).toString());
        //membaca kasuga.txt untuk mengecek apakah data sudah disimpan dalam file atau tidak
        File file1 = new File(getFilesDir(), "kasuga.txt");
        // The fetch starts only when opening or reading kasuga.txt throws; a file that exists but
        // is empty gives no fetch and leaves the record views blank.
        try {
            BufferedReader br = new BufferedReader(new FileReader(file1));
            String line;
            while ((line = br.readLine()) != null) lines1.add(line);
            br.close();
        } catch (Exception e) {
            // Lines read before a mid-file failure stay in lines1 until doInBackground clears the
            // list.
            new GetContacts1().execute();
            e.printStackTrace();
        }
        nim = (TextView) findViewById(R.id.nim);
        nama = (TextView) findViewById(R.id.nama);
        prodi = (TextView) findViewById(R.id.prodi);
        tanggal = (TextView) findViewById(R.id.hari);
        jam = (TextView) findViewById(R.id.jam);
        periode = (TextView) findViewById(R.id.judul);
        gate = (TextView) findViewById(R.id.gate);
        kursi = (TextView) findViewById(R.id.kursi);
        tutup = (TextView) findViewById(R.id.tutup);

        Button unduhan = (Button) findViewById(R.id.undangan);
        Button edaran = (Button) findViewById(R.id.edaran);
        Button panduan = (Button) findViewById(R.id.panduan);
        Button alur = (Button) findViewById(R.id.alur);
        Button unduhanortu = (Button) findViewById(R.id.undangan);
        Button unduhantambahan = (Button) findViewById(R.id.undangantambah);
        Button unduhantambahan1 = (Button) findViewById(R.id.undangantambah1);
        Button unduhangladi = (Button) findViewById(R.id.undangangladi);
        TextView susunan=(TextView) findViewById(R.id.susunan);
        ImageView barcodeView = (ImageView) findViewById(R.id.barcode);

        // The number shown comes from mirai.txt, not from the record, and the photo address below
        // is built from this text.
        nim.setText(mirai.isEmpty() ? "" : mirai.get(0).toString());

        // Each view is filled in its own try block, so a missing index leaves only that view
        // unchanged while the others still fill.
        try {
            nama.setText(lines1.get(1));
            tutup.setText("Pintu Wisudawan ditutup jam 07:30 WIB");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // A value without '#' makes fa[1] throw ArrayIndexOutOfBoundsException, a subclass
            // caught here, after split1 is already set; split2 then stays null.
            linkundangantambah=lines1.get(13).toString();
            String fa[] = linkundangantambah.split("#");
            split1=fa[0];
            split2=fa[1];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }catch (NumberFormatException e ){
            e.printStackTrace();
        }

        try {
            // Entries 4 and 5 carry the trailing space added during the fetch, which ends up in
            // the sentence text.
            periode.setText("Selamat, anda telah terdaftar Wisuda periode " + lines1.get(5) +
                    " Tahun " + lines1.get(4));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            prodi.setText(lines1.get(3));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            // Entry 6 is read by character position as year 0-3, month 5-6, day 8-9; for example
            // "2019-09-14 07:00:00 " gives "Sabtu: 14 / 09 / 2019". The weekday label is fixed
            // text and isn't taken from the date.
            String a = lines1.get(6).toString();
            System.out.println(a);
            tanggal.setText("Sabtu: " + a.charAt(8) + "" + a.charAt(9) + " / " + a.charAt(5) + a.charAt(6) + " / " + a.charAt(0) + a.charAt(1) + a.charAt(2) + a.charAt(3));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            String a = lines1.get(6).toString();
            System.out.println(a);
            // Hour is at positions 11-12 and minute at 14-15, so the example above gives "07 : 00
            // WIB"; a string shorter than 16 characters throws StringIndexOutOfBoundsException and
            // leaves the view unchanged.
            jam.setText(a.charAt(11) + "" + a.charAt(12) + " : " + a.charAt(14) + "" + a.charAt(15) + " WIB");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            kursi.setText("" + lines1.get(9));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        try {
            // All non-digits are stripped before encoding; for example "2017-103" becomes
            // "2017103".
            String arraybarcode = lines1.get(0).toString();
            nobarcode = arraybarcode.replaceAll("[^0-9]", "");
            System.out.println(nobarcode);
            try {
                barcodeView.setImageBitmap(encodeAsBitmap(nobarcode, BarcodeFormat.CODE_128, 600, 300));
            } catch (com.google.zxing.WriterException e) {
                e.printStackTrace();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        ImageView imageView = (ImageView) findViewById(R.id.photo);
        // The photo path uses the first four NIM characters as a folder. For example
        // "201710370311001" gives urlPhoto + "2017/201710370311001.JPG". A NIM of fewer than four
        // characters gives a null address and no photo.
        String photo = nim.getText().length() < 4 ? null : urlPhoto + nim.getText().charAt(0) + "" + nim.getText().charAt(1) + "" + nim.getText().charAt(2) + "" + nim.getText().charAt(3) + "/" + nim.getText().toString() + ".JPG";
        System.out.println(photo);
        // DiskCacheStrategy.ALL makes Glide keep the downloaded photo on disk, so later openings
        // can load it without the network.
        Glide.with(this).load(photo).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

        // These listeners only start other screens and pass no extras, so each target screen gets
        // its data on its own.
        unduhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisudaActivity.this, WisudaOrtuActivity.class);
                startActivity(intent);
            }
        });
        unduhangladi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisudaActivity.this, GladiActivity.class);
                startActivity(intent);
            }
        });
        edaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisudaActivity.this, EdaranActivity.class);
                startActivity(intent);
            }
        });

        alur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisudaActivity.this, AlurActivity.class);
                startActivity(intent);
            }
        });
        panduan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WisudaActivity.this, SuratActivity.class);
                startActivity(intent);
            }
        });
        unduhantambahan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // split1 is null when entry 13 was never read, which makes Uri.parse throw
                    // NullPointerException; that case and a link no app can open both end in the
                    // alert below.
                    Uri webaddress = Uri.parse(split1);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webaddress);
                    startActivity(intent);
                } catch (ActivityNotFoundException| NullPointerException e) {
                    // Click handlers already run on the UI thread, so runOnUiThread runs this at
                    // once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder;
                            // Lollipop and later use the platform Material alert theme; older
                            // devices use the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alertDialogBuilder = new AlertDialog.Builder(WisudaActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                alertDialogBuilder = new AlertDialog.Builder(WisudaActivity.this, R.style.MyDialogTheme);
                            }
                            alertDialogBuilder.setTitle("Tidak dapat mengunduh undangan tambahan 1")
                                    .setMessage("Link unduh undangan tambahan tidak tersedia, pastikan telah memesan dan melakukan pembayaran undangan tambahan 1")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }
            }
        });

        unduhantambahan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // split2 is null whenever entry 13 holds no '#', including the single-space
                    // placeholder stored for a link without "http".
                    Uri webaddress = Uri.parse(split2);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webaddress);
                    startActivity(intent);
                } catch (ActivityNotFoundException|NullPointerException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alertDialogBuilder = new AlertDialog.Builder(WisudaActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                alertDialogBuilder = new AlertDialog.Builder(WisudaActivity.this, R.style.MyDialogTheme);
                            }
                            alertDialogBuilder.setTitle("Tidak dapat mengunduh undangan tambahan 1")
                                    .setMessage("Link unduh undangan tambahan tidak tersedia, pastikan telah memesan dan melakukan pembayaran undangan tambahan 1")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }
            }
        });
        // Fixed ceremony agenda text, not taken from the record.
        susunan.setText("•\tPembukaan\n" +
                "•\tRektor dan Senat memasuki Ruang Prosesi (UMM DOME)\n" +
                "•\tLagu Indonesia Raya dan Hymne Sang Surya\n" +
                "•\tPembukaan Sidang Senat Terbuka\n" +
                "•\tPembacaan Ayat Suci Al-Quran\n" +
                "•\tPidato Rektor\n" +
                "•\tSambutan Ketua Badan Pelaksana Harian UMM\n" +
                "•\tSambutan Ketua Majelis Dikti PP Muhammadiyah\n" +
                "•\tSambutan Ketua Kopertis Wilayah VII Jawa Timur\n" +
                "•\tPidato Wisuda / Orasi Ilmiah\n" +
                "•\tPembacaan Surat Keputusan Wisudawan Terbaik\n" +
                "•\tPengukuhan Lulusan\n" +
                "•\tIkrar Lulusan UMM\n" +
                "•\tPesan dan Kesan Wisudawan\n" +
                "•\tPenutup\n");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home removes the cached record and then goes through onBackPressed, which deletes the
        // file again; the second delete just finds nothing.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            File file1 = new File(getFilesDir(), "kasuga.txt");
            file1.delete();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Deleting the cache on every Back exit makes each new opening fetch fresh data from the
        // server.
        File file1 = new File(getFilesDir(), "kasuga.txt");
        file1.delete();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A fetch still running when the screen is destroyed (e.g. turned) must not leave its
        // dialog on the gone window; the new screen starts its own fetch.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs one fetch: onPreExecute blocks the screen with a dialog, doInBackground refills lines1
     * off the UI thread, and onPostExecute saves the result and fills the views on the UI thread.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(WisudaActivity.this);
            pDialog.setMessage("Please wait...");
            // The dialog cannot be dismissed, so the screen stays blocked until onPostExecute or
            // onDestroy closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Clearing first discards any partial lines left by a failed read of kasuga.txt, so
            // indices start at 0 again.
            lines1.clear();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);
            // onCreate sets urlNew again before each fetch it starts.
            urlNew = "";

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response leaves lines1 empty, so nothing is written and the views keep their
            // text.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("data");
                    // Only the first element of "data" is used; an empty array throws
                    // JSONException, caught by the outer handler, leaving lines1 empty.
                    JSONObject c = contacts.getJSONObject(0);

                    // A missing key stops the adds at that point, so the earlier indices are
                    // filled, the later ones don't exist, and the partial list is still written.
                    try {
                        lines1.add(c.getString("nim"));
                        lines1.add(c.getString("nama"));
                        lines1.add(c.getString("fakultas"));
                        lines1.add(c.getString("prodi"));
                        // The trailing space is stored in the file as well, and the date slicing
                        // in onCreate doesn't depend on it.
                        lines1.add(c.getString("tahun_wisuda") + " ");
                        lines1.add(c.getString("periode_wisuda") + " ");
                        lines1.add(c.getString("tanggal_wisuda") + " ");
                        lines1.add(c.getString("tanggal_gladi") + " ");
                        lines1.add(c.getString("tempat_wisuda") + " ");
                        lines1.add(c.getString("nokursi") + " ");
                        lines1.add(c.getString("nama_ayah") + " ");
                        lines1.add(c.getString("nama_ibu") + " ");
                        String link_undanganortu = c.getString("link_undanganortu");
                        // A value without "http" is replaced by a single space rather than
                        // skipped, so that noundangan keeps index 14 and the links keep 12 and 13.
                        if(link_undanganortu.contains("http")){
                            lines1.add(link_undanganortu);
                        } else{
                            lines1.add(" ");
                        }
                        String link_undanganbeli = c.getString("link_undanganbeli");
                        if(link_undanganbeli.contains("http")){
                            lines1.add(link_undanganbeli);
                        } else{
                            lines1.add(" ");
                        }
                        // Stored last, at index 14.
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
            // pDialog always exists here, because onPreExecute created it before the background
            // work.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // The file is written before the views are filled, so a later onCreate finds the same
            // indices in kasuga.txt. A failed fetch writes nothing, so a later onCreate fetches
            // again.
            if (!lines1.isEmpty())
                writeLines(lines1);
            // The same index reads as in onCreate, so data fetched now and data read back from
            // kasuga.txt fill the views the same way.
            try {
                nama.setText(lines1.get(1));
                tutup.setText("Pintu Wisudawan ditutup jam 07:30 WIB");
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                linkundangantambah=lines1.get(13).toString();
                String fa[] = linkundangantambah.split("#");
                split1=fa[0];
                split2=fa[1];
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }catch (NumberFormatException e ){
                e.printStackTrace();
            }
            try {
                periode.setText("Selamat, anda telah terdaftar Wisuda periode " + lines1.get(5) +
                        " Tahun " + lines1.get(4));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                prodi.setText(lines1.get(3));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                String a = lines1.get(6).toString();
                System.out.println(a);
                tanggal.setText("Sabtu: " + a.charAt(8) + "" + a.charAt(9) + " / " + a.charAt(5) + a.charAt(6) + " / " + a.charAt(0) + a.charAt(1) + a.charAt(2) + a.charAt(3));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                String a = lines1.get(6).toString();
                System.out.println(a);
                jam.setText(a.charAt(11) + "" + a.charAt(12) + " : " + a.charAt(14) + "" + a.charAt(15) + " WIB");
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                kursi.setText("" + lines1.get(9));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


            try {
                String arraybarcode = lines1.get(0).toString();
                // The barcode view was only a local in onCreate, so it is looked up again here.
                ImageView barcodes = (ImageView) findViewById(R.id.barcode);
                nobarcode = arraybarcode.replaceAll("[^0-9]", "");
                System.out.println(nobarcode);
                try {
                    barcodes.setImageBitmap(encodeAsBitmap(nobarcode, BarcodeFormat.CODE_128, 600, 300));
                } catch (com.google.zxing.WriterException e) {
                    e.printStackTrace();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    //membuat barcode
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Opaque ARGB colours used for set and unset modules of the barcode.
     */
    private static final int BLACK = 0xFF000000;

    /**
     * Turns the text into a BitMatrix with ZXing and then into a Bitmap, one pixel per matrix
     * cell. Null contents and formats the writer rejects with IllegalArgumentException both return
     * null, which the callers pass to setImageBitmap and so clear the image.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        // Hints stay null unless UTF-8 is needed; for the digits-only barcode text they are always
        // null, so the writer uses its default charset.
        String characterSet = guessAppropriateEncoding(contents);
        Map<EncodeHintType, Object> hints = null;

        if (characterSet != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The bitmap takes the matrix's own size, which the writer may make different from the
        // 600x300 requested.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Row-major layout: with width 600, cell (3, 2) lands at pixels[2 * 600 + 3] =
        // pixels[1203].
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 keeps the full 32-bit colours from the pixel array; setPixels uses the width
        // as stride to match the layout above.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as one character lies above 0xFF, the Latin-1 range, and otherwise
     * null, meaning no charset hint.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    //Deskripsi: PrintWriter == write
    public void writeLines(List<String> lines) {
        // Saves lines1 so a later onCreate can read the record back without a network call.
        File filesDir = getFilesDir();
        String fileName = "kasuga.txt";
        File myFile = new File(filesDir, fileName);
        PrintWriter writer;

        try {
            // PrintWriter on a File creates the file or truncates an existing one, so old lines
            // never survive behind the new ones.
            writer = new PrintWriter(myFile);

            Iterator<String> it = lines.iterator();
            while (it.hasNext()) {
                // One entry per line, so readLine in onCreate gives back the same indices; a value
                // holding a line break would shift every later index.
                writer.println(it.next());
            }

            writer.close();
        } catch (FileNotFoundException e) {
            // When the file can't be opened nothing is saved, and the next onCreate fetches again
            // because kasuga.txt is missing.
            e.printStackTrace();
        }
    }
}
