#!/usr/bin/env python3
# Makes the placeholder pictures, sheets and the sine table of the start-up path (boot to the main
# menu) and of play (player, touch pad, HUD, objects, effects, actors; see the second part) in
# src/main/resources/r/: flat colour rectangles only. Run from the project root: python3 tools/gfx.py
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


# pack 1: 1024 the scroll arrows (MainMenu.arrowSheet: frame 0 up, 1 down, centred on the point they are
# drawn at) drawn with the bitmaps of sheet 1026 (menu.arrowBitmaps)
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


# ---------------------------------------------------------------------------------------------------------
# Play: the player and partner, the touch pad and the HUD, objects, drops, effects, actors and the other
# sheets the loading screen loads for a level (GameScreen2.renderIntro / loadSpritesForState).
# Level maps and their tile sets are made by tools/levels.py.

def bitmap_set_drawn(items):
    """Bitmaps side by side in one PNG, each (w, h, [(x, y, w, h, 0xRRGGBB) inside it])."""
    rects, places, x = [], [], 0
    for w, h, inner in items:
        places.append((x, 0, w, h))
        rects += [(x + rx, ry, rw, rh, rgb) for rx, ry, rw, rh, rgb in inner]
        x += w
    data = struct.pack(">h", len(places))
    for place in places:
        data += struct.pack(">hhhh", *place)
    return data + png(x, max(h for _, h, _ in items), rects)


def outline(w, h, rgb, t=3):
    return [(0, 0, w, t, rgb), (0, h - t, w, t, rgb), (0, 0, t, h, rgb), (w - t, 0, t, h, rgb)]


def frame(parts, boxes, shift=(0, 0), anchor=(0, 0)):
    return {"parts": [(b, x, y, 0) for b, x, y in parts], "boxes": boxes, "shift": shift, "anchor": anchor}


def once(*steps):
    return (0, list(steps))


def loop(*steps):
    return (1, list(steps))


# --- 15360 / 15361: player (sprites[7][0]) and partner (sprites[7][1]). The sprite's point is the player's
# left edge at the feet (GameScreen2.playerX/Y); the player is 41 px wide (Player probes x + 41) and 56 high.
# Box 0 is the body (playerBox), box 1 the weapon probe (attackBox; it reaches past the front while striking).
BLUE, SKIN, RED, GREEN = 0x2E6BFF, 0xFFD8A8, 0xFF3030, 0x20C070
PLAYER_BITMAPS = [(33, 56, BLUE), (10, 10, SKIN), (33, 32, BLUE), (20, 8, RED), (24, 10, RED), (33, 56, GREEN),
                  (33, 56, 0x1E4FCF), (56, 14, 0x5070A0), (33, 56, 0x9A7CFF), (8, 16, SKIN)]
BODY, FACE, DUCK, FIST, KICK, PARTNER, CLIMB, LYING, HURT, ARM = range(10)
STAND_BOX = (4, -56, 33, 56)


def player_frame(d, body=BODY, strike=None, shift=(0, 0)):
    """A standing-size frame facing d (0 left, 1 right): the face marks the front; strike FIST or KICK."""
    parts = [(body, 4, -56), (FACE, 25 if d else 6, -52)]
    probe = STAND_BOX
    if strike == FIST:
        parts.append((FIST, 37 if d else -16, -40))
        probe = (36, -44, 24, 16) if d else (-19, -44, 24, 16)
    elif strike == KICK:
        parts.append((KICK, 37 if d else -20, -24))
        probe = (36, -28, 28, 18) if d else (-23, -28, 28, 18)
    return frame(parts, [STAND_BOX, probe], shift)


def moved(f, dx):
    """The frame f with its parts and boxes dx px to the side."""
    f["parts"] = [(b, x + dx, y, t) for b, x, y, t in f["parts"]]
    f["boxes"] = [(x + dx, y, w, h) for x, y, w, h in f["boxes"]]
    return f


