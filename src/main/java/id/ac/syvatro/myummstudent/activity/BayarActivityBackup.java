/*
 * Runs a payment screen: it reads a stored identifier from the app's files, fetches the active
 * bank codes, then fetches the payable items and shows them as a checkable list with a running
 * total. GetContacts2 fills bankAktif, hides inactive bank checkboxes and then starts
 * GetContacts1, which fills several index-aligned lists in step with dataModels. Tapping a row
 * toggles its flag, asks for an amount and adjusts jumlah. showBank switches to a confirmation
 * view and batalBayar switches back. bayarButton gathers the selected rows with the chosen bank's
 * codes, posts them through sendPost and opens KeteranganBayarActivity.
 */
package id.ac.syvatro.myummstudent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.ac.syvatro.myummstudent.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * Payment screen. It loads the active banks first, then the payable items. The user ticks items,
 * optionally edits each amount, picks one bank, and then posts the selection and opens
 * KeteranganBayarActivity.
 */
public class BayarActivityBackup extends AppCompatActivity {
    private String TAG = KeuanganActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    private Toolbar toolbar;
    private ListView listView;
    /**
     * Base paths: onCreate appends the stored identifier to the first and third to form urlNew and
     * urlNew2, while GetContacts2 requests url1 as it stands.
     */
    private static String url = "https://api.campus.example/api/mahasiswa/keuangan/pembayaran/API_KEY_PLACEHOLDER/";
    private static String url1 = "https://api.campus.example/api/mahasiswa/bank/API_KEY_PLACEHOLDER";
    private static String url2 = "https://api.campus.example/api/mahasiswa/keuangan/simpan-bayar/API_KEY_PLACEHOLDER/";

    /**
     * Static, so they hold whatever the most recent onCreate built; they stay empty until the
     * session file has been read.
     */
    private static String urlNew = "";
    private static String urlNew2 = "";
    private ArrayList<HashMap<String, String>> list;

    private TextView pilihBayar;
    private TextView TotalView;

    private TextView bankBayar;

    private CheckBox buttonBCA;
    private CheckBox buttonJatim;
    private CheckBox buttonMandiri;
    private CheckBox buttonBni;

    TextView tvBCA, tvBNI, tvJatim, tvMandiri;

    private LinearLayout layoutBank;
    private LinearLayout layoutBankBawah;

    private Button showBank;
    private Button showAll;
    private Button bayarButton;
    private Button batalBayar;

    private ListViewAdapterBayar2 adapter;

    private EditText kodeBayarView;

    ArrayList<DataModel> dataModels;

    /**
     * bayar, tagihan1, tagihanCustom and parameter line up with dataModels and the four kode
     * lists: GetContacts1 appends one element to each for every accepted entry, so row i of the
     * item list addresses element i of each. tagihan1 keeps the base amount, tagihanCustom holds
     * the amount the user settled on, and parameter is "1" for a selected row and "0" otherwise.
     */
    List<String> bayar=new ArrayList<>();
    List<String> tagihan1=new ArrayList<>();
    List<String> tagihanCustom=new ArrayList<>();
    /**
     * Rows of the confirmation view. Each showBank click adds to it, and batalBayar empties it.
     */
    List<String> konfirmasi=new ArrayList<String>();
    List<String> parameter=new ArrayList<>();
    /**
     * Running total of the selected rows. Selecting a row raises it, the amount dialog corrects it
     * and deselecting lowers it; it is only displayed and is not part of the POST body.
     */
    float jumlah= (float) 0.0;

    /**
     * One payment code per item for each bank, taken from the entry's bca, jatim, mandiri and bni
     * fields; bayarButton reads the list that matches the checked bank.
     */
    List<String> kodeBCA=new ArrayList<>();
    List<String> kodeJatim=new ArrayList<>();
    List<String> kodeMandiri=new ArrayList<>();
    List<String> kodeBni=new ArrayList<>();

