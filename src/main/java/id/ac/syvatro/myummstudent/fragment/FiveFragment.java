/*
 * Shows the student's identity and the list of charges for the semester after the one the server
 * reports, using a stored profile file and a JSON finance service. onCreateView reads the lines of
 * mirai.txt from the app's files directory and fills in number, name and program. It then loads
 * the photo with Glide, builds urlNew from the first line and starts GetContacts1. That task
 * fetches the JSON on a worker thread and fills the pembayaran and tagihan lists from the matching
 * semester entry. Its onPostExecute then turns them into rows of item name and IDR-formatted bill
 * for listView1. urlNew and the lists are fields shared by the two threads, and each is written
 * before it is read.
 */
package id.ac.syvatro.myummstudent.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.ac.syvatro.myummstudent.R;
import id.ac.syvatro.myummstudent.activity.BayarActivity;
import id.ac.syvatro.myummstudent.activity.HttpHandler;
import id.ac.syvatro.myummstudent.activity.ListViewAdapterBayar1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiveFragment extends Fragment {


    private ProgressDialog pDialog;
    private ListView listView;
    private ListView listView1;
    private Button bayarButton;

    /**
     * Base of the finance endpoint; onCreateView appends the student number from the profile file
     * to form urlNew.
     */
    private static String url ="https://infokhs.syvatro.ac.id/api/mahasiswa/keuanganv2/semester/YOUR_API_KEY/";

    /**
     * Static, so it holds the URL built by the latest onCreateView of any instance of this class;
     * the task reads it when doInBackground runs, after it has been set.
     */
    private static String urlNew = "";
    /**
     * Base of the photo URL; imagePath appends a four-character folder and the number with a .JPG
     * suffix.
     */
    private static final String urlPhoto = "https://krs.syvatro.ac.id/Poto/";
    private String TAG = FiveFragment.class.getSimpleName();

    /**
     * Parallel to tagihan: the same index in both lists describes one payment item of the matched
     * semester.
     */
    List<String> pembayaran = new ArrayList<String>();
    List<String> tagihan = new ArrayList<String>();
    List<String> pembayaran1 = new ArrayList<String>();
    List<String> tagihan1 = new ArrayList<String>();
    /**
     * Filled next to tagihan with the amount paid, where an empty value becomes "0" in the same
     * way.
     */
    List<String> terbayar = new ArrayList<String>();
    List<String> tanggungan = new ArrayList<String>();
    List<String> status = new ArrayList<String>();
    List<String> keuangan = new ArrayList<String>();
    private TextView statusView;
    private TextView tanggunganDepanView;
    private TextView totalTanggunganView;
    private TextView textLunasView;
    private TextView textLunasAtas;
    private TextView statusDeposit;
    String jmlTanggungan;
    float jumlahbayar1;
    String statusKeuangan;
    /**
     * Rows built in onPostExecute, one map per item, each with the keys First and Second.
     */
    private ArrayList<HashMap<String, String>> list;
    private ArrayList<HashMap<String, String>> list1;
    int semester_countdown;
    /**
     * The semester shown: the server's total_semester plus one.
     */
    int total_semester;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_five, container, false);
        listView1 = (ListView) rootView.findViewById(R.id.listView4_1);
        tanggunganDepanView = (TextView) rootView.findViewById(R.id.textTanggunganDepan);

        statusDeposit = (TextView) rootView.findViewById(R.id.textTanggungan1);
        textLunasView = (TextView) rootView.findViewById(R.id.textTagihanDepan);
        TextView nim = (TextView) rootView.findViewById(R.id.keuNIM);
        TextView nama = (TextView) rootView.findViewById(R.id.keuNama);
        TextView jurusan = (TextView) rootView.findViewById(R.id.keuJurusan);
        ImageView picture = (ImageView) rootView.findViewById(R.id.profilpicKeu);
        bayarButton = (Button) rootView.findViewById(R.id.buttonBayar);
        // The pay button starts BayarActivity with no extras. It is wired before the profile
        // check, so it also works when the profile is incomplete.
        bayarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BayarActivity.class);
                startActivity(intent);
            }
        });

        File file = new File(getActivity().getFilesDir(), "mirai.txt");
        List<String> contents = new ArrayList<String>();

        // A missing or unreadable file is only printed. contents then holds whatever lines were
        // read before the failure, and the size check below sends the view back without data.
        try {
            BufferedReader input = new BufferedReader(new FileReader(file));
            String line;
            while ((line = input.readLine()) != null) {
                contents.add(line);
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Needs at least 17 lines in contents; with fewer the view stays without identity and
        // items.
        if (contents.size() < 17) {
            return rootView;
        }
        // For example, a first line of 20190001 gives the base URL followed by 20190001.
        urlNew = url + contents.get(0).toString();
        nim.setText(contents.get(0).toString());
        nama.setText(contents.get(1).toString());
        jurusan.setText("Program Studi " + contents.get(16).toString());
        // The first four characters of the number name the folder, so the number must have at
        // least four characters. For example, 20190001 gives .../Poto/2019/20190001.JPG.
        String imagePath = urlPhoto + nim.getText().charAt(0) + nim.getText().charAt(1) + nim.getText().charAt(2) + nim.getText().charAt(3) + "/" + nim.getText().toString() + ".JPG";
        // DiskCacheStrategy.ALL keeps both the downloaded image and the resized copy on disk, so
        // later visits can skip the network.
        Glide.with(this).load(imagePath).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(picture);

        // Started last, so urlNew is already set when the worker thread reads it.
        new FiveFragment.GetContacts1().execute();


        return rootView;
    }

    // AsyncTask<inputdoBackground,inputJikaMenggunakanPublishProgress,inputonPostExecute>
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {

        /**
         * Nothing is shown while loading; the list simply fills once the task ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Empties the two lists read by onPostExecute, so a new run does not append to the
            // last one's rows.
            pembayaran.clear();
            tagihan.clear();
            HttpHandler sh = new HttpHandler();

            jmlTanggungan = "";
            jumlahbayar1 = 0;

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            // makeServiceCall gives null when there is no response, which takes the else branch
            // below.
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Only the first element of data is used.
                    JSONArray data = jsonObj.getJSONArray("data");
                    JSONObject c = data.getJSONObject(0);
                    // For example, a total_semester of 4 makes this look for the entry named
                    // "Semester 5".
                    total_semester = c.getInt("total_semester") + 1;
                    String semester = "Semester " + total_semester;

                    JSONArray pembayaranarr = c.getJSONArray("pembayaran");
                    JSONObject reader = pembayaranarr.getJSONObject(0);

                    // Each key of the first pembayaran object names one payment entry, whose value
                    // is an array whose first object carries nama_pembayaran.
                    Iterator it = reader.keys();

                    while (it.hasNext()) {
                        String n = (String) it.next();

                        // A per-entry try, so an entry of another shape is printed and skipped
                        // while the loop goes on to the next key.
                        try {
                            JSONArray arrayRead = reader.getJSONArray(n);
                            JSONObject reader2 = arrayRead.getJSONObject(0);
                            String semesterNew = reader2.getString("nama_pembayaran");
                            // Only exact name matches contribute. If several entries carry the
                            // same name, their items are all appended.
                            if (semesterNew.equals(semester)) {
                                JSONArray jArrayRead3 = reader2.getJSONArray("itempembayaran");
                                JSONObject reader3 = jArrayRead3.getJSONObject(0);
                                // Each key of the first itempembayaran object is one item. Its
                                // value is an array of name, bill, amount paid and status at
                                // indexes 0 to 3.
                                Iterator it1 = reader3.keys();

                                while (it1.hasNext()) {
                                    String n1 = (String) it1.next();
                                    // A per-item try. Because each add happens in order, an item
                                    // cut short after its name leaves pembayaran one longer than
                                    // tagihan.
                                    try {

                                        JSONArray jArrayRead4 = reader3.getJSONArray(n1);

                                        //Namapembayaran
                                        pembayaran.add(jArrayRead4.get(0).toString());

                                        //Tagihan
                                        if (jArrayRead4.get(1).toString().equals("")) {
                                            // An empty bill becomes "0" so that Double.parseDouble
                                            // in onPostExecute gets a number.
                                            tagihan.add("0");
                                        } else {
                                            tagihan.add(jArrayRead4.get(1).toString());
                                        }
                                        // The amount paid gets the same empty-to-"0" rule as the
                                        // bill.
                                        if (jArrayRead4.get(2).toString().equals("")) {
                                            terbayar.add("0");
                                        } else {
                                            terbayar.add(jArrayRead4.get(2).toString());
                                        }
                                        // Status text is kept as given, with no default.
                                        status.add(jArrayRead4.get(3).toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final JSONException e) {
                    // Items appended before the parse failure stay in the lists, and onPostExecute
                    // still shows them.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Dialogs must be built on the UI thread, and this code runs on the worker
                    // thread. A user who has left the screen gets no dialog.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alertDialog;
                            // API 21 and above use the platform Material alert theme; older
                            // versions fall back to the app's MyDialogTheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert).create();
                            } else {
                                alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
                            }
                            alertDialog.setTitle("Gagal Mendapatkan Data Keuangan");
                            alertDialog.setMessage("Cek kondisi keuangan anda di infokhs.syvatro.ac.id atau lakukan verifikasi ke Biro Keuangan");
                            // The listener is empty because a positive button on an AlertDialog
                            // closes the dialog on its own.
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                        }
                    });

                }

            } else {
                // Reached when makeServiceCall returned null; the lists stay empty, so
                // onPostExecute shows an empty list.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alertDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert).create();
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
                        }
                        alertDialog.setTitle("Gagal terhubung dengan server");
                        alertDialog.setMessage("kegagalan koneksi dengan server, cek koneksi internet anda");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.show();
                    }
                });

            }

            // Void task, so there is no result; onPostExecute reads the shared lists instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getActivity() == null) return; // the user left the screen while it loaded

            // A new list each run, so the adapter never shares rows with an earlier one.
            list1 = new ArrayList<HashMap<String, String>>();

            // The row count follows pembayaran, which can be longer than tagihan when an item was
            // cut short.
            for (int i = 0; i < pembayaran.size(); i++) {
                HashMap<String, String> tempList = new HashMap<String, String>();
                try {
                    // The formatter takes symbol placement and grouping from the device locale,
                    // and the currency is then set to IDR.
                    NumberFormat formatUang = NumberFormat.getCurrencyInstance(Locale.getDefault());
                    Currency currency = Currency.getInstance("IDR");
                    formatUang.setCurrency(currency);

                    tempList.put("First", pembayaran.get(i).toString());
                    // Parsed as double, so whole amounts stay exact.
                    tempList.put("Second", formatUang.format(Double.parseDouble(tagihan.get(i))).toString());
                } catch (IndexOutOfBoundsException e) {
                    // Reached when tagihan has no entry at this index; the row keeps only First
                    // and is still added below.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // A bill that is not a number leaves the row without Second.
                    e.printStackTrace();
                }
                list1.add(tempList);
            }
            NumberFormat.getCurrencyInstance(Locale.getDefault()).setCurrency(Currency.getInstance("IDR"));
            // The adapter gets the activity context and the rows, and it replaces whatever
            // listView1 showed before.
            ListViewAdapterBayar1 adapter1 = new ListViewAdapterBayar1(getActivity(), list1);
            listView1.setAdapter(adapter1);
        }
    }

}