def player_sheet():
    frames, seqs = [], []

    def add(f):
        frames.append(f)
        return len(frames) - 1

    def both(make):
        # sequence for facing 0 (left) and then for facing 1 (right)
        for d in (0, 1):
            seqs.append(make(d))

    stand = [add(player_frame(d)) for d in (0, 1)]
    duck = [add(frame([(DUCK, 4, -32), (FACE, 25 if d else 6, -28)], [(4, -32, 33, 32)] * 2)) for d in (0, 1)]
    hurt = [add(player_frame(d, HURT)) for d in (0, 1)]
    fall = [add(frame([(BODY, 4, -56), (FACE, 25 if d else 6, -52), (ARM, 4, -70), (ARM, 29, -70)],
                      [STAND_BOX] * 2)) for d in (0, 1)]
    both(lambda d: loop((stand[d], 0)))                      # 0, 1 stand
    both(lambda d: loop((duck[d], 0)))                       # 2, 3 duck
    both(lambda d: loop((stand[d], 0)))                      # 4, 5 (not used)
    both(lambda d: once((duck[d], 80)))                      # 6, 7 land: 80 ms (Player waits 50)
    # 8, 9 jump: rises while frames 0-2 show, falls after frame 3 (Player checks getFrame() < 3 / > 3); 800 ms,
    # so a jump lands (or falls on past its floor) before the sequence's end
    both(lambda d: once((fall[d], 120), (stand[d], 120), (stand[d], 120), (duck[d], 80), (stand[d], 120),
                        (fall[d], 240)))
    both(lambda d: loop((fall[d], 0)))                       # 10, 11 fall
    both(lambda d: loop((stand[d], 0)))                      # 12, 13 (not used)
    both(lambda d: loop((stand[d], 0)))                      # 14, 15 (not used)
    punch = [add(player_frame(d, strike=FIST)) for d in (0, 1)]
    kick = [add(player_frame(d, strike=KICK)) for d in (0, 1)]
    both(lambda d: once((stand[d], 120), (punch[d], 240), (stand[d], 200)))  # 16, 17 punch (500 ms)
    both(lambda d: once((stand[d], 120), (kick[d], 240), (stand[d], 200)))   # 18, 19 kick (510 ms)
    both(lambda d: once((hurt[d], 240)))                     # 20, 21 flinch (200 ms)
    seqs.append(loop((stand[0], 0)))                         # 22 (not used)
    walk = [[add(player_frame(d)), add(frame([(BODY, 4, -54), (FACE, 25 if d else 6, -50)], [STAND_BOX] * 2))]
            for d in (0, 1)]
    both(lambda d: loop((walk[d][0], 160), (walk[d][1], 160)))  # 23, 24 walk
    seqs.append(once((hurt[0], 400), (duck[0], 440)))        # 25 knocked back facing left (800 ms)
    seqs.append(once((hurt[1], 400), (duck[1], 440)))        # 26 knocked back facing right
    seqs.append(loop((stand[0], 0)))                         # 27 (not used)
    lying = add(frame([(LYING, -7, -14)], [(-7, -14, 56, 14)] * 2))
    both(lambda d: once((hurt[d], 300), (lying, 500)))       # 28, 29 dying (700 ms)
    both(lambda d: loop((stand[d], 0)))                      # 30, 31 (not used)
    climb = [add(frame([(CLIMB, 4, -56), (FACE, 16, -52)], [STAND_BOX] * 2)),
             add(frame([(CLIMB, 4, -56), (FACE, 16, -50), (ARM, 4, -68)], [STAND_BOX] * 2)),
             add(frame([(CLIMB, 4, -56), (FACE, 16, -50), (ARM, 29, -68)], [STAND_BOX] * 2))]
    both(lambda d: once((duck[d], 350), (climb[0], 350)))    # 32, 33 onto the ladder from its top: exactly 700 ms
    both(lambda d: once((climb[0], 200), (climb[1], 240)))   # 34, 35 grab the ladder at its foot (400 ms)
    both(lambda d: once((climb[0], 360), (stand[d], 360)))   # 36, 37 step off at the top (700 ms)
    both(lambda d: loop((stand[d], 0)))                      # 38, 39 (not used)
    both(lambda d: loop((climb[1], 150), (climb[2], 150)))   # 40, 41 climb up
    both(lambda d: loop((climb[2], 150), (climb[1], 150)))   # 42, 43 climb down
    both(lambda d: loop((stand[d], 0)))                      # 44, 45 (not used)
    # 46 rope jump to the right, 48 to the left: the player is carried by the frames' x shift (500 ms). Facing
    # left, Player carries him as far again when the jump ends, so those frames are drawn further left as they go
    leap = [[add(moved(player_frame(d, shift=(14 if d else -14, 0)), 0 if d else -14 * k)) for k in range(4)]
            for d in (0, 1)]
    seqs.append(once(*[(f, 130) for f in leap[1]]))          # 46
    seqs.append(loop((stand[1], 0)))                         # 47 (not used)
    seqs.append(once(*[(f, 130) for f in leap[0]]))          # 48
    seqs.append(loop((stand[0], 0)))                         # 49 (not used)
    seqs.append(loop((stand[0], 0)))                         # 50 (not used)
    partner = [add(frame([(PARTNER, 4, -56), (FACE, 25 if d else 6, -52)], [STAND_BOX] * 2)) for d in (0, 1)]
    partner_step = [add(frame([(PARTNER, 4, -54), (FACE, 25 if d else 6, -50)], [STAND_BOX] * 2)) for d in (0, 1)]
    both(lambda d: loop((partner[d], 0)))                    # 51, 52 partner stands
    both(lambda d: loop((partner[d], 160), (partner_step[d], 160)))  # 53, 54 partner runs
    assert len(seqs) == 55
    # frames 192 + n (facing right) and 201 + n (facing left), n = 0..8: hanging on the rope's end
    # (SpriteController.drawPlayerOnRope draws them at the end of the rope)
    while len(frames) < 192:
        frames.append(frame([], [STAND_BOX] * 2))
    for d in (1, 0):
        for n in range(9):
            frames.append(frame([(ARM, -4, -2 - n % 2), (BODY, -16, 12), (FACE, 3 if d else -14, 16)],
                                [(-16, 12, 33, 56)] * 2))
    return sheet(frames, seqs)


