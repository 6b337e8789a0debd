/*
 * Lets a student choose outstanding campus finance items, set how much to pay for each, pick a
 * bank and post the payment. onCreate reads the nim from a session file, builds the endpoints,
 * wires the views, then starts GetContacts2, which loads the active bank codes and in turn starts
 * GetContacts1 to load the items. The items live in parallel lists (parameter, bayar, tagihan1,
 * tagihanCustom, kodeItem, dataModels) that share one index per list row, and taps on rows change
 * them and the running total jumlah. The pay button copies the selected rows into send lists for
 * SendPost, whose reply dialog either opens KeteranganBayarActivity with those lists or closes the
 * screen.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.ac.syvatro.myummstudent.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BayarActivity extends AppCompatActivity {

    /**
     * The bank section (label, both layouts, pay and cancel buttons) starts hidden and is shown
     * only in confirmation mode, after showBank validates the selection.
     */
    private LinearLayout layoutBank,layoutBankBawah;
    private TextView TotalView,pilihBayar, bankBayar;
    TextView tvBCA, tvJatim,tvBNI,tvMandiri;
    private CheckBox buttonBCA,buttonJatim,buttonMandiri,buttonBni;
    private Button bayarButton,batalBayar,goToItemBayar,showBank;

    //TANGGUNGAN VARIABLE
    List<String> parameter = new ArrayList<>();
    int parameter2 = 0;
    /**
     * Item labels, parallel to parameter ("1" for a selected row, "0" otherwise) and to the amount
     * lists below. A "Biaya Lain" label is replaced by the text the user types in its dialog.
     */
    List<String> bayar = new ArrayList<>();
    /**
     * tagihan1 holds each item's base amount, with minus signs removed and "0" when the debt is
     * empty. tagihanCustom holds the amount the user chose and is reset to the base whenever the
     * row is selected.
     */
    List<String> tagihan1 = new ArrayList<>();
    List<String> tagihanCustom = new ArrayList<>();
    ArrayList yourlist = new ArrayList();
    String jmlTanggungan;
    int selectedPosition;
    private ListView listView;
    private Toolbar toolbar;
    /**
     * Index of the most recently selected row. The OK handlers of both item dialogs read it when
     * clicked, not when the dialog is built, so they always write to that row.
     */
    int cursor=0;

    /**
     * The item-list and payment-save endpoints get the nim appended in onCreate. The bank endpoint
     * is used as it stands.
     */
    private static String url = "https://api.campus.example/api/mahasiswa/keuanganv2/API_KEY/";
    private static String url2 = "https://api.campus.example/api/mahasiswa/keuanganv2/simpan-bayar/API_KEY/";
    private static String url1 = "https://api.campus.example/api/mahasiswa/bank/API_KEY";

    /**
     * Static, so each onCreate overwrites them and every instance of this activity shares them.
     */
    private static String urlNew = "";
    private static String urlNew2 = "";
    private String TAG = KeuanganActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    private ArrayList<HashMap<String, String>> list;

    /**
     * Confirmation lines, one per selected item. They are cleared when the user cancels.
     */
    List<String> konfirmasi = new ArrayList<>();
    private EditText kodeBayarView;
    int kodebayar;
    private ListViewAdapterBayar2 adapter;

    /**
     * Running total in rupiah of the amounts for the selected rows. Every update goes through
     * Math.abs, so it never shows a negative value.
     */
    float jumlah = 0;
    String nimbayar;
    List<String> kodeBCA = new ArrayList<>();
    List<String> kodeJatim = new ArrayList<>();
    List<String> kodeMandiri = new ArrayList<>();
    List<String> kodeBni = new ArrayList<>();
    List<String> kodeItem =new ArrayList<>();

    ArrayList<DataModel> dataModels;

    /**
     * Send lists. bayarButton fills itemBayar, jumlahBayar and kodeItemBayar together from the
     * selected rows, so index i in each refers to one item. SendPost posts them, and on success
     * they go to KeteranganBayarActivity.
     */
    ArrayList<String> itemBayar = new ArrayList<>();
    ArrayList<String> kodeBayar = new ArrayList<>();
    ArrayList<String> jumlahBayar = new ArrayList<>();
    ArrayList<String> kodeItemBayar = new ArrayList<>();
    /**
     * Bank codes returned by the bank endpoint. They decide which checkboxes stay visible and
     * which checked bank may actually pay.
     */
    ArrayList<String> bankAktif = new ArrayList<>();
    String namaBank;
    /**
     * The "message" field of the payment reply. It is null when the post or its parsing failed.
     */
    String reply;
    
