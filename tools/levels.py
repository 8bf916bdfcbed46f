#!/usr/bin/env python3
# Makes the six level files (GameScreen2.tileIds) and their tile sets in src/main/resources/r/.
# Run from the project root: python3 tools/levels.py (it imports tools/gfx.py for its PNG writer, which writes the
# files of gfx.py again).
# Level format: the comment above BaseCanvas.loadTheme (every value an unsigned 16-bit number). The objects
# and their extra fields are read by GameScreen.dispatchCommand; the counts in the header by applyCommand.
# One function a level: each builds its map and objects and returns the Level.
import struct

from gfx import png, write

TILE = 16
TILESETS = 29 << 10  # the tile set of level n is TILESETS + n - 1

# Tile roles (GameScreen2.resetGame gives each level's tile constants A..J to the roles Player reads):
# A floor (walkable top), D..E ground (walkable), F ladder foot, G ladder top, H second ladder foot,
# B / C slopes, J..I walls (level 1); on levels 2-6 the walls are tile 222, the wall Player stops at
# everywhere. Tiles that have no role (the sky, dirt under the floor, the ladder's rungs) only show; the
# sky fills the map's empty cells, as nothing else paints behind the tile layer.
ROLES = {
    1: dict(floor=221, ground=217, ground2=218, ladder=151, top=152, wall=2, wall2=3),
    2: dict(floor=130, wall=222),
    3: dict(floor=57, ground=54, ground2=55, ladder=167, top=11, ladder2=56, wall=222),
    4: dict(floor=57, ground=54, ground2=55, ladder=167, top=11, ladder2=56, wall=222),
    5: dict(floor=81, wall=222),
    6: dict(floor=109, wall=222),
}
DIRT, RUNG, SKY = 200, 201, 199

# colours of the tiles, a little different in each level
PALETTE = {
    1: dict(sky=0x87B8E8, floor=0x3CB043, ground=0x9C6B30, dirt=0x5A3A1A, wall=0x808080),
    2: dict(sky=0x203050, floor=0x4A7FB0, ground=0x4A7FB0, dirt=0x2A3A5A, wall=0x9090A0),
    3: dict(sky=0x6A9AC8, floor=0x58B060, ground=0x8C7040, dirt=0x4A3A2A, wall=0x7A7A7A),
    4: dict(sky=0x5A7A98, floor=0x58B060, ground=0x807050, dirt=0x403A30, wall=0x6A6A6A),
    5: dict(sky=0xD8A868, floor=0xB07A4A, ground=0xB07A4A, dirt=0x5A3020, wall=0x909090),
    6: dict(sky=0x281838, floor=0x7A4AB0, ground=0x7A4AB0, dirt=0x301A40, wall=0xA0A0A0),
}
LADDER, LADDER_TOP = 0xE0C040, 0xF0E090

# map commands (GameScreen.dispatchCommand)
PARTNER = 13                       # partner's start (level 2; level 3 draws it there too)
BOSS_L, BOSS_R = 23, 24            # type 5, facing left / right
TYPE0_L, TYPE0_R = 114, 115
TYPE1_L, TYPE1_R = 116, 117
TYPE3_L, TYPE3_R = 146, 147
TYPE4_L, TYPE4_R = 145, 148
CLEAR_DEVICE = 25                  # kind 7: fire switches it on, then page 5 and the next level
COIN = 33                          # kind 1: +5 score
EXIT = 49                          # kind 3: page 1 and the next level, once the way is open
GATE = 57                          # route gate: index, direction, (unused), orientation
HEART = 68                         # kind 2: +25 health
START_L, START_R = 76, 77          # the player's start facing left / right
DEVICE = 78                        # kind 0: fire switches it on, then page 0 and the level goes on
ARENA = 89                         # level 6: left edge of the boss arena (x), y
GATE_ITEM = 82                     # level 1: the item that closes the exit until the device is switched on
BOSS_STOP = 134                    # level 6: where the boss walks to at its health thresholds
ROPE = 91                          # rope anchor
SAVE = 92                          # kind 4: save point
NEXT_DEVICE = 161                  # kind 5: fire switches it on, then the next level
LINK = 132                         # spawnData row: first actor of the group, two unused values
DECORATION = 1                     # levelSheet frame 0 put on the map

