#!/usr/bin/env python3
"""Writes the background music tracks named in tools/music.txt as silent MIDI files
src/main/resources/<name>.mid (BgmPlayer plays "/" + name + ".mid", looping).
Each is a format-0 file with one track holding only one bar of rest."""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "resources")
DIVISION = 96  # ticks per quarter note


def silent_midi():
    # delta 4 quarters (variable-length 384 = 0x83 0x00), then end of track
    track = bytes([0x83, 0x00, 0xFF, 0x2F, 0x00])
    header = b"MThd" + struct.pack(">IHHH", 6, 0, 1, DIVISION)
    return header + b"MTrk" + struct.pack(">I", len(track)) + track


def main():
    with open(os.path.join(HERE, "music.txt"), encoding="utf-8") as f:
        names = [line.strip() for line in f if line.strip() and not line.startswith("#")]
    for name in names:
        with open(os.path.join(OUT, name + ".mid"), "wb") as out:
            out.write(silent_midi())


if __name__ == "__main__":
    main()
