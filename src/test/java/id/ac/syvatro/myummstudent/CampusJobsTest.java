/*
 * Runs full user journeys through AppDriver against the stub campus API. Each test logs in from
 * the splash screen, then opens screens from the home toolbar menu. It checks the resulting
 * activity name, the rendered screen text, links opened through implicit intents, the decoded
 * barcode image and the kasuga.txt file the app writes. Branch tests cover missing records, an
 * unreachable server, kasuga.txt reused on a later launch, a deleted mirai.txt, and activities
 * recreated while a fetch is pending.
 */
package id.ac.syvatro.myummstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import id.ac.syvatro.myummstudent.activity.WisudaActivity;
import id.ac.syvatro.myummstudent.activity.YudisiumOrtuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CampusJobsTest {

    /**
     * Entries in AppDriver.opened are "action data", so this prefix plus a URL equals one entry.
     */
    private static final String VIEW = "android.intent.action.VIEW ";

    /**
     * The settle that ends the login click lets the app leave the login screen before the test
     * goes on.
     */
    private static AppDriver login(String nim, String pic) throws Exception {
        AppDriver app = AppDriver.launch("SplashScreen");
        app.step("type nimInput " + nim);
        app.step("type passwordInput " + pic);
        app.step("click buttonLogin");
        return app;
    }

    private static String name(AppDriver app) {
        return app.current().getClass().getSimpleName();
    }

    /**
     * Each expected text is a substring of the whole screen dump, so a multi-line expectation also
     * fixes the order and adjacency of those lines.
     */
    private static void assertShows(AppDriver app, String... texts) {
        String screen = app.screen();
        for (String text : texts) {
            assertTrue(text + " not in\n" + screen, screen.contains(text));
        }
    }

    private static File kasuga() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "kasuga.txt");
    }

    /** The text the barcode image on the current screen encodes, or null when no image is set. */
    private static String barcode(AppDriver app) throws Exception {
        BitmapDrawable image = (BitmapDrawable) ((ImageView) app.current().findViewById(R.id.barcode)).getDrawable();
        if (image == null) {
            return null;
        }
        Bitmap bitmap = image.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The schedule lists one row per class session (a course meeting twice gets two), and Absensi lists attendance. */
    @Test
    public void scheduleThenAttendance() throws Exception {
        // try-with-resources stops the stub server even when an assertion fails.
        try (AppDriver app = login("201710160311045", "dewi17")) {
            app.step("menu Jadwal Kuliah");
            assertEquals("JadwalActivity", name(app));
            // One course appears twice, once for each meeting day and room, as the javadoc states.
            assertShows(app, "201710160311045\nDewi Lestari Putri\nProgram Studi Manajemen",
                    "- Manajemen Keuangan | (3 SKS) | Hari : Senin | | Jam : 09:30-12:00 | Ruang Kuliah : GKB 2-408\n"
                            + "- Manajemen Pemasaran | (3 SKS) | Hari : Selasa | | Jam : 07:00-09:30 | Ruang Kuliah : GKB 2-402\n"
                            + "- Statistika Bisnis | (4 SKS) | Hari : Rabu | | Jam : 10:20-12:00 | Ruang Kuliah : GKB 2-305\n"
                            + "- Statistika Bisnis | (4 SKS) | Hari : Jumat | | Jam : 07:00-08:40 | Ruang Kuliah : Lab. Komputer FEB\n"
                            + "- Bahasa Inggris Bisnis | (2 SKS) | Hari : Kamis | | Jam : 13:00-14:40 | Ruang Kuliah : GKB 2-210\n");
            app.step("click Absensi");
            assertEquals("AbsensiActivity", name(app));
            assertShows(app, "Program Studi Manajemen",
                    "- Manajemen Keuangan | (Kelas C) | Hadir : 11 | | Izin : 1 | Alpa : 0\n"
                            + "- Manajemen Pemasaran | (Kelas C) | Hadir : 9 | | Izin : 2 | Alpa : 1\n"
                            + "- Statistika Bisnis | (Kelas A) | Hadir : 13 | | Izin : 0 | Alpa : 0\n"
                            + "- Bahasa Inggris Bisnis | (Kelas B) | Hadir : 12 | | Izin : 0 | Alpa : 2\n");
        }
    }

    /** Current loans (with days late), the history and back again; then the AIK grades. */
    @Test
    public void libraryLoansHistoryAndAikGrades() throws Exception {
        try (AppDriver app = login("201710160311045", "dewi17")) {
            app.step("menu Perpustakaan");
            String loans = "Data Peminjaman Anda Saat Ini\nKlik di sini untuk melihat riwayat peminjaman\n"
                    + "- Manajemen Pemasaran Edisi 15 | 04/March/2019 | 11/March/2019 | terlambat 3 hari\n"
                    + "- Statistika untuk Ekonomi dan Bisnis | 11/March/2019 | 18/March/2019 | terlambat 0 hari\n";
            assertShows(app, "Dewi Lestari Putri", loans);
            // tombolHistori switches the list between current loans and history; the assertFalse
            // shows the list is replaced, not appended to.
            app.step("click tombolHistori");
            String screen = app.screen();
            assertTrue(screen, screen.contains("Riwayat Peminjaman Anda\nKlik di sini untuk melihat buku yang sedang dipinjam\n"
                    + "- Pengantar Akuntansi | 10/September/2018 | 17/September/2018 | terlambat 0 hari\n"
                    + "- Ekonomi Mikro | 01/October/2018 | 12/October/2018 | terlambat 4 hari\n"));
            assertFalse(screen, screen.contains("Manajemen Pemasaran Edisi 15"));
            app.step("click tombolHistori");
            assertShows(app, loans);
            assertFalse(app.screen().contains("Ekonomi Mikro"));
            // Menu items live on the home toolbar, so up returns there before the next menu step.
            app.step("up");
            app.step("menu Nilai AIK");
            assertEquals("NilaiAikActivity", name(app));
            assertShows(app, "Program Studi Manajemen",
                    "- Tahun Ajar : 2017/2018 | Semester : Ganjil | Mata Kuliah : Al-Islam dan Kemuhammadiyahan I | Kelas : AIK-1F"
                            + " | Ruang : GKB 1-304 | Hari : Rabu | Jam : 07:00-08:40 | Dosen : Dra. Hj. Nurul Hidayah, M.Si. | Nilai : A-\n"
                            + "- Tahun Ajar : 2017/2018 | Semester : Genap | Mata Kuliah : Al-Islam dan Kemuhammadiyahan II | Kelas : AIK-2F"
                            + " | Ruang : GKB 1-304 | Hari : Rabu | Jam : 07:00-08:40 | Dosen : Dra. Hj. Nurul Hidayah, M.Si. | Nilai : B\n");
        }
    }

    /** The graduation card, its barcode and kasuga.txt, the two extra invitation links, and each button's screen. */
    @Test
    public void graduationCardLinksAndGuides() throws Exception {
        try (AppDriver app = login("201510370311001", "fauzi15")) {
            app.step("menu Wisuda");
            assertEquals("WisudaActivity", name(app));
            assertShows(app, "Selamat, anda telah terdaftar Wisuda periode IV  Tahun 2019", "201510370311001\nAhmad Fauzi Rahman\nTeknik Informatika",
                    "Tanggal\nSabtu: 12 / 10 / 2019\nJam\n07 : 00 WIB", "No. Kursi\nB-127", "Pintu Wisudawan ditutup jam 07:30 WIB");
            assertEquals("201510370311001", barcode(app));
            List<String> cache = Files.readAllLines(kasuga().toPath(), StandardCharsets.UTF_8);
            assertEquals(15, cache.size());
            assertEquals(Arrays.asList("201510370311001", "Ahmad Fauzi Rahman", "Teknik", "Teknik Informatika", "2019 ", "IV ",
                    "2019-10-12 07:00:00 "), cache.subList(0, 7));
            assertEquals("B-127 ", cache.get(9));
            // Each extra-invitation button starts an implicit VIEW intent, and opened records them
            // in click order.
            app.step("click undangantambah");
            app.step("click undangantambah1");
            assertEquals(Arrays.asList(VIEW + "http://wisuda.campus.example/undangan/tambahan/201510370311001-1.pdf",
                    VIEW + "http://wisuda.campus.example/undangan/tambahan/201510370311001-2.pdf"), app.opened);

            app.step("click undangan");
            assertEquals("WisudaOrtuActivity", name(app));
            assertShows(app, "Ahmad Fauzi Rahman\nOrang Tua\nAbdul Rahman \nSiti Aminah", "Sabtu: 12 / 10 / 2019", "07 : 00 WIB", "U-00127-UNIV-IV-10-2019");
            assertEquals("201510370311001", barcode(app));
            // In WisudaOrtuActivity the same id opens the parents' link, so this is the third
            // entry in opened.
            app.step("click undangan");
            assertEquals(VIEW + "http://wisuda.campus.example/undangan/ortu/201510370311001.pdf", app.opened.get(2));
            app.step("up");
            // Each pair is a WisudaActivity button id and the activity it must open; every guide
            // must set an image on photo_view or photo_view1, and back must return to
            // WisudaActivity.
            String[][] guides = {{"undangangladi", "GladiActivity"}, {"edaran", "EdaranActivity"}, {"alur", "AlurActivity"},
                    {"panduan", "SuratActivity"}};
            for (String[] guide : guides) {
                app.step("click " + guide[0]);
                assertEquals(guide[1], name(app));
                assertTrue(guide[1], ((ImageView) app.current().findViewById(R.id.photo_view)).getDrawable() != null
                        || ((ImageView) app.current().findViewById(R.id.photo_view1)).getDrawable() != null);
                app.step("back");
                assertEquals("WisudaActivity", name(app));
            }
        }
    }

    /** Yudisium for a Pertanian student shows the faculty's date, time and place, and the parents' invitation. */
    @Test
    public void yudisiumCardAndParentsInvitation() throws Exception {
        try (AppDriver app = login("201510310311020", "rizky15")) {
            app.step("menu Yudisium");
            assertEquals("YudisiumActivity", name(app));
            assertShows(app, "201510310311020\nRizky Pratama\nAgroteknologi", "Tanggal\nJumat: 23/2/2018\nJam\n18:00 WIB\nTempat\nGKB 4 Lantai 9",
                    "- Hadir sendiri, tidak boleh diwakilkan.", "18.15-18.30\tCheckin peserta yudisium dan orangtua");
            assertEquals("201510310311020", barcode(app));
            app.step("click undangan");
            assertEquals("YudisiumOrtuActivity", name(app));
            assertShows(app, "Rizky Pratama\nOrang Tua\nSuparman \nEndang Sulistyowati",
                    "Tanggal\nJumat: 23/2/2018\nJam\n18:00 WIB\nTempat\nGedung Kuliah Bersama IV (GKB IV) Lantai 9",
                    "Barcode ini dapat digunakan untuk check-in orang tua / wali", "21.49-21.51\tPenutupan Acara oleh MC");
            assertEquals("201510310311020", barcode(app));
        }
    }

    /** The IT services list, one service's guide and its link, and the app guide. */
    @Test
    public void itServicesAndAppGuide() throws Exception {
        try (AppDriver app = login("201510370311001", "fauzi15")) {
            app.step("menu Layanan IT");
            assertEquals("ActivityHelpIT", name(app));
            assertShows(app, "- Email-UMM | Email UMM dapat diakses melalui alamat https://webmail.campus.example/",
                    "- KRS-Online | ", "- PKM-Online | Website yang digunakan untuk mengajukan Program Kreativitas Mahasiswa");
            // Picks the row by its text rather than its index.
            app.step("row listView Email-UMM");
            assertEquals("Display_layananit", name(app));
            assertShows(app, "Email-UMM\nLogin ke Email");
            assertTrue(((ImageView) app.current().findViewById(R.id.photo_view)).getDrawable() != null);
            app.step("click button1");
            assertEquals(Arrays.asList(VIEW + "https://webmail.campus.example/"), app.opened);
            // The first back leaves the service's guide and the second leaves the list, returning
            // to the home toolbar.
            app.step("back");
            app.step("back");
            app.step("menu Panduan Aplikasi");
            assertEquals("HelpFront", name(app));
            assertShows(app, "Petunjuk Penggunaan");
            assertTrue(((ImageView) app.current().findViewById(R.id.photo_view1)).getDrawable() != null);
        }
    }

    /** Branch: no graduation record leaves an empty card without barcode or links; other faculties get no yudisium date. */
    @Test
    public void noGraduationRecordAndOtherFaculty() throws Exception {
        try (AppDriver app = login("201710160311045", "dewi17")) {
            app.step("menu Wisuda");
            String screen = app.screen();
            // startsWith pins the top of the screen: the labels appear with no values between
            // them.
            assertTrue(screen, screen.startsWith("== screen: WisudaActivity\nWisuda\n201710160311045\nTanggal\nJam\nTempat\n"));
            assertFalse(screen, screen.contains("Selamat") || screen.contains("Pintu Wisudawan") || screen.contains("Dewi"));
            assertNull(barcode(app));
            // File.length is 0 both for an empty file and for a missing one, so this holds either
            // way.
            assertEquals(0, kasuga().length());
            app.step("click undangantambah");
            assertShows(app, "== dialog:\nTidak dapat mengunduh undangan tambahan 1\nLink unduh undangan tambahan tidak tersedia");
            assertTrue(app.opened.isEmpty());
            // The dialog is dismissed before back, so back reaches the activity and not the
            // dialog.
            app.step("dialog OK");
            app.step("back");
            app.step("menu Yudisium");
            // A student of another faculty gets "-" where the date and place would be.
            assertShows(app, "Dewi Lestari Putri\nManajemen\nTanggal\nJam\n-\nTempat\n-\n");
            assertFalse(app.screen().contains("Jumat"));
            app.step("click undangan");
            assertEquals("YudisiumOrtuActivity", name(app));
            assertShows(app, "Nama\nOrang Tua\nTanggal\n");
            assertNull(barcode(app));
        }
    }

    /** Branch: a student with no loans at all sees the message and the empty view, for current loans and history. */
    @Test
    public void noLibraryLoans() throws Exception {
        try (AppDriver app = login("201810010311077", "aisyah18")) {
            app.step("menu Perpustakaan");
            // The dialog appears on arrival, before any step; after OK the list shows its empty
            // view.
            assertShows(app, "== dialog:\nData Peminjaman Tidak Ada\nOK");
            app.step("dialog OK");
            assertShows(app, "Data Peminjaman Anda Saat Ini\nKlik di sini untuk melihat riwayat peminjaman\nTidak ada data peminjaman");
            assertNull(app.dialog());
            app.step("click tombolHistori");
            assertShows(app, "== dialog:\nData Peminjaman Tidak Ada");
            app.step("dialog OK");
            assertShows(app, "Riwayat Peminjaman Anda\nKlik di sini untuk melihat buku yang sedang dipinjam\nTidak ada data peminjaman");
        }
    }

    /** Branch: with the server unreachable the schedule says so in a dialog and lists nothing. */
    @Test
    public void unreachableServerOnSchedule() throws Exception {
        try (AppDriver app = login("201510370311001", "fauzi15")) {
            // The server stops only after login, so only requests made afterwards fail to connect.
            app.stopServer();
            app.step("menu Jadwal Kuliah");
            String screen = app.screen();
            assertTrue(screen, screen.contains("== dialog:\nGagal terhubung dengan server\nkegagalan koneksi dengan server, cek koneksi internet anda"));
            // No "\n- " at all means no list row was rendered.
            assertFalse(screen, screen.contains("\n- "));
            app.step("dialog OK");
            assertNull(app.dialog());
        }
    }

    /** Branch: kasuga.txt kept from a visit the app was closed on fills the next visit's card with no request; back deletes it. */
    @Test
    public void graduationCacheServesNextVisit() throws Exception {
        // The first harness closes while WisudaActivity is still on screen, so kasuga.txt is left
        // in the app's files directory for the second launch.
        try (AppDriver app = login("201510370311001", "fauzi15")) {
            app.step("menu Wisuda");
            assertTrue(kasuga().exists());
        }
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // The second launch lands straight on the home tabs without a login step.
            assertEquals("SimpleTabsActivity1", name(app));
            // With the server stopped, the card can only be filled from kasuga.txt.
            app.stopServer();
            app.step("menu Wisuda");
            assertShows(app, "Selamat, anda telah terdaftar Wisuda periode IV  Tahun 2019", "Ahmad Fauzi Rahman\nTeknik Informatika",
                    "Sabtu: 12 / 10 / 2019", "No. Kursi\nB-127");
            assertEquals("201510370311001", barcode(app));
            app.step("click undangantambah1");
            // One click gives one opened entry: the second extra invitation's link, built from the
            // cached data.
            assertEquals(Arrays.asList(VIEW + "http://wisuda.campus.example/undangan/tambahan/201510370311001-2.pdf"), app.opened);
            app.step("back");
            assertFalse(kasuga().exists());
        }
    }

    /** Branch: with no graduation record the parents' invitation opens empty, and its button says there is none. */
    @Test
    public void noGraduationRecordParentsInvitation() throws Exception {
        try (AppDriver app = login("201710160311045", "dewi17")) {
            app.step("menu Wisuda");
            app.step("click undangan");
            assertEquals("WisudaOrtuActivity", name(app));
            assertShows(app, "Nama\nOrang Tua\n");
            app.step("click undangan");
            assertShows(app, "== dialog:\nTidak dapat mengunduh undangan\n", "Undangan untuk anda belum terdapat dalam sistem");
            assertTrue(app.opened.isEmpty());
        }
    }

    /** Branch: without the profile file the yudisium, its invitation and the graduation card open empty. */
    @Test
    public void noProfileFile() throws Exception {
        try (AppDriver app = login("201510310311020", "rizky15")) {
            // assertTrue also proves that login had written mirai.txt.
            assertTrue(new File(app.current().getFilesDir(), "mirai.txt").delete());
            app.step("menu Yudisium");
            assertEquals("YudisiumActivity", name(app));
            assertFalse(app.screen().contains("Rizky"));
            app.step("click undangan");
            assertEquals("YudisiumOrtuActivity", name(app));
            app.step("back");
            app.step("back");
            app.step("menu Wisuda");
            assertEquals("WisudaActivity", name(app));
            assertFalse(app.screen().contains("Rizky"));
        }
    }

    /**
     * Counts every shown dialog still showing, including those of activities built outside the
     * driver's stack.
     */
    private static long dialogsShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    /** Branch: turning the phone after a failed fetch, or while one runs, still ends on the full card without a dialog. */
    @Test
    public void rotationDuringOrAfterFetch() throws Exception {
        try (AppDriver app = login("201510370311001", "fauzi15")) {
            // The canned reply answers the graduation request with an empty data array; the key is
            // matched against the request's path and query.
            AppDriver.replies.put("mahasiswa/wisuda/", "{\"data\":[]}");
            // Built outside the driver's stack, so only settle's looper and task pumping affects
            // it; the driver does not track this activity.
            ActivityController<WisudaActivity> wisuda = Robolectric.buildActivity(WisudaActivity.class).setup();
            app.settle();
            AppDriver.replies.clear();
            // The replies are cleared first, so fetches made after the recreations reach the stub
            // and get the full record.
            wisuda.recreate();
            wisuda.recreate();
            // Right after two recreations exactly one dialog is showing; once settled none is, and
            // the recreated activity's card holds the stub's data.
            assertEquals(1, dialogsShowing());
            app.settle();
            assertEquals(0, dialogsShowing());
            assertTrue(AppDriver.texts(wisuda.get().getWindow().getDecorView()).contains("Ahmad Fauzi Rahman\nTeknik Informatika"));

            ActivityController<YudisiumOrtuActivity> ortu = Robolectric.buildActivity(YudisiumOrtuActivity.class).setup();
            // Recreated before any settle, while its fetch is still held in the paused executor;
            // after settle the recreated screen must still show the parents' names.
            ortu.recreate();
            assertEquals(1, dialogsShowing());
            app.settle();
            assertTrue(AppDriver.texts(ortu.get().getWindow().getDecorView()).contains("Abdul Rahman \nSiti Aminah"));
        }
    }
}
