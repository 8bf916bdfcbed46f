#!/usr/bin/env python3
# Makes the music and sound effects in src/main/resources/r/: a short tune or tone each, as a one-track MIDI file (the
# plainest sound MicroEmulator's JSR-135 player plays; ResourceLoader.getFileType sees "MThd" and gives type 1, audio/midi).
# Slot n of SoundTable is resource 30720 + n. Run from the project root: python3 tools/sound.py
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
    0: midi(0, [(60, 48), (64, 48), (67, 48), (72, 96), (67, 48), (72, 144)]),  # title music (piano), looped
    1: midi(80, [(84, 10), (91, 14)]),            # player attack: quick rising blip (square lead)
    2: midi(81, [(60, 12), (55, 16)]),            # enemy attack: low falling buzz (saw lead)
    3: midi(81, [(52, 10), (47, 10), (43, 20)]),  # player hit: falling thud
    4: midi(9, [(79, 10), (84, 10), (91, 24)]),   # pickup: rising chime (glockenspiel)
    5: midi(80, [(67, 24), (63, 24), (60, 24), (55, 60)]),  # player death: slow fall
    11: midi(115, [(96, 8)]),                      # option toggle: click (wood block)
    # level music, looped: 6 levels 1 and 2, 8 level 5, 9 levels 3 and 4, 10 level 6
    6: midi(32, [(45, 48), (52, 48), (57, 48), (52, 48), (43, 48), (50, 48), (55, 48), (50, 48)]),  # acoustic bass
    8: midi(48, [(62, 96), (65, 96), (69, 96), (67, 96)]),                                          # strings
    9: midi(33, [(40, 48), (40, 48), (43, 48), (45, 48), (40, 48), (40, 48), (38, 48), (35, 48)]),  # finger bass
    10: midi(30, [(40, 48), (46, 48), (40, 48), (47, 48), (40, 48), (46, 48), (41, 96)]),           # distortion guitar
}

for slot, data in sorted(SOUNDS.items()):
    with open(OUT + str(SOUND_PACK + slot), "wb") as f:
        f.write(data)
