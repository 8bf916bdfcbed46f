/*
 * Turns decoded level-map records into drawn tiles, actor rows and gameplay coordinates. It also
 * paints the in-game HUD and the between-level result pages, and steps the menu screen state
 * machine from key input. Everything runs through the owning GameScreen2 instance in game and
 * through static tables on GameScreen2 and ActorSystem; dispatchCommand fills those tables, and
 * updateState and clearStaticData later reset or drop them. Several commands in dispatchCommand
 * pull extra 16-bit fields from the game's bit reader in a fixed order, so the reader must sit at
 * the start of those fields when the command arrives. initStartup does its one-time loading only
 * on its fourth call. Result-page images loaded by drawResultPage stay cached until
 * releaseResultImages or clearStaticData clears them.
 */
import javax.microedition.lcdui.Image;

class GameScreen {
    /**
     * Created lazily by drawHud the first time a HUD outside level 6 is drawn; once set it is
     * never created again here.
     */
    public BitmapFont font;
    /**
     * Painted with anchor 20 (top and left in MIDP Graphics) on every drawHud call, after the
     * health bar. Result page 6 sets it to null, and drawImage throws on a null image, so it has
     * to be loaded again before drawHud next runs.
     */
    public Image hudImage;
    /**
     * Drawn with anchor 24 (top and right) at x 240, so its right edge lines up with x 240;
     * drawHud skips it on level 6.
     */
    public Image sideBarImage;
    /**
     * One slot shared by result pages 3, 4, 5 and 6. For pages 3 to 5 loadResultImage only loads
     * while the slot is null, so whichever of those pages loaded first keeps its picture until the
     * slot is cleared.
     */
    public Image resultImage;
    /**
     * Shown centred on result page 1; loaded once and kept until releaseResultImages or
     * clearStaticData drops it.
     */
    public Image startImage;
    /**
     * Shown above the text of result page 2; loaded once and kept until released.
     */
    public Image continueImage;
    /**
     * Counts initStartup calls. It is compared before it is incremented, so the value 3 triggers
     * the loading on the fourth call, and after that the count only grows past 3 and never matches
     * again.
     */
    int startupFrames;
    /**
     * Frame index into game.mainSheet drawn at (10, 390) at the end of every drawHud call; it is
     * assigned outside this class.
     */
    int dpadFrame;
    /**
     * Frame index into game.mainSheet drawn at (208, 344) at the end of every drawHud call; it is
     * assigned outside this class.
     */
    int fireButtonFrame;
    /**
     * Passed unchanged to menu.drawText for every result page that shows text; the constructor
     * sets it to 5 and nothing in this class changes it.
     */
    int resultTextLines;
    /**
     * Owning game, fixed at construction. All drawing, input queries, save calls and shared
     * counters used here go through it.
     */
    final GameScreen2 game;

    /**
     * Starts the startup counter at zero, so the one-time loading in initStartup lands on its
     * fourth call.
     */
    GameScreen(GameScreen2 game) {
        this.game = game;
        this.startupFrames = 0;
        this.resultTextLines = 5;
    }