write(15360, player_sheet())
write(15361, bitmap_set(PLAYER_BITMAPS))


# --- 1025 / 1027: the touch pad (GameScreen.drawHud draws frame dpadFrame at (10, 390) and fireButtonFrame at
# (208, 344)): frames 0-6 the pad with the pressed button marked (0 none, 1 jump left, 2 jump right, 3 up,
# 4 right, 5 down, 6 left), 7 the fire button, 8 the fire button pressed. Bitmaps 4 (the pad) and 5 (the fire
# button) are enlarged to 225 % and made translucent by the game: 78 x 60 -> 175 x 135, 28 x 28 -> 63 x 63.
PAD = [(0, 265, 51, 50), (119, 265, 56, 50), (51, 265, 68, 50), (119, 315, 56, 39), (51, 354, 68, 45), (0, 315, 51, 39)]


def pad_base():
    inner = []
    for x, y, w, h in PAD:
        inner.append((round(x / 2.25) + 1, round((y - 265) / 2.25) + 1, int(w / 2.25) - 2, int(h / 2.25) - 2, 0x8090C0))
    return (78, 60, inner)


MARK = 0xFFE040
pad_bitmaps = [(51, 50, outline(51, 50, MARK)), (56, 50, outline(56, 50, MARK)), (68, 50, outline(68, 50, MARK)),
               (56, 39, outline(56, 39, MARK)), pad_base(), (28, 28, [(2, 2, 24, 24, 0xC04040)]),
               (68, 45, outline(68, 45, MARK)), (51, 39, outline(51, 39, MARK)), (63, 63, outline(63, 63, MARK))]
mark_of = {1: 0, 2: 1, 3: 2, 4: 3, 5: 6, 6: 7}
pad_frames = []
for n in range(7):
    parts = [(4, -10, -125)]
    if n:
        x, y, w, h = PAD[n - 1]
        parts.append((mark_of[n], x - 10, y - 390))
    pad_frames.append(frame(parts, []))
pad_frames.append(frame([(5, -31, -63)], []))
pad_frames.append(frame([(5, -31, -63), (8, -31, -63)], []))
write(1025, sheet(pad_frames, [loop((n, 0)) for n in range(9)]))
write(1027, bitmap_set_drawn(pad_bitmaps))

