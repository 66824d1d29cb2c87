/*
 * An Android screen that drives a test device over a serial port and shows its error counts. The
 * user chooses port settings and test parameters with spinners and text fields. Each button turns
 * those values into a hex command string and queues it on a SerialPortHelper. The result callback
 * parses replies and fills the packet-count and error-rate views. The open button must succeed
 * before any command is sent, the type spinner decides how the subtype spinner is read, and
 * tone_config must finish its register-read chain before tone start or stop can use the saved
 * values.
 */
package com.example.ralative;

import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import sph.library.CrashHandler;
import sph.library.SerialPortConfig;
import sph.library.SerialPortFinder;
import sph.library.SerialPortHelper;
import sph.library.SphCmdEntity;
import sph.library.SphResultCallback;

/**
 * The activity is the one selection listener for all eight spinners. onItemSelected tells them
 * apart by the id of the spinner that fired.
 */
public class SecondActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    static {
        // The library is loaded in the static initializer, once per class load and before any
        // instance exists. If the library cannot be found, class loading fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    private static final String TAG = "CHUNQIU";


	/**
	 * The application context is stored here by onCreate and returned by getContext. It is null
	 * until the first onCreate has run.
	 */
	private static Context instance;

    private TextView mShowReceiveTxt;

	private Spinner mPathSpinner;
	private Spinner mBaudRateSpinner;
	private Spinner mDataSpinner;
	private Spinner mCheckSpinner;
	private Spinner mStopSpinner;
	private Spinner ms_type;
	private Spinner ms_subtype;
	private Spinner ms_pattern;
	private EditText me_channel;
	private EditText me_reallen;
	private EditText me_power;
	private EditText me_address;
	private EditText me_dtmrxchan;
	private EditText me_dtmtxchan;
	private EditText me_dtmdatalen;
	private EditText me_dtmpayload;
    private Button mOpenBtn;
    private Button mbreset;
    private Button mb_txstart;
    private Button mb_txstop;
    private Button mb_rxstart;
    private Button mb_rxstop;
    private Button mb_configtone;
    private Button mb_starttone;
    private Button mb_stoptone;
	private Button mb_only;
	private Button mb_combo;
	private Button mb_duten;
	private Button mb_scanen;
	private Button mb_scandis;
	private Button mb_dtmrx;
	private Button mb_dtmtx;
	private Button mb_dtmstop;
	private TextView mt_maxlen;
	private TextView mt_totalpk;
	private TextView mt_goodpk;
	private TextView mt_errpk;
	private TextView mt_errbit;

	/**
	 * These are the starting port settings. The spinner callbacks in onItemSelected overwrite each
	 * one with the value parsed from the chosen array entry.
	 */
	private int baudRate = 1500000;//波特率
	private int dataBits = 8;//数据位
	private char checkBits = 'N';//校验位
	private int stopBits = 1;//停止位
	/**
	 * Set only from entryValues in onItemSelected. It is passed unchanged into the port config
	 * when the port is opened.
	 */
	private String path;//串口路径
	private String[] entryValues;//全部串口路径

	private SerialPortFinder mSerialPortFinder;//串口搜索类
	private SerialPortHelper serialPortHelper;//串口工具类
	private boolean isOpen;//是否打开串口

    /**
     * Holds the register values read by the tone_config chain, in the order 40600108, 40620000,
     * 4062101c, 40621028. bttx_tone modifies slots 0 and 3, and tone_stop writes all four back.
     */
    private String[] prsv =new String[4];
    /**
     * The next prsv slot to fill. Replies 1 to 3 each trigger the next read. After the fourth
     * reply, index is 4, falls into the else branch and resets to 0, so a later tone_config
     * refills from slot 0.
     */
    private int index=0;

    private String rev_globol="!!!";

    private String str_type;
    private String str_subtype;
    private String str_pattern;
    private String str_addr;
    private String str_reallen;
    private String str_hopen;
    private String str_edr;
	private String str_whiten;
	private String channel_rev;
	/**
	 * 1 means "bt" was chosen, 2 means "ble". It keeps its default 0 until a type is picked, and
	 * btclick treats 0 the same as 1. Choosing "tone" leaves the flag as it was.
	 */
	private int bt_ble_flag;
    /**
     * 0 for bt only, 1 for combo. It picks which value bttx_tone writes to register 4062101c.
     */
    private int only_combo;

    private StringBuilder receiveTxt = new StringBuilder();