    /** Places one level object read from the map data at the given position. */
    public void dispatchCommand(final int command, final int x, final int y) {
        // Most commands only draw one levelSheet frame at (x, y) with transform 0, and many share
        // a frame: 3, 61 and 111 all use frame 15. Other commands record a position on the game,
        // append a row to a shared table, spawn an object or build an actor row, and some of those
        // read extra 16-bit fields with readBits. Values with no case, such as 34, 50 or 83, fall
        // to default and read nothing further from the bit reader.
        switch (command) {
            case 0: {
                // Commands 0, 17, 41 and 95 all draw frame 2, so editing one of these cases leaves
                // the others unchanged.
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(2), x, y, 0);
                break;
            }
            case 1: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(0), x, y, 0);
                break;
            }
            case 2: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(14), x, y, 0);
                break;
            }
            case 3: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(15), x, y, 0);
                break;
            }
            case 4: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(16), x, y, 0);
                break;
            }
            case 5: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(17), x, y, 0);
                break;
            }
            case 6: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(18), x, y, 0);
                break;
            }
            case 7: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(19), x, y, 0);
                break;
            }
            case 8: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(20), x, y, 0);
                break;
            }
            case 9: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(21), x, y, 0);
                break;
            }
            case 10: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(22), x, y, 0);
                break;
            }
            case 11: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(23), x, y, 0);
                break;
            }
            case 12: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(24), x, y, 0);
                break;
            }
            case 13: {
                // stored as 8-bit fixed point
                this.game.chaserX = x << 8;
                // chaserY uses the same scale as chaserX: a placement at y = 12 becomes 3072, and
                // shifting right by 8 gives 12 back.
                this.game.chaserY = y << 8;
                break;
            }
            case 14: {
                // Commands 14 and 15 reuse frames 18 and 19, the same pair that 6 and 7, 19 and
                // 20, and 69 and 70 draw.
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(18), x, y, 0);
                break;
            }
            case 15: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(19), x, y, 0);
                break;
            }
            case 16: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(1), x, y, 0);
                break;
            }
            case 17: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(2), x, y, 0);
                break;
            }
            case 18: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(17), x, y, 0);
                break;
            }
            case 19: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(18), x, y, 0);
                break;
            }
            case 20: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(19), x, y, 0);
                break;
            }
            case 21: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(20), x, y, 0);
                break;
            }
            case 22: {
                // Finish coordinates stay in plain pixels, unlike the chaser and player positions,
                // which are shifted into 8-bit fixed point.
                this.game.finishX = x;
                this.game.finishY = y;
                break;
            }
            case 23:
            case 24:
            case 114:
            case 115:
            case 116:
            case 117:
            case 145:
            case 146:
            case 147:
            case 148: {
                // Ten command values build one 26-slot actor row at index actorCount. Every write
                // below targets that row, because actorCount is only incremented at the end.
                // ActorSystem.actorData must already exist with a free row here, or the assignment
                // throws. The commands come in pairs of one kind, 114/115, 116/117, 145/148,
                // 146/147 and 23/24, and the member of the pair only decides slot 15 further down.
                ActorSystem.actorData[this.game.actorCount] = new int[26];
                // Slot 0 gets a kind code, slot 1 a second per-kind constant, and slot 2 that
                // kind's running count before it is bumped. Kinds map as 114/115 to 0, 116/117 to
                // 1, 146/147 to 3, 145/148 to 4 and 23/24 to 5. For example, the first 146 in a
                // map sets slots 0, 1 and 2 to 3, 5 and 0 and leaves type3Count at 1, so a later
                // 147 gets ordinal 1.
                switch (command) {
                    case 146:
                    case 147: {
                        ActorSystem.actorData[this.game.actorCount][1] = 5;
                        ActorSystem.actorData[this.game.actorCount][2] = this.game.type3Count;
                        this.game.type3Count++;
                        ActorSystem.actorData[this.game.actorCount][0] = 3;
                        break;
                    }
                    case 145:
                    case 148: {
                        ActorSystem.actorData[this.game.actorCount][1] = 1;
                        ActorSystem.actorData[this.game.actorCount][2] = this.game.type4Count;
                        this.game.type4Count++;
                        ActorSystem.actorData[this.game.actorCount][0] = 4;
                        break;
                    }
                    case 116:
                    case 117: {
                        ActorSystem.actorData[this.game.actorCount][1] = 4;
                        ActorSystem.actorData[this.game.actorCount][2] = this.game.type1Count;
                        this.game.type1Count++;
                        ActorSystem.actorData[this.game.actorCount][0] = 1;
                        break;
                    }
                    case 23:
                    case 24: {
                        ActorSystem.actorData[this.game.actorCount][1] = 3;
                        ActorSystem.actorData[this.game.actorCount][2] = this.game.bossCount;
                        this.game.bossCount++;
                        ActorSystem.actorData[this.game.actorCount][0] = 5;
                        break;
                    }
                    case 114:
                    case 115: {
                        ActorSystem.actorData[this.game.actorCount][1] = 0;
                        ActorSystem.actorData[this.game.actorCount][2] = this.game.type0Count;
                        this.game.type0Count++;
                        ActorSystem.actorData[this.game.actorCount][0] = 0;
                        break;
                    }
                }
                // Coordinates are cast to short before they go into the int row, so anything above
                // 32767 wraps negative. The same cast applied to readBits(16) results turns 65535
                // into -1, and any value from 32768 up into a negative number.
                ActorSystem.actorData[this.game.actorCount][3] = (short) x;
                ActorSystem.actorData[this.game.actorCount][4] = (short) y;
                // From here every actor record consumes exactly twelve 16-bit fields in this
                // order: slots 6, 13, 14 and 10, then two range words, then slots 16, 17, 18, 7, 8
                // and 23. Reordering, adding or removing any readBits call shifts every later
                // field of this record and of every record after it.
                ActorSystem.actorData[this.game.actorCount][6] = (short) this.game.readBits(16);
                ActorSystem.actorData[this.game.actorCount][13] = (short) this.game.readBits(16);
                ActorSystem.actorData[this.game.actorCount][14] = (short) this.game.readBits(16);
                // Slot 9 always starts at zero and takes no field from the map.
                ActorSystem.actorData[this.game.actorCount][9] = 0;
                ActorSystem.actorData[this.game.actorCount][10] = (short) this.game.readBits(16);
                // Slot 10 is a mode value. When it is 1, the next two words are tile counts to the
                // left and right of x, converted to pixel bounds, and slot 5 becomes 1. With x =
                // 320, counts 2 and 3 and a tileWidth of 16, slot 11 becomes 288 and slot 12
                // becomes 368. The left count is the one read first.
                if (ActorSystem.actorData[this.game.actorCount][10] == 1) {
                    ActorSystem.actorData[this.game.actorCount][11] = (short) (x - this.game.readBits(16) * this.game.tileWidth);
                    ActorSystem.actorData[this.game.actorCount][12] = (short) (x + this.game.readBits(16) * this.game.tileWidth);
                    ActorSystem.actorData[this.game.actorCount][5] = 1;
                }
                else {
                    // Any other mode stores the two words unchanged as slots 11 and 12 and sets
                    // slot 5 to 0. Both branches read exactly two words, so the field count per
                    // record stays the same.
                    ActorSystem.actorData[this.game.actorCount][11] = (short) this.game.readBits(16);
                    ActorSystem.actorData[this.game.actorCount][12] = (short) this.game.readBits(16);
                    ActorSystem.actorData[this.game.actorCount][5] = 0;
                }
                ActorSystem.actorData[this.game.actorCount][16] = (short) this.game.readBits(16);
                ActorSystem.actorData[this.game.actorCount][17] = (short) this.game.readBits(16);
                // Slot 15 depends on which member of the pair was used: 23, 114, 116, 145 and 146
                // give 0, while 24, 115, 117, 147 and 148 give 1. Every command that reaches this
                // switch is listed, so slot 15 is always written, and slot 21 later starts as a
                // copy of it.
                switch (command) {
                    case 23:
                    case 114:
                    case 145:
                    case 146:
                    case 116: {
                        ActorSystem.actorData[this.game.actorCount][15] = 0;
                        break;
                    }
                    case 24:
                    case 115:
                    case 148:
                    case 147:
                    case 117: {
                        ActorSystem.actorData[this.game.actorCount][15] = 1;
                        break;
                    }
                }
                ActorSystem.actorData[this.game.actorCount][18] = (short) this.game.readBits(16);
                ActorSystem.actorData[this.game.actorCount][7] = (short) this.game.readBits(16);
                ActorSystem.actorData[this.game.actorCount][8] = (short) this.game.readBits(16);
                // Slots 19 and 20 hold a second copy of the placement position beside slots 3 and
                // 4, with the same short cast.
                ActorSystem.actorData[this.game.actorCount][19] = (short) x;
                ActorSystem.actorData[this.game.actorCount][20] = (short) y;
                // Copies slot 15 as the switch above left it, so that switch has to run first.
                ActorSystem.actorData[this.game.actorCount][21] = ActorSystem.actorData[this.game.actorCount][15];
                ActorSystem.actorData[this.game.actorCount][22] = 0;
                ActorSystem.actorData[this.game.actorCount][23] = (short) this.game.readBits(16);
                // Slot 24 starts at -1, while slots 22 and 25 start at 0; none of the three takes
                // a field from the map.
                ActorSystem.actorData[this.game.actorCount][24] = -1;
                ActorSystem.actorData[this.game.actorCount][25] = 0;
                // Advancing only after the row is complete keeps actorCount equal to the number of
                // finished rows, and that count is also the next row index for the following actor
                // command.
                this.game.actorCount++;
                break;
            }
            case 25: {
                // Commands 25, 78 and 161 reset spawnMode to defaultSpawnMode before spawning.
                // Commands 33, 49, 68, 79 and 92 spawn with whatever spawnMode is current. Apart
                // from x and y, every spawnObject argument is a constant for its command.
                this.game.spawnMode = this.game.defaultSpawnMode;
                this.game.spawnObject(x, y, (byte) 0, (short) 7, (short) 0, (byte) 1, (short) 1, (byte) 1, (byte) 1);
                break;
            }
            case 26: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(20), x, y, 0);
                break;
            }
            case 27: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(21), x, y, 0);
                break;
            }
            case 28: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(0), x, y, 0);
                break;
            }
            case 29: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(22), x, y, 0);
                break;
            }
            case 30: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(36), x, y, 0);
                break;
            }
            case 31: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(3), x, y, 0);
                break;
            }
            case 32: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(5), x, y, 0);
                break;
            }
            case 33: {
                // Like 49, 68 and 92, command 33 spawns with its own fixed arguments and leaves
                // spawnMode as it is.
                this.game.spawnObject(x, y, (byte) 0, (short) 1, (short) 1, (byte) 2, (short) 3, (byte) 1, (byte) 0);
                break;
            }
            case 35: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(27), x, y, 0);
                break;
            }
            case 36: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(28), x, y, 0);
                break;
            }
            case 37: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(1), x, y, 0);
                break;
            }
            case 38: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(4), x, y, 0);
                break;
            }
            case 39: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(24), x, y, 0);
                break;
            }
            case 40: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(25), x, y, 0);
                break;
            }
            case 41: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(2), x, y, 0);
                break;
            }
            case 42: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(9), x, y, 0);
                break;
            }
            case 43: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(5), x, y, 0);
                break;
            }
            case 44: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(6), x, y, 0);
                break;
            }
            case 45: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(7), x, y, 0);
                break;
            }
            case 46: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(8), x, y, 0);
                break;
            }
            case 47: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(33), x, y, 0);
                break;
            }
            case 48: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(3), x, y, 0);
                break;
            }
            case 49: {
                // The seventh argument is -1 here and for command 92; the other spawn commands
                // pass 1, 2 or 3.
                this.game.spawnObject(x, y, (byte) 0, (short) 3, (short) 3, (byte) 2, (short) -1, (byte) 1, (byte) 1);
                break;
            }
            case 51: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(11), x, y, 0);
                break;
            }
            case 52: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(10), x, y, 0);
                break;
            }
            case 53: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(4), x, y, 0);
                break;
            }
            case 54: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(30), x, y, 0);
                break;
            }
            case 55: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(31), x, y, 0);
                break;
            }
            case 56: {
                this.game.checkpointX = x;
                this.game.checkpointY = y;
                break;
            }
            case 57: {
                // Gate records carry four extra words: index, direction, a third word that is read
                // but not stored, and orientation. The third read still has to happen, or
                // orientation would come from the wrong word and every later record would start
                // one field off.
                final int gateIndex = this.game.readBits(16);
                final int gateDirection = this.game.readBits(16);
                this.game.readBits(16);
                final int gateOrientation = this.game.readBits(16);
                // 50x50 gate centred on the position
                GameScreen2.checkpoints[gateIndex][0] = x - 25;
                // The column positions other than 0 come from the game's colY, colWidth,
                // colHeight, colOrientation and colDirection fields, so the row layout is set in
                // GameScreen2. gateIndex picks the row, so gate records may appear in any order in
                // the map.
                GameScreen2.checkpoints[gateIndex][this.game.colY] = y - 25;
                GameScreen2.checkpoints[gateIndex][this.game.colWidth] = 50;
                GameScreen2.checkpoints[gateIndex][this.game.colHeight] = 50;
                GameScreen2.checkpoints[gateIndex][this.game.colOrientation] = gateOrientation;
                GameScreen2.checkpoints[gateIndex][this.game.colDirection] = gateDirection;
                // zoneCount grows by one per gate record, even when two records share an index and
                // the second overwrites the first one's row.
                this.game.zoneCount++;
                break;
            }
            case 58: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(12), x, y, 0);
                break;
            }
            case 59: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(13), x, y, 0);
                break;
            }
            case 60: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(14), x, y, 0);
                break;
            }
            case 61: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(15), x, y, 0);
                break;
            }
            case 62: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(16), x, y, 0);
                break;
            }
            case 63: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(17), x, y, 0);
                break;
            }
            case 64: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(6), x, y, 0);
                break;
            }
            case 65: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(32), x, y, 0);
                break;
            }
            case 66: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(33), x, y, 0);
                break;
            }
            case 67: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(34), x, y, 0);
                break;
            }
            case 68: {
                // Command 68 passes 2 as the fourth argument and 2 as the seventh; it does not
                // touch spawnMode.
                this.game.spawnObject(x, y, (byte) 0, (short) 2, (short) 0, (byte) 2, (short) 2, (byte) 1, (byte) 0);
                break;
            }
            case 69: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(18), x, y, 0);
                break;
            }
            case 70: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(19), x, y, 0);
                break;
            }
            case 71: {
                // Commands 118, 119, 123, 71 and 177 append a marker row of x, y and a kind of 0,
                // 1, 2, 3 and 4 respectively. markerCount is both the next free row and the number
                // of markers placed.
                GameScreen2.markerList[this.game.markerCount][0] = x;
                GameScreen2.markerList[this.game.markerCount][1] = y;
                GameScreen2.markerList[this.game.markerCount][2] = 3;
                this.game.markerCount++;
                break;
            }
            case 72: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(20), x, y, 0);
                break;
            }
            case 73: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(21), x, y, 0);
                break;
            }
            case 74: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(7), x, y, 0);
                break;
            }
            case 75: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(5), x, y, 0);
                break;
            }
            case 76: {
                // Commands 76 and 77 place the player in 8-bit fixed point (x = 100 becomes 25600)
                // and differ only in the starting direction, 0 or 1. That direction selects the
                // row of ScoreProvider.levelData whose columns 4 and 5 give the initial scroll
                // target, which is why playerDir is set before those reads. On level 4 the
                // vertical target is always replaced with 200.
                GameScreen2.playerX = x << 8;
                GameScreen2.playerY = y << 8;
                GameScreen2.startDir = 0;
                GameScreen2.playerDir = GameScreen2.startDir;
                GameScreen2.scrollTargetX = ScoreProvider.levelData[GameScreen2.playerDir][4];
                GameScreen2.scrollTargetY = ScoreProvider.levelData[GameScreen2.playerDir][5];
                if (this.game.level == 4) {
                    GameScreen2.scrollTargetY = 200;
                }
                GameScreen2.playerState = 0;
                break;
            }
            case 77: {
                GameScreen2.playerX = x << 8;
                GameScreen2.playerY = y << 8;
                GameScreen2.startDir = 1;
                GameScreen2.playerDir = GameScreen2.startDir;
                GameScreen2.scrollTargetX = ScoreProvider.levelData[GameScreen2.playerDir][4];
                GameScreen2.scrollTargetY = ScoreProvider.levelData[GameScreen2.playerDir][5];
                if (this.game.level == 4) {
                    GameScreen2.scrollTargetY = 200;
                }
                GameScreen2.playerState = 0;
                break;
            }
            case 78: {
                this.game.spawnMode = this.game.defaultSpawnMode;
                // Same arguments as command 25 except the fourth, which is 0 here, 7 for command
                // 25 and 5 for command 161.
                this.game.spawnObject(x, y, (byte) 0, (short) 0, (short) 0, (byte) 1, (short) 1, (byte) 1, (byte) 1);
                break;
            }
            case 79: {
                // Matches command 78 except that the sixth argument is 2 and spawnMode is left as
                // it is.
                this.game.spawnObject(x, y, (byte) 0, (short) 0, (short) 0, (byte) 2, (short) 1, (byte) 1, (byte) 1);
                break;
            }
            case 80: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(4), x, y, 0);
                break;
            }
            case 81: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(25), x, y, 0);
                break;
            }
            case 82: {
                // The gate position is stored in plain pixels, not shifted like the player
                // position.
                this.game.gateX = x;
                this.game.gateY = y;
                break;
            }
            case 84: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(7), x, y, 0);
                break;
            }
            case 87: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(6), x, y, 0);
                break;
            }
            case 88: {
                // Spot rows hold x, y and a kind. Commands 88 and 120 both give kind 0, while 121,
                // 122 and 124 give 1, 2 and 3. spotCount is the next free row.
                GameScreen2.spotList[this.game.spotCount][0] = x;
                GameScreen2.spotList[this.game.spotCount][1] = y;
                GameScreen2.spotList[this.game.spotCount][2] = 0;
                this.game.spotCount++;
                break;
            }
            case 89: {
                // The arena position is stored on the actor system object reached through
                // game.actors, not on the game itself.
                this.game.actors.arenaX = x;
                this.game.actors.arenaY = y;
                break;
            }
            case 90: {
                // Two extra words are read, the edge type before the stop index, to match the
                // field order in the record. The stop index chooses the row, so these records need
                // not arrive in order, and all three stored values are cast to short.
                final int edgeType = this.game.readBits(16);
                final int stopIndex = this.game.readBits(16);
                GameScreen2.startPoints[stopIndex][0] = (short) x;
                GameScreen2.startPoints[stopIndex][1] = (short) y;
                GameScreen2.startPoints[stopIndex][2] = (short) edgeType;
                break;
            }
            case 91: {
                // Ropes are appended in map order, and ropesPlaced is the next free row.
                GameScreen2.ropes[this.game.ropesPlaced][0] = x;
                GameScreen2.ropes[this.game.ropesPlaced][1] = y;
                this.game.ropesPlaced++;
                break;
            }
            case 92: {
                // Command 92 is the only spawn with 4 as both its fourth and fifth arguments.
                this.game.spawnObject(x, y, (byte) 0, (short) 4, (short) 4, (byte) 1, (short) -1, (byte) 1, (byte) 0);
                break;
            }
            case 93: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(0), x, y, 0);
                break;
            }
            case 94: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(1), x, y, 0);
                break;
            }
            case 95: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(2), x, y, 0);
                break;
            }
            case 96: {
                // Commands 96 and 174 to 176 draw from bonusSheet instead of levelSheet, using
                // frames 3, 0, 1 and 2 respectively.
                this.game.drawFrame(GameScreen2.bonusSheet.getFrame(3), x, y, 0);
                break;
            }
            case 97: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(35), x, y, 0);
                break;
            }
            case 98: {
                // Commands 97 and 98 draw the same frame, 35.
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(35), x, y, 0);
                break;
            }
            case 99: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(6), x, y, 0);
                break;
            }
            case 100: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(7), x, y, 0);
                break;
            }
            case 101: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(5), x, y, 0);
                break;
            }
            case 102: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(9), x, y, 0);
                break;
            }
            case 103: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(1), x, y, 0);
                break;
            }
            case 104: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(0), x, y, 0);
                break;
            }
            case 105: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(3), x, y, 0);
                break;
            }
            case 106: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(4), x, y, 0);
                break;
            }
            case 108: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(17), x, y, 0);
                break;
            }
            case 109: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(13), x, y, 0);
                break;
            }
            case 110: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(13), x, y, 0);
                break;
            }
            case 111: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(15), x, y, 0);
                break;
            }
            case 112: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(14), x, y, 0);
                break;
            }
            case 113: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(16), x, y, 0);
                break;
            }
            case 118: {
                GameScreen2.markerList[this.game.markerCount][0] = x;
                GameScreen2.markerList[this.game.markerCount][1] = y;
                GameScreen2.markerList[this.game.markerCount][2] = 0;
                this.game.markerCount++;
                break;
            }
            case 119: {
                GameScreen2.markerList[this.game.markerCount][0] = x;
                GameScreen2.markerList[this.game.markerCount][1] = y;
                GameScreen2.markerList[this.game.markerCount][2] = 1;
                this.game.markerCount++;
                break;
            }
            case 120: {
                GameScreen2.spotList[this.game.spotCount][0] = x;
                GameScreen2.spotList[this.game.spotCount][1] = y;
                GameScreen2.spotList[this.game.spotCount][2] = 0;
                this.game.spotCount++;
                break;
            }
            case 121: {
                GameScreen2.spotList[this.game.spotCount][0] = x;
                GameScreen2.spotList[this.game.spotCount][1] = y;
                GameScreen2.spotList[this.game.spotCount][2] = 1;
                this.game.spotCount++;
                break;
            }
            case 122: {
                GameScreen2.spotList[this.game.spotCount][0] = x;
                GameScreen2.spotList[this.game.spotCount][1] = y;
                GameScreen2.spotList[this.game.spotCount][2] = 2;
                this.game.spotCount++;
                break;
            }
            case 123: {
                GameScreen2.markerList[this.game.markerCount][0] = x;
                GameScreen2.markerList[this.game.markerCount][1] = y;
                GameScreen2.markerList[this.game.markerCount][2] = 2;
                this.game.markerCount++;
                break;
            }
            case 124: {
                GameScreen2.spotList[this.game.spotCount][0] = x;
                GameScreen2.spotList[this.game.spotCount][1] = y;
                GameScreen2.spotList[this.game.spotCount][2] = 3;
                this.game.spotCount++;
                break;
            }
            case 125: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(3), x, y, 0);
                break;
            }
            case 127: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(24), x, y, 0);
                break;
            }
            case 132: {
                // Spawn rows take three words from the stream and ignore x and y. Slot 3 is set to
                // 1 here and cleared again by the result-page handler in updateState. That handler
                // uses slot 0 of each row as an index into ActorSystem.actorData, so the first
                // word must name an existing actor row.
                ActorSystem.spawnData[this.game.spawnRowsRead][0] = (short) this.game.readBits(16);
                ActorSystem.spawnData[this.game.spawnRowsRead][1] = (short) this.game.readBits(16);
                ActorSystem.spawnData[this.game.spawnRowsRead][2] = (short) this.game.readBits(16);
                ActorSystem.spawnData[this.game.spawnRowsRead][3] = 1;
                this.game.spawnRowsRead++;
                break;
            }
            case 134: {
                // The horizontal value goes to bossStopX and the vertical one to targetY, both in
                // plain pixels.
                this.game.bossStopX = x;
                this.game.targetY = y;
                break;
            }
            case 135: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(26), x, y, 0);
                break;
            }
            case 136: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(21), x, y, 0);
                break;
            }
            case 137: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(22), x, y, 0);
                break;
            }
            case 138: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(23), x, y, 0);
                break;
            }
            case 139: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(22), x, y, 0);
                break;
            }
            case 140: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(23), x, y, 0);
                break;
            }
            case 141: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(12), x, y, 0);
                break;
            }
            case 142: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(24), x, y, 0);
                break;
            }
            case 143: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(10), x, y, 0);
                break;
            }
            case 144: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(9), x, y, 0);
                break;
            }
            case 149: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(25), x, y, 0);
                break;
            }
            case 150: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(26), x, y, 0);
                break;
            }
            case 151: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(27), x, y, 0);
                break;
            }
            case 152: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(28), x, y, 0);
                break;
            }
            case 153: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(29), x, y, 0);
                break;
            }
            case 154: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(30), x, y, 0);
                break;
            }
            case 155: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(31), x, y, 0);
                break;
            }
            case 156: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(32), x, y, 0);
                break;
            }
            case 158: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(11), x, y, 0);
                break;
            }
            case 159: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(12), x, y, 0);
                break;
            }
            case 160: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(13), x, y, 0);
                break;
            }
            case 161: {
                this.game.spawnMode = this.game.defaultSpawnMode;
                this.game.spawnObject(x, y, (byte) 0, (short) 5, (short) 0, (byte) 1, (short) 1, (byte) 1, (byte) 1);
                break;
            }
            case 162: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(14), x, y, 0);
                break;
            }
            case 163: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(15), x, y, 0);
                break;
            }
            case 164: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(8), x, y, 0);
                break;
            }
            case 165: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(16), x, y, 0);
                break;
            }
            case 166: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(8), x, y, 0);
                break;
            }
            case 167: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(9), x, y, 0);
                break;
            }
            case 168: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(10), x, y, 0);
                break;
            }
            case 169: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(29), x, y, 0);
                break;
            }
            case 170: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(23), x, y, 0);
                break;
            }
            case 171: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(13), x, y, 0);
                break;
            }
            case 172: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(11), x, y, 0);
                break;
            }
            case 173: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(36), x, y, 0);
                break;
            }
            case 174: {
                this.game.drawFrame(GameScreen2.bonusSheet.getFrame(0), x, y, 0);
                break;
            }
            case 175: {
                this.game.drawFrame(GameScreen2.bonusSheet.getFrame(1), x, y, 0);
                break;
            }
            case 176: {
                this.game.drawFrame(GameScreen2.bonusSheet.getFrame(2), x, y, 0);
                break;
            }
            case 177: {
                GameScreen2.markerList[this.game.markerCount][0] = x;
                GameScreen2.markerList[this.game.markerCount][1] = y;
                GameScreen2.markerList[this.game.markerCount][2] = 4;
                this.game.markerCount++;
                break;
            }
            case 178: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(10), x, y, 0);
                break;
            }
            case 179: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(8), x, y, 0);
                break;
            }
            case 180: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(11), x, y, 0);
                break;
            }
            case 181: {
                this.game.drawFrame(GameScreen2.levelSheet.getFrame(12), x, y, 0);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void initStartup() {
        // Every call clears the whole 240 by 400 area to black, so the screen stays blank on the
        // calls before the load and on those after it.
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, 240, 400);
        // resources are loaded on the fourth frame
        if (this.startupFrames++ == 3) {
            // resourceOrder is set before prepareStartup, the first game call in this block.
            GameScreen2.resourceOrder = new byte[] { 1, 6, 2, 5, 18, 24, 20, 22, 8, 23, 25, 17, 10, 3, 16, 19, 30, 31, 32, 33, 34 };
            // The language code is fixed to "en" before loadStrings below receives it.
            MainMenu.languageCode = "en";
            this.game.prepareStartup();
            this.game.menu.loadStrings(MainMenu.languageCode);
            this.game.menu.refresh();
            this.game.setFrameDelay(40);
            this.game.setTickRate(40);
            // The arrow bitmaps are loaded before the arrow animation sheet is linked to them with
            // setSheet, and the background bitmaps before the background animation, so each
            // setSheet call receives a loaded sheet.
            this.game.menu.arrowBitmaps = ResourceLoader.loadSheet(1026);
            this.game.menu.arrowSheet = ResourceLoader.loadSheet(1024);
            this.game.menu.arrowSheet.setSheet(this.game.menu.arrowBitmaps);
            this.game.menu.logoImage = ResourceLoader.getImage(62464);
            GameScreen2.backgroundSheet = ResourceLoader.loadSheet(17409);
            GameScreen2.backgroundAnimation = ResourceLoader.loadSheet(17408);
            GameScreen2.backgroundAnimation.setSheet(GameScreen2.backgroundSheet);
            GameScreen2.extraSheet = ResourceLoader.loadSheet(2050);
            this.game.menu.splashImage = ResourceLoader.getImage(61440);
            // Settings are saved before loadConfig and initLocale run. The menu then moves to
            // screen 1 and previousScreen copies it, and refresh runs again so the new screen is
            // picked up.
            this.game.menu.saveSettings((byte) 1, 1, 10);
            this.game.menu.loadConfig();
            this.game.menu.initLocale();
            this.game.menu.screen = 1;
            this.game.previousScreen = this.game.menu.screen;
            this.game.menu.refresh();
        }
    }

    public void drawHud() {
        // Negative health is clamped to 0 in the game state itself, not just for drawing, so code
        // that reads playerHealth later also sees 0.
        if (this.game.playerHealth < 0) {
            this.game.playerHealth = 0;
        }
        // On level 6 neither the side bar nor the score is drawn.
        if (this.game.level != 6) {
            this.game.graphics.drawImage(this.sideBarImage, 240, 0, 24);
        }
        // At zero health no bar is drawn. Bar width is 49 * health / 100 with integer division, so
        // 100 gives 49 pixels, 50 gives 24 and 30 gives 14.
        if (this.game.playerHealth > 0) {
            if (this.game.playerHealth <= 30) {
                // low health: blinking red bar
                this.game.graphics.setColor(16711680);
                // healthBlink goes up by one per call and wraps to 0 instead of reaching 101.
                // (healthBlink >> 2) % 2 is 0 for 0 to 3, 8 to 11 and so on, so the bar shows for
                // four calls and hides for four. Near the wrap the rhythm breaks: 96 to 99 show,
                // 100 hides for a single call, then 0 to 3 show.
                ++this.game.healthBlink;
                if (this.game.healthBlink > 100) {
                    this.game.healthBlink = 0;
                }
                if ((this.game.healthBlink >> 2) % 2 == 0) {
                    this.game.graphics.fillRect(34, 11, 49 * this.game.playerHealth / 100, 5);
                }
            }
            else {
                // Above 30 health the bar is drawn on every call in green, without blinking.
                this.game.graphics.setColor(52224);
                this.game.graphics.fillRect(34, 11, 49 * this.game.playerHealth / 100, 5);
            }
        }
        // The HUD image is drawn after the health bar, so it covers the bar wherever the image is
        // opaque.
        this.game.graphics.drawImage(this.hudImage, 0, 0, 20);
        if (this.game.level != 6) {
            if (this.font == null) {
                this.font = BitmapFont.create(3, 16776960);
            }
            // The score is turned into text through a StringBuffer and drawn at (174, 18); the
            // lazily created font above is not passed to this call.
            this.game.menu.drawSimpleText(new StringBuffer().append(this.game.score).toString(), 174, 18, 17, -99);
        }
        // The two control frames are drawn last, so nothing else on the HUD covers them.
        this.game.mainSheet.draw(this.game.graphics, this.dpadFrame, 10, 390, 0);
        this.game.mainSheet.draw(this.game.graphics, this.fireButtonFrame, 208, 344, 0);
    }

    public void loadResultImage(final int n) {
        // Pages 0 to 5 load only while their slot is null, so the first call does the work and
        // repeated calls per frame do nothing. Page 6 loads with getImage again on every call.
        // Pages 3, 4 and 5 share resultImage, so switching from one to another keeps the old
        // picture unless releaseResultImages or clearStaticData ran in between. Other values, such
        // as -1, load nothing.
        switch (n) {
            case 0: {
                if (this.game.menu.tutorialImage == null) {
                    this.game.menu.tutorialImage = ResourceLoader.getImage(52228);
                    break;
                }
                break;
            }
            case 1: {
                if (this.startImage == null) {
                    this.startImage = ResourceLoader.getImage(52229);
                    break;
                }
                break;
            }
            case 2: {
                if (this.continueImage == null) {
                    this.continueImage = ResourceLoader.getImage(52224);
                    break;
                }
                break;
            }
            case 3: {
                if (this.resultImage == null) {
                    this.resultImage = ResourceLoader.getImage(52231);
                    break;
                }
                break;
            }
            case 4: {
                if (this.resultImage == null) {
                    this.resultImage = ResourceLoader.getImage(52230);
                    break;
                }
                break;
            }
            case 5: {
                if (this.resultImage == null) {
                    this.resultImage = ResourceLoader.getImage(52225);
                    break;
                }
                break;
            }
            case 6: {
                this.resultImage = ResourceLoader.getImage(52226);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void releaseResultImages() {
        // Drops all four result-page images, including the one held on the menu, so the next
        // drawResultPage call loads what it needs again; System.gc only asks the runtime to
        // reclaim memory.
        this.game.menu.tutorialImage = null;
        this.startImage = null;
        this.continueImage = null;
        this.resultImage = null;
        System.gc();
    }

    public void clearStaticData() {
        // Drops every level table, sprite sheet and result image referenced here, then asks for
        // garbage collection. Afterwards dispatchCommand, which draws from levelSheet and writes
        // spotList and markerList, would throw NullPointerException until those are rebuilt. Level
        // data therefore has to be loaded again before the next map is decoded.
        GameScreen2.spotList = null;
        GameScreen2.markerList = null;
        this.game.levelMap = null;
        GameScreen2.tileSheet = null;
        GameScreen2.tileSprites = null;
        GameScreen2.watcherSheet = null;
        GameScreen2.enemySprites = null;
        GameScreen2.itemSheet = null;
        GameScreen2.itemSprites = null;
        GameScreen2.effectSheet = null;
        GameScreen2.effectSprites = null;
        GameScreen2.platformSheet = null;
        GameScreen2.platformSprites = null;
        GameScreen2.bossSprites = null;
        GameScreen2.hazardSheet = null;
        GameScreen2.hazardSprites = null;
        GameScreen2.particleData = null;
        GameScreen2.springSheet = null;
        GameScreen2.springSprites = null;
        GameScreen2.ringSheet = null;
        GameScreen2.ringSprites = null;
        GameScreen2.monitorSheet = null;
        GameScreen2.monitorSprites = null;
        GameScreen2.signSheet = null;
        GameScreen2.signSprites = null;
        GameScreen2.levelBitmaps = null;
        GameScreen2.levelSheet = null;
        GameScreen2.waterSheet = null;
        GameScreen2.waterSprites = null;
        GameScreen2.parallaxSheet = null;
        GameScreen2.parallaxSprites = null;
        GameScreen2.musicData = null;
        GameScreen2.signSheet = null;
        GameScreen2.signSprites = null;
        // The result images are released here too, so the result-page paths that call this method
        // need no separate releaseResultImages call.
        this.startImage = null;
        this.game.menu.tutorialImage = null;
        this.continueImage = null;
        this.resultImage = null;
        GameScreen2.fanSheet = null;
        GameScreen2.fanSprites = null;
        GameScreen2.bonusBitmaps = null;
        GameScreen2.bonusSheet = null;
        GameScreen2.goalSheet = null;
        GameScreen2.goalSprites = null;
        System.gc();
    }

    public void drawResultPage() {
        // The current page's image is loaded before anything is drawn, because every page from 0
        // to 6 draws it.
        this.loadResultImage(this.game.resultPage);
        // Pages 1 and 3, which show a single image and no text, use background frame 2. Every
        // other page, including an unknown value such as -1, uses frame 1 and then draws nothing
        // more.
        if (this.game.resultPage == 3 || this.game.resultPage == 1) {
            GameScreen2.backgroundAnimation.draw(this.game.graphics, 2, 120, 200, 0);
        }
        else {
            GameScreen2.backgroundAnimation.draw(this.game.graphics, 1, 120, 200, 0);
        }
        switch (this.game.resultPage) {
            case 0: {
                // Pages with text place the image top-centred at y 80 (anchor 17) and start the
                // text 20 pixels below it, so an image 150 pixels tall puts the text at y 250. The
                // text's x is half the screen width, and the next argument is the screen width
                // minus 100.
                this.game.graphics.drawImage(this.game.menu.tutorialImage, 120, 80, 17);
                final int textY = 80 + this.game.menu.tutorialImage.getHeight() + 20;
                this.game.menu.drawText(this.game.getText(21), this.game.getScreenWidth() >> 1, this.game.getScreenWidth() - 100, this.resultTextLines, textY, 17, 0, 1);
                break;
            }
            case 1: {
                // Anchor 3 centres the image both ways on (120, 200), and this page has no text.
                this.game.graphics.drawImage(this.startImage, 120, 200, 3);
                break;
            }
            case 2: {
                this.game.graphics.drawImage(this.continueImage, 120, 80, 17);
                final int textY = 80 + this.continueImage.getHeight() + 20;
                this.game.menu.drawText(this.game.getText(23), this.game.getScreenWidth() >> 1, this.game.getScreenWidth() - 100, this.resultTextLines, textY, 17, 0, 1);
                break;
            }
            case 3: {
                this.game.graphics.drawImage(this.resultImage, 120, 200, 3);
                break;
            }
            case 4: {
                this.game.graphics.drawImage(this.resultImage, 120, 80, 17);
                final int textY = 80 + this.resultImage.getHeight() + 20;
                this.game.menu.drawText(this.game.getText(26), this.game.getScreenWidth() >> 1, this.game.getScreenWidth() - 100, this.resultTextLines, textY, 17, 0, 1);
                break;
            }
            case 5: {
                this.game.graphics.drawImage(this.resultImage, 120, 80, 17);
                final int textY = 80 + this.resultImage.getHeight() + 20;
                // Page 5 is the only page that passes the screen width minus 140 instead of minus
                // 100.
                this.game.menu.drawText(this.game.getText(25), this.game.getScreenWidth() >> 1, this.game.getScreenWidth() - 140, this.resultTextLines, textY, 17, 0, 1);
                break;
            }
            case 6: {
                this.game.graphics.drawImage(this.resultImage, 120, 80, 17);
                final int textY = 80 + this.resultImage.getHeight() + 20;
                this.game.menu.drawText(this.game.getText(101), this.game.getScreenWidth() >> 1, this.game.getScreenWidth() - 100, this.resultTextLines, textY, 17, 0, 1);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void updateState() {
        // Each case reads input for one menu screen. A handled key usually changes menu.screen,
        // then calls refresh and resetPlayFlags with a code, and returns. When no relevant key is
        // seen the case breaks and nothing changes. Some cases keep going after handling select,
        // so the back key is also checked in that same call.
        switch (this.game.menu.screen) {
            case 1: {
                // Left soft, select or any key turns sound on, choosing high volume when neither
                // volume flag is set. The right soft key is checked only when none of those three
                // report a press, and it turns all three sound flags off. Either way settings are
                // saved, the menu moves to screen 2 and logoImage is dropped.
                if (!this.game.menu.leftSoftKeyPressed() && !this.game.menu.selectPressed() && !this.game.menu.isAnyKeyPressed()) {
                    if (this.game.menu.rightSoftKeyPressed()) {
                        this.game.soundEnabled = false;
                        this.game.lowVolume = false;
                        this.game.highVolume = false;
                        this.game.menu.saveSettings((byte) 0, 1, 3);
                        this.game.menu.screen = 2;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(56);
                        this.game.menu.logoImage = null;
                        return;
                    }
                    break;
                }
                this.game.soundEnabled = true;
                if (!this.game.lowVolume && !this.game.highVolume) {
                    this.game.highVolume = true;
                }
                this.game.menu.saveSettings((byte) 0, 1, 3);
                this.game.menu.screen = 2;
                this.game.menu.refresh();
                this.game.menu.resetPlayFlags(55);
                this.game.menu.logoImage = null;
                return;
            }
            case 3: {
                // Any key leaves screen 3 for the main menu, screen 4, with the first button
                // selected. Sound is stopped and two menu images are dropped.
                if (this.game.menu.isAnyKeyPressed()) {
                    this.game.menu.screen = 4;
                    this.game.menu.selectedButton = 0;
                    this.game.sound.stopAll();
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(57);
                    this.game.menu.bottomImage = null;
                    this.game.menu.languageTitleImage = null;
                    return;
                }
                break;
            }
            case 4: {
                // Screen 4 is handled entirely by menu.processMenuCommand.
                this.game.menu.processMenuCommand();
                return;
            }
            case 6:
            case 8:
            case 9: {
                // Back from screens 6, 8 and 9 returns to screen 14 only when screen 6 was opened
                // from there, which is when returnScreen is 14; every other case goes to 17.
                // savedButton, stored when 14 or 17 opened this screen, restores the selection.
                if (this.game.menu.rightSoftKeyPressed()) {
                    if (this.game.menu.screen == 6 && this.game.returnScreen == 14) {
                        this.game.menu.screen = 14;
                    }
                    else {
                        this.game.menu.screen = 17;
                    }
                    this.game.menu.selectedButton = this.game.menu.savedButton;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(55);
                    return;
                }
                // Up and down scroll by one within 0 to maxScroll; a press at a limit does not
                // move but still resets the play flags.
                if (this.game.menu.isUpPressed()) {
                    if (this.game.menu.scrollOffset > 0) {
                        this.game.menu.scrollOffset--;
                    }
                    this.game.menu.resetPlayFlags(55);
                    return;
                }
                if (this.game.menu.isDownPressed()) {
                    if (this.game.menu.scrollOffset < this.game.menu.maxScroll) {
                        this.game.menu.scrollOffset++;
                    }
                    this.game.menu.resetPlayFlags(55);
                    return;
                }
                break;
            }
            case 7: {
                if (this.game.menu.isUpPressed()) {
                    // Up and down move the selection with previousIndex and nextIndex, given
                    // menuItemCount - 1 as the last item index.
                    this.game.menu.selectedButton = (byte) this.game.previousIndex(this.game.menu.menuItemCount - 1);
                    this.game.menu.resetPlayFlags(5);
                    return;
                }
                if (this.game.menu.isDownPressed()) {
                    this.game.menu.selectedButton = (byte) this.game.nextIndex(this.game.menu.menuItemCount - 1);
                    this.game.menu.resetPlayFlags(6);
                    return;
                }
                if (this.game.menu.leftSoftKeyPressed() || this.game.menu.selectPressed()) {
                    // the language entry is only shown when more than one language exists
                    if (this.game.menu.languageCount > 1) {
                        // With more than one language the list has three active entries, and the
                        // third opens language screen 33 with listScroll reset. With one language
                        // only entries 0 and 1 act.
                        switch (this.game.menu.selectedButton) {
                            case 0: {
                                // Each press steps the sound setting from off to low, to high,
                                // then back to off. With all flags false, the toggle turns sound
                                // on and low volume is chosen; from low, the second branch
                                // switches to high; from high, the third branch clears all three
                                // flags. If sound is off but low was left set, the toggle turns
                                // sound on and the second branch goes straight to high. Sound 11
                                // plays only when the result is on.
                                if (!this.game.lowVolume && !this.game.highVolume || !this.game.soundEnabled) {
                                    this.game.soundEnabled = !this.game.soundEnabled;
                                }
                                if (this.game.soundEnabled && !this.game.lowVolume && !this.game.highVolume) {
                                    this.game.lowVolume = true;
                                    this.game.highVolume = false;
                                }
                                else if (this.game.soundEnabled && !this.game.highVolume) {
                                    this.game.lowVolume = false;
                                    this.game.highVolume = true;
                                }
                                else if (!this.game.lowVolume && this.game.highVolume) {
                                    this.game.lowVolume = false;
                                    this.game.highVolume = false;
                                    this.game.soundEnabled = false;
                                }
                                if (this.game.soundEnabled) {
                                    this.game.sound.play(11);
                                }
                                this.game.menu.saveSettings((byte) 0, 1, 1);
                                this.game.menu.resetPlayFlags(58);
                                break;
                            }
                            case 1: {
                                this.game.menu.vibrationOn = !this.game.menu.vibrationOn;
                                this.game.menu.saveSettings((byte) 0, 1, 1);
                                this.game.menu.resetPlayFlags(56);
                                break;
                            }
                            case 2: {
                                this.game.menu.listScroll = 0;
                                this.game.menu.screen = 33;
                                this.game.menu.refresh();
                                this.game.menu.resetPlayFlags(56);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    else {
                        switch (this.game.menu.selectedButton) {
                            case 0: {
                                // Same off, low, high cycle as above; in this single-language list
                                // only sound and vibration act.
                                if (!this.game.lowVolume && !this.game.highVolume || !this.game.soundEnabled) {
                                    this.game.soundEnabled = !this.game.soundEnabled;
                                }
                                if (this.game.soundEnabled && !this.game.lowVolume && !this.game.highVolume) {
                                    this.game.lowVolume = true;
                                    this.game.highVolume = false;
                                }
                                else if (this.game.soundEnabled && !this.game.highVolume) {
                                    this.game.lowVolume = false;
                                    this.game.highVolume = true;
                                }
                                else if (!this.game.lowVolume && this.game.highVolume) {
                                    this.game.lowVolume = false;
                                    this.game.highVolume = false;
                                    this.game.soundEnabled = false;
                                }
                                if (this.game.soundEnabled) {
                                    this.game.sound.play(11);
                                }
                                this.game.menu.saveSettings((byte) 0, 1, 1);
                                this.game.menu.resetPlayFlags(58);
                                break;
                            }
                            case 1: {
                                this.game.menu.vibrationOn = !this.game.menu.vibrationOn;
                                this.game.menu.saveSettings((byte) 0, 1, 1);
                                this.game.menu.resetPlayFlags(56);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
                // This back-key check also runs after a selection in the same call, because the
                // selection branch above does not return.
                if (this.game.menu.rightSoftKeyPressed()) {
                    this.game.menu.selectedButton = this.game.menu.savedButton;
                    this.game.menu.screen = 4;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(57);
                    return;
                }
                break;
            }
            case 12: {
                // Screen 12 pauses on the right soft key or soft key. The current button and
                // screen are saved, and previousScreen becomes 12 so that entry 0 on screen 14
                // calls resumeGame. All sound stops.
                if (!this.game.menu.rightSoftKeyPressed() && !this.game.menu.isSoftKeyPressed()) {
                    break;
                }
                this.game.menu.savedButton = this.game.menu.selectedButton;
                this.game.player.savedScreen = this.game.menu.screen;
                this.game.previousScreen = this.game.menu.screen;
                this.game.menu.screen = 14;
                this.game.sound.stopAll();
                this.game.menu.refresh();
                this.game.menu.resetPlayFlags(58);
                return;
            }
            case 13: {
                // The left soft key on screen 13 returns to the main menu with the first button
                // selected and sound stopped.
                if (this.game.menu.leftSoftKeyPressed()) {
                    this.game.menu.screen = 4;
                    this.game.menu.selectedButton = 0;
                    this.game.sound.stopAll();
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(57);
                    return;
                }
                break;
            }
            case 14: {
                if (this.game.menu.isUpPressed()) {
                    // Screen 14 has six entries, 0 to 5. With one language at most, entry 1 is
                    // skipped: moving up onto it lands on 0, and moving down onto it lands on 2.
                    this.game.menu.selectedButton = (byte) this.game.previousIndex(5);
                    if (this.game.menu.languageCount <= 1 && this.game.menu.selectedButton == 1) {
                        this.game.menu.selectedButton = 0;
                    }
                    this.game.menu.resetPlayFlags(5);
                    return;
                }
                if (this.game.menu.isDownPressed()) {
                    this.game.menu.selectedButton = (byte) this.game.nextIndex(5);
                    if (this.game.menu.languageCount <= 1 && this.game.menu.selectedButton == 1) {
                        this.game.menu.selectedButton = 2;
                    }
                    this.game.menu.resetPlayFlags(6);
                    return;
                }
                if (!this.game.menu.leftSoftKeyPressed() && !this.game.menu.selectPressed()) {
                    break;
                }
                this.game.menu.savedButton = this.game.menu.selectedButton;
                switch (this.game.menu.selectedButton) {
                    case 0: {
                        this.game.menu.selectedButton = 0;
                        // resumeGame runs only when the pause came from screen 12 or 29; in every
                        // case the menu then returns to previousScreen.
                        if (this.game.previousScreen == 12 || this.game.previousScreen == 29) {
                            this.game.resumeGame();
                        }
                        this.game.logDebug(new StringBuffer("prevScreen ::").append(this.game.previousScreen).toString());
                        this.game.menu.screen = this.game.previousScreen;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(456);
                        return;
                    }
                    case 1: {
                        // The language list opens at the top, with both scroll values reset.
                        this.game.menu.listScroll = 0;
                        this.game.menu.scrollOffset = 0;
                        this.game.menu.screen = 22;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(57);
                        return;
                    }
                    case 2: {
                        // Same off, low, high sound cycle as on screen 7.
                        if (!this.game.lowVolume && !this.game.highVolume || !this.game.soundEnabled) {
                            this.game.soundEnabled = !this.game.soundEnabled;
                        }
                        if (this.game.soundEnabled && !this.game.lowVolume && !this.game.highVolume) {
                            this.game.lowVolume = true;
                            this.game.highVolume = false;
                        }
                        else if (this.game.soundEnabled && !this.game.highVolume) {
                            this.game.lowVolume = false;
                            this.game.highVolume = true;
                        }
                        else if (!this.game.lowVolume && this.game.highVolume) {
                            this.game.lowVolume = false;
                            this.game.highVolume = false;
                            this.game.soundEnabled = false;
                        }
                        if (this.game.soundEnabled) {
                            this.game.sound.play(11);
                        }
                        this.game.menu.saveSettings((byte) 0, 1, 1);
                        this.game.menu.resetPlayFlags(58);
                        return;
                    }
                    case 3: {
                        // Vibration is toggled and saved at once.
                        this.game.menu.vibrationOn = !this.game.menu.vibrationOn;
                        this.game.menu.saveSettings((byte) 0, 1, 1);
                        this.game.menu.resetPlayFlags(56);
                        return;
                    }
                    case 4: {
                        // returnScreen 14 makes the back key on screen 6 come back here instead of
                        // going to screen 17.
                        this.game.returnScreen = 14;
                        this.game.menu.screen = 6;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(456);
                        return;
                    }
                    case 5: {
                        // Entry 5 saves settings before showing screen 25, where the left soft key
                        // goes to the main menu and the right soft key comes back here.
                        this.game.menu.saveSettings((byte) 0, 1, 4);
                        this.game.menu.screen = 25;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(456);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 17: {
                if (this.game.menu.isUpPressed()) {
                    // Screen 17 has three entries, 0 to 2.
                    this.game.menu.selectedButton = (byte) this.game.previousIndex(2);
                    this.game.menu.resetPlayFlags(5);
                    return;
                }
                if (this.game.menu.isDownPressed()) {
                    this.game.menu.selectedButton = (byte) this.game.nextIndex(2);
                    this.game.menu.resetPlayFlags(6);
                    return;
                }
                if (!this.game.menu.leftSoftKeyPressed() && !this.game.menu.selectPressed()) {
                    if (this.game.menu.rightSoftKeyPressed()) {
                        // Back returns to the main menu with button 2 selected when a save exists
                        // and button 1 otherwise.
                        if (this.game.menu.hasSave) {
                            this.game.menu.selectedButton = 2;
                        }
                        else {
                            this.game.menu.selectedButton = 1;
                        }
                        this.game.menu.screen = 4;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(5);
                        return;
                    }
                    break;
                }
                // Both previousScreen and returnScreen become 17, so the back key on screens 6, 8
                // and 9 comes back here. Entries 0, 1 and 2 open those screens in that order.
                this.game.previousScreen = 17;
                this.game.returnScreen = 17;
                this.game.menu.savedButton = this.game.menu.selectedButton;
                switch (this.game.menu.selectedButton) {
                    case 0: {
                        this.game.returnScreen = 17;
                        this.game.menu.screen = 6;
                        this.game.menu.refresh();
                        break;
                    }
                    case 1: {
                        this.game.returnScreen = 17;
                        this.game.menu.screen = 8;
                        this.game.menu.refresh();
                        break;
                    }
                    case 2: {
                        this.game.returnScreen = 17;
                        this.game.menu.screen = 9;
                        this.game.menu.refresh();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.game.menu.resetPlayFlags(5);
                return;
            }
            case 18: {
                if (this.game.menu.leftSoftKeyPressed()) {
                    // The left soft key starts over. The save flag is cleared, level and score go
                    // to 1 and 0, save slots 0 and 2 are cleared, sound stops, and level data is
                    // dropped before loading screen 11 is prepared. The right soft key backs out
                    // to the main menu and keeps hasSave true.
                    this.game.menu.hasSave = false;
                    GameScreen2.introActive = true;
                    GameScreen2.savePointReached = false;
                    this.game.score = 0;
                    this.game.level = 1;
                    this.game.menu.saveSettings((byte) 0, 1, 101);
                    this.game.clearSave(0);
                    this.game.clearSave(2);
                    this.game.sound.stopAll();
                    this.clearStaticData();
                    this.game.menu.screen = 11;
                    this.game.menu.prepareLoading();
                    this.game.resetLayout();
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(7);
                    return;
                }
                if (this.game.menu.rightSoftKeyPressed()) {
                    this.game.menu.screen = 4;
                    this.game.menu.hasSave = true;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(59);
                    return;
                }
                break;
            }
            case 19: {
                if (this.game.menu.leftSoftKeyPressed()) {
                    // The left soft key hands off to handleExit with 3.
                    this.game.handleExit(3);
                    this.game.menu.resetPlayFlags(58);
                    return;
                }
                if (this.game.menu.rightSoftKeyPressed()) {
                    // Back goes to previousScreen only when it is 3 or below; otherwise it goes to
                    // the main menu.
                    if (this.game.previousScreen <= 3) {
                        this.game.menu.screen = this.game.previousScreen;
                    }
                    else {
                        this.game.menu.screen = 4;
                    }
                    this.game.menu.selectedButton = this.game.menu.savedButton;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(59);
                    return;
                }
                break;
            }
            case 22: {
                if (this.game.menu.isUpPressed() || this.game.menu.isDownPressed()) {
                    // Up steps the language list by -1 and down by +1; when both report a press,
                    // up wins.
                    this.game.menu.stepLanguage(this.game.menu.isUpPressed() ? -1 : 1);
                    this.game.menu.resetPlayFlags(5);
                    return;
                }
                if (this.game.menu.leftSoftKeyPressed() || this.game.menu.selectPressed()) {
                    this.game.logDebug(new StringBuffer("scrollCounterTouch ::").append(this.game.menu.listScroll).append(" asdf::").append(this.game.menu.selectedIndex).toString());
                    // The chosen index is the list scroll plus the visible selection, read before
                    // listScroll is zeroed, so listScroll 4 with selectedIndex 2 gives 6. It
                    // indexes languageCodes, so it must be below that array's length. Demo info,
                    // language and fonts are all set for that index before the menu refreshes.
                    final int languageIndex = this.game.menu.listScroll + this.game.menu.selectedIndex;
                    this.game.menu.listScroll = 0;
                    this.game.menu.screen = 14;
                    this.game.menu.loadDemoInfo(languageIndex);
                    this.game.menu.setLanguage(this.game.menu.languageCodes[languageIndex]);
                    this.game.menu.loadFontsByIndex(languageIndex);
                    this.game.menu.selectedButton = this.game.menu.savedButton;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(555);
                }
                // Also checked after a selection in the same call, because the selection branch
                // does not return.
                if (this.game.menu.rightSoftKeyPressed()) {
                    this.game.menu.screen = 14;
                    this.game.menu.selectedButton = this.game.menu.savedButton;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(555);
                    return;
                }
                break;
            }
            case 23: {
                if (this.game.menu.leftSoftKeyPressed() || this.game.menu.selectPressed()) {
                    // Select with a demoUrl opens it, ignores any exception and keeps the screen.
                    // Without a URL, a completed game resets to level 1 with all three save slots
                    // cleared and the main menu shown; otherwise it simply returns to the main
                    // menu. Refresh and resetPlayFlags then run again after any of these paths.
                    if (this.game.menu.demoUrl != null) {
                        try {
                            this.game.openUrl(this.game.menu.demoUrl);
                        }
                        catch (Exception ex) {}
                    }
                    else if (this.game.gameCompleted) {
                        this.game.gameCompleted = false;
                        this.game.sound.stopAll();
                        this.game.menu.hasSave = false;
                        this.game.clearSave(0);
                        this.game.clearSave(1);
                        this.game.clearSave(2);
                        this.game.score = 0;
                        this.game.menu.screen = 4;
                        this.game.menu.refresh();
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.level = 1;
                        this.game.sound.stopAll();
                        this.clearStaticData();
                        this.game.menu.selectedButton = 0;
                    }
                    else {
                        this.game.menu.screen = 4;
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(555);
                    }
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(555);
                }
                // Scrolling works only while gameCompleted is set.
                if (this.game.gameCompleted) {
                    if (this.game.menu.isUpPressed()) {
                        if (this.game.menu.scrollOffset > 0) {
                            this.game.menu.scrollOffset--;
                        }
                        this.game.menu.resetPlayFlags(1);
                    }
                    if (this.game.menu.isDownPressed()) {
                        if (this.game.menu.scrollOffset < this.game.menu.maxScroll) {
                            this.game.menu.scrollOffset++;
                        }
                        this.game.menu.resetPlayFlags(1);
                    }
                }
                // The right soft key acts only when a demoUrl is set. It then performs the same
                // completed-game reset that select performs without a URL, or otherwise returns to
                // the main menu.
                if (this.game.menu.demoUrl != null && this.game.menu.rightSoftKeyPressed()) {
                    if (this.game.gameCompleted) {
                        this.game.gameCompleted = false;
                        this.game.sound.stopAll();
                        this.game.menu.hasSave = false;
                        this.game.clearSave(0);
                        this.game.clearSave(1);
                        this.game.clearSave(2);
                        this.game.score = 0;
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.level = 1;
                        this.game.sound.stopAll();
                        this.clearStaticData();
                        this.game.menu.selectedButton = 0;
                        this.game.menu.screen = 4;
                        this.game.menu.refresh();
                        return;
                    }
                    this.game.menu.screen = 4;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(555);
                }
                break;
            }
            case 25: {
                if (this.game.menu.leftSoftKeyPressed()) {
                    // The left soft key clears pendingState and goes to the main menu; the right
                    // soft key goes back to screen 14.
                    this.game.menu.pendingState = 0;
                    this.game.menu.screen = 4;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(58);
                    return;
                }
                if (this.game.menu.rightSoftKeyPressed()) {
                    this.game.menu.screen = 14;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(59);
                    return;
                }
                break;
            }
            case 26: {
                if (this.game.menu.leftSoftKeyPressed()) {
                    // The left soft key restarts: player state 0, health 100, sound stopped. On
                    // level 4 the first two rows of enemyStates get state 1 and timer 0 before the
                    // game state is saved, and level 2 also saves scores. Level data is then
                    // dropped and loading screen 11 is prepared, with screen 26 kept as both
                    // returnScreen and previousScreen.
                    GameScreen2.playerState = 0;
                    this.game.player.changeState((byte) 0, GameScreen2.playerDir, 102);
                    this.game.playerHealth = 100;
                    this.game.sound.stopAll();
                    if (this.game.level == 4) {
                        for (int i = 0; i < 2; ++i) {
                            GameScreen2.enemyStates[i][this.game.enemyStateSlot] = 1;
                            GameScreen2.enemyStates[i][this.game.enemyTimerSlot] = 0;
                        }
                    }
                    this.game.menu.saveGameState((byte) 1, 0, 0);
                    if (this.game.level == 2) {
                        this.game.menu.saveScores((byte) 1, 2, 0);
                    }
                    this.clearStaticData();
                    this.game.returnScreen = this.game.menu.screen;
                    this.game.previousScreen = this.game.menu.screen;
                    this.game.menu.prepareLoading();
                    this.game.menu.screen = 11;
                    this.game.resetLayout();
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(7);
                    return;
                }
                if (this.game.menu.rightSoftKeyPressed()) {
                    this.game.menu.screen = 4;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(8);
                    return;
                }
                break;
            }
            case 27: {
                if (!this.game.menu.leftSoftKeyPressed() && !this.game.menu.selectPressed()) {
                    // Until select or the left soft key is pressed, up and down only scroll the
                    // result text within 0 to maxScroll.
                    if (this.game.menu.isUpPressed()) {
                        if (this.game.menu.scrollOffset > 0) {
                            this.game.menu.scrollOffset--;
                        }
                        this.game.menu.resetPlayFlags(450);
                        return;
                    }
                    if (this.game.menu.isDownPressed()) {
                        if (this.game.menu.scrollOffset < this.game.menu.maxScroll) {
                            this.game.menu.scrollOffset++;
                        }
                        this.game.menu.resetPlayFlags(460);
                        return;
                    }
                    break;
                }
                // Select acts on resultPage, the page drawResultPage shows.
                this.game.menu.resetPlayFlags(57);
                if (this.game.resultPage == 0) {
                    // Pages 0 and 2 advance the three checkpoint counters by one and copy the
                    // newly reached row of GameScreen2.checkpoints. The page-1 path sets
                    // prevCheckpoint to -1, so the first advance after it reads row 0.
                    this.game.prevCheckpoint++;
                    this.game.checkpointIndex++;
                    this.game.activeCheckpoints++;
                    this.game.prevCheckpointX = GameScreen2.checkpoints[this.game.prevCheckpoint][0];
                    this.game.prevCheckpointY = GameScreen2.checkpoints[this.game.prevCheckpoint][this.game.colY];
                    this.game.prevCheckpointDir = GameScreen2.checkpoints[this.game.prevCheckpoint][this.game.colDirection];
                    this.game.prevCheckpointOrientation = GameScreen2.checkpoints[this.game.prevCheckpoint][this.game.colOrientation];
                    this.game.hitFlag = false;
                    this.game.resumeGame();
                    this.game.menu.screen = 12;
                    this.game.gateClosed = false;
                    this.game.resultPage = -1;
                    // Spawn rows 0 to 2 get slot 3 cleared, and the actor each row names in slot 0
                    // gets slot 16 set to 0; page 2 also does this for row 3.
                    ActorSystem.spawnData[0][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[0][0]][16] = 0;
                    ActorSystem.spawnData[1][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[1][0]][16] = 0;
                    ActorSystem.spawnData[2][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[2][0]][16] = 0;
                    // messageId is assigned twice before the message shows, and 103 is the value
                    // left when showMessage is set.
                    this.game.menu.messageId = 42;
                    this.game.menu.messageTimer = 0;
                    GameScreen2.playerDir = 0;
                    this.game.player.changeState((byte) 0, GameScreen2.playerDir, 0);
                    this.game.updateScrollTarget(0);
                    this.game.menu.showMessage = true;
                    this.game.deviceEventSeen = true;
                    this.game.menu.messageId = 103;
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                    // Progress and scores are saved after the state changes, so the save records
                    // the advanced checkpoint.
                    this.game.menu.saveGameState((byte) 0, 0, 5);
                    this.game.menu.saveScores((byte) 0, 2, 19);
                }
                else if (this.game.resultPage == 1) {
                    // On the final level, page 1 marks the game completed and goes to screen 23
                    // with all saves cleared and score 0. Otherwise the level goes up and loading
                    // screen 11 is prepared after level data is dropped. Both paths reset
                    // checkpoint tracking (prevCheckpoint -1, index 0, one active) and the two
                    // scene flags.
                    if (this.game.menu.isFinalLevel) {
                        this.game.gameCompleted = true;
                        this.game.menu.screen = 23;
                        this.game.menu.hasSave = false;
                        this.game.score = 0;
                        this.game.clearSave(0);
                        this.game.clearSave(1);
                        this.game.clearSave(2);
                    }
                    else {
                        this.game.level++;
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.menu.saveSettings((byte) 0, 1, 1);
                        this.clearStaticData();
                        this.game.levelEnded = true;
                        this.game.menu.screen = 11;
                        this.game.menu.prepareLoading();
                    }
                    this.game.menu.saveScores((byte) 0, 2, 19);
                    this.game.deviceEventSeen = false;
                    this.game.chaseSceneSeen = false;
                    this.game.prevCheckpoint = -1;
                    this.game.checkpointIndex = 0;
                    this.game.activeCheckpoints = 1;
                    GameScreen2.introActive = true;
                    GameScreen2.savePointReached = false;
                    this.game.menu.refresh();
                    this.game.sound.stopAll();
                }
                else if (this.game.resultPage == 2) {
                    this.game.prevCheckpoint++;
                    this.game.checkpointIndex++;
                    this.game.activeCheckpoints++;
                    this.game.prevCheckpointX = GameScreen2.checkpoints[this.game.prevCheckpoint][0];
                    this.game.prevCheckpointY = GameScreen2.checkpoints[this.game.prevCheckpoint][this.game.colY];
                    this.game.prevCheckpointDir = GameScreen2.checkpoints[this.game.prevCheckpoint][this.game.colDirection];
                    this.game.prevCheckpointOrientation = GameScreen2.checkpoints[this.game.prevCheckpoint][this.game.colOrientation];
                    this.game.secondEventPending = false;
                    this.game.resumeGame();
                    this.game.menu.screen = 12;
                    this.game.chaseSceneSeen = true;
                    this.game.firstFrame = false;
                    ActorSystem.spawnData[0][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[0][0]][16] = 0;
                    ActorSystem.spawnData[1][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[1][0]][16] = 0;
                    ActorSystem.spawnData[2][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[2][0]][16] = 0;
                    ActorSystem.spawnData[3][3] = 0;
                    ActorSystem.actorData[ActorSystem.spawnData[3][0]][16] = 0;
                    this.game.menu.messageId = 44;
                    // Only 104 remains in messageId when the message is shown.
                    this.game.menu.messageId = 104;
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                    // If the intro was still active it is marked passed, with a save point
                    // reached, before state, scores and settings are saved.
                    if (GameScreen2.introActive) {
                        GameScreen2.introActive = false;
                        GameScreen2.savePointReached = true;
                    }
                    this.game.menu.saveGameState((byte) 0, 0, 6);
                    this.game.menu.saveScores((byte) 0, 2, 19);
                    this.game.menu.saveSettings((byte) 0, 1, 1);
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                }
                else {
                    if (this.game.resultPage == 3) {
                        // keep the score across the progress save
                        final int savedScore = this.game.score;
                        // The score held before this call is written back after it, so the second
                        // save and the next level start from that value whatever the first save
                        // leaves in score.
                        this.game.menu.saveScores((byte) 1, 2, 2);
                        this.game.score = savedScore;
                        this.game.menu.saveScores((byte) 0, 2, 9);
                        this.game.level++;
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.menu.saveSettings((byte) 0, 1, 1);
                        // A 100 ms pause follows the saves; an interruption is ignored and loading
                        // goes on.
                        try {
                            Thread.sleep(100L);
                        }
                        catch (Exception ex) {}
                        this.game.menu.screen = 11;
                        this.game.menu.prepareLoading();
                        this.clearStaticData();
                        this.game.levelEnded = true;
                        this.game.sound.stopAll();
                        this.game.menu.refresh();
                        this.game.menu.resetPlayFlags(57);
                        // Pages 3, 4 and 5 return early and skip the common release below, but
                        // clearStaticData has already dropped the result images. Page 3 also
                        // resets resultPage to -1, while pages 4 and 5 leave it as it is.
                        this.game.resultPage = -1;
                        return;
                    }
                    if (this.game.resultPage == 4) {
                        this.game.menu.saveScores((byte) 0, 2, 19); // the score goes on into the next level
                        this.game.level++;
                        this.game.menu.screen = 11;
                        this.game.menu.prepareLoading();
                        this.game.menu.refresh();
                        this.clearStaticData();
                        this.game.levelEnded = true;
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.sound.stopAll();
                        this.game.menu.saveSettings((byte) 0, 1, 1);
                        return;
                    }
                    if (this.game.resultPage == 5) {
                        // Page 5 advances the level like page 4 but saves no scores first.
                        this.game.level++;
                        this.game.menu.screen = 11;
                        this.game.menu.prepareLoading();
                        this.game.menu.refresh();
                        this.clearStaticData();
                        this.game.levelEnded = true;
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.sound.stopAll();
                        this.game.menu.saveSettings((byte) 0, 1, 1);
                        return;
                    }
                    if (this.game.resultPage == 6) {
                        // Page 6 resets all the way back to screen 2. All three save slots are
                        // cleared; the menu backgrounds, HUD images and the stage, actor, spawn
                        // and boss tables are dropped; and the splash image is loaded again.
                        // ActorSystem.actorData and spawnData are null afterwards, so
                        // dispatchCommand's actor and spawn cases need them rebuilt before the
                        // next map is read. Strings are reloaded for the current language.
                        this.game.clearSave(0);
                        this.game.clearSave(1);
                        this.game.clearSave(2);
                        this.game.menu.menuBackground = null;
                        this.game.menu.menuForeground = null;
                        GameScreen2.introActive = true;
                        GameScreen2.savePointReached = false;
                        this.game.level = 1;
                        this.game.menu.selectedButton = 0;
                        this.game.sound.stopAll();
                        this.game.menu.screen = 2;
                        this.game.menu.splashImage = ResourceLoader.getImage(61440);
                        this.clearStaticData();
                        this.game.levelEnded = true;
                        this.releaseResultImages();
                        this.game.score = 0;
                        this.hudImage = null;
                        this.sideBarImage = null;
                        GameScreen2.stageData = null;
                        GameScreen2.stageScores = null;
                        GameScreen2.stageTimes = null;
                        GameScreen2.stageRings = null;
                        ActorSystem.actorData = null;
                        ActorSystem.spawnData = null;
                        GameScreen2.bossFrames = null;
                        GameScreen2.bossPaths = null;
                        GameScreen2.bossTimers = null;
                        this.game.menu.hasSave = false;
                        this.game.menu.loadStrings(MainMenu.languageCode);
                    }
                }
                // Reached for pages 0, 1, 2 and 6 and for any other value; the result images are
                // dropped so the next result page loads fresh ones.
                this.releaseResultImages();
                this.game.menu.refresh();
                this.game.menu.resetPlayFlags(55);
                return;
            }
            case 28: {
                if (!this.game.menu.leftSoftKeyPressed() && !this.game.menu.selectPressed()) {
                    if (this.game.menu.isUpPressed()) {
                        if (this.game.menu.scrollOffset > 0) {
                            this.game.menu.scrollOffset--;
                        }
                        this.game.menu.resetPlayFlags(450);
                        return;
                    }
                    if (this.game.menu.isDownPressed()) {
                        if (this.game.menu.scrollOffset < this.game.menu.maxScroll) {
                            this.game.menu.scrollOffset++;
                        }
                        this.game.menu.resetPlayFlags(460);
                        return;
                    }
                    break;
                }
                // Select on screen 28 resumes play on screen 12 with the level music. Levels 6, 3
                // and 5 also show their own message (100, 105 and 107), and only levels 6 and 3
                // set a flag marking it seen.
                this.game.resumeGame();
                this.game.menu.screen = 12;
                this.game.playLevelMusic();
                if (this.game.level == 6) {
                    this.game.bossPromptSeen = true;
                    this.game.menu.messageId = 100;
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                    this.game.bossScenePhase = 1;
                }
                if (this.game.level == 3) {
                    this.game.menu.messageId = 105;
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                    this.game.level3PromptSeen = true;
                }
                if (this.game.level == 5) {
                    this.game.menu.messageId = 107;
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                }
                this.game.menu.refresh();
                this.game.menu.resetPlayFlags(57);
                return;
            }
            case 29: {
                if (!this.game.menu.rightSoftKeyPressed() && !this.game.menu.isSoftKeyPressed()) {
                    // A touch or select steps through hints until hintPage reaches 37. The next
                    // press sets hintPage to -1, shows message 41 and returns to play on screen
                    // 12. The right soft key or soft key instead pauses into screen 14 with screen
                    // 29 remembered, so resuming from there calls resumeGame.
                    if (this.game.getTouchCount() == 0 && !this.game.menu.selectPressed()) {
                        break;
                    }
                    if (this.game.menu.hintPage < 37) {
                        this.game.menu.hintPage++;
                        this.game.menu.resetPlayFlags(5);
                        return;
                    }
                    this.game.menu.hintPage = -1;
                    this.game.menu.messageId = 41;
                    this.game.menu.messageTimer = 0;
                    this.game.menu.showMessage = true;
                    this.game.menu.screen = 12;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(53);
                    return;
                }
                this.game.player.savedScreen = this.game.menu.screen;
                this.game.previousScreen = this.game.menu.screen;
                this.game.sound.stopAll();
                this.game.menu.screen = 14;
                this.game.menu.refresh();
                this.game.menu.resetPlayFlags(58);
                return;
            }
            case 33: {
                // With fewer than seven languages, listScroll is forced to 0 on every call.
                if (this.game.menu.languageCount < 7) {
                    this.game.menu.listScroll = 0;
                }
                if (this.game.menu.isUpPressed() || this.game.menu.isDownPressed()) {
                    this.game.menu.stepLanguage(this.game.menu.isUpPressed() ? -1 : 1);
                    this.game.menu.resetPlayFlags(5);
                    return;
                }
                if (this.game.menu.leftSoftKeyPressed() || this.game.menu.selectPressed()) {
                    this.game.logDebug(new StringBuffer("scrollCounterTouch ::").append(this.game.menu.listScroll).append(" asdf::").append(this.game.menu.selectedIndex).toString());
                    // Same index rule as on screen 22: listScroll plus selectedIndex, read before
                    // listScroll is reset. This list was opened from screen 7, though, so it
                    // returns there with scrollOffset set to 1. The back key does the same without
                    // changing the language.
                    final int languageIndex = this.game.menu.listScroll + this.game.menu.selectedIndex;
                    this.game.menu.listScroll = 0;
                    this.game.menu.screen = 7;
                    this.game.menu.loadDemoInfo(languageIndex);
                    this.game.menu.setLanguage(this.game.menu.languageCodes[languageIndex]);
                    this.game.menu.loadFontsByIndex(languageIndex);
                    this.game.menu.scrollOffset = 1;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(555);
                }
                if (this.game.menu.rightSoftKeyPressed()) {
                    this.game.menu.scrollOffset = 1;
                    this.game.menu.screen = 7;
                    this.game.menu.refresh();
                    this.game.menu.resetPlayFlags(555);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