# --- 57344: HUD panel at (0, 0), see-through where the health bar is filled under it (34..82, 11..15);
# 57345: side bar at the top right, under the score (drawn centred at x 174, y 18)
panel = 0x202048
write(57344, png(100, 28, [(0, 0, 100, 10, panel), (0, 17, 100, 11, panel), (0, 10, 33, 7, panel), (84, 10, 16, 7, panel),
                           (33, 10, 51, 1, 0xFFFFFF), (33, 16, 51, 1, 0xFFFFFF), (33, 10, 1, 7, 0xFFFFFF),
                           (83, 10, 1, 7, 0xFFFFFF), (14, 8, 12, 11, 0xFF4080)]))
write(57345, image(110, 36, 0x482020))

# --- 9218: the HUD score font (menu.scoreFont, glyph = character - 32): digits as yellow seven-segment
# figures 8 x 12, the other glyphs blank; glyph 0 (space) is as high as the baseline (the whole cell)
SEGMENTS = {"a": (1, 0, 6, 2), "b": (6, 1, 2, 5), "c": (6, 6, 2, 5), "d": (1, 10, 6, 2), "e": (0, 6, 2, 5),
            "f": (0, 1, 2, 5), "g": (1, 5, 6, 2)}
DIGITS = ["abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"]
glyphs = []
for i in range(95):
    c = chr(32 + i)
    if c.isdigit():
        glyphs.append((8, 12, [SEGMENTS[s] + (0xFFE000,) for s in DIGITS[int(c)]]))
    else:
        glyphs.append((4, 12, []))
write(9218, bitmap_set_drawn(glyphs))


# --- 2048 / 2049: the objects of every level (sprites[10], spawn rows with sheet 0), drawn at their map point
# (the floor line): 0 heart, 1 coin, 2 heart taken, 3 coin taken, 4 the save point (never drawn). Box 0 is
# what the player touches.
def taken(f):
    return [(f, 200), (NOTHING, 0)]


NOTHING = 4
obj_frames = [frame([(0, -8, -30)], [(-8, -30, 16, 16)]),               # 0 heart
              frame([(1, -7, -28)], [(-7, -28, 14, 14)]),               # 1 coin
              frame([(2, -10, -34)], [(-8, -30, 16, 16)]),              # 2 heart taken (sparkle)
              frame([(3, -9, -32)], [(-7, -28, 14, 14)]),               # 3 coin taken (sparkle)
              frame([], [(0, 0, 0, 0)]),                                # 4 nothing
              frame([], [(-8, -64, 16, 64)])]                           # 5 save point
write(2048, sheet(obj_frames, [loop((0, 0)), loop((1, 0)), once(*taken(2)), once(*taken(3)), loop((5, 0))]))
write(2049, bitmap_set([(16, 16, 0xFF4080), (14, 14, 0xFFD700), (20, 20, 0xFFB0D0), (18, 18, 0xFFF080)]))

# --- 14336 / 14337: what a dead actor drops (drawn 30 px above its feet): 0 health, 1 points, 2 and 3 taken.
# ActorSystem hides the drop once its time passes 575 ms (health) or 800 ms (points): 0 and 1 end at once, so
# their time stays short and they wait to be taken; 2 and 3 sparkle for just those times.
drop_frames = [frame([(0, -8, -16)], [(-8, -16, 16, 16)]), frame([(1, -7, -14)], [(-7, -14, 14, 14)]),
               frame([], [(0, 0, 0, 0)]), frame([(2, -10, -18)], []), frame([(3, -9, -16)], [])]
write(14336, sheet(drop_frames, [once((0, 40)), once((1, 40)), once((3, 300), (2, 300)), once((4, 400), (2, 400))]))
write(14337, bitmap_set([(16, 16, 0xFF4080), (14, 14, 0xFFD700), (20, 20, 0xFFB0D0), (18, 18, 0xFFF080)]))

# --- 24576 / 24577: effects (sprites[8]), each plays once: 0 the spark where the player is hit, 1-8 the puffs
# of the actors' blows (1/2 types 0 and 1, 3/4 types 3 and 4, 5-8 the boss)
fx_frames = [frame([(0, -6, -6)], []), frame([(0, -4, -4)], []), frame([(1, -9, -9)], []), frame([(1, -6, -6)], [])]
write(24576, sheet(fx_frames, [once((0, 80), (1, 80))] + [once((2, 100), (3, 100))] * 8))
write(24577, bitmap_set([(12, 12, 0xFFFFA0), (18, 18, 0xFF9020)]))

