// Replacement for the sph.library serial-port library, which no reachable registry serves.
package sph.library;

/** What SerialPortHelper reports, on the main thread, for each queued command. */
public interface SphResultCallback {
    /** The command was written to the line. */
    void onSendData(SphCmdEntity sendCom);

    /** The reply to the command, as upper-case hex. */
    void onReceiveData(SphCmdEntity data);

    /** The command got no reply within the timeout and was given up. */
    void onComplete();
}