ACTORS = (BOSS_L, BOSS_R, TYPE0_L, TYPE0_R, TYPE1_L, TYPE1_R, TYPE3_L, TYPE3_R, TYPE4_L, TYPE4_R)
COUNTED = ACTORS + (GATE, 90, ROPE, LINK)   # commands applyCommand is told the count of
DIR_LEFT, DIR_RIGHT = 0, 3         # gate directions: 0 (SpriteController's leftward code), GameScreen2.dirRight
DIR_UP = 1                         # GameScreen2.dirUp, with orientation 1: a gate walking never crosses (nothing
                                   # sets verticalDir), which only a story page's confirm passes (GameScreen)


class Level:
    def __init__(self, number, cols, rows):
        self.number, self.cols, self.rows = number, cols, rows
        self.grid = [[SKY] * cols for _ in range(rows)]
        self.objects = []
        self.roles = ROLES[number]

    def fill(self, c0, r0, c1, r1, tile):
        """Tiles c0..c1 x r0..r1 (inclusive); tile is a role name or a tile id."""
        t = self.roles[tile] if isinstance(tile, str) else tile
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                self.grid[r][c] = t

    def ground(self, c0, c1, row, depth=3, tile="ground"):
        """A stretch of walkable ground at row with dirt under it."""
        self.fill(c0, row, c1, row, tile if tile in self.roles else "floor")
        self.fill(c0, row + 1, c1, min(row + depth, self.rows - 1), DIRT)

    def wall(self, col, top, row, tile="wall"):
        """A wall in column col from row top down to the floor row (Player meets it at the feet)."""
        self.fill(col, top, col, row, tile)

    def ladder(self, col, top_row, foot_row):
        """Ladder in column col: its top tile in the upper floor, rungs, its foot tile in the lower floor."""
        self.fill(col, top_row, col, top_row, "top")
        self.fill(col, top_row + 1, col, foot_row - 1, RUNG)
        self.fill(col, foot_row, col, foot_row, "ladder")

    def chasm(self, c0, c1):
        """Ground at row 20 (y 320) over the whole width but for a chasm at cols c0..c1 with its floor at row 28
        (y 448), walls at its sides (cols c0 - 2 and c1 + 1, under the ground) and a ladder at col c0 - 1 out of it."""
        self.ground(0, c0 - 1, 20, depth=9)
        self.ground(c1 + 1, self.cols - 1, 20, depth=9)
        self.ground(c0, c1, 28, depth=1)
        self.ladder(c0 - 1, 20, 28)
        self.fill(c0 - 2, 21, c0 - 2, 28, "wall")
        self.fill(c1 + 1, 21, c1 + 1, 28, "wall")

    def put(self, command, x, y, *fields):
        self.objects.append((command, x, y) + fields)

    def actor(self, command, x, y, health, damage, taken, ranged=0, drop=0, patrol=None, hidden=0, phase=0):
        """An actor with its 12 fields: health, drop (0 health, 1 points, 2 none), boss phase, patrols,
        bounds (tiles left / right when patrolling), hidden, two unused values, damage to the player,
        shoots, damage taken per blow."""
        bounds = patrol or (0, 0)
        self.put(command, x, y, health, drop, phase, 1 if patrol else 0, bounds[0], bounds[1], hidden, 0, 0,
                 damage, ranged, taken)

    def gate(self, index, x, y, direction=DIR_RIGHT, orientation=0):
        """Route gate: index, direction, an unused value, orientation (0: a vertical gate crossed sideways)."""
        self.put(GATE, x, y, index, direction, 0, orientation)

    def story_gate(self, index, x, y):
        """The gate the arrow shows until a story page moves it on: level 1's device page, level 2's meeting."""
        self.gate(index, x, y, DIR_UP, 1)

    def data(self):
        v = [TILESETS + self.number - 1, TILE, TILE, self.cols, self.rows]
        for row in self.grid:
            v += row
        counts = {}
        for o in self.objects:
            if o[0] in COUNTED:
                counts[o[0]] = counts.get(o[0], 0) + 1
        v.append(len(counts))
        for command in sorted(counts):
            v += [command, counts[command]]
        v.append(len(self.objects))
        for o in self.objects:
            v += list(o)
        return struct.pack(">%dH" % len(v), *v)

    def tileset(self):
        """256 x 256 PNG, 16 x 16 tiles; tile t at column t % 16, row t // 16."""
        pal = PALETTE[self.number]
        colours = {DIRT: pal["dirt"], SKY: pal["sky"]}
        for role, t in self.roles.items():
            colours[t] = pal["wall"] if role.startswith("wall") else pal["floor"] if role == "floor" else \
                LADDER_TOP if role == "top" else LADDER if role.startswith("ladder") else pal["ground"]
        rects = []
        for t, rgb in colours.items():
            rects.append(((t % 16) * TILE, (t // 16) * TILE, TILE, TILE, rgb))
        x, y = (RUNG % 16) * TILE, (RUNG // 16) * TILE
        rects += [(x, y, TILE, TILE, pal["sky"]), (x + 2, y, 2, 16, LADDER), (x + 12, y, 2, 16, LADDER),
                  (x + 2, y + 3, 12, 2, LADDER), (x + 2, y + 11, 12, 2, LADDER)]
        return png(256, 256, rects)


def level1():
    """Level 1 (64 x 42): ground at row 20 (y 320) from the left wall (col 0) to the right wall (col 63);
    a ladder at col 16 up to a platform at row 14 (y 224, cols 12-22); a pit at cols 30-33 down to row 40
    (y 640: a fatal fall); a coin and two hearts at the start, a coin on the platform; device, exit, save
    point and a guard past the pit; the gate item stands in front of the exit until the device is on."""
    lv = Level(1, 64, 42)
    lv.ground(0, 29, 20, depth=21)
    lv.ground(34, 63, 20, depth=21)
    lv.ground(26, 37, 40, depth=1)
    lv.wall(0, 12, 20)
    lv.wall(63, 12, 20, "wall2")
    lv.ground(12, 22, 14, depth=0)
    lv.ladder(16, 14, 20)
    lv.put(DEVICE, 832, 320)                       # object 0 (the one fire activates)
    lv.put(START_R, 32, 320)
    lv.put(COIN, 96, 320)
    lv.put(HEART, 160, 320)
    lv.put(HEART, 208, 320)
    lv.put(COIN, 288, 224)
    lv.put(SAVE, 600, 320)
    lv.put(EXIT, 976, 320)
    lv.put(GATE_ITEM, 944, 320)
    lv.actor(TYPE0_L, 720, 320, health=100, damage=10, taken=25, ranged=1, drop=0, patrol=(3, 3))
    lv.actor(TYPE1_L, 900, 320, health=150, damage=10, taken=25, drop=1, hidden=1)
    lv.actor(TYPE1_L, 940, 320, health=150, damage=10, taken=25, drop=0, hidden=1)
    lv.actor(TYPE0_R, 560, 320, health=100, damage=10, taken=25, drop=1, hidden=1)
    for a in (1, 2, 3):
        lv.put(LINK, 0, 0, a, 0, 0)
    lv.gate(0, 400, 296)
    lv.gate(1, 760, 296)
    lv.story_gate(2, 832, 296)                     # the device; its page moves the arrow on to the exit
    lv.put(DECORATION, 80, 320)
    return lv


def level2():
    """Level 2 (60 x 30): ground at row 20 (y 320); walls at cols 2 and 57 (tile 222); the player starts at
    the right facing left, the partner waits at x 200; guards between, four more wake when they meet."""
    lv = Level(2, 60, 30)
    lv.ground(0, 59, 20, depth=9)
    lv.wall(2, 12, 20)
    lv.wall(57, 12, 20)
    lv.put(START_L, 800, 320)
    lv.put(PARTNER, 200, 320)
    lv.put(COIN, 720, 320)
    lv.put(HEART, 660, 320)
    lv.put(SAVE, 560, 320)
    lv.actor(TYPE0_R, 420, 320, health=100, damage=10, taken=25, ranged=1, patrol=(3, 3))
    lv.actor(TYPE0_R, 64, 320, health=100, damage=10, taken=25, hidden=1)
    lv.actor(TYPE1_R, 100, 320, health=150, damage=10, taken=25, hidden=1)
    lv.actor(TYPE0_L, 860, 320, health=100, damage=10, taken=25, hidden=1)
    lv.actor(TYPE1_L, 880, 320, health=150, damage=10, taken=25, hidden=1)
    for a in (1, 2, 3, 4):
        lv.put(LINK, 0, 0, a, 0, 0)
    lv.gate(0, 600, 296, DIR_LEFT)
    lv.gate(1, 300, 296, DIR_LEFT)
    lv.story_gate(2, 200, 296)                     # the partner; meeting it moves the arrow on
    return lv


def level3():
    """Level 3 (72 x 30): ground at row 20 (y 320) between walls at cols 1 and 70; a ladder at col 14 to a
    platform at row 14 (y 224); a chasm at cols 29-35 with a rope over it (anchor x 512, y 200), walls at
    its sides (cols 27, 36, under the floor) and a ladder at col 28 out of its floor (row 28, y 448); the
    level-clear device near the right wall."""
    lv = Level(3, 72, 30)
    lv.chasm(29, 35)
    lv.wall(1, 12, 20)
    lv.wall(70, 12, 20)
    lv.ground(11, 19, 14, depth=0, tile="floor")
    lv.ladder(14, 14, 20)
    lv.put(CLEAR_DEVICE, 1056, 320)                # object 0
    lv.put(START_R, 48, 320)
    lv.put(PARTNER, 176, 224)
    lv.put(COIN, 120, 320)
    lv.put(HEART, 260, 320)
    lv.put(SAVE, 640, 320)
    lv.put(ROPE, 512, 200)
    lv.actor(TYPE0_L, 760, 320, health=100, damage=10, taken=25, ranged=1, patrol=(3, 3))
    lv.actor(TYPE3_L, 920, 320, health=200, damage=15, taken=25, drop=1)
    lv.gate(0, 400, 296)
    lv.gate(1, 700, 296)
    return lv


def level4():
    """Level 4 (80 x 30): ground at row 20 (y 320) between walls at cols 1 and 78; the player starts at the
    right facing left; eight enemies (actors 0-7) to beat; a ladder at col 60 to a platform at row 14; a
    chasm at cols 30-36 with a rope (anchor x 528, y 200), walls at its sides (cols 28, 37, under the floor)
    and a ladder at col 29 out of its floor."""
    lv = Level(4, 80, 30)
    lv.chasm(30, 36)
    lv.wall(1, 12, 20)
    lv.wall(78, 12, 20)
    lv.ground(57, 65, 14, depth=0, tile="floor")
    lv.ladder(60, 14, 20)
    lv.put(START_L, 1200, 320)
    lv.put(COIN, 1140, 320)
    lv.put(HEART, 1100, 320)
    lv.put(SAVE, 900, 320)
    lv.put(ROPE, 528, 200)
    kinds = [TYPE0_L, TYPE1_L, TYPE3_L, TYPE4_L, TYPE0_R, TYPE1_R, TYPE3_R, TYPE4_R]
    for n, (command, x) in enumerate(zip(kinds, [1040, 960, 780, 700, 400, 320, 240, 160])):
        health = 100 if command in (TYPE0_L, TYPE0_R) else 150 if command in (TYPE1_L, TYPE1_R) else 200
        ranged = n % 2 if command in (TYPE0_L, TYPE1_L, TYPE0_R, TYPE1_R) else 0   # types 3 and 4 have no shot
        lv.actor(command, x, 320, health=health, damage=10, taken=50, ranged=ranged, drop=n % 2)
    return lv


def level5():
    """Level 5 (64 x 30): ground at row 20 (y 320) between walls at cols 1 and 62; a step down to row 23
    (y 368) at cols 24-31 between walls under the edges; the next-level device near the right wall."""
    lv = Level(5, 64, 30)
    lv.ground(0, 23, 20, depth=9)
    lv.ground(24, 31, 23, depth=6)
    lv.ground(32, 63, 20, depth=9)
    lv.fill(23, 21, 23, 23, "wall")
    lv.fill(32, 21, 32, 23, "wall")
    lv.wall(1, 12, 20)
    lv.wall(62, 12, 20)
    lv.put(NEXT_DEVICE, 960, 320)                  # object 0
    lv.put(START_R, 48, 320)
    lv.put(COIN, 120, 320)
    lv.put(HEART, 200, 320)
    lv.put(SAVE, 560, 320)
    lv.actor(TYPE0_L, 700, 320, health=100, damage=10, taken=25, ranged=1, patrol=(3, 3))
    lv.actor(TYPE4_L, 860, 320, health=200, damage=15, taken=25, drop=1)
    lv.gate(0, 440, 344)                           # on the step: crossed at the foot line y 368
    lv.gate(1, 800, 296)
    return lv


def level6():
    """Level 6 (64 x 30): ground at row 20 (y 320) between walls at cols 1 and 62; the boss arena from
    x 480 (command 89); the boss is actor 0, its minions actors 1, 2 (first pair) and 4, 5 (second),
    hidden until spawnData calls them; actor 3 is a hidden spare. At 1800, 1400 and 1000 health the boss
    walks back to x 928 and calls a pair."""
    lv = Level(6, 64, 30)
    lv.ground(0, 63, 20, depth=9)
    lv.wall(1, 12, 20)
    lv.wall(62, 12, 20)
    lv.put(START_R, 48, 320)
    lv.put(COIN, 120, 320)
    lv.put(HEART, 200, 320)
    lv.put(SAVE, 400, 320)
    lv.put(ARENA, 480, 320)
    lv.put(BOSS_STOP, 928, 320)
    lv.actor(BOSS_L, 880, 320, health=2000, damage=10, taken=40, ranged=1, drop=2)
    # the minions drop health, as ActorSystem gives the pair it calls again at 1000
    lv.actor(TYPE3_L, 940, 320, health=200, damage=10, taken=50, hidden=1, drop=0)
    lv.actor(TYPE3_R, 560, 320, health=200, damage=10, taken=50, hidden=1, drop=0)
    lv.actor(TYPE3_L, 960, 320, health=200, damage=10, taken=50, hidden=1, drop=0)
    lv.actor(TYPE4_L, 940, 320, health=200, damage=10, taken=50, hidden=1, drop=0)
    lv.actor(TYPE4_R, 560, 320, health=200, damage=10, taken=50, hidden=1, drop=0)
    lv.put(LINK, 0, 0, 1, 0, 0)
    lv.put(LINK, 0, 0, 4, 0, 0)
    lv.gate(0, 300, 296)
    lv.gate(1, 600, 296)
    return lv


LEVEL_IDS = [0x7C01, 0x8807, 0x8C07, 0x8C08, 0x8407, 0x8001]   # GameScreen2.tileIds

if __name__ == "__main__":
    for number, make in enumerate([level1, level2, level3, level4, level5, level6], 1):
        lv = make()
        write(LEVEL_IDS[number - 1], lv.data())
        write(TILESETS + number - 1, lv.tileset())
