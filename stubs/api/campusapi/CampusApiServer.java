/*
 * Stand-in for the campus web API, which cannot be had here. A small HTTP server on 127.0.0.1 for
 * local runs and tests: it serves every API path the app calls, whatever the host name and API
 * key, and computes every answer from campus-data.json beside this file and from the request.
 * Logins are checked; payments made with simpan-bayar are kept in memory, per server instance,
 * and can be moved to another bank or cancelled. Photos and guide pictures are answered with a
 * plain one-colour PNG.
 *
 * Run alone: mvn -q test-compile exec:java (from the project directory), or
 * CampusApiServer.start(port) from a test (0 = any free port).
 */
package campusapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class CampusApiServer {

    /** Data file, relative to the working directory (the project directory). */
    private static final String DATA_FILE = "stubs/api/campusapi/campus-data.json";

    /** Path words that come between the resource name and the API key, e.g. keuanganv2/semester/KEY. */
    private static final List<String> SUB_PATHS = Arrays.asList("semester", "simpan-bayar", "ket-bayar",
            "pindah-bank", "batal-bayar", "riwayat-pembayaran", "riwayat");

    /** Paths that answer for one student, named as in answer(). */
    private static final List<String> STUDENT_PATHS = Arrays.asList("mahasiswa/keuangan", "mahasiswa/keuanganv2",
            "mahasiswa/keuanganv2/semester", "mahasiswa/keuanganv2/ket-bayar", "mahasiswa/keuanganv2/pindah-bank",
            "mahasiswa/keuanganv2/batal-bayar", "mahasiswa/keuangan/riwayat-pembayaran",
            "mahasiswa/keuanganv2/riwayat-pembayaran", "mahasiswa/jadwal", "mahasiswa/absensi", "mahasiswa/perpus",
            "mahasiswa/perpus/riwayat", "mahasiswa/aik", "mahasiswa/wisuda");

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] photoPng;
    private final byte[] picturePng;
    /** Numbers new payment ids and payment codes. */
    private int counter = 0;

    private CampusApiServer(int port) throws IOException {
        File file = new File(System.getProperty("user.dir"), DATA_FILE);
        try {
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        photoPng = png(new Color(0x8F, 0xA3, 0xB8));
        picturePng = png(new Color(0xA5, 0xD6, 0xA7));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CampusApiServer.this.handle(exchange);
            }
        });
        // No executor: requests are handled one at a time on the server's own thread, so the
        // stored payments need no locking.
        server.setExecutor(null);
    }

    /** Starts a server with a fresh copy of the data file on 127.0.0.1; port 0 picks a free port. */
    public static CampusApiServer start(int port) throws IOException {
        CampusApiServer s = new CampusApiServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CampusApiServer s = start(port);
        System.out.println("Campus API stub listening on http://127.0.0.1:" + s.getPort());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String lower = path.toLowerCase();
            if (lower.startsWith("/poto/")) {
                // A student's photo lives at /Poto/{first four digits of the NIM}/{NIM}.JPG.
                String[] part = path.split("/");
                String nim = part.length == 4 ? part[3].replaceFirst("(?i)\\.jpg$", "") : "";
                if (student(nim) != null && part[2].equals(nim.substring(0, 4))) {
                    send(exchange, 200, "image/png", photoPng);
                } else {
                    sendJson(exchange, 404, new JSONObject().put("message", "Tidak ditemukan: " + path));
                }
                return;
            }
            if (lower.startsWith("/files/image/") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".png")) {
                send(exchange, 200, "image/png", picturePng);
                return;
            }
            List<String> segments = new ArrayList<>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    segments.add(URLDecoder.decode(part.replace("+", "%2B"), "UTF-8"));
                }
            }
            JSONObject answer = null;
            if (segments.size() >= 3 && segments.get(0).equals("api")) {
                answer = answer(exchange, segments.subList(1, segments.size()));
            }
            if (answer == null) {
                sendJson(exchange, 404, new JSONObject().put("message", "Tidak ditemukan: " + path));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(exchange, 500, new JSONObject().put("message", "Kesalahan server: " + e));
            } catch (Exception again) {
                // the answer was already under way; nothing more can be sent
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Answers a path after "/api/": resource name, optional sub path, API key (ignored), then the
     * arguments. Returns null for an unknown path.
     */
    private JSONObject answer(HttpExchange exchange, List<String> s) throws IOException, JSONException {
        String name = s.get(0) + "/" + s.get(1);
        int keyIndex = 2;
        if (s.size() > 2 && SUB_PATHS.contains(s.get(2))) {
            name = name + "/" + s.get(2);
            keyIndex = 3;
        }
        List<String> a = s.size() > keyIndex + 1 ? s.subList(keyIndex + 1, s.size()) : new ArrayList<String>();
        String nim = a.isEmpty() ? "" : a.get(0);
        JSONObject m = student(nim);
        boolean known = m != null;

        switch (name) {
            case "mahasiswa/login":
                return kode(known && a.size() > 1 && m.getString("pic").equals(a.get(1)), loginData(m));
            case "orangtua/login": {
                JSONObject ortu = known ? m.getJSONObject("orangtua") : null;
                boolean ok = known && a.size() > 2 && ortu.getString("tgl_lahir").equals(a.get(1).trim())
                        && ortu.getString("nama_ibu").equalsIgnoreCase(a.get(2).trim());
                JSONObject d = loginData(m);
                if (ok) {
                    d.put("nama_ayah", ortu.getString("nama_ayah")).put("nama_ibu", ortu.getString("nama_ibu"));
                }
                return kode(ok, d);
            }
            case "dosen-wali/login": {
                JSONObject dw = known ? m.getJSONObject("dosen_wali") : null;
                boolean ok = known && a.size() > 2 && dw.getString("nidn").equals(a.get(1)) && dw.getString("pic").equals(a.get(2));
                JSONObject d = null;
                if (ok) {
                    d = new JSONObject().put("nidn", dw.getString("nidn")).put("nama", dw.getString("nama"))
                            .put("email", dw.getString("email")).put("telp", dw.getString("telp"))
                            .put("nim", nim).put("nama_mahasiswa", m.getJSONObject("biodata").getString("nama"));
                }
                return kode(ok, d);
            }
            case "mahasiswa/biodata":
                return kode(known, known ? keyed(new JSONArray().put(m.getJSONObject("biodata")), true) : null);
            case "mahasiswa/bank": {
                JSONArray active = new JSONArray();
                JSONArray banks = data.getJSONArray("bank");
                for (int i = 0; i < banks.length(); i++) {
                    JSONObject b = banks.getJSONObject(i);
                    if (b.getBoolean("aktif")) {
                        active.put(new JSONObject().put("kode", b.getString("kode")).put("nama_bank", b.getString("nama")));
                    }
                }
                return dataOf(keyed(active, true));
            }
        }

        if (name.equals("mahasiswa/keuanganv2/simpan-bayar")) {
            return simpanBayar(exchange, m, nim);
        }
        // the other paths belong to one student; an unknown NIM gets an empty data array
        if (!known) {
            return STUDENT_PATHS.contains(name) ? new JSONObject().put("data", new JSONArray()) : null;
        }

        switch (name) {
            case "mahasiswa/keuangan":
                return keuangan(m, false);
            case "mahasiswa/keuanganv2":
                return keuangan(m, true);
            case "mahasiswa/keuanganv2/semester": {
                JSONArray semesters = m.getJSONArray("semester");
                JSONArray list = new JSONArray();
                for (int i = 0; i < semesters.length(); i++) {
                    JSONObject sem = semesters.getJSONObject(i);
                    list.put(new JSONObject().put("nama_pembayaran", sem.getString("nama_pembayaran"))
                            .put("itempembayaran", new JSONArray().put(keyed(sem.getJSONArray("item"), false))));
                }
                return dataOf(new JSONObject()
                        .put("total_semester", m.getJSONObject("keuangan").getInt("total_semester"))
                        .put("pembayaran", new JSONArray().put(keyed(list, true))));
            }
            case "mahasiswa/keuangan/riwayat-pembayaran":
            case "mahasiswa/keuanganv2/riwayat-pembayaran": {
                JSONArray history = m.getJSONArray("riwayat_bayar");
                JSONArray list = new JSONArray();
                for (int i = 0; i < history.length(); i++) {
                    JSONObject h = history.getJSONObject(i);
                    JSONArray items = h.getJSONArray("rincian");
                    long total = 0;
                    for (int j = 0; j < items.length(); j++) {
                        total += amount(items.getJSONObject(j).getString("jumlah"));
                    }
                    list.put(new JSONObject().put("tgl_bayar", h.getString("tgl_bayar"))
                            .put("total_pembayaran", String.valueOf(total))
                            .put("rincian_pembayaran", new JSONArray().put(keyed(items, true))));
                }
                return dataOf(keyed(list, true));
            }
            case "mahasiswa/keuanganv2/ket-bayar": {
                JSONArray payments = m.getJSONArray("pembayaran");
                JSONArray list = new JSONArray();
                for (int i = 0; i < payments.length(); i++) {
                    JSONObject p = new JSONObject(payments.getJSONObject(i).toString());
                    p.put("rincian", new JSONArray().put(keyed(p.getJSONArray("rincian"), true)));
                    list.put(p);
                }
                return dataOf(keyed(list, true));
            }
            case "mahasiswa/keuanganv2/pindah-bank":
                return pindahBank(m, a.size() > 1 ? a.get(1) : "", a.size() > 2 ? a.get(2) : "");
            case "mahasiswa/keuanganv2/batal-bayar":
                return batalBayar(m, a.size() > 1 ? a.get(1) : "");
            case "mahasiswa/jadwal": {
                JSONArray courses = m.getJSONArray("jadwal");
                JSONArray list = new JSONArray();
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject c = courses.getJSONObject(i);
                    list.put(new JSONObject().put("mata_kuliah", c.getString("mata_kuliah")).put("sks", c.getString("sks"))
                            .put("jadwal", new JSONArray().put(keyed(c.getJSONArray("jadwal"), true))));
                }
                return dataOf(keyed(list, true));
            }
            case "mahasiswa/absensi": {
                JSONArray courses = m.getJSONArray("jadwal");
                JSONArray list = new JSONArray();
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject c = courses.getJSONObject(i);
                    list.put(new JSONObject().put("mata_kuliah", c.getString("mata_kuliah")).put("kelas", c.getString("kelas"))
                            .put("hadir", c.getString("hadir")).put("izin", c.getString("izin")).put("alpa", c.getString("alpa")));
                }
                return dataOf(keyed(list, true));
            }
            case "mahasiswa/perpus": {
                JSONArray loans = m.getJSONArray("pinjaman");
                return loans.length() == 0 ? new JSONObject().put("data", new JSONArray()) : dataOf(keyed(loans, true));
            }
            case "mahasiswa/perpus/riwayat": {
                JSONArray loans = m.getJSONArray("riwayat_pinjam");
                if (loans.length() == 0) {
                    return new JSONObject().put("data", new JSONArray());
                }
                JSONObject riwayat = new JSONObject().put("riwayat", new JSONArray().put(keyed(loans, true)));
                return dataOf(keyed(new JSONArray().put(riwayat), true));
            }
            case "mahasiswa/aik":
                return dataOf(keyed(m.getJSONArray("aik"), true));
            case "mahasiswa/wisuda": {
                JSONObject w = m.optJSONObject("wisuda");
                if (w == null) {
                    return new JSONObject().put("data", new JSONArray());
                }
                JSONObject bio = m.getJSONObject("biodata");
                JSONObject ortu = m.getJSONObject("orangtua");
                JSONObject record = new JSONObject().put("nim", nim).put("nama", bio.getString("nama"))
                        .put("fakultas", bio.getString("fakultas")).put("prodi", bio.getString("prodi"));
                for (String key : Arrays.asList("tahun_wisuda", "periode_wisuda", "tanggal_wisuda", "tanggal_gladi",
                        "tempat_wisuda", "nokursi")) {
                    record.put(key, w.getString(key));
                }
                record.put("nama_ayah", ortu.getString("nama_ayah")).put("nama_ibu", ortu.getString("nama_ibu"));
                for (String key : Arrays.asList("link_undanganortu", "link_undanganbeli", "noundangan")) {
                    record.put(key, w.getString(key));
                }
                return new JSONObject().put("data", new JSONArray().put(record));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- finance and payments

    /** keuangan (finance status) and keuanganv2 (items to pay, which adds items such as Biaya Lain). */
    private JSONObject keuangan(JSONObject m, boolean forPayment) throws JSONException {
        JSONObject k = m.getJSONObject("keuangan");
        JSONArray items = new JSONArray();
        for (int i = 0; i < k.getJSONArray("items").length(); i++) {
            items.put(k.getJSONArray("items").getJSONObject(i));
        }
        if (forPayment) {
            for (int i = 0; i < k.getJSONArray("items_bayar_saja").length(); i++) {
                items.put(k.getJSONArray("items_bayar_saja").getJSONObject(i));
            }
        }
        return dataOf(new JSONObject().put("status", k.getString("status"))
                .put("total_semester", k.getInt("total_semester"))
                .put("kekurangan", k.getString("kekurangan"))
                .put("riwayat_pembayaran", new JSONArray().put(keyed(items, true))));
    }

    /** POST body {"nim","bank","pembayaran":[{"kode","item_bayar","jumlah_bayar"}]}: stores a new payment. */
    private JSONObject simpanBayar(HttpExchange exchange, JSONObject m, String nim) throws IOException, JSONException {
        if (!exchange.getRequestMethod().equals("POST")) {
            return message("Gunakan metode POST");
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        JSONObject body = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        if (m == null || !body.optString("nim", nim).equals(nim)) {
            return message("NIM tidak ditemukan");
        }
        JSONObject bank = activeBank(body.optString("bank"));
        if (bank == null) {
            return noBank(body.optString("bank"));
        }
        JSONArray items = body.optJSONArray("pembayaran");
        if (items == null || items.length() == 0) {
            return message("Tidak ada item pembayaran yang dipilih");
        }
        JSONArray rincian = new JSONArray();
        long total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long nominal = amount(item.optString("jumlah_bayar"));
            total += nominal;
            rincian.put(new JSONObject().put("item_kode", item.optString("kode"))
                    .put("item_nama", item.optString("item_bayar")).put("item_nominal", String.valueOf(nominal)));
        }
        if (total <= 0) {
            return message("Jumlah bayar tidak boleh 0 rupiah");
        }
        counter++;
        JSONObject payment = new JSONObject()
                .put("iduniq", "KU" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", counter))
                .put("kode_bayar", paymentCode(bank, nim))
                .put("nama_bank", bank.getString("kode"))
                .put("total_bayar", String.valueOf(total))
                .put("create_date", now())
                .put("status_bayar", "Silahkan lakukan pembayaran melalui " + bank.getString("nama"))
                .put("rincian", rincian);
        m.getJSONArray("pembayaran").put(payment);
        return message("Success");
    }

    /** Moves a payment that is still to be paid to another active bank, with a new payment code. */
    private JSONObject pindahBank(JSONObject m, String iduniq, String bankCode) throws JSONException {
        JSONObject p = payment(m, iduniq);
        if (p == null) {
            return message("Pembayaran tidak ditemukan");
        }
        if (!p.getString("status_bayar").contains("Silahkan")) {
            return message("Pembayaran ini tidak dapat dipindah bank");
        }
        JSONObject bank = activeBank(bankCode);
        if (bank == null) {
            return noBank(bankCode);
        }
        if (bank.getString("kode").equals(p.getString("nama_bank"))) {
            return message("Pembayaran sudah melalui " + bank.getString("nama"));
        }
        counter++;
        p.put("kode_bayar", paymentCode(bank, m.getString("nim")))
                .put("nama_bank", bank.getString("kode"))
                .put("status_bayar", "Silahkan lakukan pembayaran melalui " + bank.getString("nama"));
        return message("Success");
    }

    /** Cancels a payment that is still to be paid: it stays listed, no longer payable. */
    private JSONObject batalBayar(JSONObject m, String iduniq) throws JSONException {
        JSONObject p = payment(m, iduniq);
        if (p == null) {
            return message("Pembayaran tidak ditemukan");
        }
        if (!p.getString("status_bayar").contains("Silahkan")) {
            return message("Pembayaran ini tidak dapat dibatalkan");
        }
        p.put("status_bayar", "Dibatalkan pada " + now());
        return message("Success");
    }

    /** Bank prefix + last 7 digits of the NIM + a 3-digit running number, e.g. 140450311001001. */
    private String paymentCode(JSONObject bank, String nim) throws JSONException {
        String digits = nim.replaceAll("[^0-9]", "");
        return bank.getString("prefix") + digits.substring(Math.max(0, digits.length() - 7))
                + String.format("%03d", counter % 1000);
    }

    private JSONObject activeBank(String code) throws JSONException {
        JSONArray banks = data.getJSONArray("bank");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (b.getString("kode").equalsIgnoreCase(code) && b.getBoolean("aktif")) {
                return b;
            }
        }
        return null;
    }

    private static JSONObject noBank(String code) throws JSONException {
        return message(code.isEmpty() ? "Pilih salah satu bank" : "Bank " + code + " tidak aktif, silahkan pilih bank lain");
    }

    private JSONObject payment(JSONObject m, String iduniq) throws JSONException {
        if (m == null) {
            return null;
        }
        JSONArray payments = m.getJSONArray("pembayaran");
        for (int i = 0; i < payments.length(); i++) {
            if (payments.getJSONObject(i).getString("iduniq").equals(iduniq)) {
                return payments.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject student(String nim) throws JSONException {
        JSONArray students = data.getJSONArray("mahasiswa");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("nim").equals(nim)) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject loginData(JSONObject m) throws JSONException {
        if (m == null) {
            return null;
        }
        JSONObject bio = m.getJSONObject("biodata");
        return new JSONObject().put("nim", bio.getString("nim")).put("nama", bio.getString("nama"))
                .put("prodi", bio.getString("prodi")).put("fakultas", bio.getString("fakultas"));
    }

    /** {"kode":"000","data":[item]} when ok, else {"kode":"003","data":[]}. */
    private static JSONObject kode(boolean ok, JSONObject item) throws JSONException {
        JSONArray list = new JSONArray();
        if (ok) {
            list.put(item);
        }
        return new JSONObject().put("kode", ok ? "000" : "003").put("data", list);
    }

    /** {"data":[object]} */
    private static JSONObject dataOf(JSONObject object) throws JSONException {
        return new JSONObject().put("data", new JSONArray().put(object));
    }

    /** The app's "any key" shape: {"0":[element0],"1":[element1],...}, or {"0":element0,...} unwrapped. */
    private static JSONObject keyed(JSONArray list, boolean wrap) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            o.put(String.valueOf(i), wrap ? new JSONArray().put(list.get(i)) : list.get(i));
        }
        return o;
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }

    /** Whole rupiah from a string such as "1500000", "-750000" or "300000.0"; anything else counts as 0. */
    private static long amount(String s) {
        try {
            return Math.round(Math.abs(Double.parseDouble(s.trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
