#!/usr/bin/env python3
# Makes the placeholder pictures, sheets and the sine table of the start-up path (boot to the main
# menu) in src/main/resources/r/: flat colour rectangles only. Run from the project root: python3 tools/gfx.py
# Formats: a picture is a PNG; a bitmap set and a sheet are as ResourceLoader and SpriteSheet describe them.
import math
import struct
import zlib

OUT = "src/main/resources/r/"


def png(w, h, rects):
    """A w x h RGBA PNG, transparent but for rects: (x, y, w, h, 0xRRGGBB)."""
    rows = [bytearray(w * 4) for _ in range(h)]
    for x, y, rw, rh, rgb in rects:
        pixel = bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, 255))
        for row in rows[y:y + rh]:
            row[x * 4:(x + rw) * 4] = pixel * rw
    raw = b"".join(b"\0" + bytes(row) for row in rows)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def image(w, h, rgb):
    return png(w, h, [(0, 0, w, h, rgb)])


def bitmap_set(sizes):
    """Bitmaps of sizes (w, h, 0xRRGGBB) side by side in one PNG."""
    rects, x = [], 0
    for w, h, rgb in sizes:
        rects.append((x, 0, w, h, rgb))
        x += w
    data = struct.pack(">h", len(rects))
    for rx, ry, rw, rh, _ in rects:
        data += struct.pack(">hhhh", rx, ry, rw, rh)
    return data + png(x, max(h for _, h, _ in sizes), rects)


def sheet(frames, sequences, bitmaps=b""):
    """frames: dicts with parts [(bitmap, x, y, mode)], boxes [(x, y, w, h)], shift (dx, dy), anchor (x, y);
    sequences: (loop, [(frame, ms)]); bitmaps: an embedded bitmap set or nothing."""
    data = struct.pack(">h", len(frames))
    for f in frames:
        parts = f.get("parts", [])
        data += struct.pack(">B", len(parts))
        for b, x, y, mode in parts:
            data += struct.pack(">hhhb", b, x, y, mode)
        boxes = f.get("boxes", [])
        data += struct.pack(">B", len(boxes))
        for box in boxes:
            data += struct.pack(">hhhh", *box)
        data += struct.pack(">hhhh", *(f.get("shift", (0, 0)) + f.get("anchor", (0, 0))))
    data += struct.pack(">h", len(sequences))
    for loop, steps in sequences:
        data += struct.pack(">BB", loop, len(steps))
        for frame, ms in steps:
            data += struct.pack(">hh", frame, ms)
    return data + bitmaps


def centred(bitmap, w, h):
    """A frame of one bitmap of w x h centred on the sprite's point."""
    return {"parts": [(bitmap, -(w // 2), -(h // 2), 0)]}


def write(rid, data):
    with open(OUT + str(rid), "wb") as f:
        f.write(data)


# pack 1: 1024 the scroll arrows (MainMenu.cursorSheet: frame 0 up, 1 down, centred on the point they are
# drawn at) drawn with the bitmaps of sheet 1026 (menu.titleSheet)
write(1024, sheet([centred(0, 12, 8), centred(1, 12, 8)], [(0, [(0, 0)]), (0, [(1, 0)])]))
write(1026, sheet([], [], bitmap_set([(12, 8, 0xFFFFFF), (12, 8, 0xFFFFFF)])))
# soft-key icons (GameScreen2.cursorBitmaps): 0 OK, 1 back, 2 no, 3 pause; drawn at (1, 367) and (207, 367)
write(1028, bitmap_set([(32, 32, 0x30A030), (32, 32, 0xA0A030), (32, 32, 0xC03030), (32, 32, 0x3060C0)]))
# pack 2, entry 2: GameScreen2.extraSheet, used by nothing
write(2050, sheet([], []))
# pack 5, entry 3: sine table, round(sin(k degrees) * 10000) for k = 0..90 as big-endian shorts
write(5123, b"".join(struct.pack(">h", round(math.sin(math.radians(k)) * 10000)) for k in range(91)))
# pack 17: GameScreen2.backgroundAnimation 17408 drawn with the bitmaps of sheet 17409, at the screen's
# centre: frame 0 the menu background, 1 and 2 the backgrounds of the info pages
write(17408, sheet([centred(0, 240, 400), centred(1, 240, 400), centred(2, 240, 400)],
                   [(0, [(0, 0)]), (0, [(1, 0)]), (0, [(2, 0)])]))
write(17409, sheet([], [], bitmap_set([(240, 400, 0x182848), (240, 400, 0x284818), (240, 400, 0x481828)])))
# pack 16: MainMenu.sprites / the intro's footer sprites: sequence 0 holds frame 0 (step 0, drawn at
# (120, 200)) and frame 1 (step 1, drawn at (120, 385))
write(16384, sheet([centred(0, 240, 150), centred(1, 240, 30)], [(0, [(0, 0), (1, 0)])]))
write(16385, bitmap_set([(240, 150, 0x305070), (240, 30, 0x507030)]))
# pack 25: MainMenu.headerSheet, frame 0 the top area drawn centred at (120, 105)
write(25600, sheet([centred(0, 200, 80)], [(0, [(0, 0)])]))
write(25601, bitmap_set([(200, 80, 0x6040A0)]))
# pack 58: title screen bottom picture (MainMenu.bottomImage, bottom centre)
write(59392, image(240, 180, 0x206040))
# packs 60-62: splash pictures (centred) and the logo (centred)
write(61440, image(240, 400, 0x102040))
write(62464, image(160, 60, 0xC0C0C0))
write(63488, image(240, 400, 0x401020))