//SearchBar
    SearchView searchView;
    /**
     * Null until the first search submit. From then on GetContacts1 keeps only items whose name
     * contains it, ignoring case. An empty query keeps every item.
     */
    String searchQuery;

//    KODE BAYAR VARIABLE
    ArrayList<String> KodeBayar = new ArrayList<>();
        /**
         * Filled by AddKodeBayar in the same order as KodeBayar, so the entries at the same index
         * belong together.
         */
        ArrayList<String> ItemBayar = new ArrayList<>();

    String statusKeuangan="";

    /**
     * Binds the views and wires every handler before any data arrives. It then hides the bank
     * section and starts the bank load, which chains into the item load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//Hide title bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here. Its
        // up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView5);
        listView.setSelector(R.drawable.list_item_selector);

        this.TotalView = (TextView)findViewById(R.id.textTotal);
        this.bankBayar = findViewById(R.id.pilihBank);
        this.buttonBCA = (CheckBox) findViewById(R.id.radioBca);
        this.buttonJatim = (CheckBox) findViewById(R.id.radioBjatim);
        this.buttonMandiri = (CheckBox) findViewById(R.id.radioMandiri);
        this.buttonBni = (CheckBox) findViewById(R.id.radioBni);
        this.layoutBank = (LinearLayout) findViewById(R.id.layoutBank);
        this.layoutBankBawah=(LinearLayout) findViewById(R.id.layoutBankBawah) ;
        this.bayarButton = (Button) findViewById(R.id.bayarSekarang);
        this.batalBayar = findViewById(R.id.batalBayar);
        this.goToItemBayar = findViewById(R.id.goToItemBayar);
        this.showBank = findViewById(R.id.showBank);
        this.bankBayar = findViewById(R.id.pilihBank);
        this.pilihBayar = findViewById(R.id.textPilihKode);
        this.tvBNI = findViewById(R.id.tv_bni);
        this.tvJatim = findViewById(R.id.tv_jatim);
        this.tvMandiri = findViewById(R.id.tv_mandiri);
        this.tvBCA = findViewById(R.id.tv_bca);
        this.searchView = findViewById(R.id.searchBar);

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit reloads the whole item list with the new filter. GetContacts1's
                // onPreExecute clears all row lists, so selections made before the search are
                // dropped.
                searchQuery = searchView.getQuery().toString();
                new GetContacts1().execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves typing to SearchView's default handling. Only a submit
                // filters the list.
                return false;
            }
        });

        // The first line of this internal file is used as the path suffix for both endpoints and
        // as the nim sent with the payment. Without it there is no session, so the user signs in
        // again, as SplashScreen does.
        File file = new File(getFilesDir(), "mirai.txt");
        List<String> list2 = new ArrayList<String>();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String text;

            while ((text = br.readLine()) != null) {
                list2.add(text);
            }
        }   catch (Exception ex) {
            // A missing or unreadable file leaves list2 empty, which sends the user to the login
            // screen below.
            ex.printStackTrace();
        }
        if (list2.isEmpty()) {
            startActivity(new Intent(BayarActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // The first line is appended unchanged. For example, a line "12345" gives url + "12345"
        // for loading items and url2 + "12345" for saving the payment.
        urlNew=url+list2.get(0).toString();
        urlNew2=url2+list2.get(0).toString();
        nimbayar=list2.get(0).toString();

        new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},//the unchecked state
                        new int[]{android.R.attr.state_checked},//the checked state
                },
                new int[]{
                        Color.BLACK,//the color for unchecked state
                        Color.BLACK //the color for checked state
                }
        );


        // Checks every selected row. An amount of "0" sets warning to 1, and a label still equal
        // to "Biaya Lain" sets it to 2. A later match overwrites an earlier one, so with row 0 at
        // "0" and row 3 unnamed the user sees the Biaya Lain message. Only when no row matches
        // does the screen switch to confirmation mode.
        showBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    int warning = 0;
                for (int i = 0; i < parameter.size(); i++) {
                    if (parameter.get(i).equals("1") && tagihanCustom.get(i).equals("0")) {
                        warning = 1;
                    }

                    if (parameter.get(i).equals("1") && bayar.get(i).equals("Biaya Lain")) {
                        warning = 2;
                    }
                }

                if (warning > 0) {
                    if(warning == 1) {
                        Toast.makeText(getApplicationContext(), "Tidak boleh ada pembayaran dengan jumlah bayar 0 rupiah", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Biaya Lain harus diisi pembayaran untuk apa", Toast.LENGTH_LONG).show();
                    }
                } else {
                    bankBayar.setVisibility(View.VISIBLE);
                    layoutBank.setVisibility(View.VISIBLE);
                    layoutBankBawah.setVisibility(View.VISIBLE);
                    bayarButton.setVisibility(View.VISIBLE);
                    batalBayar.setVisibility(View.VISIBLE);
                    showBank.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.GONE);
                    pilihBayar.setText("Konfirmasi Pembayaran");
                    for (int i = 0; i < parameter.size(); i++) {
                        if (parameter.get(i).equals("1")) {

                            // For example, a row labelled "SPP Smt 1" with chosen amount "1500000"
                            // shows as "SPP Smt 1\n@ 1500000".
                            konfirmasi.add(bayar.get(i) + "\n@ " + tagihanCustom.get(i));

                        }
                    }

                    // Replacing the item adapter makes onItemClick's identity check fail, so taps
                    // on confirmation rows change nothing.
                    ArrayAdapter<String> aa = new ArrayAdapter<String>(BayarActivity.this, android.R.layout.simple_list_item_1, konfirmasi);
                    listView.setAdapter(aa);
                    aa.notifyDataSetChanged();
                }

            }
        });

        // Opens KeteranganBayarActivity without any extras.
        goToItemBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BayarActivity.this, KeteranganBayarActivity.class);
                startActivity(intent);
            }
        });

        // Cancel: show the item list again and hide the bank selection
        batalBayar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                pilihBayar.setText("Pilih Item Pembayaran");
                // The adapter is rebuilt over the same DataModel objects, so checked marks,
                // parameter flags and jumlah survive the cancel. Assigning the field keeps
                // onItemClick's adapter check passing for this new adapter.
                adapter = new ListViewAdapterBayar2(dataModels, getApplicationContext());
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                bankBayar.setVisibility(View.GONE);
                layoutBank.setVisibility(View.GONE);
                layoutBankBawah.setVisibility(View.GONE);
                bayarButton.setVisibility(View.GONE);
                showBank.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                batalBayar.setVisibility(View.GONE);
                konfirmasi.clear();
            }
        });


        // Each of the four listeners unchecks the other three when its box is checked, so they act
        // as one radio group. Unchecking a box triggers nothing.
        buttonBCA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonJatim.setChecked(false);
                    buttonMandiri.setChecked(false);
                    buttonBni.setChecked(false);
                }
            }
        });

        buttonJatim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonBCA.setChecked(false);
                    buttonMandiri.setChecked(false);
                    buttonBni.setChecked(false);
                }

            }
        });

        buttonMandiri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonBCA.setChecked(false);
                    buttonJatim.setChecked(false);
                    buttonBni.setChecked(false);
                }

            }
        });

        buttonBni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonBCA.setChecked(false);
                    buttonJatim.setChecked(false);
                    buttonMandiri.setChecked(false);
                }

            }
        });


        bayarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Copies the selected items into emptied send lists, so an attempt whose reply
                // dialog was dismissed without OK sends no duplicates. If no usable bank is chosen,
                // Clear() empties them again.
                Clear();
                for(int i=0;i<parameter.size();i++) {
                    if (parameter.get(i).equals("1")) {
                        itemBayar.add(bayar.get(i).toString());
                        jumlahBayar.add(tagihanCustom.get(i).toString());
                        kodeItemBayar.add(kodeItem.get(i).toString());
                    }
                }

                // A bank pays only if its box is checked and its code is in bankAktif. Otherwise
                // the else branch empties the send lists just built.
                if (buttonBCA.isChecked() && bankAktif.contains("bca")) {
                    System.out.println("aktif bca");
                    namaBank ="bca";
                    Bayar();
                }
                else if (buttonBni.isChecked() && bankAktif.contains("bni")) {
                    System.out.println("aktif bni");
                    namaBank ="bni";
                    Bayar();
                }
                else if (buttonMandiri.isChecked() && bankAktif.contains("mandiri")) {
                    System.out.println("aktif mandiri");
                    namaBank ="mandiri";
                    Bayar();
                }
                else if (buttonJatim.isChecked() && bankAktif.contains("jatim")) {
                    System.out.println("aktif jatim");
                    namaBank ="jatim";
                    Bayar();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Pilih salah satu bank",Toast.LENGTH_LONG).show();
                    Clear();
                }
            }
        });

        // Start in item-selection mode: the bank choice and pay and cancel buttons appear only
        // after showBank.
        bankBayar.setVisibility(View.GONE);
        layoutBank.setVisibility(View.GONE);
        layoutBankBawah.setVisibility(View.GONE);
        batalBayar.setVisibility(View.GONE);
        bayarButton.setVisibility(View.GONE);
        // Only the bank load starts here. Its onPostExecute starts the item load, so the two never
        // run at the same time.
        new GetContacts2().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow (android.R.id.home) is handled here, as a back press. Every other item
        // goes to the superclass.
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // back arrow in the action bar
        onBackPressed();
        return true;
    }

    /**
     * Appends 69 codes and then 69 labels in the same order, so KodeBayar.get(i) pairs with
     * ItemBayar.get(i); for example "0101" pairs with "Formulir Pendaftaran". A second call
     * appends the same entries again.
     */
    public void AddKodeBayar() {
        KodeBayar.add("0101");
        KodeBayar.add("0102");
        KodeBayar.add("0103");
        KodeBayar.add("0200");
        KodeBayar.add("0201");
        KodeBayar.add("0202");
        KodeBayar.add("0203");
        KodeBayar.add("0204");
        KodeBayar.add("0205");
        KodeBayar.add("0206");
        KodeBayar.add("0207");
        KodeBayar.add("0301");
        KodeBayar.add("0302");
        KodeBayar.add("0303");
        KodeBayar.add("0304");
        KodeBayar.add("0305");
        KodeBayar.add("0306");
        KodeBayar.add("0307");
        KodeBayar.add("0308");
        KodeBayar.add("0309");
        KodeBayar.add("0310");
        KodeBayar.add("0311");
        KodeBayar.add("0312");
        KodeBayar.add("0321");
        KodeBayar.add("0401");
        KodeBayar.add("0502");
        KodeBayar.add("0600");
        KodeBayar.add("0701");
        KodeBayar.add("0702");
        KodeBayar.add("0800");
        KodeBayar.add("0901");
        KodeBayar.add("1001");
        KodeBayar.add("1002");
        KodeBayar.add("1101");
        KodeBayar.add("1102");
        KodeBayar.add("1103");
        KodeBayar.add("0313");
        KodeBayar.add("0902");
        KodeBayar.add("0903");
        KodeBayar.add("0904");
        KodeBayar.add("0402");
        KodeBayar.add("0501");
        KodeBayar.add("0320");
        KodeBayar.add("0105");
        KodeBayar.add("0106");
        KodeBayar.add("0000");
        KodeBayar.add("0104");
        KodeBayar.add("1202");
        KodeBayar.add("1104");
        KodeBayar.add("0503");
        KodeBayar.add("0001");
        KodeBayar.add("0314");
        KodeBayar.add("1106");
        KodeBayar.add("1107");
        KodeBayar.add("1201");
        KodeBayar.add("0322");
        KodeBayar.add("0208");
        KodeBayar.add("0002");
        KodeBayar.add("1105");
        KodeBayar.add("1203");
        KodeBayar.add("5001");
        KodeBayar.add("5002");
        KodeBayar.add("5003");
        KodeBayar.add("6000");
        KodeBayar.add("0504");
        KodeBayar.add("1108");
        KodeBayar.add("1303");
        KodeBayar.add("1301");
        KodeBayar.add("1302");

        ItemBayar.add("Formulir Pendaftaran");
        ItemBayar.add("Pendaftaran Gel.2");
        ItemBayar.add("Pendaftaran Gel.3");
        ItemBayar.add("DPP Keseluruhan");
        ItemBayar.add("DPP Her-registrasi");
        ItemBayar.add("DPP UTS 1");
        ItemBayar.add("DPP UAS 1");
        ItemBayar.add("DPP UTS 2");
        ItemBayar.add("DPP UAS 2");
        ItemBayar.add("DPP UTS 3");
        ItemBayar.add("DPP UAS 3");
        ItemBayar.add("SPP Smt 1");
        ItemBayar.add("SPP Smt 2");
        ItemBayar.add("SPP Smt 3");
        ItemBayar.add("SPP Smt 4");
        ItemBayar.add("SPP Smt 5");
        ItemBayar.add("SPP Smt 6");
        ItemBayar.add("SPP Smt 7");
        ItemBayar.add("SPP Smt 8");
        ItemBayar.add("SPP Smt 9");
        ItemBayar.add("SPP Smt 10");
        ItemBayar.add("SPP Smt 11");
        ItemBayar.add("SPP Smt 12");
        ItemBayar.add("SKS Sela AIK");
        ItemBayar.add("Her Registrasi");
        ItemBayar.add("Mawa");
        ItemBayar.add("Perpustakaan");
        ItemBayar.add("ESP Smt 1");
        ItemBayar.add("ESP Smt 2");
        ItemBayar.add("Internet");
        ItemBayar.add("Ujian Kepaniteraan 1");
        ItemBayar.add("Praktek Kerja Nyata");
        ItemBayar.add("Kuliah Kerja Nyata");
        ItemBayar.add("Skripsi/Thesis/Disertasi/TA");
        ItemBayar.add("Yudisium");
        ItemBayar.add("wisuda");
        ItemBayar.add("SPP Smt 13");
        ItemBayar.add("Ujian Kepaniteraan 2");
        ItemBayar.add("Ujian Kepaniteraan 3");
        ItemBayar.add("Ujian Kepaniteraan 4");
        ItemBayar.add("Renim");
        ItemBayar.add("Pesmaba");
        ItemBayar.add("SKS Sela ESP");
        ItemBayar.add("Pendaftaran PMDK");
        ItemBayar.add("Pendaftaran Kader Muhammadiyah");
        ItemBayar.add("Biaya Lain");
        ItemBayar.add("Pendaftaran Gelombang Khusus");
        ItemBayar.add("Magang 2");
        ItemBayar.add("Matrikulasi");
        ItemBayar.add("Seragam/Nursing Kit");
        ItemBayar.add("Dispensasi");
        ItemBayar.add("SPP Smt 14");
        ItemBayar.add("Orientasi");
        ItemBayar.add("Penunjang Disertasi");
        ItemBayar.add("Magang 1");
        ItemBayar.add("SKS Sela Jurusan");
        ItemBayar.add("Biaya Konversi SKS");
        ItemBayar.add("Sumb. Khusus/Cad.");
        ItemBayar.add("Pra Proposal/Proposal/Sem.Hasil");
        ItemBayar.add("Magang 3");
        ItemBayar.add("Paket Her Reg.");
        ItemBayar.add("Paket UTS");
        ItemBayar.add("Paket UAS");
        ItemBayar.add("Praktikum");
        ItemBayar.add("P2KK");
        ItemBayar.add("Wisuda ESP");
        ItemBayar.add("Deposit Toga");
        ItemBayar.add("Pubikasi Jurnal");
        ItemBayar.add("Terjemah Bhs");

    }

    /**
     * AsyncTask.execute must be called on the main thread. runOnUiThread runs it at once when the
     * caller is already there, as the pay button's click handler is.
     */
    public void Bayar(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SendPost().execute();

            }
        });
    }

    /**
     * Resets everything SendPost sends. The pay button calls it before filling the lists and again
     * when no usable bank is chosen.
     */
    public void Clear(){
        kodeBayar.clear();
        jumlahBayar.clear();
        itemBayar.clear();
        kodeItemBayar.clear();
        namaBank = "";
    }


    /**
     * Loads the item list for the nim, applies the search filter and rebuilds the parallel row
     * lists and the adapter. It also installs the tap handler that selects rows, asks for amounts
     * and keeps jumlah up to date.
     */
    private class GetContacts1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // All row lists are emptied together so their indexes stay aligned with the rows of
            // the new list. The catch covers dataModels still being null.
            try {
                parameter.clear();
                bayar.clear();
                tagihan1.clear();
                tagihanCustom.clear();
                kodeItem.clear();
                dataModels.clear();
            } catch (NullPointerException e){
                e.printStackTrace();
            }

            pDialog = new ProgressDialog(BayarActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlNew);

            Log.e(TAG, "Response from url: " + jsonStr);
            
            // A fresh list is assigned on the background thread. onPostExecute then builds the
            // adapter from it.
            dataModels = new ArrayList<>();

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");

                        // Expects data[0].riwayat_pembayaran[0] to be an object whose every key
                        // maps to an array. The first element of that array carries keterangan,
                        // tanggungan, itempembayaran and kode. If this outer path is missing, the
                        // catch below leaves the list empty.
                        JSONObject riwayat_pembayaran = data.getJSONObject(0).getJSONArray("riwayat_pembayaran").getJSONObject(0);

                        Iterator<String> keys = riwayat_pembayaran.keys();
                        while(keys.hasNext()){
                            String key = keys.next();
                            // Each item is parsed in its own try block, so a malformed entry (or a
                            // debt that is not a number) is skipped and the rest still load.
                            try {
                                JSONObject detailed = riwayat_pembayaran.getJSONArray(key).getJSONObject(0);

                                String status = detailed.getString("keterangan");
                                final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                formatter.setCurrency(Currency.getInstance("IDR"));

                                String tanggungan="";

                                // Status text: "L" with a debt of "0" gives LUNAS, and an empty
                                // status with an empty debt gives "Tidak Ada Tanggungan". "C"
                                // gives "Cek Biro Keuangan". Anything else formats the absolute
                                // debt as IDR in the device locale, so "-250000" is shown as
                                // 250000 rupiah. A debt that is not a number throws and the item
                                // is skipped.
                                if(status.equals("L") && detailed.getString("tanggungan").equals("0")) {
                                    tanggungan ="LUNAS";
                                } else if(status.equals("") && detailed.getString("tanggungan").equals("")){
                                    tanggungan= "Tidak Ada Tanggungan";

                                }else if(status.equals("C")) {
                                    tanggungan = "Cek Biro Keuangan";

                                } else {
                                    tanggungan = "Tanggungan : "+formatter.format(Math.abs(Float.parseFloat(detailed.getString("tanggungan"))));
                                }
                                System.out.println(searchQuery);

                                // Only items whose name contains the query, ignoring case, are
                                // added. Otherwise the branch below adds every item in the same
                                // way.
                                if (searchQuery != null){
                                    if (detailed.getString("itempembayaran").toLowerCase().contains(searchQuery.toLowerCase())) {
                                        parameter.add("0");
                                        bayar.add(detailed.getString("itempembayaran"));
                                        if(detailed.getString("tanggungan").equals("")){
                                            tagihan1.add("0");
                                            tagihanCustom.add("0");
                                        } else{
                                            // Minus signs are stripped, so "-250000" is stored as
                                            // "250000" in both amount lists. The chosen amount
                                            // starts equal to the base.
                                            tagihan1.add(detailed.getString("tanggungan").replaceAll("-",""));
                                            tagihanCustom.add(detailed.getString("tanggungan").replaceAll("-",""));
                                        }
                                        kodeItem.add(detailed.getString("kode"));
                                        // Each row is shown as "item name\nstatus text" and starts
                                        // unchecked.
                                        dataModels.add(new DataModel(detailed.getString("itempembayaran")+ "\n" + tanggungan, false));
                                    }
                                } else {

                                    parameter.add("0");
                                    bayar.add(detailed.getString("itempembayaran"));
                                    if(detailed.getString("tanggungan").equals("")){
                                        tagihan1.add("0");
                                        tagihanCustom.add("0");
                                    } else {
                                        tagihan1.add(detailed.getString("tanggungan").replaceAll("-",""));
                                        tagihanCustom.add(detailed.getString("tanggungan").replaceAll("-",""));
                                    }
                                    kodeItem.add(detailed.getString("kode"));
                                    dataModels.add(new DataModel(detailed.getString("itempembayaran")+ "\n" + tanggungan, false));
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());

                }

            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();
            final NumberFormat formatter1 = NumberFormat.getCurrencyInstance(Locale.getDefault());

            adapter = new ListViewAdapterBayar2(dataModels,getApplicationContext());
            listView.setAdapter(adapter);

            // Each tap flips the row's check mark and then either selects or deselects the row
            // through parameter.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows of the confirmation list are not items.
                    if (listView.getAdapter() != adapter) return;
                    dataModels.get(position).checked = !dataModels.get(position).checked;
                    adapter.notifyDataSetChanged();

                    // Selecting resets the chosen amount to the base amount and records the row in
                    // cursor. Then the amount dialog opens, with the Biaya Lain rename dialog
                    // first when that is the row's label.
                    if (parameter.get(position).equals("0")) {
                        tagihanCustom.set(position, tagihan1.get(position));
                        parameter.set(position,"1");
                        cursor=position;

                        // The rename dialog is shown before the amount dialog, so the amount
                        // dialog opens on top of it. Its OK replaces the label at cursor. Until
                        // that happens, showBank refuses to go on.
                        if(bayar.get(position).equals("Biaya Lain")) {
                            System.out.println(bayar.get(position));
                            AlertDialog.Builder RincianDialog = new AlertDialog.Builder(BayarActivity.this, R.style.MyDialogTheme);
                            RincianDialog.setTitle("Biaya Lain");
                            RincianDialog.setMessage("Apa yang ingin anda bayar?");
                            LayoutInflater inflater = getLayoutInflater();
                            View alertLayout = inflater.inflate(R.layout.alert_dialog_bayar_lain, null);
                            final EditText bayarLain = alertLayout.findViewById(R.id.biayaLainInput);
                            bayarLain.setSelectAllOnFocus(true);
                            bayarLain.setText(bayar.get(position));
                            RincianDialog.setView(alertLayout);

                            bayarLain.clearFocus();
                            bayarLain.requestFocus();
                            RincianDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            bayar.set(cursor, bayarLain.getText().toString());
                                        } });

                            RincianDialog.show();
                        }


                        //rincian tagihan
                        AlertDialog.Builder RincianDialog = new AlertDialog.Builder(BayarActivity.this, R.style.MyDialogTheme);
                        RincianDialog.setTitle("Nominal Bayar");
                        RincianDialog.setMessage("Dibawah ini adalah nominal pokok pembayaran, silahkan tentukan jumlah pembayaran\nLangsung saja tekan OK tanpa merubah nominal jika ingin membayar sesuai jumlah pokok");
                        LayoutInflater inflater = getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.alert_dialog_bayar, null);
                        final EditText nominal = alertLayout.findViewById(R.id.nominalInput);
                        nominal.setSelectAllOnFocus(true);
                        nominal.setText(tagihanCustom.get(position));
                        RincianDialog.setView(alertLayout);

                        nominal.clearFocus();
                        nominal.requestFocus();
                        RincianDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Text that does not parse as a float is ignored and the
                                        // base amount stays; the total is recomputed from the base
                                        // amount the click added.
                                        try {
                                            jumlah = Math.abs(jumlah - Float.parseFloat(tagihan1.get(cursor)) + Float.parseFloat(nominal.getText().toString()));
                                            tagihanCustom.set(cursor, nominal.getText().toString());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        final NumberFormat formatter1 = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                        formatter1.setCurrency(Currency.getInstance("IDR"));
                                        TotalView.setText("TOTAL : "+formatter1.format(jumlah).toString());
                                    } });

                        RincianDialog.show();

                        // The base amount is added straight away, even if the dialog is then
                        // dismissed. Example: a total of 100000 plus a base of 250000 gives
                        // 350000. If OK is pressed with 150000, the total becomes |350000 - 250000
                        // + 150000| = 250000.
                        jumlah = Math.abs(jumlah + Float.parseFloat((tagihanCustom.get(position).toString())));
                        final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        formatter.setCurrency(Currency.getInstance("IDR"));
                        TotalView.setText("TOTAL : "+formatter.format(jumlah).toString());
                    } else {
                        parameter.set(position, "0");
                        // Deselecting subtracts the row's chosen amount. With a total of 250000
                        // and a chosen 150000, the total becomes 100000.
                        jumlah = Math.abs(jumlah - Float.parseFloat((tagihanCustom.get(position).toString())));
                        final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        formatter.setCurrency(Currency.getInstance("IDR"));
                        TotalView.setText("TOTAL : "+formatter.format(jumlah).toString());
                    }
                }
            });
        }
    }

    /**
     * Loads the bank codes into bankAktif and hides the checkbox and label of every bank whose
     * code is missing. It then starts the item load.
     */
    private class GetContacts2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(BayarActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url1);

            Log.e(TAG, "Response from url: " + jsonStr);

            // Assigned here as well, so dataModels is not null when GetContacts1's onPreExecute
            // clears it.
            dataModels = new ArrayList<>();

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");

                        JSONObject details = data.getJSONObject(0);

                        Iterator<String> keys = details.keys();

                        while(keys.hasNext()){
                            String key = keys.next();
                            try {
                                // Each key of data[0] is expected to map to an array whose first
                                // object has "kode". A key without that shape is skipped.
                                JSONObject detailed = details.getJSONArray(key).getJSONObject(0);
                                bankAktif.add(detailed.getString("kode"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();

                // INVISIBLE keeps each hidden bank's space in the layout. If the bank fetch
                // failed, bankAktif is empty and all four banks are hidden.
                if (!bankAktif.contains("bca"))
                {buttonBCA.setVisibility(View.INVISIBLE); tvBCA.setVisibility(View.INVISIBLE); }
            if (!bankAktif.contains("bni"))
            {buttonBni.setVisibility(View.INVISIBLE); tvBNI.setVisibility(View.INVISIBLE);}
            if (!bankAktif.contains("mandiri"))
            {buttonMandiri.setVisibility(View.INVISIBLE); tvMandiri.setVisibility(View.INVISIBLE);}
            if (!bankAktif.contains("jatim"))
            {buttonJatim.setVisibility(View.INVISIBLE); tvJatim.setVisibility(View.INVISIBLE);}

            // Items load only after the banks, so the two progress dialogs never overlap.
            new GetContacts1().execute();

        }

    }




    /**
     * Posts {"nim", "bank", "pembayaran": [{"kode", "item_bayar", "jumlah_bayar"}]} built from the
     * send lists. Any exception is only printed, and reply then stays null.
     */
    private class SendPost extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Reset first, so a failed attempt shows a null reply instead of the previous message.
            reply = null;
            try

            {
                URL url = new URL(urlNew2);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");

                // Send post request
                con.setDoOutput(true);
                con.setDoInput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("nim", nimbayar);
                jsonParam.put("bank", namaBank);

                JSONArray arr = new JSONArray();

                // Loops over kodeItemBayar. The other two send lists are filled in the same loop,
                // so they have the same size.
                for (int i=0; i<kodeItemBayar.size(); i++){
                    JSONObject parent = new JSONObject();
                    parent.put("kode",kodeItemBayar.get(i));
                    parent.put("item_bayar",itemBayar.get(i));
                    parent.put("jumlah_bayar",jumlahBayar.get(i));
                    arr.put(parent);
                }

                System.out.println(0);

                jsonParam.put("pembayaran",arr);

                Log.i("JSON", jsonParam.toString());

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                os.write(jsonParam.toString().getBytes("UTF-8"));

                os.flush();
                os.close();

                // HttpURLConnection.getInputStream throws on an error status code. The catch then
                // leaves reply null.
                InputStream in = new BufferedInputStream(con.getInputStream());
                String result = IOUtils.toString(in, "UTF-8");
                JSONObject jsonObject = new JSONObject(result);
                // A reply that lacks "message" throws here, and reply also stays null.
                reply=jsonObject.getString("message");

                Log.i("STATUS", String.valueOf(con.getResponseCode()));
                Log.i("MSG", con.getResponseMessage());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println(reply);
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert;
                    //Determine Version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    alert = new AlertDialog.Builder(BayarActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                else alert = new AlertDialog.Builder(BayarActivity.this, R.style.MyDialogTheme);

                alert.setTitle(reply).setMessage(reply).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Calling equals on the literal keeps a null reply from throwing and
                            // sends it to finish().
                            if("Success".equals(reply)) {

                                Intent intent2 = new Intent(BayarActivity.this, KeteranganBayarActivity.class);

                                intent2.putStringArrayListExtra("list1", jumlahBayar);
                                intent2.putStringArrayListExtra("list2", itemBayar);
                                intent2.putStringArrayListExtra("list3", kodeItemBayar);
                                intent2.putExtra("namaBank", namaBank);

                                startActivity(intent2);

                            } else{
                                finish();
                            }
                            // The send lists are emptied only after the intent is started, and
                            // only when OK is pressed.
                            kodeBayar.clear();
                            jumlahBayar.clear();
                            itemBayar.clear();
                            kodeItemBayar.clear();
                            namaBank = "";
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });


        }
    }

}
