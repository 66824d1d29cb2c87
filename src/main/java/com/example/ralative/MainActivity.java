/*
 * Builds a test screen that turns spinner choices and typed values into "aicrf_test wlan0 ..."
 * command strings and hands them to a native method, showing each returned string in a text view.
 * Spinner callbacks store the current channel, bandwidth, mode, rate, PAPR and tone choices in
 * fields, and button clicks read those fields to assemble commands. Choosing a frequency band or a
 * Wi-Fi mode swaps the item list of the channel or rate spinner, and flags remember which list is
 * active so later selections index the right string array. One button opens InitialActivity
 * instead of sending a command.
 */
package com.example.ralative;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity registers itself as the listener for every spinner, and a single click method
 * handles every button, both dispatching on the view id.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs once when the class is loaded, so the native library is present before any
        // stringFromJNI call; if it cannot be loaded, the class fails to initialise.
        System.loadLibrary("native-lib");
    }

    private TextView moutput = null;
    private Button mbsetrx_sp = null;
    private Button mbsettx_sp = null;
    private Button mbtxtone = null;
    private Button mbsetrx = null;
    private Button mbgetrx_re = null;
    private Button mbset_tx = null;
    private Button mbset_power = null;
    private Button mbget_mac = null;
    private Button mbset_papr = null;
    private Button mbwtoi = null;
    private EditText meget_efuse = null;
    private EditText meset_tx = null;
    private EditText meset_meter = null;
    private EditText meset_freq = null;
    private EditText meset_power = null;
    private EditText meset_xtal = null;
    private EditText meset_fine = null;
    private EditText meset_mac = null;
    private Spinner mswf_channel = null;
    private Spinner mswf_bdwidth = null;
    private Spinner mswf_mode = null;
    private Spinner mswf_rate = null;
    private Spinner mswf_freq = null;
    private Spinner mswf_tone = null;
    private Spinner mswf_papr= null;

    /**
     * The gl_ strings hold the command arguments built from the current selections and stay null
     * until the matching spinner reports a selection.
     */
    private String gl_wfchannel;
    private String gl_wfbdindex;
    private String gl_wfbdwidth;
    private String gl_wfmdindex;
    private String gl_wfrate;
    private String gl_papr;
    private String gl_txtone;
    /**
     * Selects which rate array the rate spinner currently shows: 0 is 802.11b, 1 is 802.11a/g, 2
     * is 802.11n, 3 is 802.11ac and 4 is 802.11ax; the default 0 means the 802.11b list.
     */
    private int fg_wfrate;
    /**
     * Selects which channel array the channel spinner currently shows: 0 is 2.4G and 1 is 5G; the
     * default is 0.
     */
    private int fg_wffreq;
    private String gl_wfmode;

    private static final String TAG = "CHUNQIU";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called after setContentView because findViewById can only find views once the layout has
        // been inflated.
        init();
    }

    private void init(){
        moutput = findViewById(R.id.output_ve);
        mbsettx_sp = findViewById(R.id.settx_sp);
        mbsetrx_sp = findViewById(R.id.setrx_sp);
        mbsetrx = findViewById(R.id.set_rx);
        mbtxtone = findViewById(R.id.txtone);
        mbgetrx_re = findViewById(R.id.getrx_result);
        mbset_tx = findViewById(R.id.set_tx);
        mbset_power = findViewById(R.id.set_power);
        mbget_mac = findViewById(R.id.get_mac);
        mbset_papr = findViewById(R.id.set_papr);
        mbwtoi = findViewById(R.id.wtoi);
        meset_tx = findViewById(R.id.et_cbmr);
        meset_power = findViewById(R.id.et_set_power);
        mswf_channel = findViewById(R.id.sp_channel);
        mswf_bdwidth = findViewById(R.id.sp_bdwidth);
        mswf_mode = findViewById(R.id.sp_wifimode);
        mswf_rate = findViewById(R.id.sp_wifirate);
        mswf_freq = findViewById(R.id.sp_wififreq);
        mswf_tone = findViewById(R.id.sp_tone);
        mswf_papr = findViewById(R.id.sp_setpapr);

        // Every button routes to click, which tells them apart with getId.
        mbsettx_sp.setOnClickListener(this::click);
        mbsetrx_sp.setOnClickListener(this::click);
        mbsetrx.setOnClickListener(this::click);
        mbgetrx_re.setOnClickListener(this::click);
        mbset_tx.setOnClickListener(this::click);
        mbtxtone.setOnClickListener(this::click);
        mbset_power.setOnClickListener(this::click);
        mbget_mac.setOnClickListener(this::click);
        mbset_power.setOnClickListener(this::click);
        mbset_papr.setOnClickListener(this::click);
        mbwtoi.setOnClickListener(this::click);

        //add drop down list
        mswf_channel.setOnItemSelectedListener(this);
        // All seven spinners share onItemSelected, which branches on the spinner's id.
        mswf_bdwidth.setOnItemSelectedListener(this);
        mswf_mode.setOnItemSelectedListener(this);
        mswf_rate.setOnItemSelectedListener(this);
        mswf_freq.setOnItemSelectedListener(this);
        mswf_tone.setOnItemSelectedListener(this);
        mswf_papr.setOnItemSelectedListener(this);
    }

    //for spinner
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each branch turns a position into a value by indexing the string array that matches the
        // spinner's current adapter, so the flags must agree with what the spinner shows.
        switch (parent.getId()){
            case R.id.sp_channel:
                // The channel is read from the array chosen by fg_wffreq; if the flag has any
                // other value, gl_wfchannel keeps its old value.
                if(fg_wffreq == 0){//2.4G
                    String wf_ch[] = getResources().getStringArray(R.array.wifi_chanel24);
                    gl_wfchannel = wf_ch[position];
                }else if(fg_wffreq == 1){//5G
                    String wf_ch[] = getResources().getStringArray(R.array.wifi_channel5);
                    gl_wfchannel = wf_ch[position];
                }
                break;
            case R.id.sp_bdwidth:
                String wf_bdw[] = getResources().getStringArray(R.array.wifi_bdwidth);
                gl_wfbdwidth = wf_bdw[position];
                // The bandwidth is kept as text, and only its index goes into commands: "20" gives
                // "0", and any other entry, for example "40", gives "1".
                if(gl_wfbdwidth.equals("20")){
                    gl_wfbdindex = "0";
                }else{
                    gl_wfbdindex = "1";
                }
                break;
            case R.id.sp_wifimode:
                String md = (String) parent.getItemAtPosition(position);
                // The default wifi_rate adapter stays in use if the mode text matches none of the
                // cases, and fg_wfrate is then left unchanged.
                ArrayAdapter<CharSequence> arr_madapter = ArrayAdapter.createFromResource(this,
                        R.array.wifi_rate, android.R.layout.simple_spinner_item);//for default rate
                // Both 802.11b and 802.11a/g send mode index "0" and differ only in their rate
                // list; 802.11n sends "2", 802.11ac sends "4" and 802.11ax sends "5".
                switch (md) {
                    case "802.11b":
                        gl_wfmdindex = "0";
                        arr_madapter = ArrayAdapter.createFromResource(this,
                                R.array.wifib_rate, android.R.layout.simple_spinner_item);
                        //switch rate of 802.11b
                        fg_wfrate = 0;
                        break;
                    case "802.11a/g":
                        gl_wfmdindex = "0";
                        arr_madapter = ArrayAdapter.createFromResource(this,
                                R.array.wifiag_rate, android.R.layout.simple_spinner_item);
                        //switch rate of 802.11a/g
                        fg_wfrate = 1;
                        break;
                    case "802.11n":
                        gl_wfmdindex = "2";
                        arr_madapter = ArrayAdapter.createFromResource(this,
                                R.array.wifin_rate, android.R.layout.simple_spinner_item);
                        //switch rate of 802.11n
                        fg_wfrate = 2;
                        break;
                    case "802.11ac":
                        gl_wfmdindex = "4";
                        arr_madapter = ArrayAdapter.createFromResource(this,
                                R.array.wifiac_rate, android.R.layout.simple_spinner_item);
                        //switch rate of 802.11ac
                        fg_wfrate = 3;
                        break;
                    case "802.11ax":
                        gl_wfmdindex = "5";
                        arr_madapter = ArrayAdapter.createFromResource(this,
                                R.array.wifi_rate, android.R.layout.simple_spinner_item);
                        //switch rate of 802.11ax
                        fg_wfrate = 4;
                        break;
                }

                arr_madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // fg_wfrate is set before the rate adapter is replaced, so the next rate selection
                // reads the same array the spinner now lists.
                mswf_rate.setAdapter(arr_madapter);
                break;
            case R.id.sp_wifirate:
                // 802.11b and 802.11a/g rates are sent as one shared index range: 1M to 11M map to
                // "0" to "3", and 6M to 54M map to "4" to "11", so "24M" gives "8". A string with
                // no matching case leaves gl_wfrate as it was.
                if(fg_wfrate == 0){
                    String wf_rate[] = getResources().getStringArray(R.array.wifib_rate);
                    String str = wf_rate[position];
                    switch (str){
                        case "1M":
                            gl_wfrate = "0";
                            break;
                        case "2M":
                            gl_wfrate = "1";
                            break;
                        case "5.5M":
                            gl_wfrate = "2";
                            break;
                        case "11M":
                            gl_wfrate = "3";
                            break;
                    }
                }else if(fg_wfrate == 1){
                    String wf_rate[] = getResources().getStringArray(R.array.wifiag_rate);
                    String str = wf_rate[position];
                    switch (str){
                        case "6M":
                            gl_wfrate = "4";
                            break;
                        case "9M":
                            gl_wfrate = "5";
                            break;
                        case "12M":
                            gl_wfrate = "6";
                            break;
                        case "18M":
                            gl_wfrate = "7";
                            break;
                        case "24M":
                            gl_wfrate = "8";
                            break;
                        case "36M":
                            gl_wfrate = "9";
                            break;
                        case "48M":
                            gl_wfrate = "10";
                            break;
                        case "54M":
                            gl_wfrate = "11";
                            break;
                    }
                }else if(fg_wfrate == 2){
                    // For 802.11n, ac and ax, the array entry itself is sent as the rate argument,
                    // with no index mapping.
                    String wf_rate[] = getResources().getStringArray(R.array.wifin_rate);
                    gl_wfrate = wf_rate[position];
                }else if(fg_wfrate == 3){
                    String wf_rate[] = getResources().getStringArray(R.array.wifiac_rate);
                    gl_wfrate = wf_rate[position];
                }else if(fg_wfrate == 4){
                    String wf_rate[] = getResources().getStringArray(R.array.wifi_rate);
                    gl_wfrate = wf_rate[position];
                }
                break;
            case R.id.sp_wififreq:
                String wffq = (String) parent.getItemAtPosition(position);
                // The 2.4G channel list is the fallback if the band text is neither "2.4G" nor
                // "5G"; fg_wffreq is then left unchanged.
                ArrayAdapter<CharSequence> arr_fqadapter = ArrayAdapter.createFromResource(this,
                        R.array.wifi_chanel24, android.R.layout.simple_spinner_item);
                if (wffq.equals("2.4G")){
                    arr_fqadapter = ArrayAdapter.createFromResource(this,
                            R.array.wifi_chanel24, android.R.layout.simple_spinner_item);
                    fg_wffreq = 0;
                }else if(wffq.equals("5G")){
                    arr_fqadapter = ArrayAdapter.createFromResource(this,
                            R.array.wifi_channel5, android.R.layout.simple_spinner_item);
                    fg_wffreq = 1;
                }
                arr_fqadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Replacing the channel adapter makes the channel spinner list the new band, and
                // the next channel selection is read through the updated fg_wffreq.
                mswf_channel.setAdapter(arr_fqadapter);
                break;
            case R.id.sp_setpapr:
                // The PAPR and tone entries are stored as the raw array text and appended to their
                // commands unchanged.
                String set_papr[] = getResources().getStringArray(R.array.set_papr);
                gl_papr = set_papr[position];
                break;
            case R.id.sp_tone:
                String tx_tone_p[] = getResources().getStringArray(R.array.tx_tone_p);
                gl_txtone = tx_tone_p[position];
                break;
        }
    }

    /**
     * Required by the listener interface; when nothing is selected, all stored values keep their
     * previous contents.
     */
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    public void click(View v){
        switch (v.getId()){
            case R.id.settx_sp:
                // Every command case follows the same steps: build the command text, pass it with
                // an int to stringFromJNI, show the returned string in moutput and log it under
                // TAG.
                String txstop = stringFromJNI("aicrf_test wlan0 set_txstop",3);
                moutput.setText(txstop);
                Log.d(TAG, "click: "+txstop);
                break;
            case R.id.setrx_sp:
                String rxsp = stringFromJNI("aicrf_test wlan0 set_rxstop",3);
                moutput.setText(rxsp);
                Log.d(TAG, "click: "+rxsp);
                // Thread.sleep blocks the calling UI thread for half a second between the stop
                // command and the result query, and the result then overwrites the stop reply in
                // moutput.
                try{
                    Thread.sleep(500);//delay for 0.5s
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                String rxresult = stringFromJNI("aicrf_test wlan0 get_rx_result",3);
                moutput.setText(rxresult);
                Log.d(TAG, "click: "+rxresult);
                break;
            case R.id.set_rx:
                // A selection field that is still null is concatenated as the text "null". The int
                // 5 equals the number of space-separated words in this command.
                String setrx = stringFromJNI("aicrf_test wlan0 set_rx "+gl_wfchannel+" "+gl_wfbdindex,5);
                moutput.setText(setrx);
                Log.d(TAG, "click: "+setrx);
                break;
            case R.id.getrx_result:
                String rx_result = stringFromJNI("aicrf_test wlan0 get_rx_result",3);
                moutput.setText(rx_result);
                Log.d(TAG, "click: "+rx_result);
                break;
            case R.id.set_tx:
                // As an example, if the channel entry is "1" and the user picks a 20 bandwidth,
                // 802.11b, 11M and types 15, the command is "aicrf_test wlan0 set_tx 1 0 0 3 15":
                // eight words, matching the 8 passed.
                String tx_set = stringFromJNI("aicrf_test wlan0 set_tx "+gl_wfchannel+" "+gl_wfbdindex+" "
                        +gl_wfmdindex+" "+gl_wfrate+" "+meset_tx.getText().toString(),8);
                moutput.setText(tx_set);
                Log.d(TAG, "click: "+tx_set);
                break;
            case R.id.txtone:
                String txtone;
                // gl_txtone must already be set here, because length() is called on it. Tone text
                // longer than one character is sent with 5, and a single character with 4.
                if(gl_txtone.length()>1) {
                    txtone = stringFromJNI("aicrf_test wlan0 set_txtone " + gl_txtone, 5);
                }else {
                    txtone = stringFromJNI("aicrf_test wlan0 set_txtone " + gl_txtone, 4);
                }
                moutput.setText(txtone);
                Log.d(TAG, "click: "+txtone);
                break;
            case R.id.set_power:
                // The power text goes into the command exactly as typed, with no check on its
                // content.
                String set_pr = stringFromJNI("aicrf_test wlan0 set_power "+meset_power.getText().toString(),5);
                moutput.setText(set_pr);
                Log.d(TAG, "click: "+set_pr);
                break;
            case R.id.get_mac:
                String mac = stringFromJNI("aicrf_test wlan0 get_mac_addr",3);
                moutput.setText(mac);
                Log.d(TAG, "click: "+mac);
                break;
            case R.id.set_papr:
                String papr = stringFromJNI("aicrf_test wlan0 set_papr "+gl_papr,4);
                moutput.setText(papr);
                Log.d(TAG, "click: "+papr);
                break;
            case R.id.wtoi:
                // Opens InitialActivity without finishing this activity, so back navigation
                // returns here with the stored selections intact.
                Intent intent = new Intent(MainActivity.this, InitialActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI(String str,int len);
}
