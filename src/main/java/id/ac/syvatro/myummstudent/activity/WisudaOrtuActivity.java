/*
 * Shows a parent's graduation invitation built from the lines of kasuga.txt in the app's private
 * files directory. onCreate reads every line into lines1 and then fills each view from fixed list
 * indexes: 1 name, 4 and 5 invitation-number parts, 6 the schedule, 10 and 11 parent names, 12
 * barcode digits and download URI, 14 the invitation number. Each view is filled in its own try
 * block, so a short file or a bad value leaves only that view at its layout text. encodeAsBitmap
 * draws the barcode, and the button later opens index 12 as a URI or shows an alert.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

/**
 * Shares lines1 between onCreate and the click listener, which reads the list again when the
 * button is tapped.
 */
public class WisudaOrtuActivity extends AppCompatActivity{


    private TextView nim,nama,tanggal,jam,namaortu, periode, gate, kursi, noundangan, tutup, linkdownload;
    ImageView dosenpic,barcode;
    Button undangan;
    private Toolbar toolbar;
    String namaDosen, emailDosen, telpDosen, alamatDosen;
    String fotoDosen;
    String nobarcode;

    private String TAG = WisudaOrtuActivity.class.getSimpleName();
    private ProgressDialog pDialog;

    private static String urlNew = "";
    private static String url = "https://records.campus.example/api/mahasiswa/dosen-wali/" + "YOUR_API_KEY/";

    private static final String urlPhoto = "https://photos.campus.example/Poto/";

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private TextView prodi;