# --- 13312 / 13313: the arrow to the next route gate (drawn at (120, 45)): 0 right, 1 left, 2 up, 3 down
arrow = 0x40FF40
write(13312, sheet([frame([(0, -12, -3), (1, 8, -7)], []), frame([(0, -12, -3), (1, -14, -7)], []),
                    frame([(2, -3, -10), (3, -7, -14)], []), frame([(2, -3, -10), (3, -7, 8)], [])],
                   [loop((n, 0)) for n in range(4)]))
write(13313, bitmap_set([(24, 6, arrow), (6, 14, arrow), (6, 24, arrow), (14, 6, arrow)]))

# --- 21504 / 21505: the rope at rest, hanging 60 px from its anchor (drawn with the image 21505)
write(21504, sheet([frame([(0, -1, 0)], [])], [loop((0, 0))]))
write(21505, image(3, 60, 0x993300))

# --- 52227: the boss health bar frame at the top right (level 6), see-through where the bar is (x 152..200)
write(52227, png(88, 24, [(0, 0, 88, 12, 0x301040), (0, 17, 88, 7, 0x301040), (49, 12, 39, 5, 0x301040)]))


# --- 52224-52231 (not 52227): the pictures of the result pages (screen 27, GameScreen.loadResultImage), centred
# at x 120: pages 0, 2, 4, 5, 6 have their text below them (top at y 80), pages 1 and 3 are centred at y 200
def page_picture(w, h, back, shapes):
    """A framed picture: a 4 px white frame, the background and shapes (x, y, w, h, 0xRRGGBB) inside."""
    return png(w, h, [(0, 0, w, h, 0xF0F0F0), (4, 4, w - 8, h - 8, back)] + shapes)


for rid, back, shapes in ((52228, 0x2A5A2A, [(70, 30, 60, 90, 0x8B5A2B), (75, 35, 50, 85, 0x101010)]),    # 0 way open
                          (52224, 0x2A3A6A, [(50, 50, 30, 70, 0x3070FF), (120, 50, 30, 70, 0xFFD040)]),  # 2 friend
                          (52230, 0x5A2A2A, [(20 + 22 * k, 60, 16, 50, 0x808080) for k in range(8)]),   # 4 enemies
                          (52225, 0x4A2A6A, [(85, 30, 30, 90, 0xFF60FF)]),                                # 5 device
                          (52226, 0x6A5A1A, [(60, 40, 80, 60, 0xFFD700), (90, 100, 20, 30, 0xFFD700)])):  # 6 boss
    write(rid, page_picture(200, 150, back, shapes))
write(52229, page_picture(200, 240, 0x1A3A1A, [(70, 60, 60, 140, 0x8B5A2B), (115, 130, 8, 8, 0xFFD040)]))  # 1 exit
write(52231, page_picture(200, 240, 0x3A1A1A, [(40, 80, 30, 70, 0x3070FF), (130, 80, 30, 70, 0xC03030)]))  # 3 caught


# --- decoration sheets: 6144 (bonusSheet, 4 frames), the levels' levelSheet (37 frames: 10240 levels 1-2,
# 8192 levels 3-4, 11264 level 5, 9216 level 6), sheet13 (19456, 20480) and sheet15 (7168): frames the map
# puts on the tile layer, drawn at their map point
def decoration_sheet(sid, count, colours):
    fr = []
    for k in range(count):
        fr.append(frame([(k % len(colours), -4, -8)], []))
    write(sid, sheet(fr, [loop((k, 0)) for k in range(count)]))
    write(sid + 1, bitmap_set([(8, 8, c) for c in colours]))


decoration_sheet(6144, 4, [0x60D060, 0xD0D060, 0x60D0D0, 0xD060D0])
for sid, colours in ((10240, [0x2F8F2F, 0x6F4F2F]), (8192, [0x4F6F8F, 0x8F8F4F]), (11264, [0x8F4F4F, 0x4F8F6F]),
                     (9216, [0x5F3F7F, 0x7F7F7F]), (19456, [0x3F7F3F]), (20480, [0x3F5F7F]), (7168, [0x7F5F3F])):
    decoration_sheet(sid, 37, colours)

