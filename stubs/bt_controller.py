#!/usr/bin/env python3
"""Stand-in for the Bluetooth controller (a device) at the other end of SecondActivity's serial line.

It opens a pseudo-terminal, sets it raw, prints the slave's path as its first line, then answers the
HCI commands (H4: 01, opcode little-endian, length, parameters) written to it, printing each one.

    bt_controller.py [--reg ADDRESS=VALUE ...] [--counters TOTAL GOOD ERROR_PACKETS ERROR_BITS]
                     [--le-count RECEIVED]

Registers (hex) start at the values given, else 0; the counters answer BT RX stop, the received
count LE test end.
"""
import argparse
import os
import pty
import struct
import sys
import tty


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--reg", action="append", default=[], help="ADDRESS=VALUE, both hex")
    parser.add_argument("--counters", nargs=4, type=int, default=[0, 0, 0, 0])
    parser.add_argument("--le-count", type=int, default=0)
    args = parser.parse_args()
    registers = {int(a, 16): int(v, 16) for a, v in (r.split("=") for r in args.reg)}

    master, slave = pty.openpty()
    tty.setraw(slave)
    print(os.ttyname(slave), flush=True)

    def answer(opcode, params):
        complete = bytes.fromhex("040E0405") + struct.pack("<H", opcode) + b"\0"
        if opcode == 0xFC01:  # read register
            address, = struct.unpack_from("<I", params)
            return bytes.fromhex("040E090501FC0004") + struct.pack("<I", registers.get(address, 0))
        if opcode == 0xFC02:  # write register
            address, _, value = struct.unpack_from("<IHI", params)
            registers[address] = value
            return complete
        if opcode == 0x180C and params == b"\x01":  # BT RX stop: the counters
            return bytes.fromhex("040D15FF00000000") + struct.pack("<4I", *args.counters)
        if opcode == 0x201F:  # LE test end: the received-packet count
            return bytes.fromhex("040E06051F2000") + struct.pack("<H", args.le_count)
        return complete

    pending = b""
    while True:
        pending += os.read(master, 1024)
        while pending and pending[0] != 0x01:
            pending = pending[1:]
        while len(pending) >= 4 and len(pending) >= 4 + pending[3]:
            opcode, length = struct.unpack_from("<HB", pending, 1)
            command, pending = pending[:4 + length], pending[4 + length:]
            print(command.hex().upper(), flush=True)
            os.write(master, answer(opcode, command[4:]))


if __name__ == "__main__":
    sys.exit(main())