    /**
     * One element per line of kasuga.txt, in file order; filled once in onCreate.
     */
    List<String> lines1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisudaortu);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar was just installed, so the action bar exists; onOptionsItemSelected handles
        // the up arrow this enables.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        File file=new File(getFilesDir(), "kasuga.txt");



        // Any failure, including a missing file, is only printed, and lines read before it stay in
        // lines1.
        try{
            BufferedReader reader = new BufferedReader(new FileReader(file));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                lines1.add(mLine);
            }
            reader.close();}
        catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or short file (no graduation record) leaves urlNew without a NIM and sch empty,
        // so the views below keep their layout text.
        urlNew = url + (lines1.isEmpty() ? "" : lines1.get(0).toString());


        nim = findViewById(R.id.nim);
        nama = findViewById(R.id.nama);
        tanggal = findViewById(R.id.hari);
        namaortu=findViewById(R.id.namaortu);
        jam =  findViewById(R.id.jam);
        periode =  findViewById(R.id.judul);
        gate= findViewById(R.id.gate);
        kursi = findViewById(R.id.kursi);
        noundangan = findViewById(R.id.nomorundangan);
        tutup = findViewById(R.id.tutup);
        TextView info = findViewById(R.id.info);
        TextView susunan = findViewById(R.id.susunan);
        ImageView barcode = findViewById(R.id.barcode);
        undangan = findViewById(R.id.undangan);

        // schedule line, read by character position as "yyyy-MM-dd HH:mm"
        String sch = lines1.size() > 6 ? lines1.get(6).toString() : "";


        try {
            // Index 1 holds the name; with fewer than two lines the exception also skips the three
            // fixed texts after it.
            nama.setText(lines1.get(1));
            tutup.setText("Pintu Undangan ditutup jam 08:30 WIB");
            gate.setText("UNIV Dome, Jl. Contoh Raya No. 1 Kota ");
            kursi.setText("Gate B");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try{
            // Parent names at indexes 10 and 11 go on two lines; unless both exist, neither is
            // shown.
            namaortu.setText(lines1.get(10)+"\n"+lines1.get(11));}
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // zero-pad the number to five digits
            int nomor=Integer.parseInt(lines1.get(14))+100000;
            // Adding 100000 and dropping the first digit pads 0 to 99999; for example 42 becomes
            // 100042 and then "00042".
            StringBuilder sb = new StringBuilder(Integer.toString(nomor));
            sb.deleteCharAt(0);
            // Builds U-<5 digits>-UNIV-<index 5>-<month>-<index 4>, taking the month from sch
            // characters 5 and 6 of "yyyy-MM-dd", then strips all whitespace. An empty sch throws
            // StringIndexOutOfBoundsException, which the IndexOutOfBoundsException catch covers.
            String nomorUndangan=("U"+"-"+sb.toString()+"-"+"UNIV"+"-"+lines1.get(5)+"-"+sch.charAt(5)+sch.charAt(6)+"-"+lines1.get(4)).replaceAll("\\s+", "");
            noundangan.setText( nomorUndangan );
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }catch (NumberFormatException e){
            e.printStackTrace();
        }




        try {
            // Rearranges sch into day / month / year using positions 8-9, 5-6 and 0-3; the weekday
            // label is fixed text.
            tanggal.setText("Sabtu: " + sch.charAt(8) + sch.charAt(9) + " / " + sch.charAt(5) + sch.charAt(6) + " / " + sch.charAt(0) + sch.charAt(1) + sch.charAt(2) + sch.charAt(3));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // Reads index 6 directly rather than sch, so a missing line is caught here; hours come
            // from positions 11-12 and minutes from 14-15.
            String tanggalWisuda=lines1.get(6).toString();
            jam.setText( ""+tanggalWisuda.charAt(11)+tanggalWisuda.charAt(12) + " : " + tanggalWisuda.charAt(14)+tanggalWisuda.charAt(15) + " WIB");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try{
            // The same element opened as a URI by the button is reduced to its digits; for example
            // "ab-123/45" becomes "12345".
            nobarcode=lines1.get(12).toString().replaceAll("[^0-9]", "");
            System.out.println("BARCODE"+nobarcode);
            try {

                Bitmap bitmap = encodeAsBitmap(nobarcode, BarcodeFormat.CODE_128, 600, 300);
                // encodeAsBitmap can return null, and a null bitmap leaves the ImageView with no
                // image.
                barcode.setImageBitmap(bitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Fixed rules text, not read from the file.
        info.setText("•\tUndangan ini dapat dicetak untuk ditunjukan ke Petugas atau Dapat menunjukan langsung print out dari Handphone Saudara.\n" +
                "•\tPakaian Resmi.\n" +
                "•\tPintu Masuk UNIV DOME (Gedung Prosesi) Ditutup Pukul 09.00 WIB.\n" +
                "•\tDilarang membawa Anak Kecil/Balita ke dalam gedung prosesi.\n" +
                "•\tAda bazar untuk umum di area parkir.\n" +
                "•\tDi dalam ruangan DOME dilarang Merokok.\n" +
                "•\tMohon tidak meninggalkan ruangan sebelum prosesi wisuda selesai\n");

        susunan.setText("•\tPembukaan\n" +
                "•\tRektor dan Senat memasuki Ruang Prosesi (UNIV DOME)\n" +
                "•\tLagu Indonesia Raya dan Hymne Sang Surya\n" +
                "•\tPembukaan Sidang Senat Terbuka\n" +
                "•\tPembacaan Ayat Suci Al-Quran\n" +
                "•\tPidato Rektor\n" +
                "•\tSambutan Ketua Badan Pelaksana Harian UNIV\n" +
                "•\tSambutan Ketua Majelis Dikti PP Muhammadiyah\n" +
                "•\tSambutan Ketua Kopertis Wilayah VII Jawa Timur\n" +
                "•\tPidato Wisuda / Orasi Ilmiah\n" +
                "•\tPembacaan Surat Keputusan Wisudawan Terbaik\n" +
                "•\tPengukuhan Lulusan\n" +
                "•\tIkrar Lulusan UNIV\n" +
                "•\tPesan dan Kesan Wisudawan\n" +
                "•\tPenutup\n");

        // The listener reads lines1 at tap time, so it sees the list as onCreate left it.
        undangan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ActivityNotFoundException means no app accepts this URI, for example when
                    // line 12 has no scheme, and IndexOutOfBoundsException that the file has no
                    // line 12. The dialog below then reports the invitation as not yet available.
                    Uri uri = Uri.parse(lines1.get(12).toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                catch (ActivityNotFoundException | IndexOutOfBoundsException e) {
                    // Called from the click handler, which already runs on the UI thread, so the
                    // runnable runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alertDialog;
                            // Lollipop and later use the platform's material alert theme; older
                            // versions fall back to the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alertDialog = new AlertDialog.Builder(WisudaOrtuActivity.this, android.R.style.Theme_Material_Dialog_Alert).create();
                            } else {
                                alertDialog = new AlertDialog.Builder(WisudaOrtuActivity.this, R.style.MyDialogTheme).create();
                            }
                            alertDialog.setTitle("Tidak dapat mengunduh undangan");
                            alertDialog.setMessage("Undangan untuk anda belum terdapat dalam sistem");
                            // The OK listener does nothing, and the dialog closes on the button
                            // press.
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                        }
                    });
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The home id is the up arrow enabled in onCreate, and it is treated as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns null for null contents or when ZXing rejects the format, and lets WriterException
     * reach the caller. Each true cell of the BitMatrix becomes an opaque BLACK pixel and each
     * false cell a WHITE one, stored row by row at y * width + x; in a 600-wide matrix, cell (3,
     * 2) lands at 1203.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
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
        int width = result.getWidth();
        int height = result.getHeight();
        // For a matrix of the requested 600 by 300, this is 180000 ints.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 keeps the FF alpha of BLACK and WHITE, so the barcode is fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A null result leaves hints null, so encode gets no charset hint; for example "12345" returns
     * null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // UTF-8 only when a character lies outside Latin-1
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