# --- sheet9 of levels 1, 3 and 5 (3072, 4096, 28672): the objects fire works on (sprites[9]): 0 the device,
# 1 the device working (it runs while the game waits 1400 / 400 / 200 ms), 2 opened, 3 the exit. Box 0 is
# what the player touches.
DEV, DEV_ON, DOOR = 0xA040FF, 0xFF60FF, 0x8B5A2B
dev_frames = [frame([(0, -12, -40)], [(-12, -40, 24, 40)]), frame([(1, -12, -40)], [(-12, -40, 24, 40)]),
              frame([(2, -12, -12)], [(-12, -40, 24, 40)]), frame([(3, -16, -56)], [(-16, -56, 32, 56)])]
for sid in (3072, 4096, 28672):
    write(sid, sheet(dev_frames, [loop((0, 0)), loop((1, 200), (0, 200)), loop((2, 0)), loop((3, 0))]))
    write(sid + 1, bitmap_set([(24, 40, DEV), (24, 40, DEV_ON), (24, 12, DEV), (32, 56, DOOR)]))

# --- 12288 / 12289: level 1's gate item (sprites[6][0], drawn at menuX2, menuY2): 0 closed, 1 opening
write(12288, sheet([frame([(0, -16, -64)], []), frame([(1, -16, -64)], [])], [loop((0, 0)), once((1, 400))]))
write(12289, bitmap_set([(32, 64, 0x6060A0), (32, 64, 0xA0A0E0)]))

# --- 18432 / 18433: level 4's watcher (nodeSprites 4-6, drawn at (120, 400)) and its two flyers (0-1):
# 0, 1 a flyer moving, 2 the watcher standing, 3 turning, 4 (start), 5 turning back. A flyer's point is
# 140 px under the player's feet and 100 or 220 px before or behind him (Player.updateWatcher); it is
# drawn 260 px above its point, over the player's head, and crosses the screen in its 3430 ms: sequence 0
# (frames 3-18) leftwards, 1 (frames 19-34) rightwards, with its wings up and down
FLY_STEPS = 16
fly_frames = [frame([(0 if k % 2 else 3, -10 - sign * 20 * k, -260 + (4 if k % 2 else 0))], [])
              for sign in (1, -1) for k in range(FLY_STEPS)]
write(18432, sheet([frame([(0, -10, -8)], []), frame([(1, -20, -40)], []), frame([(2, -20, -40)], [])] + fly_frames,
                   [once(*[(3 + k, 215) for k in range(FLY_STEPS)]),
                    once(*[(3 + FLY_STEPS + k, 215) for k in range(FLY_STEPS)]),
                    loop((1, 0)), loop((2, 0)), loop((1, 0)), loop((2, 0))]))
write(18433, bitmap_set([(20, 8, 0xC0C040), (40, 40, 0x804000), (40, 40, 0xC06000), (20, 4, 0xC0C040)]))


