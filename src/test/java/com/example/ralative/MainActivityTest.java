/*
 * Drives the WiFi screen's buttons and spinners under Robolectric and compares the text left in
 * output_ve with the exact reply line expected for each command on wlan0. Spinner choices go
 * through select, which lets the main looper run their selection callbacks before any button is
 * clicked. A click is handled synchronously, so its output is read right after it. The screen is
 * rebuilt for every test, so each test starts from the default choices.
 */
package com.example.ralative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The WiFi screen's buttons, through the real native-lib and the aicrf_test stand-in in stubs/, which
 * answers with the interface, command and arguments that reached it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Lays the screen out and runs the spinners' selection callbacks. */
    private void settle() {
        // Idling the main looper for 100 ms lets layout and the queued onItemSelected callbacks
        // run; without this, a click would still see the choices made before the last
        // setSelection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle();
    }

    private String click(int button) {
        activity.findViewById(button).performClick();
        // Only output_ve's text is returned, so a button that sends several commands is seen here
        // only through what it left there last.
        return ((TextView) activity.findViewById(R.id.output_ve)).getText().toString();
    }

    private static String reply(String command, String arguments) {
        // The trailing newline is part of the compared text, so output_ve must hold exactly one
        // reply line.
        return "aicrf_test: interface wlan0, command " + command + ", arguments: " + arguments + "\n";
    }

    @Test
    public void txStopSendsSetTxstop() {
        assertEquals(reply("set_txstop", ""), click(R.id.settx_sp));
    }

    @Test
    public void rxStopSendsSetRxstopThenShowsRxResult() {
        // output_ve keeps only the get_rx_result reply; the set_rxstop reply must appear in the
        // CHUNQIU log as a line beginning with "click: ".
        assertEquals(reply("get_rx_result", ""), click(R.id.setrx_sp));
        assertTrue(ShadowLog.getLogsForTag("CHUNQIU").stream()
                .anyMatch(log -> log.msg.equals("click: " + reply("set_rxstop", ""))));
    }

    @Test
    public void setRxSendsChannelAndBandwidthIndex() {
        select(R.id.sp_bdwidth, 1);
        assertEquals(reply("set_rx", "1 1"), click(R.id.set_rx));
    }

    @Test
    public void getRxResult() {
        assertEquals(reply("get_rx_result", ""), click(R.id.getrx_result));
    }

    @Test
    public void setTxSendsDefaultChoicesAndField() {
        ((EditText) activity.findViewById(R.id.et_cbmr)).setText("7");
        assertEquals(reply("set_tx", "1 0 0 0 7"), click(R.id.set_tx));
    }

    @Test
    public void setTxSends5GChannelAndAgRateCode() {
        select(R.id.sp_wififreq, 1);
        select(R.id.sp_channel, 2);
        select(R.id.sp_wifimode, 1);
        select(R.id.sp_wifirate, 7);
        ((EditText) activity.findViewById(R.id.et_cbmr)).setText("7");
        // Each select settles before the next one, so the choices are made in this order:
        // frequency, channel, mode, then rate. The expected arguments 44 0 0 11 7 come from those
        // positions and the field value 7.
        assertEquals(reply("set_tx", "44 0 0 11 7"), click(R.id.set_tx));
    }

    @Test
    public void setTxSendsAxMcsAsListed() {
        select(R.id.sp_wifimode, 4);
        select(R.id.sp_wifirate, 11);
        ((EditText) activity.findViewById(R.id.et_cbmr)).setText("7");
        assertEquals(reply("set_tx", "1 0 5 11 7"), click(R.id.set_tx));
    }

    @Test
    public void txToneSendsOneAndTwoWordValues() {
        assertEquals(reply("set_txtone", "0"), click(R.id.txtone));
        select(R.id.sp_tone, 3);
        // The default tone position yields a single argument, while position 3 yields two.
        assertEquals(reply("set_txtone", "1 -5"), click(R.id.txtone));
    }

    @Test
    public void setPowerSendsField() {
        ((EditText) activity.findViewById(R.id.et_set_power)).setText("15");
        assertEquals(reply("set_power", "15"), click(R.id.set_power));
    }

    @Test
    public void getMacAddress() {
        assertEquals(reply("get_mac_addr", ""), click(R.id.get_mac));
    }

    @Test
    public void setPaprSendsChosenValue() {
        select(R.id.sp_setpapr, 2);
        assertEquals(reply("set_papr", "2"), click(R.id.set_papr));
    }

    @Test
    public void missingToolIsNamedWithReason() {
        // stringFromJNI is called directly rather than through a button. A tool that cannot be
        // found must come back as its name followed by the system's missing-file error text.
        assertEquals("no_such_tool: No such file or directory", activity.stringFromJNI("no_such_tool wlan0", 2));
    }

    @Test
    public void wtoiOpensStartScreen() {
        activity.findViewById(R.id.wtoi).performClick();
        assertEquals(InitialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
