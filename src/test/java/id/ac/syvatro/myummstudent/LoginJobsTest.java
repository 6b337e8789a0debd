/*
 * Drives the sign-in screens end to end through AppDriver under Robolectric. Each test launches
 * one of two launcher activities (SplashScreen or ActivityPilihLogin), types into fields and
 * clicks views by id name. It then checks which activity is in front, which toasts were raised and
 * what the session file in the app's files directory holds. That file is the shared state: a
 * successful login writes it, a later splash launch reads it to choose between login and tabs, and
 * logout removes it. The tests both write the file directly and read it back line by line. Later
 * tests put answers keyed by API path into AppDriver.replies, to try replies that carry no data.
 */
package id.ac.syvatro.myummstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import id.ac.syvatro.myummstudent.activity.SplashScreen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The session file the app keeps in its files directory. Tests inspect or write it directly
     * instead of going through the UI.
     */
    private static File session() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "mirai.txt");
    }

    /**
     * Types both fields, then clicks. Callers check the activity in front afterwards: a refusal
     * leaves LoginActivity up, while a success replaces it with the tabs.
     */
    private static void login(AppDriver app, String nim, String pic) {
        app.step("type nimInput " + nim);
        app.step("type passwordInput " + pic);
        app.step("click buttonLogin");
    }

    /**
     * Screens are compared by the simple class name of the activity the driver reports as current,
     * so the assertions need no activity imports.
     */
    private static String name(AppDriver app) {
        return app.current().getClass().getSimpleName();
    }

    /** With no session, or a saved NIM the server answers with kode 003, the launcher opens the login. */
    @Test
    public void splashSendsMissingOrUnknownSessionToLogin() throws Exception {
        // Relies on the session file being absent when the test starts, so the splash must go
        // straight to the login.
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            assertEquals("LoginActivity", name(app));
        }
        // Writes a two-line session with a NIM unknown to the test data. The splash then has to
        // handle a refusal from the server rather than a missing file.
        Files.write(session().toPath(), Arrays.asList("201899999999999", "Tidak Dikenal"), StandardCharsets.UTF_8);
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            assertEquals("LoginActivity", name(app));
            // This fallback must be silent. By contrast,
            // answersWithoutDataAfterStudentLoginOpenNoTabs expects a toast when biodata answers
            // kode 000 with no data.
            assertTrue(app.toasts().isEmpty());
        }
    }

    /** The second launcher entry offers the student, parent and advisor logins. */
    @Test
    public void pilihLoginOpensEachLoginScreen() throws Exception {
        try (AppDriver app = AppDriver.launch("ActivityPilihLogin")) {
            // Each pair is the chooser button to click and the activity it must open.
            String[][] paths = {{"buttonMahasiswa", "LoginActivity"}, {"buttonOrangTua", "OrtuLoginActivity"},
                    {"buttonDosenWali", "DosenWaliLoginActivity"}};
            for (String[] path : paths) {
                app.step("click " + path[0]);
                assertEquals(path[1], name(app));
                // Back must bring the chooser to the front again before the next pair is tried, so
                // every button is pressed from the same screen.
                app.step("back");
                assertEquals("ActivityPilihLogin", name(app));
            }
        }
    }

    /** The login saves the profile, shows it, and a restart opens the tabs directly. */
    @Test
    public void studentLoginSavesProfileAndSessionSurvivesRestart() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // A known NIM with its matching PIC; the tabs activity must replace the login.
            login(app, "201510370311001", "fauzi15");
            assertEquals("SimpleTabsActivity1", name(app));
            // The screen text is read once and every expected string is searched in it. Each
            // string is also the assertion message, so a failure names what was missing.
            String screen = app.screen();
            for (String shown : new String[]{"Profil", "Bantuan", "201510370311001", "Ahmad Fauzi Rahman", "Malang",
                    "Jl. Tirto Utomo 45, Malang", "Teknik Informatika", "Logout"}) {
                assertTrue(shown, screen.contains(shown));
            }
        }
        // The session holds 21 lines in a fixed order, and the trailing spaces on some lines are
        // part of the expected content. Index 16 holds the prodi and index 17 the faculty; other
        // tests in this file read those positions.
        assertEquals(Arrays.asList("201510370311001", "Ahmad Fauzi Rahman", "Laki-laki", "Belum Kawin ", "Malang ",
                "1997-03-14 ", "Indonesia ", "Islam ", "081234567801 ", "fauzi.rahman@student.campus.example ",
                "ahmadfauzi97@mail.example ", "fauzi.blog.campus.example ", "Jl. Kenanga 12, Blitar ",
                "Jl. Tirto Utomo 45, Malang ", "2015", "Ganjil 2018/2019 ", "Teknik Informatika", "Teknik", "S1", "Aktif", "0"),
                Files.readAllLines(session().toPath(), StandardCharsets.UTF_8));
        // A second launch with the file left in place must skip the login and show the saved name,
        // so the session alone restores the user.
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            assertEquals("SimpleTabsActivity1", name(app));
            assertTrue(app.screen().contains("Ahmad Fauzi Rahman"));
        }
    }

    /** A wrong PIC and an unknown NIM are refused; "lupa password" opens the browser. */
    @Test
    public void studentLoginRefusesWrongPicAndLinksPasswordReset() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // Two refusals in a row: a known NIM with a wrong PIC, then an unknown NIM with a PIC
            // that belongs to another student. Collections.frequency counts only the refusal
            // toast, so other toasts do not disturb the count of 2.
            login(app, "201710160311045", "salah");
            login(app, "209999999999999", "dewi17");
            assertEquals("LoginActivity", name(app));
            assertEquals(2, Collections.frequency(app.toasts(), "nim atau pic salah"));
            // A refused login must write nothing, so the file may not exist afterwards.
            assertFalse(session().exists());
            app.step("click lupaPass");
            // The reset link must be the only entry in app.opened, recorded as the VIEW action
            // followed by its address.
            assertEquals(Collections.singletonList("android.intent.action.VIEW http://academic.example/reset-password.html"), app.opened);
        }
    }

    /** A parent's login opens the monitoring tabs for that student; a wrong mother's name is refused. */
    @Test
    public void parentLoginOpensMonitoringTabs() throws Exception {
        try (AppDriver app = AppDriver.launch("ActivityPilihLogin")) {
            app.step("click buttonOrangTua");
            // The first attempt uses a mother's name that does not match. The parent form must
            // stay up, with the refusal as its latest toast.
            app.step("type nimInput 201710160311045");
            app.step("type tglInput 1970-11-09");
            app.step("type namaIbuInput Siti Aminah");
            app.step("click buttonLogin");
            assertEquals("OrtuLoginActivity", name(app));
            assertEquals("nim atau pic salah", app.toasts().get(app.toasts().size() - 1));
            // Same NIM and date with the matching mother's name. The monitoring tabs must open and
            // show the student's finance rows.
            app.step("type nimInput 201710160311045");
            app.step("type tglInput 1970-11-09");
            app.step("type namaIbuInput Sri Wahyuni");
            app.step("click buttonLogin");
            assertEquals("CustomViewIconTextTabsActivity", name(app));
            String screen = app.screen();
            for (String shown : new String[]{"Keuangan", "Riwayat", "Bantuan", "201710160311045", "Dewi Lestari Putri", "SPP Semester 4"}) {
                assertTrue(shown, screen.contains(shown));
            }
        }
    }

    /** The advisor's login (NIM, NIDN, PIC) opens the monitoring tabs for the advisee. */
    @Test
    public void advisorLoginOpensMonitoringTabs() throws Exception {
        try (AppDriver app = AppDriver.launch("ActivityPilihLogin")) {
            app.step("click buttonDosenWali");
            // The advisor form reuses the parent form's field ids: tglInput takes the NIDN and
            // namaIbuInput takes the advisor's PIC.
            app.step("type nimInput 201810010311077");
            app.step("type tglInput 0715098501");
            app.step("type namaIbuInput lina85");
            app.step("click buttonLogin");
            assertEquals("CustomViewIconTextTabsActivity", name(app));
            assertTrue(app.screen().contains("Nur Aisyah Ramadhani"));
            // The Riwayat tab must list a past payment as date, item and an amount formatted in
            // IDR.
            app.step("tab Riwayat");
            assertTrue(app.screen().contains("- 2018-12-10 | DPP UAS 1 | IDR500,000.00"));
        }
    }

    /** Branch: with the server unreachable the student login stays put and says so. */
    @Test
    public void loginWithoutServerShowsToast() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // The server is stopped after the launch has settled on the login, so only the login
            // request meets no server.
            app.stopServer();
            login(app, "201510370311001", "fauzi15");
            assertEquals("LoginActivity", name(app));
            // Exactly these two toasts are expected, in this order: one failed login raises both
            // messages.
            assertEquals(Arrays.asList(
                    "tidak ada respon dari server, cek koneksi internet anda atau cek apakah id dan pic telah diisi dengan benar",
                    "Gagal mendapat respon dari server, silahkan coba lagi nanti"), app.toasts());
            // A login that got no answer must not leave a session behind.
            assertFalse(session().exists());
        }
    }

    /** Branch: logout on the Profil tab deletes the session and returns to the login. */
    @Test
    public void logoutDeletesSession() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            login(app, "201510370311001", "fauzi15");
            // Logout is clicked on the tabs that the login opened. The file must then be gone and
            // the login back in front.
            app.step("click buttonLogout");
            assertEquals("LoginActivity", name(app));
            assertFalse(session().exists());
        }
    }

    /** Branch: the FAQ's academic contact names the faculty saved on line 17 (the prodi, line 16, would name none). */
    @Test
    public void helpNamesStudentsFaculty() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // Uses the second student, whose faculty differs from the first one's, so the contact
            // text depends on the saved profile.
            login(app, "201710160311045", "dewi17");
            app.step("tab Bantuan");
            // Row index 1 of helpList is the academic contact. The expected line names the faculty
            // office first, then the prodi.
            app.step("row helpList 1");
            assertTrue(app.screen().contains("  - TU Fakultas Ekonomi & Bisnis : 215 | Manajemen : 214"));
        }
    }

    /** Jobs 1 and 2: after a student's login, a refusal without a data array, or the saved session answered with kode 000 and no data, opens no tabs. */
    @Test
    public void answersWithoutDataAfterStudentLoginOpenNoTabs() throws Exception {
        try (AppDriver app = AppDriver.launch("SplashScreen")) {
            // The good login writes the first student's session. Back then leaves the tabs, so the
            // login form is in front for the next attempt.
            login(app, "201510370311001", "fauzi15");
            app.step("back");
            // Job 1: from here on the student login path answers kode 003 without a data array.
            // The refusal must leave the saved session untouched, so it still holds the first
            // student's name.
            AppDriver.replies.put("mahasiswa/login/", "{\"kode\":\"003\"}");
            login(app, "201710160311045", "dewi17");
            assertEquals("LoginActivity", name(app));
            assertTrue(Files.readAllLines(session().toPath(), StandardCharsets.UTF_8).contains("Ahmad Fauzi Rahman"));
            // Job 2: biodata now answers kode 000 with an empty data array. The splash is started
            // by hand on top of the current activity. With that answer it must end on the login
            // and show the connection-failure toast instead of opening the tabs.
            AppDriver.replies.put("mahasiswa/biodata/", "{\"kode\":\"000\",\"data\":[]}");
            app.current().startActivity(new Intent(app.current(), SplashScreen.class));
            // Needed because this activity was started outside the driver's steps.
            app.settle();
            assertEquals("LoginActivity", name(app));
            assertTrue(app.toasts().contains("Gagal terhubung dengan server, menutup aplikasi......"));
        }
    }

    /** After a parent's login, a refusal without a data array or a biodata answer without the whole profile opens no tabs and keeps the saved profile. */
    @Test
    public void parentLoginWithoutWholeProfileStaysOnLogin() throws Exception {
        // Three answers are tried in turn: a login refusal with no data, biodata kode 000 with an
        // empty list, and biodata whose only record holds nim and nama but no other profile field.
        String[][] answers = {{"orangtua/login/", "{\"kode\":\"003\"}"}, {"mahasiswa/biodata/", "{\"kode\":\"000\",\"data\":[]}"},
                {"mahasiswa/biodata/", "{\"kode\":\"000\",\"data\":[{\"0\":[{\"nim\":\"201710160311045\",\"nama\":\"Dewi Lestari Putri\"}]}]}"}};
        try (AppDriver app = AppDriver.launch("ActivityPilihLogin")) {
            app.step("click buttonOrangTua");
            // The pass with i = -1 forces no answer: the server's own reply logs in and writes the
            // session, and back returns to the form. Every later pass must stay on the form.
            for (int i = -1; i < answers.length; i++) {
                // Clearing before every pass keeps only the answer under test in force, so one
                // case's answer does not leak into the next.
                AppDriver.replies.clear();
                if (i >= 0) {
                    AppDriver.replies.put(answers[i][0], answers[i][1]);
                }
                app.step("type nimInput 201710160311045");
                app.step("type tglInput 1970-11-09");
                app.step("type namaIbuInput Sri Wahyuni");
                app.step("click buttonLogin");
                if (i < 0) {
                    app.step("back");
                }
                // The forced answer is the assertion message, so a failure tells which case opened
                // the tabs.
                assertEquals(i < 0 ? "" : answers[i][1], "OrtuLoginActivity", name(app));
            }
            // Index 16 must still hold the value written by the first, successful pass, so none of
            // the three failures overwrote the profile.
            assertEquals("Manajemen", Files.readAllLines(session().toPath(), StandardCharsets.UTF_8).get(16));
        }
    }
}
