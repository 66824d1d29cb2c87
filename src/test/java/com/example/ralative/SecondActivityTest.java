/*
 * Exercises the Bluetooth screen against a controller process that serves a pseudo-terminal and
 * answers commands; setUp seeds it with register values and counters. Each test opens the path
 * chosen in the sph_path spinner, clicks buttons, and then waits on the main looper until the
 * expected number of replies has been logged under CHUNQIU. Frames are read back from those log
 * lines, so the assertions cover every command the screen wrote, in order, not only the last
 * click.
 */
package com.example.ralative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The Bluetooth screen's buttons, on a serial line to the controller stand-in stubs/bt_controller.py,
 * chosen among the devices that the real SerialPortFinder lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    private Process controller;
    private String pty;
    private SecondActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = new ProcessBuilder("bt_controller.py", "--reg", "40600108=92345611", "--reg", "40620000=00000001",
                "--reg", "4062101c=000003b0", "--reg", "40621028=00112233", "--counters", "1000", "995", "5", "40",
                "--le-count", "300").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The controller's first output line is taken as the path of its line, so the controller
        // must print it before anything else.
        pty = new BufferedReader(new InputStreamReader(controller.getInputStream())).readLine();
        activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // A condition that already holds still runs one looper pass, which lets the activity's
        // queued startup work run before the spinner is searched.
        waitFor(() -> true);
        Spinner paths = activity.findViewById(R.id.sph_path);
        for (int i = 0; i < paths.getCount(); i++) {
            // If the path is not among the listed devices, nothing is selected and later opens use
            // the spinner's default choice.
            if (pty.equals(paths.getItemAtPosition(i))) {
                paths.setSelection(i);
            }
        }
        waitFor(() -> true);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            // The body runs before done is checked, so every wait idles the looper at least once.
            // The timeout is asserted before done is checked, so a wait that succeeds only after
            // five seconds still fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (!done.getAsBoolean());
    }

    private List<String> log() {
        return ShadowLog.getLogsForTag("CHUNQIU").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private long received() {
        return log().stream().filter(m -> m.startsWith("recvcmd")).count();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Clicks a button and waits for the controller's given number of replies. */
    private void click(int id, int replies) throws InterruptedException {
        // The count is taken before the click, so replies logged by earlier clicks are not
        // mistaken for this one's. With 0 replies, the method waits a single looper pass.
        long expected = received() + replies;
        activity.findViewById(id).performClick();
        waitFor(() -> received() >= expected);
    }

    private void open() throws InterruptedException {
        click(R.id.sph_openBtn, 0);
        assertEquals("关闭串口", text(R.id.sph_openBtn));
    }

    private void assertSent(String... commands) {
        List<String> sent = log().stream().filter(m -> m.startsWith("sendcmd "))
                .map(m -> m.substring(8).toUpperCase()).collect(Collectors.toList());
        assertEquals(Arrays.asList(commands), sent);
    }

    @Test
    public void portOpensAndCloses() throws Exception {
        open();
        click(R.id.sph_openBtn, 0);
        assertEquals("打开串口", text(R.id.sph_openBtn));
    }

    @Test
    public void portThatCannotOpenStaysClosed() throws Exception {
        controller.destroy();
        controller.waitFor();
        click(R.id.sph_openBtn, 0);
        assertEquals("打开串口", text(R.id.sph_openBtn));
        // Once the controller has exited, its line can no longer be opened, so the button must
        // keep its closed label and the failure toast must show.
        assertEquals("串口打开失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void btRxStartThenStopShowsCounters() throws Exception {
        open();
        type(R.id.et_channel, "5");
        type(R.id.et_address, "112233445566");
        click(R.id.rxstart, 1);
        click(R.id.rxstop, 1);
        assertSent("010B180D040005001B0001665544332211", "010C180101");
        // These texts are checked against the --counters and --le-count values seeded in setUp.
        // The bit-error rate is matched by pattern, so any further decimals pass.
        assertEquals("1000", text(R.id.total_pk));
        assertEquals("995", text(R.id.good_pk));
        assertEquals("0.5%", text(R.id.errpk_prob));
        assertTrue(text(R.id.errbit_prob), text(R.id.errbit_prob).matches("1\\.85\\d*‱"));
    }

    @Test
    public void bleTxStartThenStopShowsGoodCount() throws Exception {
        open();
        ((Spinner) activity.findViewById(R.id.sp_type)).setSelection(1);
        // The length field is filled by the type spinner's selection callback on the looper, so
        // the test waits for that value before clicking.
        waitFor(() -> text(R.id.et_reallen).equals("255"));
        click(R.id.txstart, 1);
        click(R.id.txstop, 1);
        assertSent("01342004" + "00" + "FF" + "00" + "01", "011F2000");
        assertEquals("ble: 300", text(R.id.good_pk));
    }

    @Test
    public void resetIsAnsweredOnceOpenEvenWithEmptyChannel() throws Exception {
        // Before the port is open, the click sends nothing and only toasts. After opening, an
        // empty channel field must not stop the reset frame from being answered.
        click(R.id.reset, 0);
        assertEquals("请先打开串口！", ShadowToast.getTextOfLatestToast());
        open();
        type(R.id.et_channel, "");
        click(R.id.reset, 1);
        assertTrue(log().contains("recvcmd 040E0405030C00"));
    }

    @Test
    public void toneReadsRegistersThenWritesToneValuesAndRestoresThem() throws Exception {
        open();
        type(R.id.et_channel, "5");
        type(R.id.et_power, "7");
        click(R.id.tone_start, 0);
        click(R.id.tone_stop, 0);
        assertEquals("请先配置tone！", ShadowToast.getTextOfLatestToast());
        // Configuration must come first. The earlier tone_start and tone_stop clicks only toast,
        // and assertSent shows they sent nothing.
        click(R.id.tone_config, 4);
        type(R.id.et_power, "");
        click(R.id.tone_start, 0);
        assertEquals("输入无效！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_power, "7");
        click(R.id.tone_start, 5);
        click(R.id.tone_stop, 4);
        // This list is every frame of the test, in order: four from tone_config, five from
        // tone_start and four from tone_stop.
        assertSent("0101FC06080160402004", "0101FC06000062402004", "0101FC061C1062402004", "0101FC06281062402004",
                "0102FC0A08016040200485563492", "0102FC0A28106240200470221100", "0102FC0A1C1062402004B1030000",
                "0102FC0A00006240200400010A01", "0102FC0A00006240200400010F01",
                "0102FC0A08016040200411563492", "0102FC0A00006240200401000000", "0102FC0A1C1062402004B0030000",
                "0102FC0A28106240200433221100");
    }

    @Test
    public void dutEnableSendsFilterDutAndScan() throws Exception {
        open();
        click(R.id.dut_enable, 3);
        assertSent("01050C03020002", "01031800", "011A0C0103");
    }

    @Test
    public void dtmTxSendsChannelLengthAndPayload() throws Exception {
        open();
        click(R.id.dtm_tx, 0);
        // With the fields empty the click sends nothing, as the single frame in assertSent
        // confirms.
        assertEquals("输入无效！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_dtmtxchan, "19");
        type(R.id.et_dtmdatalen, "37");
        type(R.id.et_dtmpayload, "2");
        click(R.id.dtm_tx, 1);
        assertSent("011E2003132502");
    }

    @Test
    public void btoiOpensStartScreen() {
        activity.findViewById(R.id.btoi).performClick();
        assertEquals(InitialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncaughtExceptionRestartsAtStartScreen() throws Exception {
        // The thread has no handler of its own, so its exception reaches the default
        // uncaught-exception handler. The test expects that handler to restart the app at its
        // start screen.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();
        assertEquals(InitialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