    /**
     * on create
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_layout);

		str_whiten= "01";//WHITEN_EN

		// Stored before CrashHandler.init so that the handler and getContext see the same
		// application context.
		instance = getApplicationContext();
        //异常重启
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(instance);

        // Opens InitialActivity without finishing this one, so this activity and its open port
        // remain until it is destroyed.
        Button mbbtoi = findViewById(R.id.btoi);
        mbbtoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecondActivity.this, InitialActivity.class);
                startActivity(intent);
            }
        });

		//初始化数据
		init();
	}

	@Override
	protected void onDestroy() {
		// Closes the port, which a recreated screen opens again.
		if (isOpen) {
			serialPortHelper.closeDevice();
		}
		super.onDestroy();
	}

    public static Context getContext() {
        return instance;
    }

	/**
	 * 数据初始化
	 */
	private void init() {

		// These lookups only work after setContentView has inflated second_layout.
		mShowReceiveTxt = findViewById(R.id.text_vw);
		mPathSpinner = findViewById(R.id.sph_path);
		mBaudRateSpinner = findViewById(R.id.sph_baudRate);
		mDataSpinner = findViewById(R.id.sph_data);
		mCheckSpinner = findViewById(R.id.sph_check);
		mStopSpinner = findViewById(R.id.sph_stop);
		ms_type = findViewById(R.id.sp_type);
		ms_subtype = findViewById(R.id.sp_subtype);
		ms_pattern = findViewById(R.id.sp_pattern);
        mOpenBtn= findViewById(R.id.sph_openBtn);
        mbreset = findViewById(R.id.reset);
        mb_txstart = findViewById(R.id.txstart);
        mb_txstop = findViewById(R.id.txstop);
        mb_rxstart = findViewById(R.id.rxstart);
        mb_rxstop = findViewById(R.id.rxstop);
        mb_configtone = findViewById(R.id.tone_config);
        mb_starttone = findViewById(R.id.tone_start);
        mb_stoptone = findViewById(R.id.tone_stop);
        mb_only = findViewById(R.id.btonly);
        mb_combo = findViewById(R.id.btcombo);
		mb_duten = findViewById(R.id.dut_enable);
		mb_scanen = findViewById(R.id.scan_enable);
		mb_scandis = findViewById(R.id.scan_disable);
		mb_dtmrx = findViewById(R.id.dtm_rx);
		mb_dtmtx = findViewById(R.id.dtm_tx);
		mb_dtmstop = findViewById(R.id.dtm_stop);
		mt_maxlen = findViewById(R.id.max_len);
		mt_totalpk = findViewById(R.id.total_pk);
		mt_goodpk = findViewById(R.id.good_pk);
		mt_errpk = findViewById(R.id.errpk_prob);
		mt_errbit = findViewById(R.id.errbit_prob);
		me_channel = findViewById(R.id.et_channel);
		me_reallen = findViewById(R.id.et_reallen);
		me_power = findViewById(R.id.et_power);
		me_address = findViewById(R.id.et_address);
		me_dtmrxchan = findViewById(R.id.et_dtmrxchan);
		me_dtmtxchan = findViewById(R.id.et_dtmtxchan);
		me_dtmdatalen = findViewById(R.id.et_dtmdatalen);
		me_dtmpayload = findViewById(R.id.et_dtmpayload);

		//设置默认波特率-1500000
		mBaudRateSpinner.setSelection(12);
		//设置默认数据位-8位
		mDataSpinner.setSelection(3);
		//设置默认校验位-无
		mCheckSpinner.setSelection(0);
		//设置默认停止位-1位
		mStopSpinner.setSelection(0);
		//设置下拉监听事件
		mPathSpinner.setOnItemSelectedListener(this);
		// The spinners still report their initial selection once they are laid out. That first
		// report gives path, str_subtype and str_pattern their starting values.
		mBaudRateSpinner.setOnItemSelectedListener(this);
		mDataSpinner.setOnItemSelectedListener(this);
		mCheckSpinner.setOnItemSelectedListener(this);
		mStopSpinner.setOnItemSelectedListener(this);
		// A type selection replaces the subtype spinner's list, so the subtype case reads its
		// positions against the list that matches bt_ble_flag.
		ms_type.setOnItemSelectedListener(this);
		ms_subtype.setOnItemSelectedListener(this);
		ms_pattern.setOnItemSelectedListener(this);

		// Devices
		mSerialPortFinder = new SerialPortFinder();
		//获取所有支持的串口路径
		entryValues = mSerialPortFinder.getAllDevicesPath();
		//串口号
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entryValues);
		mPathSpinner.setAdapter(adapter);

