// Replacement for the sph.library serial-port library, which no reachable registry serves.
package sph.library;

/** A serial line's settings: device path, baud rate, data bits, parity (N, O or E) and stop bits. */
public class SerialPortConfig {
    public int mode;
    public String path;
    public int baudRate;
    public int dataBits;
    public char parity;
    public int stopBits;
}