    /**
     * Scratch lists that bayarButton fills with the selected rows only, in list order. They are
     * handed to sendPost and the Intent, then cleared.
     */
    ArrayList<String> itemBayar=new ArrayList<>();
    ArrayList<String> kodeBayar=new ArrayList<>();
    ArrayList<String> jumlahBayar=new ArrayList<>();
    /**
     * Codes returned by the bank endpoint. bayarButton uses a bank's code list only when its code
     * is here, and GetContacts2 hides the checkbox of every bank whose code is absent.
     */
    ArrayList<String> bankAktif=new ArrayList<>();

    String jmlTanggungan;
    /**
     * nimbayar is the first line of the session file and is posted as nim; bayarButton sets
     * namaBank to the chosen bank's code, or to an empty string.
     */
    String nimbayar,namaBank;
    String statusKeuangan = "";
    int kodebayar;
    int selectedPosition;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        listView = (ListView) findViewById(R.id.listView5);
        listView.setSelector(R.drawable.list_item_selector);


        TotalView = (TextView) findViewById(R.id.textTotal);

        bankBayar = (TextView) findViewById(R.id.pilihBank);


        buttonBCA = (CheckBox) findViewById(R.id.radioBca);
        buttonJatim = (CheckBox) findViewById(R.id.radioBjatim);
        buttonMandiri = (CheckBox) findViewById(R.id.radioMandiri);
        buttonBni = (CheckBox) findViewById(R.id.radioBni);

        layoutBank= (LinearLayout) findViewById(R.id.layoutBank);
        layoutBankBawah= (LinearLayout) findViewById(R.id.layoutBankBawah);

        bayarButton= (Button) findViewById(R.id.bayarSekarang);
        batalBayar= (Button) findViewById(R.id.batalBayar);
        showBank = (Button) findViewById(R.id.showBank);
        bankBayar= (TextView) findViewById(R.id.pilihBank);
        pilihBayar = (TextView) findViewById(R.id.textPilihKode);


        tvBNI = findViewById(R.id.tv_bni);
        tvJatim = findViewById(R.id.tv_jatim);
        tvMandiri = findViewById(R.id.tv_mandiri);
        tvBCA = findViewById(R.id.tv_bca);

        // The first line of mirai.txt in the app's private files directory is the identifier this
        // screen works with. A read failure only prints its trace and leaves contents empty.
        File file = new File(this.getFilesDir(), "mirai.txt");
        List<String> contents = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = "";
            while((line = reader.readLine()) != null) {
                contents.add(line);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // If the file is missing or empty there is no session, so the user signs in again.
        if (contents.isEmpty()) {
            startActivity(new Intent(BayarActivityBackup.this, LoginActivity.class));
            finish();
            return;
        }
        // The same identifier completes both endpoints and goes into the POST body as nim, so the
        // fetch, the post and the body all refer to one session.
        urlNew = url + contents.get(0).toString();
        urlNew2 = url2 + contents.get(0).toString();
        nimbayar= contents.get(0).toString();



        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{

                        Color.BLACK,
                        Color.BLACK
                }
        );



        // Switches to confirmation mode: it reveals the bank panel and payment buttons, hides this
        // button, and replaces the item adapter with a plain text list of the selected rows. Each
        // entry shows the name, a line break, then @ and the raw edited amount, for example SPP
        // then @ 300000.
        showBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bankBayar.setVisibility(View.VISIBLE);
                layoutBank.setVisibility(View.VISIBLE);
                layoutBankBawah.setVisibility(View.VISIBLE);
                bayarButton.setVisibility(View.VISIBLE);
                batalBayar.setVisibility(View.VISIBLE);
                showBank.setVisibility(View.INVISIBLE);
                pilihBayar.setText("Konfirmasi Pembayaran");

                // parameter decides which rows appear and tagihanCustom supplies the amount, so an
                // amount changed in the dialog appears here unformatted.
                for(int i=0;i<parameter.size();i++){
                    if(parameter.get(i).equals("1")) {
                        konfirmasi.add(bayar.get(i)+ "\n@ " + tagihanCustom.get(i));
                    }
                }

