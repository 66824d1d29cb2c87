// Replacement for the sph.library serial-port library, which no reachable registry serves.
package sph.library;

/** One command sent on the serial line, or one reply read from it, as hex. */
public class SphCmdEntity {
    public String commandsHex;
}
