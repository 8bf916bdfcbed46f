#!/usr/bin/env python3
# Makes the sound effects in src/main/resources/r/: a short tone each, as a one-track MIDI file (the plainest
# sound MicroEmulator's JSR-135 player plays; ResourceLoader.getFileType sees "MThd" and gives type 1, audio/midi).
# Slot n of HudOverlay is resource 30720 + n. Run from the project root: python3 tools/sound.py
import struct

OUT = "src/main/resources/r/"
SOUND_PACK = 30 << 10
TICKS = 96  # per quarter note; at the default 120 bpm a tick is 1/192 s


def vlq(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out)


def midi(program, notes):
    """A format-0 MIDI file: General MIDI program, then notes (key, ticks) one after another on channel 0."""
    track = bytes((0, 0xC0, program))
    for key, ticks in notes:
        track += bytes((0, 0x90, key, 100)) + vlq(ticks) + bytes((0x80, key, 0))
    track += bytes((0, 0xFF, 0x2F, 0))
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, TICKS)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


SOUNDS = {
    1: midi(80, [(84, 10), (91, 14)]),            # player attack: quick rising blip (square lead)
    2: midi(81, [(60, 12), (55, 16)]),            # enemy attack: low falling buzz (saw lead)
    3: midi(81, [(52, 10), (47, 10), (43, 20)]),  # player hit: falling thud
    4: midi(9, [(79, 10), (84, 10), (91, 24)]),   # pickup: rising chime (glockenspiel)
    5: midi(80, [(67, 24), (63, 24), (60, 24), (55, 60)]),  # player death: slow fall
    11: midi(115, [(96, 8)]),                      # option toggle: click (wood block)
}

for slot, data in sorted(SOUNDS.items()):
    with open(OUT + str(SOUND_PACK + slot), "wb") as f:
        f.write(data)
