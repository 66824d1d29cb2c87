// Replacement for the sph.library serial-port library, which no reachable registry serves.
package sph.library;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends queued hex commands on a serial line one at a time and reads each reply, reporting both
 * through an {@link SphResultCallback} on the main thread.
 */
public class SerialPortHelper {
    /** How long a command waits for the first byte of its reply. */
    private static final long REPLY_TIMEOUT_MS = 1000;
    /** How long the line stays quiet before a reply counts as whole. */
    private static final long QUIET_MS = 50;

    private final int maxSize;
    private final BlockingQueue<SphCmdEntity> commands = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SerialPortConfig config;
    private SphResultCallback callback;
    private FileInputStream input;
    private FileOutputStream output;
    private volatile boolean running;

    /** @param maxSize the longest reply, in bytes */
    public SerialPortHelper(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setConfigInfo(SerialPortConfig config) {
        this.config = config;
    }

    public void setSphResultCallback(SphResultCallback callback) {
        this.callback = callback;
    }

    /** Sets the line raw with the configured settings and opens it; false when that fails. */
    public boolean openDevice() {
        if (config == null || config.path == null) {
            return false;
        }
        String parity = config.parity == 'O' ? "parenb parodd" : config.parity == 'E' ? "parenb -parodd" : "-parenb";
        String command = "stty -F " + config.path + " raw -echo " + config.baudRate + " cs" + config.dataBits
                + " " + parity + (config.stopBits == 2 ? " cstopb" : " -cstopb");
        try {
            if (new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor() != 0) {
                return false;
            }
            input = new FileInputStream(config.path);
            output = new FileOutputStream(config.path);
        } catch (IOException e) {
            closeDevice();
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        running = true;
        Thread thread = new Thread(this::sendLoop, "SerialPortHelper");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** Stops sending and closes the line. */
    public void closeDevice() {
        running = false;
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException ignored) {
            // The line is being given up either way.
        }
    }

    /** Queues a command given as hex. */
    public void addCommands(String hex) {
        SphCmdEntity entity = new SphCmdEntity();
        entity.commandsHex = hex;
        commands.add(entity);
    }

    private void sendLoop() {
        try {
            while (running) {
                SphCmdEntity command = commands.poll(100, TimeUnit.MILLISECONDS);
                if (command == null) {
                    continue;
                }
                output.write(toBytes(command.commandsHex));
                output.flush();
                post(() -> callback.onSendData(command));
                byte[] reply = readReply();
                if (reply.length == 0) {
                    post(() -> callback.onComplete());
                } else {
                    SphCmdEntity received = new SphCmdEntity();
                    received.commandsHex = toHex(reply);
                    post(() -> callback.onReceiveData(received));
                }
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    /** Reads at most maxSize bytes, until the line goes quiet; none when no reply comes in time. */
    private byte[] readReply() throws IOException, InterruptedException {
        byte[] buffer = new byte[maxSize];
        int length = 0;
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        while (running && length < maxSize && System.currentTimeMillis() < deadline) {
            int available = input.available();
            if (available > 0) {
                length += input.read(buffer, length, Math.min(available, maxSize - length));
                deadline = System.currentTimeMillis() + QUIET_MS;
            } else {
                Thread.sleep(5);
            }
        }
        byte[] reply = new byte[length];
        System.arraycopy(buffer, 0, reply, 0, length);
        return reply;
    }

    private void post(Runnable report) {
        if (callback != null) {
            mainHandler.post(report);
        }
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
