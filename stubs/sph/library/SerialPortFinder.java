// Replacement for the sph.library serial-port library, which no reachable registry serves.
package sph.library;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Finds this machine's serial devices. */
public class SerialPortFinder {

    /**
     * The device nodes of the drivers that /proc/tty/drivers lists as serial, then the
     * pseudo-terminal slaves under /dev/pts, so that a line made by a program can be chosen.
     */
    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/tty/drivers"))) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 5 || !fields[fields.length - 1].equals("serial")) {
                    continue;
                }
                File prefix = new File(fields[1]);
                File dir = prefix.getParentFile();
                String[] names = dir == null ? null : dir.list();
                if (names != null) {
                    for (String name : names) {
                        if (name.startsWith(prefix.getName())) {
                            paths.add(new File(dir, name).getPath());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // No driver list here: only the pseudo-terminals are offered.
        }
        String[] ptys = new File("/dev/pts").list();
        if (ptys != null) {
            for (String name : ptys) {
                if (name.chars().allMatch(Character::isDigit)) {
                    paths.add("/dev/pts/" + name);
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
