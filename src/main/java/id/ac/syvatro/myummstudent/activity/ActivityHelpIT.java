/*
 * Shows a fixed help list of campus IT services, each row built from a title, a description and an
 * image name. Three parallel lists are filled in the same order by additem, which then calls
 * display to join them by index into maps for ListViewAdapterIT. Tapping a row opens
 * Display_layananit with that row's title. onCreate must set the layout and find the ListView
 * before additem runs, because display binds the adapter to that view.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.ac.syvatro.myummstudent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityHelpIT extends AppCompatActivity{
    private String TAG = ActivityHelpIT.class.getSimpleName();

    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private ListView listView;
    private ArrayList<HashMap<String, String>> list;
    /**
     * Index i of title, keterangan and imagestring describes the same entry; display reads the
     * other two lists by title's index, so each must hold at least as many items as title.
     */
    List<String> title = new ArrayList<>();
    List<String> keterangan = new ArrayList<>();
    List<String> imagestring = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Android needs window features requested before content is added, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layananit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home arrow turns on here and is handled in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);

        // additem only appends and never clears the lists, so calling it a second time would list
        // every entry twice.
        additem();

    }

    public void additem(){
        // Titles carry HTML underline tags, and the same tagged string is what a tap passes to the
        // detail screen.
        title.add("<u>Email-UMM</u>");
        title.add("<u>Hotspot Area (Free Wifi)</u>");
        title.add("<u>Portal Mahasiswa</u>");
        title.add("<u>Aplikasi Android MyUMM for Student</u>");
        title.add("<u>Aplikasi Android MyUMM for Parent</u>");
        title.add("<u>KRS-Online</u>");
        title.add("<u>Perpustakaan</u>");
        title.add("<u>E-Learning</u>");
        title.add("<u>Simutu</u>");
        title.add("<u>Blog Mahasiswa</u>");
        title.add("<u>Surat Keterangan Pendamping Ijazah (SKPI)</u>");
        title.add("<u>PKM-Online</u>");

        // Descriptions embed HTML bold tags around addresses; they are stored as markup, not plain
        // text.
        keterangan.add("Email UMM dapat diakses melalui alamat <b>https://webmail.campus.example/</b> dengan login " +
                "email yang sudah didaftarkan secara mandiri di <b>https://portal.campus.example/</b>");
        keterangan.add("Akses internet gratis menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Website yang digunakan untuk menunjang kelancaran studi saudara seperti membuat " +
                " email UMM, reset PIC, transkrip, status keuangan dll. Untuk mengakses buka <b>https://portal.campus.example/</b>" +
                " login menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Aplikasi android yang dapat diunduh di Playstore yang digunakan untuk menunjang " +
                "kelancaran studi saudara, login menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Aplikasi android yang dapat diunduh di Playstore yang digunakan untuk orang tua memantau studi anak setiap saat. " +
                "Login menggunakan Nomor Induk Mahasiswa (NIM), Tanggal Lahir dan Nama ibu Kandung");
        keterangan.add("Website yang berisi sajian beberapa mata kuliah yang telah atau akan diambil dan diikuti oleh mahasiswa pada semester tertentu melalui" +
                " <b>https://krs.campus.example/</b> login menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Peminjaman buku secara mandiri di perpus dengan menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Website yang digunakan untuk menunjang kegiatan akademik perkuliahan untuk daftar situs e-learning bisa dicek" +
                " di <b>http://www.campus.example/id/pages/e-learning.html</b> login menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Website yang digunakan untuk mengisi kuisioner peningkatan mutu sebagai bahan Evaluasi Pembelajaran, Kinerja Pembimbingan" +
                " Tugas Akhir dll melalui <b>http://simutu.campus.example/</b> login menggunakan Nomor Induk Mahasiswa (NIM) dan Personal Identification Code (PIC)");
        keterangan.add("Blog UMM dapat diakses melalui " +
                "<b>https://portal.campus.example/</b> sesuai dengan nama blog yang dibuat," +
                " login menggunakan Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");
        keterangan.add("Website yang digunakan untuk mengisi catatan non akademik yang pernah diikuti secara online seperti Organisasi, Keilmuan dll." +
                " Diakses melalui <b>http://academicreport.campus.example/</b> login menggunakan Nomor Induk Mahasiswa" +
                " (NIM) dan Personal Identification Code (PIC)");
        keterangan.add("Website yang digunakan untuk mengajukan Program Kreativitas Mahasiswa (PKM) secara online." +
                " Diakses melalui <b>http://pkm-olires.campus.example</b> login menggunakan" +
                " Nomor Induk Mahasiswa (NIM)" +
                " dan Personal Identification Code (PIC)");

        // Image names are stored as strings in the same order as the titles, so the twelfth name
        // belongs to the twelfth title.
        imagestring.add("layananit1");
        imagestring.add("layananit2");
        imagestring.add("layananit3");
        imagestring.add("layananit4");
        imagestring.add("layananit5");
        imagestring.add("layananit6");
        imagestring.add("layananit7");
        imagestring.add("layananit8");
        imagestring.add("layananit9");
        imagestring.add("layananit10");
        imagestring.add("layananit11");
        imagestring.add("layananit12");
        // display runs only after all three lists are complete, since it reads every index up to
        // title.size().
        display();
    }

    public void display() {
        // A new list of maps is built on each call, so the adapter gets a fresh list rather than
        // one holding earlier rows.
        list = new ArrayList<HashMap<String, String>>();
        // The row count comes from title alone; with 12 titles this builds 12 maps, indexes 0 to
        // 11.
        for (int i = 0; i < title.size(); i++) {
            HashMap<String, String> temp = new HashMap<String, String>();
            // Each entry's values are stored under the fixed keys First, Second and Third, which
            // are the only link between a value and its field inside a row map.
            temp.put("First", title.get(i).toString()); // nama
            temp.put("Second", keterangan.get(i).toString()); // keterangan
            temp.put("Third", imagestring.get(i).toString()); // imagestring
            list.add(temp);
        }
        ListViewAdapterIT adapter = new ListViewAdapterIT(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view,
                                    final int position, long arg3) {

                // Click callbacks already run on the UI thread, so runOnUiThread runs this
                // Runnable straight away instead of queuing it.
                ActivityHelpIT.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent display = new Intent(ActivityHelpIT.this,
                                Display_layananit.class);
                        // position matches the title index because rows were added in title order;
                        // tapping the third row sends title.get(2), the tagged Portal Mahasiswa
                        // title, under the extra key parameter.
                        display.putExtra("parameter", title.get(position));
                        startActivity(display);

                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen is finished after the default back handling, so leaving it by the back key or
        // the home arrow closes it.
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home arrow is handled here; any other menu item goes to the default handling
        // below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