# --- actor sheets: 22528 (levels 1, 2: every type), 26624 (levels 3, 4, 6: types 0 and 1), 27648 (levels 3,
# 4, 6: types 3 and 4; the boss of levels 3 and 4), 23552 (level 5: every type), 5120 (level 6: the boss).
# The point is the actor's left edge at its feet; sequences base + facing (0 left, 1 right) as ActorSystem
# sets them. Box 0 is the blow's reach (empty but on the one 40 ms frame a blow lands: ActorSystem tests it on
# every tick of the attack frame and the next), box 1 the body the player hits. A shot is fired on the 40 ms
# frame 1 of the shooting sequences (tested on every tick of that frame), so one shot hits once.
# Walking, running and stepping back move by the frames' x shift. The boss (type 5) strikes on frame 1 of 20, 21
# and frame 2 of 33, 34, the others on frame 2 of 20, 21; the boss shoots every 1600 ms, the others every 760.
def actor_sheet(colour, w=30, h=56, boss=False):
    body = (0, -h, w, h)
    frames, seqs = [], []

    def add(parts, reach=None, shift=0):
        frames.append(frame(parts, [reach or (0, 0, 0, 0), body], (shift, 0)))
        return len(frames) - 1

    def face(d):
        return (1, w - 10 if d else 2, -h + 4)

    def pose(d, shift=0, extra=None, reach=None):
        parts = [(0, 0, -h), face(d)] + ([extra] if extra else [])
        return add(parts, reach, shift)

    def both(make):
        for d in (0, 1):
            seqs.append(make(d))

    # the blow is a stick 52 px long: ActorSystem swings it at a player up to 75 px away (x to x, both points
    # the left edges), so it reaches 52 px past the body on either side
    fist = lambda d: (5, w if d else -52, -h + 17)
    reach = lambda d: (w - 4, -h + 12, 56, 16) if d else (-52, -h + 12, 56, 16)
    gun = lambda d: (3, w if d else -14, -h + 20)
    both(lambda d: loop((pose(d), 0)))                                            # 0, 1 idle
    both(lambda d: loop((pose(d, 4 if d else -4), 100), (pose(d, 4 if d else -4), 100)))  # 2, 3 walk
    both(lambda d: loop((pose(d, 8 if d else -8), 80), (pose(d, 8 if d else -8), 80)))    # 4, 5 run
    both(lambda d: loop((pose(d, -4 if d else 4), 100), (pose(d, -4 if d else 4), 100)))  # 6, 7 step back
    both(lambda d: loop((pose(d), 0)))                                            # 8, 9 blocked behind
    both(lambda d: loop((pose(d), 0)))                                            # 10, 11 cool down
    flash = lambda d: (2, w + 14 if d else -34, -h + 18)
    shot = lambda d: loop((pose(d), 300), (add([(0, 0, -h), face(d), gun(d), flash(d)]), 40),
                          (pose(d, extra=gun(d)), 1260 if boss else 420))
    both(shot)                                                                    # 12, 13 aim and shoot
    both(shot)                                                                    # 14, 15 shoot
    both(lambda d: loop((pose(d, extra=gun(d)), 0)))                              # 16, 17 after the shot
    both(shot)                                                                    # 18, 19 shoot down
    blow = lambda d: (pose(d, extra=fist(d), reach=reach(d)), 40)
    if boss:
        both(lambda d: once((pose(d), 260), blow(d), (pose(d, extra=fist(d)), 480), (pose(d), 260)))  # 20, 21 blow
    else:
        both(lambda d: once((pose(d), 260), (pose(d), 260), blow(d), (pose(d, extra=fist(d)), 480),
                            (pose(d), 480)))                                      # 20, 21 melee
    lying = add([(4, -4, -12)])
    both(lambda d: once(*([(pose(d), 140)] * 3 + [(lying, 140)] * 9)))            # 22, 23 dying (12 frames)
    both(lambda d: once((pose(d), 520)))                                          # 24, 25 hurt
    both(lambda d: once((pose(d), 460), (pose(d), 460)))                          # 26, 27 knocked back / appear
    for _ in range(28, 33):
        seqs.append(loop((pose(0), 0)))                                           # 28-32 (not used)
    both(lambda d: once((pose(d), 350), (pose(d), 350), blow(d), (pose(d, extra=fist(d)), 300)))  # 33, 34 boss second blow
    seqs.append(loop((pose(0), 0)))                                               # 35 (not used)
    both(lambda d: loop((pose(d), 400), (pose(d, extra=gun(d)), 400)))           # 36, 37 boss after the minions
    both(lambda d: loop((pose(d), 300), (pose(d, extra=fist(d)), 300)))          # 38, 39 boss turns to blows
    seqs.append(loop((pose(0), 0)))                                               # 40 boss waits
    return sheet(frames, seqs), bitmap_set([(w, h, colour), (8, 8, SKIN), (20, 8, 0xFFFF40), (14, 6, 0x202020),
                                            (h, 12, colour), (52, 6, 0x8B5A2B)])


for sid, colour, size in ((22528, 0xD02020, (30, 56)), (26624, 0xC03030, (30, 56)), (27648, 0xE08000, (30, 56)),
                          (23552, 0xC02080, (30, 56)), (5120, 0x7020A0, (48, 80))):
    data, bitmaps = actor_sheet(colour, *size, boss=sid == 5120)
    write(sid, data)
    write(sid + 1, bitmaps)