        //send cmd
        mb_txstart.setOnClickListener(this::btclick);
        mb_txstop.setOnClickListener(this::btclick);
        mb_rxstart.setOnClickListener(this::btclick);
        mb_rxstop.setOnClickListener(this::btclick);
        mbreset.setOnClickListener(this::btclick);
        mb_configtone.setOnClickListener(this::btclick);
        mb_starttone.setOnClickListener(this::btclick);
        mb_stoptone.setOnClickListener(this::btclick);
		mb_only.setOnClickListener(this::btclick);
		mb_combo.setOnClickListener(this::btclick);
		mb_duten.setOnClickListener(this::btclick);
		mb_scanen.setOnClickListener(this::btclick);
		mb_scandis.setOnClickListener(this::btclick);
		mb_dtmtx.setOnClickListener(this::btclick);
		mb_dtmrx.setOnClickListener(this::btclick);
		mb_dtmstop.setOnClickListener(this::btclick);

		//打开和关闭串口
		mOpenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // serialPortHelper exists only after the first open attempt, and btclick sends
                // only while the port is open.
                if (isOpen) {
                    serialPortHelper.closeDevice();
                    isOpen = false;
                } else {
                    openSerialPort();
                }
				showState();//设置控件状态
			}
		});
    }

    /**
     * Checks that the port is open, parses the shared channel, length and address fields, then
     * queues the command for the clicked button. The Thread.sleep calls below run on the UI
     * thread, so the screen is blocked while they space out the commands.
     */
    public void btclick(View v){
		// Every button but bt only and combo sends on the port, so it waits for the port to open.
		if (!isOpen && v.getId() != R.id.btonly && v.getId() != R.id.btcombo) {
			Toast.makeText(this, "请先打开串口！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Channel and length are parsed for every button, including reset and the stop buttons.
		// Empty or non-numeric text stops only rx start, tx start and tone start, which send them.
		// Channel 80 formats as "50", and values of 256 or more give three or more digits and
		// lengthen the command.
		try {
			channel_rev=String.format("%02x",Integer.parseInt(me_channel.getText().toString()));
			// decToHex gives little-endian bytes. For example, 27 becomes "1b00" and 339 (0x153)
			// becomes "5301". If parsing fails for a button that doesn't need these values, the
			// previous values are kept.
			str_reallen=decToHex(Integer.parseInt(me_reallen.getText().toString()));
		} catch (NumberFormatException e) {
			if (v.getId() == R.id.rxstart || v.getId() == R.id.txstart || v.getId() == R.id.tone_start) {
				Toast.makeText(this, "输入无效！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The address is byte-reversed in pairs, so "112233" becomes "332211". Empty text gives an
		// empty string.
		str_addr=strreverse(me_address.getText().toString());

        switch (v.getId()) {
            case R.id.rxstart:
            	// When no type has been chosen, the flag is 0 and the bt command layout is used.
            	if( bt_ble_flag == 1 || bt_ble_flag == 0  ){
					Log.d(TAG, "send rxstart");
					serialPortHelper.addCommands("010b180D" + str_subtype + str_pattern + channel_rev + str_edr + str_reallen + str_whiten + str_addr);
				} else if ( bt_ble_flag == 2 )
				{

					// Subtypes "04" (bles2) and "03" (bles8) both send a fixed "03" byte. Other
					// BLE subtypes send their own code. For example, ble1m on channel 0x13 sends
					// "0133200313" + "01" + "00".
					if( str_subtype.equalsIgnoreCase("03") || str_subtype.equalsIgnoreCase("04")){
						Log.d(TAG, "send ble rxstart");
						serialPortHelper.addCommands("01332003" + channel_rev + "0300");
					} else {
						Log.d(TAG, "send ble rxstart");
						serialPortHelper.addCommands("01332003" + channel_rev + str_subtype + "00");
					}
				}
                break;
            case R.id.txstart:
				if( bt_ble_flag == 1 || bt_ble_flag == 0  ){
					// The channel is parsed again here; the catch above has already returned on
					// bad input for tx start. Channels up to 80 give hop flag "00", and higher
					// channels give "01".
					if( Integer.parseInt(me_channel.getText().toString()) <= 80 )
					{
						str_hopen="00";
					} else {
						str_hopen="01";
					}
					Log.d(TAG, "send txstart");
					serialPortHelper.addCommands("0106180e" + str_subtype +  str_pattern  + str_hopen + channel_rev + str_edr + str_whiten + str_reallen + str_addr);
				} else if ( bt_ble_flag == 2 )
				{
					Log.d(TAG, "send ble txstart");
					// Only the low byte of str_reallen is used. For example, 255 gives "ff00",
					// which is cut to "ff". In this command the pattern comes before the subtype.
					serialPortHelper.addCommands("01342004" + channel_rev + str_reallen.substring(0, 2) + str_pattern + str_subtype);
				}
                break;
            case R.id.rxstop:
				if( bt_ble_flag == 1 || bt_ble_flag == 0  ){
					Log.d(TAG, "send rxstop");
					serialPortHelper.addCommands("010C180101");
				} else if ( bt_ble_flag == 2 )
				{
					Log.d(TAG, "send ble rxstop");
					// BLE rx stop and tx stop send the same command. It matches the dtm_stop
					// command apart from letter case.
					serialPortHelper.addCommands("011F2000");
				}
                break;
            case R.id.txstop:
				if( bt_ble_flag == 1 || bt_ble_flag == 0  ){
					Log.d(TAG, "send txstop");
					serialPortHelper.addCommands("010C180100");
				} else if ( bt_ble_flag == 2 ) {
					Log.d(TAG, "send ble txstop");
					serialPortHelper.addCommands("011F2000");
				}
                break;
            case R.id.reset:
                Log.d(TAG, "send reset");
                serialPortHelper.addCommands("01030c00");
                break;
            case R.id.tone_config:
                Log.d(TAG, "send tone_config");
                // Only the first read is sent here. onReceiveData issues the other three reads as
                // each reply arrives, so prsv is complete only after all four replies have come
                // back.
                read_reg("40600108");
                break;
            case R.id.tone_start:
                Log.d(TAG, "send tone_start");
                // Uses the channel_rev parsed above and the saved prsv values.
                bttx_tone();
                break;
            case R.id.tone_stop:
                Log.d(TAG, "send tone_stop");
                // Restores the four values saved by tone_config, using the same slot-to-address
                // mapping, with 100 ms between writes. The prsv slots stay null until that chain
                // has finished, and prsv[3] is the last it fills.
                if (prsv[3] == null) {
                    Toast.makeText(this, "请先配置tone！", Toast.LENGTH_SHORT).show();
                    break;
                }
                write_reg("40600108",prsv[0]);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                write_reg("40620000",prsv[1]);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                write_reg("4062101c",prsv[2]);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                write_reg("40621028",prsv[3]);
                break;
            case R.id.btonly:
                Log.d(TAG, "send btonly");
                // Bt only and combo only set a flag for bttx_tone. That is why they skip the
                // open-port check.
                only_combo = 0;
                break;
            case R.id.btcombo:
                Log.d(TAG, "send btcombo");
                only_combo = 1;
                break;
			case R.id.dut_enable:
				// Three commands go out in order, with 100 ms between them. The last one is the
				// same command the scan_enable button sends.
				String evt_filter="01050c03020002";
				String dut_en="01031800";
				String scan_en="011a0c0103";
				Log.d(TAG, "dut enable");
				serialPortHelper.addCommands(evt_filter);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				serialPortHelper.addCommands(dut_en);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				serialPortHelper.addCommands(scan_en);
				break;
			case R.id.scan_enable:
				Log.d(TAG, "scan enable");
				serialPortHelper.addCommands("011a0c0103");
				break;
			case R.id.scan_disable:
				Log.d(TAG, "scan disable");
				serialPortHelper.addCommands("011a0c0100");
				break;
			case R.id.dtm_rx:
				// DTM channel, length and payload are each formatted as hex. Values of 256 or more
				// produce more than two digits and lengthen the command. Empty text sends nothing.
				String rxchan;
				try {
					// For example, channel 19 formats as "13".
					rxchan=String.format("%02x",Integer.parseInt(me_dtmrxchan.getText().toString()));
				} catch (NumberFormatException e) {
					Toast.makeText(this, "输入无效！", Toast.LENGTH_SHORT).show();
					break;
				}
				Log.d(TAG, "ble_dtm rxtest");
				serialPortHelper.addCommands("011d2001" + rxchan);
				break;
			case R.id.dtm_tx:
				String txchan,txlen,payload;
				try {
					txchan=String.format("%02x",Integer.parseInt(me_dtmtxchan.getText().toString()));
					txlen=String.format("%02x",Integer.parseInt(me_dtmdatalen.getText().toString()));
					payload=String.format("%02x",Integer.parseInt(me_dtmpayload.getText().toString()));
				} catch (NumberFormatException e) {
					Toast.makeText(this, "输入无效！", Toast.LENGTH_SHORT).show();
					break;
				}
				Log.d(TAG, "ble_dtm txtest");
				// The command is "011e2003" followed by one hex field each for channel, length and
				// payload, in that order.
				serialPortHelper.addCommands("011e2003" + txchan + txlen + payload);
				break;
			case R.id.dtm_stop:
				Log.d(TAG, "ble_dtm stop");
				serialPortHelper.addCommands("011f2000");
				break;
        }
    }

	/**
	 * 开启串口
	 */
	private void openSerialPort() {
		// The config is built from whatever the spinners last set. If the path spinner never
		// reported a selection, path is still null here.
		SerialPortConfig serialConfig = new SerialPortConfig();
		serialConfig.mode = 0;
		serialConfig.path = path;
		serialConfig.baudRate = baudRate;
		serialConfig.dataBits = dataBits;
		serialConfig.parity = checkBits;
		serialConfig.stopBits = stopBits;

		// Each open attempt creates a fresh helper, which replaces the previous one.
		serialPortHelper = new SerialPortHelper(32);
		serialPortHelper.setConfigInfo(serialConfig);
		// isOpen follows the result of openDevice. It controls the open button's toggle, btclick's
		// guard and onDestroy.
		isOpen = serialPortHelper.openDevice();
		if (!isOpen) {
			Toast.makeText(this, "串口打开失败！", Toast.LENGTH_LONG).show();
		}
		//核心功能，获取发送和接收信息
		serialPortHelper.setSphResultCallback(new SphResultCallback() {
			@Override
			public void onSendData(SphCmdEntity sendCom) {
				//发送的数据为sendCom
				Log.d(TAG, "sendcmd "+sendCom.commandsHex);
			}

			@Override
			public void onReceiveData(SphCmdEntity data) {
				//接收的数据为data
				Log.d(TAG, "recvcmd "+data.commandsHex);
				String reply=data.commandsHex;
				//解析收到的cmd
				if (reply.substring(0, 12).equalsIgnoreCase("040E090501FC")) {
					rev_globol = parse_read(data.commandsHex);
					prsv[index]=rev_globol;
					Log.d(TAG, "index: "+index+" , "+rev_globol);
					index++;
					if(index==1){
						read_reg("40620000");
					}else if(index==2){
                        read_reg("4062101c");
					}else if(index==3){
                        read_reg("40621028");
					}else{
						index=0;
					}
				}
				try {
					// Characters 14 to 18 hold a 2-byte little-endian count. For example, "3412"
					// reverses to "1234", which is 4660. Any parse or substring exception is
					// caught and printed.
					if( reply.substring(0, 10).equalsIgnoreCase("040E06051F") ){
						int good_ble= Integer.parseInt(strreverse(reply.substring(14, 18)), 16);
						mt_goodpk.setText("ble: "+good_ble);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					// Characters 16 to 48 hold four 4-byte little-endian counts: total, good,
					// error packets and error bits. A count of 0x80000000 or more makes parseInt
					// throw, and the catch below logs it, so none of the views update for that
					// reply.
					if( reply.length()>=40 && reply.substring(0, 8).equalsIgnoreCase("040D15FF") ){
						int total_pk= Integer.parseInt(strreverse(reply.substring(16, 24)), 16);
						int good_pk= Integer.parseInt(strreverse(reply.substring(24, 32)), 16);
						int err_pk= Integer.parseInt(strreverse(reply.substring(32, 40)), 16);
						int err_bit= Integer.parseInt(strreverse(reply.substring(40, 48)), 16);
						Log.d(TAG, "err_pk: "+err_pk);
						Log.d(TAG, "total_pk: "+total_pk);
						Log.d(TAG, "good_pk: "+good_pk);
						Log.d(TAG, "err_bit: "+err_bit);
						if(total_pk != 0){
							// The packet error rate is a percentage. For example, 5 errors in 1000
							// packets gives 0.5%.
							float PER=(float) err_pk/ total_pk*100;
							Log.d(TAG, "PER: "+PER);
							mt_errpk.setText(PER+"%");
						} else {
							Log.d(TAG, "total_pk == 0 !!!");
							mt_errpk.setText("total_pk = 0");
						}
						// reallen is read from the text field when the reply arrives, not from the
						// value used when the test started. BER divides error bits by total bits
						// (packets × reallen × 8) and then multiplies by 10000, per ten thousand.
						// Example: 40 bits over 1000 packets of 27 bytes gives 40/216000*10000 ≈ 1.85.
						if( (total_pk != 0) && (Integer.parseInt(me_reallen.getText().toString()) != 0) ){
							float BER=(float) err_bit/ total_pk / Integer.parseInt(me_reallen.getText().toString()) /8*10000;
							Log.d(TAG, "BER: "+BER);
							mt_errbit.setText(BER+"‱");
						} else {
							Log.d(TAG, "total_pk == 0 !!!");
							mt_errbit.setText("total_pk = 0");
						}

						mt_totalpk.setText(Integer.toString(total_pk));
						mt_goodpk.setText(Integer.toString(good_pk));
					}
				}catch (Exception e){
					Log.d(TAG, "error "+e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onComplete() {
				Log.d(TAG, "msg complete");
                // A toast is shown each time the helper reports completion.
                Toast.makeText(SecondActivity.this,"true",Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Each case reads its string array at the chosen position. The array must therefore list
		// the same entries as the spinner it belongs to.
		switch (parent.getId()){
			case R.id.sph_path:
                path = entryValues[position];
				break;
			case R.id.sph_baudRate:
                String[] baudRates = getResources().getStringArray(R.array.baud_rate_arr);
				baudRate = Integer.parseInt(baudRates[position]);
				break;
			case R.id.sph_data:
                String[] dataRates = getResources().getStringArray(R.array.data_bits_arr);
				dataBits = Integer.parseInt(dataRates[position]);
				break;
			case R.id.sph_check:
                String[] checkRates = getResources().getStringArray(R.array.check_digit_arr);
				// Only the first character of the chosen parity entry is kept.
				checkBits = checkRates[position].charAt(0);
				break;
			case R.id.sph_stop:
                String[] stopRates = getResources().getStringArray(R.array.stop_bits_arr);
				stopBits = Integer.parseInt(stopRates[position]);
				break;
			case R.id.sp_pattern:
				int sel =-1;
				String[] st = getResources().getStringArray(R.array.pattern);
				// The pattern name maps to sel, and sel maps to a two-digit code. For example,
				// "prbs15" gives sel 3 and then "03". An unknown name leaves sel at -1, so
				// str_pattern keeps its old value.
				switch (st[position]) {
					case "prbs9":
						sel = 0;
						break;
					case "11110000":
						sel = 1;
						break;
					case "10101010":
						sel = 2;
						break;
					case "prbs15":
						sel = 3;
						break;
					case "11111111":
						sel = 4;
						break;
					case "00000000":
						sel = 5;
						break;
					case "00001111":
						sel = 6;
						break;
					case "01010101":
						sel = 7;
						break;
				}
				switch (sel) {
					case 0:
						str_pattern="00";
						break;
					case 1:
						str_pattern="01";
						break;
					case 2:
						str_pattern="02";
						break;
					case 3:
						str_pattern="03";
						break;
					case 4:
						str_pattern="04";
						break;
					case 5:
						str_pattern="05";
						break;
					case 6:
						str_pattern="06";
						break;
					case 7:
						str_pattern="07";
						break;
				}
				break;
			case R.id.sp_type:
				// type of btc or ble

				String mode =  (String) parent.getItemAtPosition(position);
				ArrayAdapter<CharSequence> madapter = ArrayAdapter.createFromResource(this,
						R.array.sub_type,
						android.R.layout.simple_spinner_item);
				int selm=-1;
				switch (mode) {
					case "bt":
						selm = 0;
						break;
					case "ble":
						selm = 1;
						break;
					case "tone":
						selm = 2;
						break;
				}
				switch (selm) {
					case 0:
						bt_ble_flag=1;
						madapter = ArrayAdapter.createFromResource(this,
								R.array.sub_type,
								android.R.layout.simple_spinner_item);
						break;
					case 1:
						bt_ble_flag=2;
						madapter = ArrayAdapter.createFromResource(this,
								R.array.sub_type_ble,
								android.R.layout.simple_spinner_item);
						break;
					case 2:
						madapter = ArrayAdapter.createFromResource(this,
								R.array.sub_type_tone,
								android.R.layout.simple_spinner_item);
						break;
				}
				madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Replacing the adapter changes what each subtype position means. The subtype case
				// must therefore run after this change, against the new list.
				ms_subtype.setAdapter(madapter);

				String[] str = getResources().getStringArray(R.array.bt_type);
				// str_type comes from bt_type at the same position, so bt_type must line up with
				// the type spinner's entries.
				str_type = str[position];

				break;
			case R.id.sp_subtype:
				sel =-1;

				// Subtype positions are read from sub_type when the flag is 1 and from
				// sub_type_ble when it is 2. With flag 0, nothing changes.
				if( bt_ble_flag == 1 ){
					String[] s1 = getResources().getStringArray(R.array.sub_type);
					switch (s1[position]) {
						case "1dh1":
							sel = 0;
							break;
						case "1dh3":
							sel = 1;
							break;
						case "1dh5":
							sel = 2;
							break;
						case "2dh1":
							sel = 3;
							break;
						case "2dh3":
							sel = 4;
							break;
						case "2dh5":
							sel = 5;
							break;
						case "3dh1":
							sel = 6;
							break;
						case "3dh3":
							sel = 7;
							break;
						case "3dh5":
							sel = 8;
							break;
					}
					switch (sel) {
						// Each bt packet type sets a subtype code, an EDR flag and a default
						// length in me_reallen. The same code can appear at different rates: 1dh1
						// and 2dh1 are both "04", and str_edr ("00" or "01") tells them apart. For
						// example, 2dh3 gives "0A", "01" and 367.
						case 0:
							str_subtype="04";
							str_edr="00";
							me_reallen.setText("27");
							break;
						case 1:
							str_subtype="0B";
							str_edr="00";
							me_reallen.setText("183");
							break;
						case 2:
							str_subtype="0F";
							str_edr="00";
							me_reallen.setText("339");
							break;
						case 3:
							str_subtype="04";
							str_edr="01";
							me_reallen.setText("54");
							break;
						case 4:
							str_subtype="0A";
							str_edr="01";
							me_reallen.setText("367");
							break;
						case 5:
							str_subtype="0E";
							str_edr="01";
							me_reallen.setText("679");
							break;
						case 6:
							str_subtype="08";
							str_edr="01";
							me_reallen.setText("83");
							break;
						case 7:
							str_subtype="0B";
							str_edr="01";
							me_reallen.setText("552");
							break;
						case 8:
							str_subtype="0F";
							str_edr="01";
							me_reallen.setText("1021");
							break;
					}
				} else if ( bt_ble_flag == 2 ){
					String[] s1 = getResources().getStringArray(R.array.sub_type_ble);
					switch (s1[position]) {
						case "ble1m":
							sel = 0;
							break;
						case "ble2m":
							sel = 1;
							break;
						case "bles2":
							sel = 2;
							break;
						case "bles8":
							sel = 3;
							break;
					}
					switch (sel) {
						// Every BLE subtype sets the length to 255. bles2 maps to "04" and bles8
						// to "03", which are the two codes btclick's BLE rx start treats
						// specially.
						case 0:
							str_subtype="01";
							me_reallen.setText("255");
							break;
						case 1:
							str_subtype="02";
							me_reallen.setText("255");
							break;
						case 2:
							str_subtype="04";
							me_reallen.setText("255");
							break;
						case 3:
							str_subtype="03";
							me_reallen.setText("255");
							break;
					}
				}

				break;
		}
	}

	/**
	 * Does nothing, so the values from the previous selection stay in effect.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 设置控件状态
	 */
	private void showState() {
		// Runs after each press of the open button. A failed open has already shown its own toast
		// in openSerialPort.
		if (isOpen) {
			Toast.makeText(this, "串口打开成功！", Toast.LENGTH_LONG).show();
			mOpenBtn.setText("关闭串口");
			mOpenBtn.setTextColor(ContextCompat.getColor(this, R.color.org));
			mOpenBtn.setBackgroundResource(R.drawable.button_style_stroke);
		} else {
			mOpenBtn.setText("打开串口");
			mOpenBtn.setTextColor(ContextCompat.getColor(this, R.color.teal_200));
			mOpenBtn.setBackgroundResource(R.drawable.button_style_org);
		}
	}

	// Little-endian hex bytes; values below 256 get a trailing "00" byte
	public static String decToHex(int dec){
		String hex="";
		String strhex;
		int dec_temp=dec;
		while(dec!=0)
		{
			strhex = Integer.toString(dec&0xff,16);
			if((strhex.length()&0x1) == 1){
				strhex = '0' + strhex;
			}
			hex+=strhex;
			dec=(dec>>8);
		}
		if(dec_temp < 256) {
			hex+="00";
		}
		return hex;
	}
	/**
	 * 字符串反转（按字节，两个字符一组）
	 */
	public String strreverse(String str) {
		// Walks from the end in two-character steps and appends each pair, so "40600108" becomes
		// "08016040". With an odd length, the first character is never reached.
		StringBuffer sb=new StringBuffer();
		for(int i=str.length();i>=2;i=i-2){
			sb.append(str.substring(i-2, i));
		}
		return String.valueOf(sb);
	}


	/**
	 * @param cmdx 查寄存器返回值
	 */
	public String parse_read(String cmdx ){
		// Returns the register value bytes at characters 16 to 24, reversed into normal order.
		// Input shorter than 12 characters gives "error", which is then stored in prsv.
		String result="";
		if( cmdx.length() >= 12 ){
			result=strreverse(cmdx.substring(16, 24));
		} else {
			result="error";
		}
		return result;
	}

	public void read_reg(String str_addr){
		// 0101FC06 + 地址（字节反序） + 2004
		str_addr=strreverse(str_addr);
		String cmd="0101FC06"+str_addr+"2004";
		serialPortHelper.addCommands(cmd);
	}

	public void write_reg(String str_addr,String str_arr){
		// 0102FC0a + 地址（字节反序） + 2004 + 数值（字节反序）
		str_addr=strreverse(str_addr);
		str_arr=strreverse(str_arr);

		// For example, write_reg("40620000", "010a0100") queues "0102FC0a000062402004" +
		// "00010a01".
		String cmd="0102FC0a"+str_addr+"2004"+str_arr;
		serialPortHelper.addCommands(cmd);
	}

	/**
	 * Sets the channel into register 40600108 and the power into register 40621028, then writes a
	 * mode value and two control values. It depends on channel_rev from btclick and on prsv from
	 * tone_config.
	 */
	public void bttx_tone(){

		// validates the power input as hex
		try {
			Integer.parseInt(me_power.getText().toString(),16);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "输入无效！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The saved register value keeps its upper three bytes, and its low byte becomes the
		// channel byte with bit 0x80 set. Example: prsv[0] "12345611" with channel 5 gives
		// 0x12345685. prsv[0] to prsv[3] are filled only by the tone_config read chain, and read
		// as unsigned, so 0x80000000 and above keep their high bit.
		if (prsv[3] == null) {
			Toast.makeText(this, "请先配置tone！", Toast.LENGTH_SHORT).show();
			return;
		}
		Integer addr0_high21_8= (int) Long.parseLong(prsv[0],16) & 0xffffff00;
		Integer addr0_low7_8= (Integer.valueOf(channel_rev,16)) & 0xff;
		Integer addr0_result=addr0_high21_8 | addr0_low7_8 | 0x80;
		Integer addr3_high24_4= (int) Long.parseLong(prsv[3],16) & 0xffffff00;
		// Power is read as hex and shifted into bits 4 to 7. For example, power "7" gives 0x70,
		// and "1f" gives 0x1f0 & 0xff = 0xf0, which drops its high nibble. Combined with prsv[3]
		// "00112233", power 7 gives 0x00112270.
		Integer addr3_low4_8= (Integer.valueOf(me_power.getText().toString(),16) << 4) & 0xff;
		Integer addr3_result=addr3_high24_4 | addr3_low4_8;
		// toHexString drops leading zeros, so 0x00112270 becomes "112270". Padding back to eight
		// digits keeps an even length, because strreverse in write_reg drops the first char of an
		// odd-length string.
		// Writes go to 40600108, 40621028 and 4062101c, then to 40620000 twice, with a 100 ms
		// sleep between each.
		write_reg("40600108",SuppLeft("0",8,Integer.toHexString(addr0_result)));

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		write_reg("40621028",SuppLeft("0",8,Integer.toHexString(addr3_result)));

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The value written to 4062101c depends on whether bt only (0) or combo (1) was chosen
		// last. The default 0 counts as bt only.
		if( only_combo == 0 ) {
			write_reg("4062101c", "000003b1");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			write_reg("4062101c", "00000762");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The constant is already eight digits, so SuppLeft returns it unchanged.
		write_reg("40620000",SuppLeft("0",8,"010a0100"));

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		write_reg("40620000",SuppLeft("0",8,"010f0100"));

    }

	public String SuppLeft(String c,long length,String content )
	{
		// Content that is already long enough is returned as it is, never cut.
		if (content.length() >= length)
		{
			return content;
		}
		String cs="";
		// Prepends c once for each missing character. For example, ("0", 8, "112270") gives
		// "00112270".
		for(int ii=0;ii<length-content.length();ii++){
			cs+=c;
		}
		return cs+content;
	}

}