                ArrayAdapter<String> listdata = new ArrayAdapter<String>(BayarActivityBackup.this,
                        android.R.layout.simple_list_item_1, konfirmasi);
                listView.setAdapter(listdata);

                listdata.notifyDataSetChanged();


            }
        });


        // Returns to item selection. A new adapter over the same dataModels keeps each row's
        // checked flag. Because listView.getAdapter() matches the adapter field again, the item
        // click handler responds again.
        batalBayar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                pilihBayar.setText("Pilih Item Pembayaran");

                adapter = new ListViewAdapterBayar2(dataModels, getApplicationContext());

                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


                bankBayar.setVisibility(View.GONE);
                layoutBank.setVisibility(View.GONE);
                layoutBankBawah.setVisibility(View.GONE);
                bayarButton.setVisibility(View.GONE);
                showBank.setVisibility(View.VISIBLE);
                batalBayar.setVisibility(View.GONE);
                // Emptied so that the next showBank click rebuilds the list instead of appending
                // to the old rows.
                konfirmasi.clear();

            }
        });

        // The four bank checkboxes act as a single choice: checking one unchecks the other three.
        // Those unchecks fire the other listeners with isChecked false, which they ignore, so the
        // listeners do not loop. Unchecking the checked box leaves no bank chosen.
        buttonBCA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    buttonJatim.setChecked(false);
                    buttonMandiri.setChecked(false);
                    buttonBni.setChecked(false);
                }

            }
        });

        buttonJatim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    buttonBCA.setChecked(false);
                    buttonMandiri.setChecked(false);
                    buttonBni.setChecked(false);
                }

            }
        });

        buttonMandiri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonBCA.setChecked(false);
                    buttonJatim.setChecked(false);
                    buttonBni.setChecked(false);
                }
            }
        });

        buttonBni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonBCA.setChecked(false);
                    buttonJatim.setChecked(false);
                    buttonMandiri.setChecked(false);
                }
            }
        });



        // Walks every row. For each selected row it appends the item name and the edited amount,
        // plus a code from the checked bank's list when that bank is active. The checks run in the
        // order BCA, BNI, Mandiri, Jatim. If no box is checked, or the checked bank is not active,
        // the row gets a single space as its code and namaBank becomes empty. For example, rows 0
        // and 2 selected with BNI checked give kodeBayar [kodeBni 0, kodeBni 2] and namaBank bni.
        bayarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<parameter.size();i++){

                    if(parameter.get(i).equals("1")) {


                        itemBayar.add(bayar.get(i).toString());
                        jumlahBayar.add(tagihanCustom.get(i).toString());

                        if(buttonBCA.isChecked() && bankAktif.contains("bca")) {
                            System.out.println("aktif bca");
                            namaBank="bca";
                            kodeBayar.add(kodeBCA.get(i).toString());

                        }
                        else if(buttonBni.isChecked() && bankAktif.contains("bni")) {
                            System.out.println("aktif bni");
                            namaBank="bni";
                            kodeBayar.add(kodeBni.get(i).toString());
                        }
                        else if(buttonMandiri.isChecked() && bankAktif.contains("mandiri")) {
                            System.out.println("aktif mandiri");
                            namaBank="mandiri";
                            kodeBayar.add(kodeMandiri.get(i).toString());
                        }
                        else if(buttonJatim.isChecked() && bankAktif.contains("jatim")){
                            System.out.println("aktif jatim");
                            namaBank="jatim";
                            kodeBayar.add(kodeJatim.get(i).toString());
                        }
                        else{
                            kodeBayar.add(" ");
                            namaBank="";
                        }

                    }
                }

                // runOnUiThread runs the block immediately when called on the UI thread, as it is
                // here inside a click handler. The extras and sendPost therefore see the filled
                // lists before the clear calls below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(BayarActivityBackup.this, KeteranganBayarActivity.class);


                        i.putStringArrayListExtra("list1",kodeBayar);
                        i.putStringArrayListExtra("list2",jumlahBayar);
                        i.putStringArrayListExtra("list3",itemBayar);
                        // The POST runs on its own thread, so the next screen opens without
                        // waiting for it or learning whether it succeeded.
                        sendPost();
                        i.putExtra("namaBank",namaBank);
                        startActivity(i);

                    }});

                // Cleared so that the next press starts from an empty selection instead of
                // appending to this one.
                kodeBayar.clear();
                jumlahBayar.clear();
                itemBayar.clear();

            }
        });

        // The bank panel and payment buttons stay hidden until showBank is pressed.
        bankBayar.setVisibility(View.GONE);
        layoutBank.setVisibility(View.GONE);
        layoutBankBawah.setVisibility(View.GONE);
        batalBayar.setVisibility(View.GONE);
        bayarButton.setVisibility(View.GONE);

        // Starts the loading chain: banks first, then the onPostExecute of GetContacts2 starts the
        // item load.
        new GetContacts2().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home id is the toolbar's up arrow, enabled in onCreate; it behaves like the back
        // key. Any other item falls through to the default handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up button in the action bar; go back
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * cursor carries the index of the last item opened in the amount dialog to its OK handler.
     * parameter2 starts at 0 and gates the item filter in GetContacts1.
     */
    int cursor=0,parameter2=0;
    ArrayList yourlist= new ArrayList();


    /**
     * Sends the selection as one JSON object: nim, bank, and itemBayar, jumlahBayar and kodeBayar,
     * each joined with a trailing #. For example, items SPP and DPP with amounts 300000 and 750000
     * give itemBayar SPP#DPP# and jumlahBayar 300000#750000#. An empty selection sends empty
     * strings.
     */
    public void sendPost() {

        // Copy the selection now; the caller clears these lists right after this call
        final ArrayList<String> itemList = new ArrayList<>(itemBayar);
        final ArrayList<String> jumlahList = new ArrayList<>(jumlahBayar);
        final ArrayList<String> kodeList = new ArrayList<>(kodeBayar);

        // Network I/O is not allowed on the main thread, so the request runs on a plain thread.
        // Failures are only printed. The response body is never read; only the status code and
        // message are logged.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlNew2);


                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept","application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("nim",nimbayar);
                    jsonParam.put("bank",namaBank);

                    String itemTotal = "";
                    for (String n : itemList) {

                        itemTotal += n + "#";
                    }
                    jsonParam.put("itemBayar",itemTotal);

                      String jumlahTotal = "";
                              for (String n : jumlahList) {

                        jumlahTotal += n + "#";
                    }
                                jsonParam.put("jumlahBayar",jumlahTotal);

                    String kodeTotal = "";
                    for (String n : kodeList) {

                        kodeTotal += n + "#";
                    }
                    jsonParam.put("kodeBayar",kodeTotal);

                    Log.i("JSON", jsonParam.toString());
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());

                    // The body is written as UTF-8 bytes, matching the charset declared in the
                    // Content-Type header.
                    os.write(jsonParam.toString().getBytes("UTF-8"));

                    os.flush();
                    os.close();

                    // getResponseCode waits for the server's reply, so the status is known before
                    // the connection is released.
                    Log.i("STATUS", String.valueOf(conn.getResponseCode()));
                    Log.i("MSG" , conn.getResponseMessage());

                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }





    /**
     * Async task class to get json by making HTTP call
     * */

    private class GetContacts1 extends AsyncTask<Void, Void, Void> {

        /**
         * Shows a modal dialog that cannot be cancelled and stores it in pDialog. GetContacts2
         * uses the same field, which works because GetContacts2 starts this task only after
         * dismissing its own dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(BayarActivityBackup.this);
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

            // Rebuilt on every run, so the adapter shows only the rows parsed this time.
            dataModels= new ArrayList<>();

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data= jsonObj.getJSONArray("data");



                    // Shape read here: data is an array whose first object maps each key to an
                    // array. Only the first object of each such array is read, as one payable
                    // entry holding pembayaran, tagihan and the four bank code fields.
                    JSONObject obj=data.getJSONObject(0);
                    Iterator<String> iterator= obj.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // A key whose value is not an array, or whose entry lacks a field, throws
                        // here and is skipped without stopping the loop.
                        try {
                            JSONArray tahun = obj.getJSONArray(key);
                            JSONObject c = tahun.getJSONObject(0);
                            String nama= c.getString("pembayaran");

                            // Because == binds tighter than ||, the test passes when the name is
                            // one of the four listed or when parameter2 is 1. Any other entry is
                            // dropped and leaves nothing in any list.
                            if((nama.equals("Her-registrasi")) ||
                                    (nama.equals("DPP")) || (nama.equals("SPP")) || (nama.equals("Her + SPP + ESP"))
                                    == true ||parameter2==1){


                                // Only the displayed label gets the suffix; bayar stores the plain
                                // pembayaran value, which is what is later posted.
                                if(nama.equals("Her + SPP + ESP")){
                                    nama= nama+"(khusus untuk semester 1&2)";
                                }
                                // The device locale sets the currency symbol and grouping while
                                // the currency stays fixed to IDR, so the same amount can look
                                // different on different devices.
                                NumberFormat formatter = NumberFormat
                                        .getCurrencyInstance(Locale.getDefault());
                                formatter.setCurrency(Currency.getInstance("IDR"));


                                // Every field is read before any list grows, so an entry missing
                                // one is skipped whole.
                                String tagihanRaw = c.getString("tagihan");
                                String bca = c.getString("bca"), jatim = c.getString("jatim");
                                String mandiri = c.getString("mandiri"), bni = c.getString("bni");

                                // If tagihan does not parse as a number, the label and both
                                // amounts are "0".
                                String totalBayar = "0";
                                try {
                                    totalBayar = formatter.format(Float.parseFloat(tagihanRaw));
                                } catch (NumberFormatException e) {
                                    tagihanRaw = "0";
                                }

                                bayar.add(c.getString("pembayaran"));
                                tagihan1.add(tagihanRaw);
                                tagihanCustom.add(tagihanRaw);
                                parameter.add("0");

                                // The row label shows the formatted base amount. Its checkbox
                                // starts unchecked, matching the "0" just added to parameter.
                                dataModels.add(new DataModel(nama + "\n@ " + totalBayar, false));

                                kodeBCA.add(bca);
                                kodeJatim.add(jatim);
                                kodeMandiri.add(mandiri);
                                kodeBni.add(bni);

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }


                } catch (final JSONException e) {
                    // An outer parse failure keeps any rows added before it, and the list is shown
                    // either way.
                    Log.e(TAG, "Json parsing error: " + e.getMessage());

                }

            } else {
                // With no response, dataModels stays empty and the screen lists no items.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();



            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());


            // Created on the UI thread after parsing has finished, so the row list is only read by
            // the adapter once it is complete.
            adapter = new ListViewAdapterBayar2(dataModels,getApplicationContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows of the confirmation list are not items.
                    if (listView.getAdapter() != adapter) return;
                    // The checkbox flag in dataModels flips here and parameter flips in whichever
                    // branch below runs, so the shown state and the selection stay in step.
                    dataModels.get(position).checked=!dataModels.get(position).checked;
                    adapter.notifyDataSetChanged();



                    // On selection the edited amount resets to the base, which drops any edit left
                    // from an earlier selection of the same row.
                    if(parameter.get(position).equals("0")) {
                        tagihanCustom.set(position, tagihan1.get(position));
                        parameter.set(position, "1");

                        // Kept for the OK handler, which runs after this method has returned.
                        cursor = position;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(BayarActivityBackup.this, R.style.MyDialogTheme);
                        builder.setTitle("Nominal Bayar");

                        builder.setMessage("Dibawah ini adalah nominal pokok pembayaran, silahkan tentukan jumlah pembayaran\n" +
                                "Langsung saja tekan OK tanpa merubah nominal jika ingin membayar sesuai jumlah pokok");
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.alert_dialog_bayar, null);
                        final EditText nominal = dialogLayout.findViewById(R.id.nominalInput);
                        nominal.setSelectAllOnFocus(true);
                        // Prefilled with the base amount; with select-all on focus, typing
                        // replaces it outright.
                        nominal.setText(tagihanCustom.get(position));
                        builder.setView(dialogLayout);
                        nominal.clearFocus();
                        nominal.requestFocus();
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This swaps the base amount, already added below, for the
                                        // entered one. For example, with a base of 500000 and an
                                        // entry of 300000, the total becomes jumlah - 500000 +
                                        // 300000. Text that does not parse as a float is ignored
                                        // and the base amount stays.
                                        try {
                                            jumlah = jumlah - Float.parseFloat(tagihan1.get(cursor)) + Float.parseFloat(nominal.getText().toString());
                                            tagihanCustom.set(cursor, nominal.getText().toString());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                                        formatter.setCurrency(Currency.getInstance("IDR"));
                                        TotalView.setText("TOTAL : " + formatter.format(jumlah).toString());

                                    }
                                });

                        // show() returns at once, so the lines below add the base amount to jumlah
                        // before the user answers. For example, with jumlah at 200000 and a base
                        // of 500000, the total reads 700000 until OK adjusts it. Closing the
                        // dialog without OK leaves the row selected at the base amount.
                        builder.show();

                        jumlah = jumlah + Float.parseFloat(tagihanCustom.get(position).toString());
                        NumberFormat formatter1 = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        formatter1.setCurrency(Currency.getInstance("IDR"));
                        TotalView.setText("TOTAL : " + formatter1.format(jumlah).toString());

                    }
                    else{
                        // Deselecting subtracts the edited amount, which is the value the OK
                        // handler left in the total. A row selected at 400000 and changed to
                        // 250000 therefore removes 250000.
                        parameter.set(position,"0");
                        jumlah = jumlah - Float.parseFloat(tagihanCustom.get(position).toString());
                        NumberFormat formatter1 = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        formatter1.setCurrency(Currency.getInstance("IDR"));
                        TotalView.setText("TOTAL : " + formatter1.format(jumlah).toString());
                    }


                }


            });

        }

    }

    /**
     * Async task class to get json by making HTTP call
     */


    private class GetContacts2 extends AsyncTask<Void, Void, Void> {

        /**
         * Same blocking dialog as GetContacts1; the back key cannot close it while the bank list
         * loads.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(BayarActivityBackup.this);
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

            // GetContacts1 replaces this list again before any rows are shown.
            dataModels = new ArrayList<>();


            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray data = jsonObj.getJSONArray("data");


                    // Each key of the first data object maps to an array whose first object holds
                    // a bank's kode. Entries that fail to parse are skipped, so bankAktif gets one
                    // code per well-formed key.
                    JSONObject obj = data.getJSONObject(0);

                    Iterator<String> iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            JSONArray tahun = obj.getJSONArray(key);
                            JSONObject c = tahun.getJSONObject(0);

                            String kode= c.getString("kode");
                            bankAktif.add(kode);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }



                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());

                }

            } else {
                // With no response bankAktif stays empty, so all four bank options are hidden and
                // bayarButton gives every row a blank code.
                Log.e(TAG, "kegagalan koneksi dengan server, cek koneksi internet anda");


            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // INVISIBLE rather than GONE, so a hidden bank keeps its slot and the remaining
            // checkboxes stay where they are.
            if(bankAktif.contains("bca")==false) {
                buttonBCA.setVisibility(View.INVISIBLE);
                tvBCA.setVisibility(View.INVISIBLE);
            }

            if(bankAktif.contains("bni")==false) {
                buttonBni.setVisibility(View.INVISIBLE);
                tvBNI.setVisibility(View.INVISIBLE);
            }

            if(bankAktif.contains("mandiri")==false) {
                buttonMandiri.setVisibility(View.INVISIBLE);
                tvMandiri.setVisibility(View.INVISIBLE);
            }

            if(bankAktif.contains("jatim")==false) {
                buttonJatim.setVisibility(View.INVISIBLE);
                tvJatim.setVisibility(View.INVISIBLE);
            }
            // Items load only after the banks are known, so the two tasks never run together and
            // pDialog never holds two dialogs at once.
            new GetContacts1().execute();


        }

    }

}
