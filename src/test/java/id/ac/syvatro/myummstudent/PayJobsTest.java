/*
 * Exercises the payment flow end to end. It covers ticking items on the pay screen, entering
 * amounts and a purpose in dialogs, confirming with a bank and the server's reply dialog. It also
 * covers the payment list and its detail screen, where a payment can be moved to another bank,
 * cancelled, copied to the clipboard or explained. Most tests start from openBayar, feed
 * semicolon-separated step strings to AppDriver through run, and compare parts of the screen's
 * text dump. Payments made in a test stay on the server for that test, so later steps see earlier
 * ones. stopServer and AppDriver.replies are used to try lost connections and incomplete answers.
 */
package id.ac.syvatro.myummstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.ac.syvatro.myummstudent.activity.KeteranganBayarActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Splits on ';' only: "a; b" hands "a" and " b" to step, leaving the leading space for step.
     * "type nominalInput ;" yields "type nominalInput " with nothing after it, which
     * failuresAfterPaying uses to empty the amount field.
     */
    private static void run(AppDriver app, String steps) {
        for (String step : steps.split(";")) {
            app.step(step);
        }
    }

    /** Dewi (debts, one paid payment) signs in and opens BayarActivity from the Keuangan tab. */
    private static AppDriver openBayar() throws Exception {
        // Every caller closes the returned driver through try-with-resources.
        AppDriver app = AppDriver.launch("SplashScreen");
        run(app, "type nimInput 201710160311045; type passwordInput dewi17; click buttonLogin; tab Keuangan; click buttonBayar");
        return app;
    }

    /**
     * Returns the latest toast, or an empty string when none was raised. An assertEquals on it
     * then fails with a readable value instead of an index error.
     */
    private static String lastToast(AppDriver app) {
        List<String> toasts = app.toasts();
        return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
    }

    /**
     * Expects the detail screen's move, cancel and how-to-pay buttons all to be disabled.
     * moveAndCancel uses this for a cancelled payment and for a paid one.
     */
    private static void assertLocked(AppDriver app) {
        for (int id : new int[]{R.id.btnPindahBank, R.id.btnBatalBayar, R.id.btnTataBayar}) {
            assertFalse(app.current().findViewById(id).isEnabled());
        }
    }

    /** Items with debts, nominal and Biaya Lain dialogs, bank, POST, payment codes, detail, copy, how to pay. */
    @Test
    public void payJob() throws Exception {
        try (AppDriver app = openBayar()) {
            // Each item shows its debt in IDR and an empty tick box. The two first items must
            // appear adjacent and in this order.
            String s = app.screen();
            assertTrue(s, s.contains("- SPP Semester 4 | Tanggungan : IDR1,500,000.00 | [ ]\n- DPP UTS 4 | Tanggungan : IDR750,000.00 | [ ]"));
            // Items without a usable debt show a text in place of an amount.
            assertTrue(s.contains("- Praktikum | Cek Biro Keuangan | [ ]") && s.contains("- Biaya Lain | Tidak Ada Tanggungan | [ ]"));
            // Tapping an item opens the Nominal Bayar dialog prefilled with the full debt, 1500000
            // for this item.
            run(app, "row listView5 SPP Semester 4");
            assertTrue(app.screen().contains("== dialog:\nNominal Bayar") && app.screen().contains("[1500000]"));
            // Pays 1000000 of the 1500000 debt, then gives Biaya Lain 50000. That item asks a
            // second question, what is being paid for, before it counts.
            run(app, "type nominalInput 1000000; dialog OK; row listView5 Biaya Lain; type nominalInput 50000; dialog OK");
            assertTrue(app.screen().contains("Apa yang ingin anda bayar?\n[Biaya Lain]"));
            run(app, "type biayaLainInput Legalisir Ijazah; dialog OK; click showBank");
            s = app.screen();
            // The confirmation lists each chosen item with its amount and the total: 1000000 +
            // 50000 = 1050000, shown as IDR1,050,000.00. The Biaya Lain row carries the typed
            // purpose instead of its own name.
            assertTrue(s, s.contains("Konfirmasi Pembayaran\n- SPP Semester 4 | @ 1000000\n- Legalisir Ijazah | @ 50000\nTOTAL : IDR1,050,000.00"));
            // Only active banks are offered. The fourth radio button stays in the layout but
            // INVISIBLE rather than being removed.
            assertTrue(s.contains("BCA") && s.contains("BNI") && s.contains("Mandiri") && !s.contains("Jatim"));
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.radioBjatim).getVisibility());
            // Paying shows the server's reply in a dialog; its OK leads to
            // KeteranganBayarActivity.
            run(app, "click radioBca; click bayarSekarang");
            assertTrue(app.screen().contains("== dialog:\nSuccess"));
            run(app, "dialog OK");
            s = app.screen();
            assertTrue(s, s.startsWith("== screen: KeteranganBayarActivity"));
            // The new payment shows its total, bank code and an id beginning KU, followed by its
            // rincian, payment code and status. An older payment from the data follows it.
            assertTrue(s, s.contains("| 1050000 | bca | KU"));
            assertTrue(s.contains("| SPP Semester 4: 1000000 | Legalisir Ijazah: 50000 | 140450311045001 | Silahkan lakukan pembayaran melalui Bank BCA\n- 2019-02-15 10:21:07 | 1000000 | bni |"));
            // Opens the first payment's detail. The copied code is read back from the system
            // clipboard, so the check covers the copy itself and not only the toast.
            run(app, "row listView6 0; click btnCopyJumlahBayar");
            assertEquals("jumlah bayar sukses dicopy ke clipboard", lastToast(app));
            run(app, "click btnCopyKodeBayar");
            assertEquals("kode bayar sukses dicopy ke clipboard", lastToast(app));
            ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("140450311045001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            s = app.screen();
            // The detail screen repeats every rincian row, the status and the amount to pay.
            assertTrue(s, s.contains("Rincian\nSPP Semester 4: 1000000\nLegalisir Ijazah: 50000\nStatus\nSilahkan lakukan pembayaran melalui Bank BCA\nJumlah Bayar\n1050000"));
            // How-to-pay opens the guide for the payment's own bank.
            run(app, "click btnTataBayar");
            s = app.screen();
            assertTrue(s, s.startsWith("== screen: CaraBayarActivity\nCara Bayar BCA\nPembayaran melalui ATM BCA:"));
        }
    }

    /** Search keeps the items whose name holds the text; it hides while confirming and returns on cancel. */
    @Test
    public void searchFiltersItems() throws Exception {
        try (AppDriver app = openBayar()) {
            // Lower-case "dpp" keeps both DPP items, so matching ignores case. The list runs
            // straight into TOTAL, so no other item matched.
            run(app, "type searchBar dpp");
            String s = app.screen();
            assertTrue(s, s.contains("Pilih Item Pembayaran\n- DPP UTS 4 | Tanggungan : IDR750,000.00 | [ ]\n- DPP UAS 4 | Tanggungan : IDR500,000.00 | [ ]\nTOTAL"));
            // The search bar is hidden while the bank choice is shown, and cancelling returns to
            // the items and shows it again.
            run(app, "row listView5 DPP UTS 4; dialog OK; click showBank");
            assertFalse(app.current().findViewById(R.id.searchBar).isShown());
            run(app, "click batalBayar");
            assertTrue(app.current().findViewById(R.id.searchBar).isShown());
        }
    }

    /** Checks before paying: a 0 rupiah item, an unnamed Biaya Lain, no bank (and a later attempt sends no duplicates). */
    @Test
    public void checksBeforePaying() throws Exception {
        try (AppDriver app = openBayar()) {
            // Perpustakaan's dialog is accepted as offered, which gives 0 rupiah, so showBank
            // refuses with a toast.
            run(app, "row listView5 Perpustakaan; dialog OK; click showBank");
            assertEquals("Tidak boleh ada pembayaran dengan jumlah bayar 0 rupiah", lastToast(app));
            // The second tap on Perpustakaan unticks it. Biaya Lain then gets 50000, but its
            // purpose dialog is closed with the field empty, so showBank refuses again and the
            // item list stays up.
            run(app, "row listView5 Perpustakaan; row listView5 Biaya Lain; type nominalInput 50000; dialog OK; dialog OK; click showBank");
            assertEquals("Biaya Lain harus diisi pembayaran untuk apa", lastToast(app));
            assertTrue(app.screen().contains("Pilih Item Pembayaran"));
            // Unticks Biaya Lain, ticks DPP UAS 4 and pays with no bank chosen. Only the toast
            // must appear, with no reply dialog left open.
            run(app, "row listView5 Biaya Lain; row listView5 DPP UAS 4; dialog OK; click showBank; click bayarSekarang");
            assertEquals("Pilih salah satu bank", lastToast(app));
            assertEquals(null, app.dialog());
            // Once a bank is chosen the selection goes through, and the list shows DPP UAS 4 alone
            // at 500000.
            run(app, "click radioBni; click bayarSekarang; dialog OK");
            String s = app.screen();
            assertTrue(s, s.contains("| 500000 | bni | KU"));
            assertTrue(s.contains("| DPP UAS 4: 500000 | 988000311045001 | Silahkan"));
        }
    }

    /** Moving a payment to another bank, cancelling it; cancelled and paid payments lock their buttons. */
    @Test
    public void moveAndCancel() throws Exception {
        try (AppDriver app = openBayar()) {
            // Pays DPP UTS 4 in full through one bank, then opens the new payment, the first row
            // of the list.
            run(app, "row listView5 DPP UTS 4; dialog OK; click showBank; click radioBca; click bayarSekarang; dialog OK; row listView6 0");
            // The payment's current bank and the inactive bank are hidden, so only banks it can
            // move to remain.
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.radioBca).getVisibility());
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.radioBjatim).getVisibility());
            // After the move, back and goToItemBayar reopen the list. It must show the payment
            // with the new bank and a different code.
            run(app, "click radioMandiri; click btnPindahBank");
            assertEquals("Pindah Bank Sukses", lastToast(app));
            run(app, "back; click goToItemBayar");
            String s = app.screen();
            assertTrue(s, s.contains("| 750000 | mandiri | KU"));
            assertTrue(s.contains("| DPP UTS 4: 750000 | 890220311045002 | Silahkan lakukan pembayaran melalui Bank Mandiri"));
            // A cancelled payment stays in the list, with a status beginning "Dibatalkan pada"
            // followed by the time.
            run(app, "row listView6 0; click btnBatalBayar");
            assertEquals("Pembayaran dibatalkan", lastToast(app));
            run(app, "back; click goToItemBayar");
            assertTrue(app.screen().contains("| 890220311045002 | Dibatalkan pada "));
            run(app, "row listView6 0");
            assertLocked(app);
            // The second row is a payment already paid in the data, and its buttons must be locked
            // the same way.
            run(app, "back; row listView6 1");
            assertTrue(app.screen().contains("Status\nSudah dibayar pada 2019-02-18 09:12:40"));
            assertLocked(app);
        }
    }

    /** The server's refusal (nothing chosen) is shown in the reply dialog and OK closes the pay screen. */
    @Test
    public void serverRefusal() throws Exception {
        try (AppDriver app = openBayar()) {
            // Pays with a bank chosen but no item ticked. The server's message then appears twice
            // in the reply dialog.
            run(app, "click showBank; click radioBca; click bayarSekarang");
            assertTrue(app.screen().contains("== dialog:\nTidak ada item pembayaran yang dipilih\nTidak ada item pembayaran yang dipilih"));
            // OK on this refusal closes the pay screen and leaves the tabs in front.
            run(app, "dialog OK");
            assertTrue(app.screen().startsWith("== screen: SimpleTabsActivity1"));
        }
    }

    /** An emptied amount keeps the base; confirmation rows are no items; a dismissed reply sends no duplicates; moves, cancels and sends that fail are no success. */
    @Test
    public void failuresAfterPaying() throws Exception {
        try (AppDriver app = openBayar()) {
            // Empties the amount field before OK, yet the item keeps its full 750000. A tap on row
            // 0 while confirming must then open no dialog and leave the total unchanged.
            run(app, "row listView5 DPP UTS 4; type nominalInput ; dialog OK; click showBank; row listView5 0");
            assertEquals(null, app.dialog());
            assertTrue(app.screen(), app.screen().contains("- DPP UTS 4 | @ 750000\nTOTAL : IDR750,000.00"));
            // The first reply dialog is cancelled rather than confirmed. Paying again must not
            // store the payment twice, so no 1500000 total (2 × 750000) may appear for this bank.
            run(app, "click radioBca; click bayarSekarang");
            app.dialog().cancel();
            run(app, "click bayarSekarang; dialog OK");
            assertFalse(app.screen(), app.screen().contains("| 1500000 | bca"));
            // The server is stopped while the detail is open. A move with no bank ticked is
            // refused before any request, so the toast is the bank prompt and not the connection
            // error.
            run(app, "row listView6 0");
            app.stopServer();
            run(app, "click btnPindahBank");
            assertEquals("Pilih salah satu bank", lastToast(app));
            String noServer = "kegagalan koneksi dengan server, cek koneksi internet anda";
            // With a bank chosen, the move and the cancel both need the server. Each must end with
            // the connection toast and not a success message.
            run(app, "click radioMandiri; click btnPindahBank");
            assertEquals(noServer, lastToast(app));
            run(app, "click btnBatalBayar");
            assertEquals(noServer, lastToast(app));
            // Back twice returns to the confirmation. Paying there without a server must show no
            // Success, and OK still closes the pay screen.
            run(app, "back; back; click bayarSekarang");
            assertFalse(app.screen().contains("Success"));
            run(app, "dialog OK");
            assertEquals("SimpleTabsActivity1", app.current().getClass().getSimpleName());
        }
    }

    /** Items with a debt that is no number, and payments missing a field, are left out whole. */
    @Test
    public void incompleteServerData() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // Replaces the items answer. The first item's debt is negative and must show as a
            // positive amount; the second item's debt is empty.
            AppDriver.replies.put("keuanganv2/API_KEY/", "{\"data\":[{\"riwayat_pembayaran\":[{"
                    + "\"1\":[{\"kode\":\"0304\",\"itempembayaran\":\"SPP Semester 4\",\"keterangan\":\"BL\",\"tanggungan\":\"-1500000\"}],"
                    + "\"2\":[{\"kode\":\"1103\",\"itempembayaran\":\"Wisuda\",\"keterangan\":\"L\",\"tanggungan\":\"\"}]}]}]}");
            // Replaces the payment list. The first payment lacks status_bayar and must vanish
            // entirely, while the second is complete and is shown.
            AppDriver.replies.put("keuanganv2/ket-bayar/", "{\"data\":[{"
                    + "\"1\":[{\"kode_bayar\":\"111\",\"nama_bank\":\"bca\",\"total_bayar\":\"500000\",\"create_date\":\"2019-03-01\","
                    + "\"iduniq\":\"KU1\",\"rincian\":[{\"1\":[{\"item_nama\":\"DPP UAS 4\",\"item_nominal\":\"500000\"}]}]}],"
                    + "\"2\":[{\"kode_bayar\":\"222\",\"nama_bank\":\"bni\",\"total_bayar\":\"750000\",\"create_date\":\"2019-03-02\","
                    + "\"iduniq\":\"KU2\",\"status_bayar\":\"Silahkan\",\"rincian\":[{\"1\":[{\"item_nama\":\"DPP UTS 4\",\"item_nominal\":\"750000\"}]}]}]}]}");
            run(app, "type nimInput 201710160311045; type passwordInput dewi17; click buttonLogin; tab Keuangan; click buttonBayar");
            // Only SPP Semester 4 comes before TOTAL, with -1500000 shown as IDR1,500,000.00. The
            // item with the empty debt is gone rather than shown as zero.
            assertTrue(app.screen(), app.screen().contains("Pilih Item Pembayaran\n- SPP Semester 4 | Tanggungan : IDR1,500,000.00 | [ ]\nTOTAL"));
            run(app, "click goToItemBayar");
            String s = app.screen();
            assertTrue(s, s.contains("- 2019-03-02 | 750000 | bni | KU2 | DPP UTS 4: 750000 | 222 | Silahkan\n") && !s.contains("KU1"));
        }
    }

    /** The user leaving during the payment list's first wait stops the list from loading. */
    @Test
    public void leavingBeforeTheListLoads() throws Exception {
        try (AppDriver app = openBayar()) {
            // Clicks the view directly and builds the started activity with Robolectric, outside
            // the driver, so the test controls that activity's lifecycle.
            app.current().findViewById(R.id.goToItemBayar).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<KeteranganBayarActivity> screen = Robolectric.buildActivity(KeteranganBayarActivity.class, started).setup();
            // Back and full teardown follow setup at once, inside the list's first wait.
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            // Counts the dialogs shown so far and advances the main looper by four seconds. Any
            // dialog shown after the activity was destroyed would raise the count.
            int shown = ShadowDialog.getShownDialogs().size();
            shadowMainLooper().idleFor(Duration.ofSeconds(4));
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        }
    }

    /** Without a whole profile file the pay screens send the user to sign in. */
    @Test
    public void profileMissing() throws Exception {
        try (AppDriver app = openBayar()) {
            // Opens the list, then overwrites the session with a single NIM line.
            run(app, "click goToItemBayar");
            File profile = new File(app.current().getFilesDir(), "mirai.txt");
            Files.write(profile.toPath(), "201710160311045\n".getBytes());
            // Each step sequence must end on the login, and the step text doubles as the assertion
            // message. The file is deleted after the first sequence, so the later two face no
            // profile at all rather than a partial one.
            for (String steps : new String[]{"row listView6 0", "back; back; click goToItemBayar", "back; back; click buttonBayar"}) {
                run(app, steps);
                assertEquals(steps, "LoginActivity", app.current().getClass().getSimpleName());
                profile.delete();
            }
        }
    }
}
