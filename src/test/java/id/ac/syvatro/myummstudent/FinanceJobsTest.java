package id.ac.syvatro.myummstudent;

import android.widget.ImageView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    private static AppDriver student(String nim, String pic) throws Exception {
        AppDriver app = AppDriver.launch("SplashScreen");
        app.step("type nimInput " + nim);
        app.step("type passwordInput " + pic);
        app.step("click buttonLogin");
        assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
        return app;
    }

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

    private static void assertShows(AppDriver app, String... texts) {
        String screen = app.screen();
        for (String text : texts) {
            assertTrue("missing: " + text + "\n" + screen, screen.contains(text));
        }
    }

    /** Job 4: profile riwayat button, finance tab (Bayar, Keuangan Per Semester), estimate tab (once again after it is rebuilt), history tab and its detail dialog. */
    @Test
    public void studentTabs() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            assertShows(app, "Dewi Lestari Putri", "Riwayat Pembayaran");
            app.step("click riwayatButton");
            assertShows(app, "== screen: RiwayatActivity",
                    "- 2019-02-18 | SPP Semester 4 | IDR1,000,000.00\n- 2019-02-18 | Herregistrasi | IDR500,000.00\n"
                            + "- 2018-10-22 | DPP UAS 3 | IDR500,000.00\n- 2018-10-22 | DPP UTS 3 | IDR750,000.00\n"
                            + "- 2018-08-13 | SPP Semester 3 | IDR2,500,000.00\n");
            app.step("up");

            app.step("tab Keuangan");
            assertShows(app, "== screen: SimpleTabsActivity1", "STATUS KEUANGAN SEMESTER 4\n"
                    + "- SPP Semester 4 | IDR2,500,000.00 | Belum lunas | IDR1,000,000.00 | BL\n"
                    + "- DPP UTS 4 | IDR750,000.00 | Belum lunas | IDR0.00 | BL\n"
                    + "- DPP UAS 4 | IDR500,000.00 | Belum lunas | IDR0.00 | BL\n"
                    + "- Perpustakaan | IDR0.00 | IDR0.00\n");
            app.step("click buttonBayar");
            assertEquals("BayarActivity", app.current().getClass().getSimpleName());
            app.step("back");
            app.step("click buttonPerSemester");
            assertEquals("SemesterBayarActivity", app.current().getClass().getSimpleName());
            app.step("back");

            String estimate = "ESTIMASI KEUANGAN SEMESTER DEPAN\n- SPP Semester 5 | IDR2,500,000.00\n"
                    + "- DPP UTS 5 | IDR750,000.00\n- DPP UAS 5 | IDR500,000.00\nBayar";
            app.step("tab Estimasi");
            assertShows(app, estimate);

            app.step("tab Riwayat");
            assertShows(app, "- 2019-02-18 | Sejumlah : IDR1,500,000.00\n- 2018-10-22 | Sejumlah : IDR1,250,000.00\n"
                    + "- 2018-08-13 | Sejumlah : IDR2,500,000.00\n");
            app.step("row listView4 0");
            assertShows(app, "== dialog:\nDetail Pembayaran pada Tanggal : 2019-02-18\n"
                    + "Herregistrasi  IDR500,000.00\nSPP Semester 4  IDR1,000,000.00\nOK");
            app.step("dialog OK");

            app.step("tab Bantuan");
            app.step("tab Estimasi");
            assertShows(app, estimate);
        }
    }

    /** Job 4: the toolbar menu opens every other screen. */
    @Test
    public void menuOpensEveryScreen() throws Exception {
        String[][] items = {{"Jadwal Kuliah", "JadwalActivity"}, {"Nilai AIK", "NilaiAikActivity"},
                {"Perpustakaan", "ActivityPerpus"}, {"Keuangan", "KeuanganActivity"}, {"Wisuda", "WisudaActivity"},
                {"Yudisium", "YudisiumActivity"}, {"Layanan IT", "ActivityHelpIT"}, {"Panduan Aplikasi", "HelpFront"}};
        try (AppDriver app = student("201510370311001", "fauzi15")) {
            for (String[] item : items) {
                app.step("menu " + item[0]);
                assertEquals(item[0], item[1], app.current().getClass().getSimpleName());
                app.step("back");
                assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
            }
        }
    }

    /** Job 5: KeuanganActivity lists the current semester's items and BL items, totals and the next-semester estimate. */
    @Test
    public void keuanganActivity() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.step("menu Keuangan");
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

    /** Job 5: SemesterBayarActivity shows one group per semester 1..total+1 with its items, bills, payments and statuses. */
    @Test
    public void semesterBayarActivity() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.step("tab Keuangan");
            app.step("click Keuangan Per Semester");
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
            assertNotNull(((ImageView) app.current().findViewById(R.id.profilpicKeu)).getDrawable());
        }
    }

    /** Job 5: parent login opens the monitoring tabs with FourFragment1 (all items, Herregistrasi share) and SixFragment1 (one row per paid item). */
    @Test
    public void monitoringTabs() throws Exception {
        try (AppDriver app = parent("201710160311045", "1970-11-09", "Sri Wahyuni")) {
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
        String[][] cases = {{"201510370311001", "1968-05-21", "Siti Aminah", "LUNAS"},
                {"201510310311020", "1965-02-17", "Endang Sulistyowati", "LUNAS KHUSUS"},
                {"201710160311045", "1970-11-09", "Sri Wahyuni", "BELUM LUNAS"},
                {"201810010311077", "1974-07-30", "Nur Hasanah", "DISPENSASI"}};
        for (String[] c : cases) {
            try (AppDriver app = parent(c[0], c[1], c[2])) {
                assertShows(app, c[0], "DAFTAR ITEM BAYAR\n" + c[3] + "\nDeposit : 0");
            }
        }
    }

    /** Error path: the server unreachable on a finance screen shows "Gagal terhubung dengan server" and no figures. */
    @Test
    public void serverUnreachable() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.stopServer();
            app.step("menu Keuangan");
            assertShows(app, "== screen: KeuanganActivity", "== dialog:\nGagal terhubung dengan server\n"
                    + "kegagalan koneksi dengan server, cek koneksi internet anda\nOK");
            app.step("dialog OK");
            assertFalse(app.screen().contains("== dialog:"));
            assertFalse(app.screen().contains("Total Tanggungan"));
            assertEquals("KeuanganActivity", app.current().getClass().getSimpleName());
        }
    }

    /** SemesterBayarActivity leaves out a group without items; without a profile file it sends the user to sign in. */
    @Test
    public void semesterBayarGaps() throws Exception {
        try (AppDriver app = student("201710160311045", "dewi17")) {
            app.step("tab Keuangan");
            AppDriver.replies.put("keuanganv2/semester/", "{\"data\":[{\"total_semester\":1,\"pembayaran\":[{"
                    + "\"1\":[{\"nama_pembayaran\":\"Semester 1\"}],"
                    + "\"2\":[{\"nama_pembayaran\":\"Semester 2\",\"itempembayaran\":[{\"1\":[\"SPP\",\"2500000\",\"2500000\",\"L\"]}]}]}]}]}");
            app.step("click Keuangan Per Semester");
            assertShows(app, "== screen: SemesterBayarActivity", "Manajemen\n- Semester 2 | SPP | 2500000 | 2500000 | L\nBayar");
            AppDriver.replies.clear();
            app.step("back");
            new File(app.current().getFilesDir(), "mirai.txt").delete();
            app.step("click Keuangan Per Semester");
            assertEquals("LoginActivity", app.current().getClass().getSimpleName());
        }
    }
}
