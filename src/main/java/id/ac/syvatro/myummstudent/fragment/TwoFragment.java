/*
 * Builds a help screen as an expandable list of five questions, each with its answer text, and
 * shows it in the helpList view. onCreateView calls prepareListData to fill the header list and
 * the header-to-answers map, then passes both to ExpandableListAdapter. The academic answer
 * depends on the faculty name at index 17 of mirai.txt, the same file ThreeFragment reads, so the
 * contact extensions shown follow the stored faculty.
 */
package id.ac.syvatro.myummstudent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.activity.ExpandableListAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TwoFragment extends Fragment {

    /**
     * These are set in onCreateView. Each prepareListData call replaces the two collections, so
     * every new view gets freshly built data.
     */
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_two, container, false);

        expListView = (ExpandableListView) v.findViewById(R.id.helpList);

        // preparing list data
        prepareListData();

        // This must come after prepareListData, which creates the header list and the map the
        // adapter receives. Before that call both are null.
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        return v;
    }

    /**
     * Preparing the list data
     */
    private void prepareListData() {

        int i;
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeader.add("Saya lupa dengan kata sandi / PIC saya");
        listDataHeader.add("Saya ingin bertanya atau memverifikasi KHS, KRS, Transkrip, Jadwal, Presensi atau data Tugas Akhir");
        listDataHeader.add("Saya mempunyai masalah tentang keuangan atau pembayaran (pembayaran tidak masuk, kode bayar salah, dll)");
        listDataHeader.add("Saya ingin bertanya atau memverifikasi data KKN");
        listDataHeader.add("Terdapat error pada aplikasi dan saya ingin melaporkannya");


        // i walks the headers in their add order when children are attached at the end of this
        // method.
        i = 0;

        // Adding child data
        List<String> forgotPassword = new ArrayList<String>();
        forgotPassword.add("Silahkan klik Lupa Password / PIC pada halaman login");

        // Needs at least 18 lines. With fewer, or when the read fails (which is only printed), no
        // faculty is known and the fallback contact is shown.
        File file = new File(getContext().getFilesDir(), "mirai.txt");
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value at index 17 has "Fakultas " removed and is lowercased, so the keyword checks
        // below are case-insensitive.
        String fakultas = lines.size() > 17 ? lines.get(17).toString() : "";
        fakultas = fakultas.replace("Fakultas ", "");
        fakultas = fakultas.toLowerCase();
        List<String> academic = new ArrayList<String>();
        // The academic answer always starts with this general line, followed by exactly one
        // faculty-specific item from the branches below.
        academic.add("Silahkan Hubungi 0000-555010 dengan ekstensi sesuai program studi : \n");
        // The first match wins, in the order keguruan, pertanian, hukum, agama, psikologi, sosial,
        // ekonomi, teknik. For "FAKULTAS TEKNIK" the case-sensitive replace removes nothing, but
        // lowercasing gives "fakultas teknik", which still reaches the teknik branch.
        if (fakultas.contains("keguruan")) {
            academic.add("TU Fakultas Keguruan Ilmu Pendidikan: 118\nBahasa Inggris : 121\nBahasa Indonesia : 122\nMatematika : 123\nBiologi : 120");
        } else if (fakultas.contains("pertanian")) {
            academic.add("TU Fakultas Pertanian & Perternakan : 114\nAgronomi : 115\nAgribisnis : 116\nTPHP : 117\nKehutanan : 169\nPerikanan : 222\nPertenakan : 224");
        } else if (fakultas.contains("hukum")) {
            academic.add("Hukum : 124");
        } else if (fakultas.contains("agama")) {
            academic.add("TU Fakultas Agama Islam : 171\nSyariah : 155");
        } else if (fakultas.contains("psikologi")) {
            academic.add("Psikologi : 233");
        } else if (fakultas.contains("sosial")) {
            academic.add("TU Fakultas Ilmu Sosial & Ilmu Politik : 132\nIlmu Pemerintahan : 131\nSosiologi : 133\nKomunikasi : 135\nKesejahteraan Sosial : 169\nHub. Internasional : 248");
        } else if (fakultas.contains("ekonomi")) {
            academic.add("TU Fakultas Ekonomi & Bisnis : 215\nManajemen : 214\nAkuntansi : 217\nIlmu Ekonomi Studi Pembangunan : 207\nD3 Perbankan : 202");
        } else if (fakultas.contains("teknik")) {
            academic.add("TU Fakultas Teknik : 127\nTeknik Mesin : 128\nTeknik Elektro : 129\nTeknik Informatika : 247\nTeknik Sipil : 130\nTeknik Industri : 166");
        } else {
            // This branch is also reached when the file was missing or too short, because fakultas
            // is then the empty string.
            academic.add("Kontak untuk fakultas atau program studi anda belum tersedia\nhubungi : 0000-555010 (kampus III Universitas)");
        }
        List<String> finance = new ArrayList<String>();
        finance.add("Silahkan hubungi Biro Keuangan dengan nomor \n0000 555010; 555011 (hunting) Ext.: 107\nUntuk fitur Estimasi Keuangan, biaya bisa jadi lebih tinggi atau lebih rendah dari perkiraan");

        List<String> dppm = new ArrayList<String>();
        dppm.add("Silahkan hubungi Direktorat Penelitian dan Pengabdian Pada Masysrakat dengan nomor \n0000 555010; 555011 (hunting) Ext.: 164-165");

        List<String> error = new ArrayList<String>();
        error.add("Silahkan kirim email disertai screenshot dan tipe handphone ke : support@university.example");


        // The keys are the header strings, so these puts must run in the same order as the header
        // adds. The HashMap keeps no order; the adapter takes the display order from
        // listDataHeader. Two equal header strings would share one map entry.
        listDataChild.put(listDataHeader.get(i++), forgotPassword); // Header, Child data
        listDataChild.put(listDataHeader.get(i++), academic);
        listDataChild.put(listDataHeader.get(i++), finance);
        listDataChild.put(listDataHeader.get(i++), dppm);
        listDataChild.put(listDataHeader.get(i++), error);
    }

}
