/*
 * Robolectric tests that drive the student and parent logins of the app through finance screens
 * and check the text that each screen renders. The helpers `student` and `parent` start an
 * `AppDriver` at the right launch activity, run the login steps and check the landing activity,
 * and `assertShows` searches the driver's text dump of the screen. Several tests put a JSON body
 * into the static `AppDriver.replies` map before the screen that fetches it is opened, so the
 * order of the put and the step matters. Every driver is opened in try-with-resources, so each
 * test closes its driver even when an assertion fails.
 */
package id.ac.syvatro.myummstudent;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import id.ac.syvatro.myummstudent.activity.CustomViewIconTextTabsActivity;
import id.ac.syvatro.myummstudent.activity.SimpleTabsActivity1;

/**
 * Robolectric runs the activities on the JVM, so `R.id` lookups, `getFilesDir` and activity
 * controllers work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    /**
     * Types the NIM and password into the login form and fails at once unless the tabs activity is
     * showing, so later failures in a test can't come from a failed login.
     */
    private static AppDriver student(String nim, String pic) throws Exception {
        AppDriver app = AppDriver.launch("SplashScreen");
        app.step("type nimInput " + nim);
        app.step("type passwordInput " + pic);
        app.step("click buttonLogin");
        assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
        return app;
    }

    /**
     * The parent path first picks the parent login on the chooser screen, then gives the NIM, a
     * birth date and a mother's name; it succeeds only if the monitoring tabs activity is showing.
     */
    private static AppDriver parent(String nim, String tgl, String ibu) throws Exception {
        AppDriver app = AppDriver.launch("ActivityPilihLogin");
        app.step("click buttonOrangTua");
        app.step("type nimInput " + nim);
        app.step("type tglInput " + tgl);
        app.step("type namaIbuInput " + ibu);
        app.step("click buttonLogin");
        assertEquals("CustomViewIconTextTabsActivity", app.current().getClass().getSimpleName());
        return app;
    }

    /**
     * Takes the screen dump once and checks each text as a substring, so a text may span several
     * rows when it holds newlines; the failure message includes the whole dump to show what was
     * rendered.
     */
    private static void assertShows(AppDriver app, String... texts) {
        String screen = app.screen();
        for (String text : texts) {
            assertTrue("missing: " + text + "\n" + screen, screen.contains(text));
        }
    }

    /** Profile riwayat button, finance tab (Bayar, Keuangan Per Semester), estimate tab (once again after it is rebuilt), history tab and its detail dialog. */
    @Test
    public void studentTabs() throws Exception {
        // The student login lands on the profile tab, where the name and the payment-history
        // button appear.
        try (AppDriver app = student("201710160311045", "dewi17")) {
            assertShows(app, "Dewi Lestari Putri", "Riwayat Pembayaran");
            app.step("click riwayatButton");
            assertShows(app, "== screen: RiwayatActivity",
                    "- 2019-02-18 | SPP Semester 4 | IDR1,000,000.00\n- 2019-02-18 | Herregistrasi | IDR500,000.00\n"
                            + "- 2018-10-22 | DPP UAS 3 | IDR500,000.00\n- 2018-10-22 | DPP UTS 3 | IDR750,000.00\n"
                            + "- 2018-08-13 | SPP Semester 3 | IDR2,500,000.00\n");
            // "up" is expected to return to the tabs, since the next step switches tabs there.
            app.step("up");

            // The finance tab shows one row per current item; the Perpustakaan row has only two
            // amounts, unlike the status-marked rows above it.
            app.step("tab Keuangan");
            assertShows(app, "== screen: SimpleTabsActivity1", "STATUS KEUANGAN SEMESTER 4\n"
                    + "- SPP Semester 4 | IDR2,500,000.00 | Belum lunas | IDR1,000,000.00 | BL\n"
                    + "- DPP UTS 4 | IDR750,000.00 | Belum lunas | IDR0.00 | BL\n"
                    + "- DPP UAS 4 | IDR500,000.00 | Belum lunas | IDR0.00 | BL\n"
                    + "- Perpustakaan | IDR0.00 | IDR0.00\n");
            // Each button must open its own activity, and "back" must return to the tabs before
            // the next button is clicked.
            app.step("click buttonBayar");
            assertEquals("BayarActivity", app.current().getClass().getSimpleName());
            app.step("back");
            app.step("click buttonPerSemester");
            assertEquals("SemesterBayarActivity", app.current().getClass().getSimpleName());
            app.step("back");

            // Kept in a variable because the same text is checked twice, before and after the tab
            // is left and rebuilt.
            String estimate = "ESTIMASI KEUANGAN SEMESTER DEPAN\n- SPP Semester 5 | IDR2,500,000.00\n"
                    + "- DPP UTS 5 | IDR750,000.00\n- DPP UAS 5 | IDR500,000.00\nBayar";
            app.step("tab Estimasi");
            assertShows(app, estimate);

            app.step("tab Riwayat");
            // Payments are grouped by date and summed: 1,000,000 + 500,000 = 1,500,000 and 500,000
            // + 750,000 = 1,250,000, matching the item rows seen on the history screen.
            assertShows(app, "- 2019-02-18 | Sejumlah : IDR1,500,000.00\n- 2018-10-22 | Sejumlah : IDR1,250,000.00\n"
                    + "- 2018-08-13 | Sejumlah : IDR2,500,000.00\n");
            // Tapping row 0 of the list opens a dialog listing the items paid on that date; the
            // dialog must be closed with OK before any tab can be used.
            app.step("row listView4 0");
            assertShows(app, "== dialog:\nDetail Pembayaran pada Tanggal : 2019-02-18\n"
                    + "Herregistrasi  IDR500,000.00\nSPP Semester 4  IDR1,000,000.00\nOK");
            app.step("dialog OK");

            // Moving two tabs away and back makes the estimate tab build its view again, and the
            // same text must still appear.
            app.step("tab Bantuan");
            app.step("tab Estimasi");
            assertShows(app, estimate);
        }
    }

    /** The toolbar menu opens every other screen. */
    @Test
    public void menuOpensEveryScreen() throws Exception {
        // Each pair is a menu title and the simple class name of the activity it must open; the
        // title doubles as the assertion message.
        String[][] items = {{"Jadwal Kuliah", "JadwalActivity"}, {"Nilai AIK", "NilaiAikActivity"},
                {"Perpustakaan", "ActivityPerpus"}, {"Keuangan", "KeuanganActivity"}, {"Wisuda", "WisudaActivity"},
                {"Yudisium", "YudisiumActivity"}, {"Layanan IT", "ActivityHelpIT"}, {"Panduan Aplikasi", "HelpFront"}};
        try (AppDriver app = student("201510370311001", "fauzi15")) {
            for (String[] item : items) {
                app.step("menu " + item[0]);
                // After each item the test goes back and checks the tabs again, so every item is
                // tried from the same starting screen.
                assertEquals(item[0], item[1], app.current().getClass().getSimpleName());
                app.step("back");
                assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
            }
        }
    }

    /** KeuanganActivity lists the current semester's items and BL items, totals and the next-semester estimate. */
    @Test
    public void keuanganActivity() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.step("menu Keuangan");
            // The totals are sums of the rows: the shortfall 1,500,000 + 750,000 + 500,000 =
            // 2,750,000; the estimate bill 500,000 + 2,500,000 + 750,000 + 500,000 = 4,250,000;
            // the estimated need 4,250,000 + 2,750,000 = 7,000,000.
            assertShows(app, "== screen: KeuanganActivity", "STATUS KEUANGAN SEMESTER 4\nBELUM LUNAS\n"
                    + "Deposit : 0 / Total Tanggungan : IDR2,750,000.00\n"
                    + "- Herregistrasi | IDR500,000.00 | IDR2,000,000.00 | IDR0.00 | L\n"
                    + "- SPP Semester 4 | IDR2,500,000.00 | IDR1,000,000.00 | -IDR1,500,000.00 | BL\n"
                    + "- DPP UTS 4 | IDR750,000.00 | IDR0.00 | -IDR750,000.00 | BL\n"
                    + "- DPP UAS 4 | IDR500,000.00 | IDR0.00 | -IDR500,000.00 | BL\n"
                    + "ESTIMASI KEUANGAN SEMESTER 5\nEstimasi Kebutuhan : IDR7,000,000.00\n"
                    + "Deposit : 0 / Total Tagihan : IDR4,250,000.00\n"
                    + "- Her | IDR500,000.00\n- SPP | IDR2,500,000.00\n- DPP UTS | IDR750,000.00\n- DPP UAS | IDR500,000.00\n");
            app.step("up");
            assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
        }
    }

    /** SemesterBayarActivity shows one group per semester 1..total+1 with its items, bills, payments and statuses. */
    @Test
    public void semesterBayarActivity() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.step("tab Keuangan");
            app.step("click Keuangan Per Semester");
            // Semesters 1 to 4 come from the data and semester 5 is the next one, shown with bills
            // only. Semester 4 has four item names but only one payment and three statuses, so
            // each row lists exactly what its group holds.
            assertShows(app, "== screen: SemesterBayarActivity", "(201710160311045)\n",
                    "- Semester 1 | Herregistrasi | SPP Semester 1 | DPP UTS 1 | DPP UAS 1 | 2000000 | 2500000 | 750000 | 500000"
                            + " | 2000000 | 2500000 | 750000 | 500000 | L | L | L | L\n"
                            + "- Semester 2 | SPP Semester 2 | DPP UTS 2 | DPP UAS 2 | 2500000 | 750000 | 500000"
                            + " | 2500000 | 750000 | 500000 | L | L | L\n"
                            + "- Semester 3 | SPP Semester 3 | DPP UTS 3 | DPP UAS 3 | Praktikum | 2500000 | 750000 | 500000 | 400000"
                            + " | 2500000 | 750000 | 500000 | L | L | L | C\n"
                            + "- Semester 4 | SPP Semester 4 | DPP UTS 4 | DPP UAS 4 | Perpustakaan | 2500000 | 750000 | 500000"
                            + " | 1000000 | BL | BL | BL\n"
                            + "- Semester 5 | SPP Semester 5 | DPP UTS 5 | DPP UAS 5 | 2500000 | 750000 | 500000\n");
            // The profile picture view must have a drawable loaded, not just be present in the
            // layout.
            assertNotNull(((ImageView) app.current().findViewById(R.id.profilpicKeu)).getDrawable());
        }
    }

    /** Parent login opens the monitoring tabs with FourFragment1 (all items, Herregistrasi share) and SixFragment1 (one row per paid item). */
    @Test
    public void monitoringTabs() throws Exception {
        try (AppDriver app = parent("201710160311045", "1970-11-09", "Sri Wahyuni")) {
            // Items with no paid amount (Praktikum) or no bill (Perpustakaan) still get a row,
            // with the missing fields left blank.
            assertShows(app, "DAFTAR ITEM BAYAR\nBELUM LUNAS\nDeposit : 0 / Total Tanggungan : IDR2,750,000.00\n"
                    + "- Herregistrasi | Tagihan : IDR500,000.00 | Dibayarkan : IDR500,000.00 | Tanggungan : IDR0.00 | L\n"
                    + "- SPP Semester 3 | Tagihan : IDR2,500,000.00 | Dibayarkan : IDR2,500,000.00 | Tanggungan : IDR0.00 | L\n"
                    + "- SPP Semester 4 | Tagihan : IDR2,500,000.00 | Dibayarkan : IDR1,000,000.00 | Tanggungan : -IDR1,500,000.00 | BL\n"
                    + "- DPP UTS 4 | Tagihan : IDR750,000.00 | Dibayarkan : IDR0.00 | Tanggungan : -IDR750,000.00 | BL\n"
                    + "- DPP UAS 4 | Tagihan : IDR500,000.00 | Dibayarkan : IDR0.00 | Tanggungan : -IDR500,000.00 | BL\n"
                    + "- Praktikum | Tagihan : IDR400,000.00 | Dibayarkan : | Tanggungan :\n"
                    + "- Perpustakaan | Tagihan :   | Dibayarkan : | Tanggungan :\n");
            app.step("tab Riwayat");
            assertShows(app, "- 2019-02-18 | SPP Semester 4 | IDR1,000,000.00\n- 2019-02-18 | Herregistrasi | IDR500,000.00\n"
                    + "- 2018-10-22 | DPP UAS 3 | IDR500,000.00\n- 2018-10-22 | DPP UTS 3 | IDR750,000.00\n"
                    + "- 2018-08-13 | SPP Semester 3 | IDR2,500,000.00\n");
        }
    }

    /** Branches: finance status L, LK, BL and D give their labels (monitoring finance tab). */
    @Test
    public void statusLabels() throws Exception {
        // One case per status code L, LK, BL and D, each with a matching parent login and the
        // label expected on the monitoring finance tab.
        String[][] cases = {{"201510370311001", "1968-05-21", "Siti Aminah", "LUNAS"},
                {"201510310311020", "1965-02-17", "Endang Sulistyowati", "LUNAS KHUSUS"},
                {"201710160311045", "1970-11-09", "Sri Wahyuni", "BELUM LUNAS"},
                {"201810010311077", "1974-07-30", "Nur Hasanah", "DISPENSASI"}};
        for (String[] c : cases) {
            // A new driver is opened and closed for each case, so no login state carries over to
            // the next case.
            try (AppDriver app = parent(c[0], c[1], c[2])) {
                assertShows(app, c[0], "DAFTAR ITEM BAYAR\n" + c[3] + "\nDeposit : 0");
            }
        }
    }

    /** Error path: the server unreachable on a finance screen shows "Gagal terhubung dengan server" and no figures. */
    @Test
    public void serverUnreachable() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            // The server is stopped after login but before the menu item is chosen, so only the
            // finance fetch fails.
            app.stopServer();
            app.step("menu Keuangan");
            assertShows(app, "== screen: KeuanganActivity", "== dialog:\nGagal terhubung dengan server\n"
                    + "kegagalan koneksi dengan server, cek koneksi internet anda\nOK");
            app.step("dialog OK");
            // After OK the dialog is gone, no shortfall figure is drawn, and the activity stays
            // open instead of closing.
            assertFalse(app.screen().contains("== dialog:"));
            assertFalse(app.screen().contains("Total Tanggungan"));
            assertEquals("KeuanganActivity", app.current().getClass().getSimpleName());
        }
    }

    /** KeuanganActivity for a semester-3 student: DPP in the estimate; a blank amount blanks its row, a bad bill or missing field drops its item. */
    @Test
    public void keuanganActivityOddAmounts() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            // This reply replaces the finance data before the menu is opened. The items test a
            // blank shortfall, a normal row, a bill for an earlier semester, a row without its
            // paid amount, and a blank bill.
            AppDriver.replies.put("mahasiswa/keuangan/API_KEY_PLACEHOLDER/", "{\"data\":[{\"status\":\"BL\",\"total_semester\":3,"
                    + "\"kekurangan\":\"1000000\",\"riwayat_pembayaran\":[{"
                    + "\"0\":[{\"itempembayaran\":\"SPP Semester 3\",\"keterangan\":\"BL\",\"jumlah_pokok\":\"2500000\",\"jumlah_bayar\":\"1500000\",\"tanggungan\":\"\"}],"
                    + "\"1\":[{\"itempembayaran\":\"DPP UTS 3\",\"keterangan\":\"BL\",\"jumlah_pokok\":\"750000\",\"jumlah_bayar\":\"0\",\"tanggungan\":\"-750000\"}],"
                    + "\"2\":[{\"itempembayaran\":\"DPP UAS 2\",\"keterangan\":\"BL\",\"jumlah_pokok\":\"500000\",\"jumlah_bayar\":\"\",\"tanggungan\":\"-500000\"}],"
                    + "\"3\":[{\"itempembayaran\":\"DPP UAS 3\",\"keterangan\":\"BL\",\"jumlah_pokok\":\"500000\",\"tanggungan\":\"-500000\"}],"
                    + "\"4\":[{\"itempembayaran\":\"Herregistrasi\",\"keterangan\":\"L\",\"jumlah_pokok\":\"\",\"jumlah_bayar\":\"0\",\"tanggungan\":\"0\"}]}]}]}");
            app.step("menu Keuangan");
            // Only the SPP and DPP UTS rows survive, and SPP loses its other columns because its
            // shortfall is blank. The total comes from the reply's own shortfall of 1,000,000; the
            // estimate is 2,500,000 + 750,000 = 3,250,000, and the need is 3,250,000 + 1,000,000 =
            // 4,250,000.
            assertShows(app, "== screen: KeuanganActivity", "Deposit : 0 / Total Tanggungan : IDR1,000,000.00\n"
                    + "- SPP Semester 3 | IDR2,500,000.00\n- DPP UTS 3 | IDR750,000.00 | IDR0.00 | -IDR750,000.00 | BL\n"
                    + "ESTIMASI KEUANGAN SEMESTER 4\nEstimasi Kebutuhan : IDR4,250,000.00\n"
                    + "Deposit : 0 / Total Tagihan : IDR3,250,000.00\n- SPP | IDR2,500,000.00\n- DPP UTS | IDR750,000.00\nBayar");
        }
    }

    /** Error path: a saved profile file short of lines leaves the student tabs without figures instead of closing the app. */
    @Test
    public void shortProfileFile() throws Exception {
        // A profile file with just two lines is written before launch, so the screens that read it
        // get fewer fields than they use.
        java.nio.file.Files.write(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "mirai.txt").toPath(),
                "201710160311045\nDewi Lestari Putri\n".getBytes());
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // No login steps run, yet the tabs must show: the saved file alone takes the splash
            // screen to the tabs.
            assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
            app.step("tab Keuangan");
            assertShows(app, "Keuangan Per Semester");
            // The finance tab still shows its button but draws no status header, because the data
            // needed for it is not in the file.
            assertFalse(app.screen().contains("STATUS KEUANGAN"));
            app.step("tab Bantuan");
            // The second help row must show the "no contact yet" message instead of failing on the
            // short profile.
            app.step("row helpList 1");
            assertShows(app, "Kontak untuk fakultas atau program studi anda belum tersedia");
        }
    }

    /** Branches: amounts over 16.7 million stay exact; an item without its note, an item or a payment whose amount is blank are left out. */
    @Test
    public void bigAndBlankAmounts() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // Single quotes keep the JSON readable and are turned into double quotes before the
            // reply is stored. 20,000,001 is above 2^24, so a float would round it to 20,000,000;
            // the expected text checks that every digit survives.
            AppDriver.replies.put("keuanganv2/semester/", ("{'data':[{'total_semester':4,'pembayaran':[{"
                    + "'0':[{'nama_pembayaran':'Semester 4','itempembayaran':[{'0':['SPP Semester 4','20000001','20000001','L','Lunas'],"
                    + "'1':['DPP UTS 4','750000','','BL']}]}],"
                    + "'1':[{'nama_pembayaran':'Semester 5','itempembayaran':[{'0':['SPP Semester 5','20000001','','','Estimasi']}]}]}]}]}").replace('\'', '"'));
            AppDriver.replies.put("riwayat-pembayaran/", ("{'data':[{"
                    + "'0':[{'tgl_bayar':'2019-02-18','total_pembayaran':'20000001','rincian_pembayaran':[{"
                    + "'0':[{'keterangan':'SPP Semester 4','jumlah':'20000001'}],'1':[{'keterangan':'Denda','jumlah':''}]}]}],"
                    + "'1':[{'tgl_bayar':'2019-03-01','total_pembayaran':'','rincian_pembayaran':[{'0':[{'keterangan':'SPP','jumlah':'1'}]}]}]}]}").replace('\'', '"'));
            app.step("type nimInput 201710160311045");
            app.step("type passwordInput dewi17");
            app.step("click buttonLogin");
            app.step("tab Keuangan");
            // The DPP UTS item lacks its note (the fifth array slot), so it is dropped and only
            // the SPP row is listed before "Bayar".
            assertShows(app, "STATUS KEUANGAN SEMESTER 4\n- SPP Semester 4 | IDR20,000,001.00 | Lunas | IDR20,000,001.00 | L\nBayar");
            app.step("tab Estimasi");
            assertShows(app, "- SPP Semester 5 | IDR20,000,001.00\nBayar");
            app.step("tab Riwayat");
            assertShows(app, "Riwayat Pembayaran\n- 2019-02-18 | Sejumlah : IDR20,000,001.00\n");
            // The second payment date has a blank total, so its whole group is left out of the
            // history tab.
            assertFalse(app.screen().contains("2019-03-01"));
            app.step("row listView4 0");
            // The Denda detail has a blank amount, so the dialog lists only the SPP line.
            assertShows(app, "== dialog:\nDetail Pembayaran pada Tanggal : 2019-02-18\nSPP Semester 4  IDR20,000,001.00\nOK");
            app.step("dialog OK");
            app.step("tab Profil");
            app.step("click riwayatButton");
            assertShows(app, "- 2019-02-18 | SPP Semester 4 | IDR20,000,001.00\n");
            // The profile's history screen applies the same rules: neither the blank-amount detail
            // nor the blank-total date appears.
            assertFalse(app.screen().contains("Denda") || app.screen().contains("2019-03-01"));
        }
    }

    /** Branches: monitoring finance items; a blank bill shows blank, an item without its paid amount is left out, amounts over 16.7 million stay exact. */
    @Test
    public void monitoringOddItems() throws Exception {
        try (AppDriver app = AppDriver.launch("ActivityPilihLogin")) {
            // The reply is put in place before the parent login, because the monitoring tabs fetch
            // their data as soon as they open.
            AppDriver.replies.put("keuangan/YOUR_API_KEY/", ("{'data':[{'status':'BL','total_semester':4,'kekurangan':'20000001','riwayat_pembayaran':[{"
                    + "'0':[{'itempembayaran':'Herregistrasi','jumlah_pokok':'','jumlah_bayar':'500000','tanggungan':'0','keterangan':'L'}],"
                    + "'1':[{'itempembayaran':'DPP UTS 4','jumlah_pokok':'750000','keterangan':'BL'}],"
                    + "'2':[{'itempembayaran':'SPP Semester 4','jumlah_pokok':'20000001','jumlah_bayar':'0','tanggungan':'-20000001','keterangan':'BL'}]}]}]}").replace('\'', '"'));
            app.step("click buttonOrangTua");
            app.step("type nimInput 201710160311045");
            app.step("type tglInput 1970-11-09");
            app.step("type namaIbuInput Sri Wahyuni");
            app.step("click buttonLogin");
            // A blank bill shows as blank, the DPP UTS item without a paid amount is left out, and
            // the 20,000,001 shortfall keeps every digit.
            assertShows(app, "Total Tanggungan : IDR20,000,001.00\n- Herregistrasi | Tagihan :   | Dibayarkan : | Tanggungan : IDR0.00 | L\n"
                    + "- SPP Semester 4 | Tagihan : IDR20,000,001.00 | Dibayarkan : IDR0.00 | Tanggungan : -IDR20,000,001.00 | BL\n");
        }
    }

    /** SemesterBayarActivity leaves out a group without items; without a profile file it sends the user to sign in. */
    @Test
    public void semesterBayarGaps() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.step("tab Keuangan");
            // Group "1" has a name but no items, and group "2" has one item; the reply is put in
            // place after the tabs open but before the semester screen fetches it.
            AppDriver.replies.put("keuanganv2/semester/", "{\"data\":[{\"total_semester\":1,\"pembayaran\":[{"
                    + "\"1\":[{\"nama_pembayaran\":\"Semester 1\"}],"
                    + "\"2\":[{\"nama_pembayaran\":\"Semester 2\",\"itempembayaran\":[{\"1\":[\"SPP\",\"2500000\",\"2500000\",\"L\"]}]}]}]}]}");
            app.step("click Keuangan Per Semester");
            // Only Semester 2 is listed, so a group without items is left out instead of breaking
            // the list.
            assertShows(app, "== screen: SemesterBayarActivity", "Manajemen\n- Semester 2 | SPP | 2500000 | 2500000 | L\nBayar");
            // The override is removed before going back, so it doesn't affect the next opening of
            // the screen.
            AppDriver.replies.clear();
            app.step("back");
            // Deleting the profile file means the next opening of the semester screen finds no
            // saved user and must go to the login activity.
            new File(app.current().getFilesDir(), "mirai.txt").delete();
            app.step("click Keuangan Per Semester");
            assertEquals("LoginActivity", app.current().getClass().getSimpleName());
        }
    }

    /** Leaving the tabs while their fetches run, which then fail, closes them without a crash (student and monitoring tabs). */
    @Test
    public void leavingTabsBeforeFailedFetches() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            // A second tabs activity is built outside the driver so that its lifecycle can be
            // driven step by step here.
            ActivityController<SimpleTabsActivity1> tabs = Robolectric.buildActivity(SimpleTabsActivity1.class).setup();
            ((ViewPager) tabs.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
            // A monitoring tabs activity is also built, so its fetches start too.
            ActivityController<CustomViewIconTextTabsActivity> monitoring = Robolectric.buildActivity(CustomViewIconTextTabsActivity.class).setup();
            // Both activities are destroyed while their fetches may still be running.
            tabs.pause().stop().destroy();
            monitoring.pause().stop().destroy();
            // Stopping the server makes the pending fetches fail after their screens are gone.
            app.stopServer();
            // Letting the queued work finish runs the failure handlers against destroyed screens;
            // the test passes only if none of them throws.
            app.settle();
        }
    }
}
