/*
 * Shows event details from the lines of mirai.txt in the app's private files directory: index 0 is
 * the student number, 1 the name, 16 the study programme and 17 a faculty text. Date, time, place,
 * programme and rules are filled only when index 17 contains "pertanian" or "Pertanian". Otherwise
 * the date is cleared and the other views keep their layout text. The student number also feeds
 * the barcode from encodeAsBitmap and a photo URL that Glide loads. The button opens
 * YudisiumOrtuActivity.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.io.FileReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class YudisiumActivity extends AppCompatActivity {


    private TextView nim,nama,prodi,tanggal,jam,info, gate, kursi, periode, tutup, susunan;
    ImageView dosenpic;
    private Toolbar toolbar;
    String namaDosen, emailDosen, telpDosen, alamatDosen;
    String fotoDosen;
    String fakultas;

    private String TAG = YudisiumActivity.class.getSimpleName();
    private ProgressDialog pDialog;

    private static String urlNew = "";
    private static String url = "https://records.campus.example/api/mahasiswa/dosen-wali/" + "YOUR_API_KEY/";

    private static final String urlPhoto = "https://photos.campus.example/Poto/";

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yudisium);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        File file=new File(getFilesDir(), "mirai.txt");



        // Local to onCreate; nothing outside this method reads these lines.
        List<String> profil = new ArrayList<>();
        try{
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                profil.add(mLine);
            }
            reader.close();}
        catch (Exception e) {
            e.printStackTrace();
        }

        // A file shorter than 18 lines leaves fakultas null, and one without a NIM leaves the NIM,
        // photo and barcode empty.
        fakultas = profil.size() > 17 ? profil.get(17).toString() : null;
        // Looked up here and given its listener at the end of onCreate.
        Button button = findViewById(R.id.undangan);


        urlNew = url + (profil.isEmpty() ? "" : profil.get(0).toString());


        nim = findViewById(R.id.nim);
        nama = findViewById(R.id.nama);
        prodi = findViewById(R.id.prodi);
        tanggal = findViewById(R.id.hari);
        jam =  findViewById(R.id.jam);
        gate= findViewById(R.id.gate);
        kursi = findViewById(R.id.kursi);
        tutup = findViewById(R.id.tutup);
        ImageView barcode = findViewById(R.id.barcode);
        TextView info = findViewById(R.id.info);
        susunan=findViewById(R.id.susunan);


        // The text set here is read back below to build the photo URL.
        nim.setText(profil.isEmpty() ? "" : profil.get(0).toString());


        try {
            // Index 1 holds the name; with fewer than two lines this view keeps its layout text.
            nama.setText(profil.get(1));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try{
            // Index 16 is shown unchanged.
            prodi.setText((profil.get(16)));}catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        try {
            // contains is case-sensitive, so only these two spellings match; "PERTANIAN" would
            // not. On no match this view is set to empty, unlike the later blocks, which leave
            // their views untouched.
            if(profil.get(17).contains("pertanian") || profil.get(17).contains("Pertanian")){
                tanggal.setText("Jumat: 23/2/2018");}else{
                tanggal.setText("");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // Repeats the faculty test; each block catches its own exception, so a file shorter
            // than 18 lines leaves every one of these views unchanged.
            if(profil.get(17).contains("pertanian") || profil.get(17).contains("Pertanian")){
                jam.setText("18:00 WIB");}
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // Same test, for the venue text.
            if(profil.get(17).contains("pertanian") || profil.get(17).contains("Pertanian")){
                gate.setText("GKB 4 Lantai 9");}
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        try{
            // Index 0 is encoded as is, with no digit stripping; a character above 0xFF makes
            // encodeAsBitmap add a UTF-8 hint.
            String bc = profil.get(0).toString();
            System.out.println(bc);
            try {

                Bitmap bitmap = encodeAsBitmap(bc, BarcodeFormat.CODE_128, 600, 300);
                // A null bitmap from encodeAsBitmap leaves the view empty.
                barcode.setImageBitmap(bitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            if(profil.get(17).contains("pertanian") || profil.get(17).contains("Pertanian")){
                // Fixed programme text, shown only on a faculty match.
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
                        "20.34-20.44\tPementasan oleh LSO jalu dengan tema “Sulitnya Dunia Kerja” \n" +
                        "20.44-21.14\tPenyerahan sertifikat kelulusan oleh masing2 kaprodi dilanjutkan dengan sesi foto bersama\n" +
                        "21.14-21.19\tSambutan Wisudawan terbaik\n" +
                        "21.19-21.29\tSambutan  orang tua wali wisudawan\n" +
                        "21.29-21.44\tPemberian penghargaan mahasiswa berprestasi\n" +
                        "21.44-21.49\tDoa penutup\n" +
                        "21.49-21.51\tPenutupan Acara oleh MC\n" );}
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try{
            if(profil.get(17).contains("pertanian") || profil.get(17).contains("Pertanian")){
            // Fixed attendance rules, also shown only on a faculty match.
            info.setText("- Hadir sendiri, tidak boleh diwakilkan.\n" +
                    "\n" +
                    " - Menggunakan Pakaian atas putih dan bawah hitam (Non Jeans), Berdasi dan beralmamater.");}
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        // photo folder is named after the first four digits of the student number
        ImageView photo = (ImageView) findViewById(R.id.photo);
        // Needs a student number of at least four characters; a shorter one gives a null URL and
        // no photo. For example, "12345678" gives ".../Poto/1234/12345678.JPG".
        String photoUrl=nim.getText().length() < 4 ? null : urlPhoto+nim.getText().charAt(0)+nim.getText().charAt(1)
                +nim.getText().charAt(2)+nim.getText().charAt(3)+"/"+nim.getText().toString()+".JPG";
        System.out.println(photoUrl);
        // with(this) ties the load to this activity's lifecycle, and DiskCacheStrategy.ALL caches
        // both the source and the resized image.
        Glide.with(this)
                .load(photoUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photo);


        // Starts the next screen with no extras, so it gets no data from this activity.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YudisiumActivity.this, YudisiumOrtuActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns null for null contents or an unsupported format and passes WriterException on. Each
     * true BitMatrix cell becomes an opaque BLACK pixel, row by row at y * width + x, so a 600 by
     * 300 result fills 180000 pixels.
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
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 keeps the full alpha of BLACK and WHITE.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns null when every character is at most 0xFF, so no charset hint is passed; for example
     * "12345" returns null.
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
