/**
 * Runs the player character each frame on top of shared static state in GameScreen2. update reads
 * input through pollDirection into queuedAction, probes map tiles around the fixed-point position
 * and runs a state machine keyed on GameScreen2.playerState. After that it handles the level-6
 * arena, the level-2 capture, level completion, camera, ropes, aim and the watcher. Most
 * transitions go through changeState, which sets the sprites[7][0] animation for the new state and
 * records playerState last. updateWatcher and drawSprites share baseX/targetOffsetX to time and
 * place flying enemies and a watcher sprite. updateFade steps a fade counter, and handleBackKey
 * maps the back key to menu screen changes.
 */
class Player
{
    final GameScreen2 game;

    /**
     * Seeds the constants that updateWatcher and drawSprites use, and the starting values update
     * relies on. queuedAction and the three probe tiles start at -1, which the rest of the code
     * reads as "no input" or "no tile sampled". savedScreen starts at -100, a value that differs
     * from 12 and 29, so handleBackKey on the pause screen takes its plain-return branch until
     * some screen is saved.
     */
    Player(GameScreen2 g)
    {
        idleState       = 2;
        pendingJump     = 0;
        walkState       = 3;
        hitState        = 4;
        // Number of updateWatcher calls an enemy spends resting in state 1 before it launches.
        // Half of it, 40, is the tick at which the watcher may start a turn.
        cycleLength     = 80;
        targetOffsetX   = 0;
        // Near-side launch offsets from baseX in pixels. jumpUpOffset is used for launches to the
        // right and jumpDownOffset for launches to the left; the far-side choice uses 240 instead.
        jumpUpOffset    = 92;
        jumpDownOffset  = -75;
        baseX           = 0;
        facing          = 1;
        targetX         = 0;
        targetY         = 0;
        stunned         = false;
        spinCounter     = 0;
        // Added to the player's pixel Y in drawSprites to give the screen-independent Y at which
        // flying enemies are drawn.
        groundY         = 140;
        queuedAction    = -1;
        partnerAction   = 0;
        lastSound       = -1;
        prevAttackVariant = -1;
        lastJumpFrame   = -1;
        airTime         = 0;
        fatalFall       = false;
        probeTileAhead  = -1;
        probeTileBelow  = -1;
        probeTileFront  = -1;
        footX           = 0;
        footY           = 0;
        footOffsetX     = 0;
        footOffsetY     = 0;
        ropeJumpShift   = 0;
        // Records which menu screen the pause screen (14) was entered from. handleBackKey case 14
        // reads it to decide where back returns to.
        savedScreen = -100;
        game            = g;
    }

    int     idleState;
    int     pendingJump;
    /**
     * Each enemy row cycles its state slot 1 → 2 → 3 → 1: rest and count, one setup tick, then fly
     * until the animation has run 3430. The watcher's own turn sequence is advanced at the end.
     * The loop only reads getElapsed, so the timings advance only while drawSprites keeps calling
     * update on the same sprites.
     */
    public void updateWatcher()
    {
        // baseX and targetOffsetX are single fields of this object rather than per row. When
        // several rows launch, the last launch sets the target that every flying enemy is drawn
        // at.
        for (int i = 0; i < GameScreen2.enemyStates.length; i++)
        {
            switch (GameScreen2.enemyStates[i][game.enemyStateSlot])
            {
            case 1:
                // Rest state: the timer slot counts one per call. cycleLength is 80, so a launch
                // happens on the 80th call after the timer was zeroed.
                GameScreen2.enemyStates[i][game.enemyTimerSlot]++;
                // The watcher turn is only started from its rest sprite, so a turn or return
                // already under way is never restarted midway.
                if (GameScreen2.enemyStates[i][game.enemyTimerSlot] == cycleLength >> 1 && game.randomByte(0, 2) == 0 && game.watcherSprite == game.watcherRestSprite)
                {
                    game.watcherSprite = game.watcherTurnSprite;
                    GameScreen2.enemySprites[game.watcherSprite].setAnimation(3);
                }
                if (GameScreen2.enemyStates[i][game.enemyTimerSlot] == cycleLength)
                {
                    // The timer is zeroed here so the next rest period after this flight counts
                    // from zero again. State 3 also zeroes it when the flight ends.
                    GameScreen2.enemyStates[i][game.enemyTimerSlot] = 0;
                    // playerDir 0 is the left-facing direction (pollDirection maps left to 0), so
                    // the enemy is launched to the player's left with a negative offset. Otherwise
                    // it goes to the right.
                    if (GameScreen2.playerDir == 0)
                    {
                        // Column 0 records the side: 2 for left, 1 for right. State 2 reads it on
                        // the next call to pick the facing and the flight animation.
                        GameScreen2.enemyStates[i][0] = 2;
                        if (game.randomByte(0, 2) == 0)
                        {
                            // The player's pixel X is captured once at launch. drawSprites adds
                            // the offset to this fixed base, so the target does not follow the
                            // player horizontally afterwards.
                            baseX = GameScreen2.playerX >> 8;
                            // Near-left target, for example with randomByte returning 15: -75 - 15
                            // = -90 px from baseX.
                            targetOffsetX = jumpDownOffset - game.randomByte(10, 20);
                        } else
                        {
                            // Far-left target, for example with randomByte returning 15: -(240 -
                            // 15) = -225 px from baseX.
                            targetOffsetX = -(240 - game.randomByte(10, 20));
                            baseX = GameScreen2.playerX >> 8;
                        }
                        GameScreen2.enemyStates[i][game.enemyStateSlot] = 2;
                    } else
                    {
                        GameScreen2.enemyStates[i][0] = 1;
                        if (game.randomByte(0, 2) == 0)
                        {
                            baseX = GameScreen2.playerX >> 8;
                            // Near-right target, for example with randomByte returning 15: 92 + 15
                            // = 107 px from baseX. The far choice on the next branch gives 240 -
                            // 15 = 225 px.
                            targetOffsetX = jumpUpOffset + game.randomByte(10, 20);
                        } else
                        {
                            targetOffsetX = 240 - game.randomByte(10, 20);
                            baseX = GameScreen2.playerX >> 8;
                        }
                        GameScreen2.enemyStates[i][game.enemyStateSlot] = 2;
                    }
                }
                break;

            // One-tick setup: sets facing (1 for a right launch, 2 for a left one), starts flight
            // animation 0 or 1 on this row's own sprite, and moves straight on to the flying
            // state.
            case 2:
                if (GameScreen2.enemyStates[i][0] == 1)
                {
                    facing = 1;
                    GameScreen2.enemyStates[i][game.enemyStateSlot] = 3;
                    GameScreen2.enemySprites[i].setAnimation(0);
                    break;
                }
                facing = 2;
                GameScreen2.enemyStates[i][game.enemyStateSlot] = 3;
                GameScreen2.enemySprites[i].setAnimation(1);
                break;

            case 3:
                // The flight ends when this row's animation has run 3430. On its way back to rest
                // there is a further chance to start a watcher turn, again only from the rest
                // sprite.
                if (GameScreen2.enemySprites[i].getElapsed() >= 3430)
                {
                    if (game.randomByte(0, 4) == 0 && game.watcherSprite == game.watcherRestSprite)
                    {
                        game.watcherSprite = game.watcherTurnSprite;
                        GameScreen2.enemySprites[game.watcherSprite].setAnimation(3);
                    }
                    GameScreen2.enemyStates[i][game.enemyStateSlot] = 1;
                    GameScreen2.enemyStates[i][game.enemyTimerSlot] = 0;
                }
                break;
            }
        }

        // The watcher moves from the turn sprite (animation 3) to the back sprite (animation 5),
        // then to the rest sprite (animation 2). Each change waits for 1950 of elapsed time on the
        // sprite currently shown. game.watcherSprite is an index into enemySprites, and each step
        // switches it to a different sprite.
        if (game.watcherSprite == game.watcherTurnSprite)
        {
            if (GameScreen2.enemySprites[game.watcherSprite].getElapsed() >= 1950)
            {
                game.watcherSprite = game.watcherBackSprite;
                GameScreen2.enemySprites[game.watcherSprite].setAnimation(5);
            }
        } else
        if (game.watcherSprite == game.watcherBackSprite && GameScreen2.enemySprites[game.watcherSprite].getElapsed() >= 1950)
        {
            game.watcherSprite = game.watcherRestSprite;
            GameScreen2.enemySprites[game.watcherSprite].setAnimation(2);
        }
    }

    int     walkState;
    int     hitState;
    /**
     * Draws the watcher and every flying enemy, then advances their animations by frameTime.
     * updateWatcher depends on that advance to see elapsed time grow.
     */
    public void drawSprites()
    {
        // The target is rebuilt every frame. X stays fixed from launch, but Y follows the player's
        // current height plus groundY, so a flight tracks the player vertically.
        targetX = baseX + targetOffsetX;
        targetY = (GameScreen2.playerY >> 8) + groundY;

        GameScreen2.enemySprites[game.watcherSprite].setTransform(0);
        GameScreen2.enemySprites[game.watcherSprite].setImage(game.spriteImage);
        // The watcher is drawn at a fixed screen position, 120, 400, with no camera offset, unlike
        // the flying enemies below.
        GameScreen2.enemySprites[game.watcherSprite].setX(120);
        GameScreen2.enemySprites[game.watcherSprite].setY(400);
        GameScreen2.enemySprites[game.watcherSprite].paint(game.graphics);
        GameScreen2.enemySprites[game.watcherSprite].update(game.frameTime); // its turns last 1950 ms

        // Only rows in the flying state are drawn. Because targetX/targetY are shared, all flying
        // enemies appear at the same world position minus the camera.
        for (int i = 0; i < GameScreen2.enemyStates.length; i++)
            switch (GameScreen2.enemyStates[i][game.enemyStateSlot])
            {
            case 3:
                GameScreen2.enemySprites[i].setImage(game.spriteImage);
                GameScreen2.enemySprites[i].setX(targetX - GameScreen2.cameraX);
                GameScreen2.enemySprites[i].setY(targetY - GameScreen2.cameraY);
                GameScreen2.enemySprites[i].setTransform(0);
                GameScreen2.enemySprites[i].paint(game.graphics);
                GameScreen2.enemySprites[i].update(game.frameTime); // a flight lasts 3430 ms
                break;
            }
    }

    /**
     * Clears the whole screen to black on every call, then steps game.fadeAlpha by 25. Fade-out
     * (state 1) counts up; starting from 0 it takes ten calls to reach 250, and on the eleventh
     * call it sets 255, enters state 2 and switches the menu to screen 26 with all sound stopped.
     * Fade-in (state 3) counts down from 255 through 230, 205 and so on to 5, then finishes at 0
     * in state 0. States 0 and 2 only clear the screen.
     */
    public void updateFade()
    {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());

        if (game.fadeState == 1)
        {
            if (game.fadeAlpha < 250)
            {
                game.fadeAlpha += 25;
                return;
            }
            game.fadeState = 2;
            game.fadeAlpha = 255;
            game.menu.screen = 26;
            game.sound.stopAll();
            game.menu.refresh();
            game.menu.resetPlayFlags(7);
        } else
        if (game.fadeState == 3)
        {
            if (game.fadeAlpha > 25)
            {
                game.fadeAlpha -= 25;
                return;
            }
            game.fadeState = 0;
            game.fadeAlpha = 0;
        }
    }

    int     cycleLength;
    int     targetOffsetX;
    /**
     * Drives the second sprite in row 7. Action 0 plays animation 51 + lastDir and action 1 plays
     * 53 + lastDir; any other action only updates the stored fields. partnerAction is read by the
     * chase code in update and handleMovement, which only start action 1 while it is still 0, so
     * the animation is not restarted every frame. lastSound receives the current
     * GameScreen2.playerDir, not the lastDir argument.
     */
    public void setPartnerAction(byte action, byte lastDir, int sfxId)
    {
        switch (action)
        {
        case 0:
            GameScreen2.sprites[7][1].setAnimation(51 + lastDir);
            break;

        case 1:
            GameScreen2.sprites[7][1].setAnimation(53 + lastDir);
            break;
        }
        partnerAction = action;
        lastSound = GameScreen2.playerDir;
    }

    int     jumpUpOffset;
    int     jumpDownOffset;
    int     baseX;
    int     facing;
    int     targetX;
    int     targetY;
    boolean stunned;
    int     spinCounter;
    int     groundY;
    /**
     * Each case plays animation base + lastDir, so a lastDir of 0 or 1 picks the left or right
     * member of a pair. The jump origin is cleared on every call and set again only for state 3.
     * playerState is assigned at the very end, so code inside the switch still sees the previous
     * state; case 4 relies on this.
     */
    public void changeState(byte newState, byte lastDir, int sfxId)
    {
        game.currentState = newState;
        GameScreen2.jumpStartX = 0;
        GameScreen2.jumpStartY = 0;

        // Leaving walking (1) or jumping (3) for any other state resets the second row-7 sprite to
        // action 0, using the facing held before this call.
        if (newState != 1 && newState != 3)
            setPartnerAction((byte)0, GameScreen2.playerDir, 22);

        switch (newState)
        {
        case 0:
            // ropeJumpShift is cleared on every return to idle, so the next rope jump (state 20)
            // accumulates its horizontal shift from zero.
            ropeJumpShift = 0;
            GameScreen2.sprites[7][0].setAnimation(0 + lastDir);
            // Once the chase is over, idle keeps the old playerDir and the partner is left alone;
            // only the animation uses lastDir.
            if (!game.chaseOver)
            {
                setPartnerAction((byte)0, lastDir, 0);
                GameScreen2.playerDir = lastDir;
            }
            break;

        case 1:
            GameScreen2.sprites[7][0].setAnimation(23 + lastDir);
            GameScreen2.playerDir = lastDir;
            break;

        case 2:
            GameScreen2.sprites[7][0].setAnimation(2 + lastDir);
            break;

        case 3:
            GameScreen2.sprites[7][0].setAnimation(8 + lastDir);
            if (lastDir < 2)
                GameScreen2.playerDir = lastDir;
            // Records where the jump started. Setting lastJumpFrame to -1 disables the left/right
            // drift in update case 3 until one jump frame has been sampled, which includes the
            // restart used for a mid-air turn.
            GameScreen2.jumpStartX = GameScreen2.playerX;
            GameScreen2.jumpStartY = GameScreen2.playerY;
            lastJumpFrame = -1;
            break;

        case 4:
            // The variant is only re-rolled when not already attacking, because playerState still
            // holds the old state here. Repeated fire presses during an attack keep the current
            // animation.
            if (GameScreen2.playerState != 4)
            {
                byte flip = game.randomByte(0, 1);
                if (flip == prevAttackVariant)
                    attackRepeatCount++;
                else
                {
                    attackRepeatCount = 0;
                    attackRepeatCount++;
                }
                // avoid picking the same variant more than three times in a row
                if (flip == prevAttackVariant && attackRepeatCount > 3)
                {
                    attackRepeatCount = 0;
                    if (flip == 0)
                    {
                        attackRepeatCount++;
                        flip = 1;
                    } else
                    {
                        attackRepeatCount++;
                        flip = 0;
                    }
                }
                // Variant 0 plays animation 18 + lastDir and variant 1 plays 16 + lastDir. update
                // case 4 ends variant 1 after 500 of elapsed time and variant 0 after 510.
                if (flip == 0)
                {
                    GameScreen2.sprites[7][0].setAnimation(18 + lastDir);
                    attackVariant = 0;
                } else
                {
                    GameScreen2.sprites[7][0].setAnimation(16 + lastDir);
                    attackVariant = 1;
                }
                prevAttackVariant = flip;
            }
            GameScreen2.playerDir = lastDir;
            break;

        // State 6 waits 800 of elapsed time in update and then clears stunned. lastInput is set to
        // the facing so the held direction is not treated as a new press.
        case 6:
            GameScreen2.sprites[7][0].setAnimation(25 + lastDir);
            GameScreen2.playerDir = lastDir;
            GameScreen2.lastInput = GameScreen2.playerDir;
            break;

        case 7:
            // On level 2 the death sound plays only when the player has not been caught, no chase
            // is active and the chase is over. Every other level always plays it.
            if (game.level == 2)
            {
                if (!game.isCaught() && !game.chaseActive && game.chaseOver)
                    game.sound.play(5);
            } else
            {
                game.sound.play(5);
            }
            GameScreen2.sprites[7][0].setAnimation(28 + lastDir);
            GameScreen2.playerDir = lastDir;
            GameScreen2.lastInput = GameScreen2.playerDir;
            break;

        case 8:
            // Entering a fall restarts the air-time count that update case 8 compares with the
            // fatal-fall limit, and clears any remaining jump lift.
            airTime = 0;
            GameScreen2.sprites[7][0].setAnimation(10 + lastDir);
            game.jumpHeight = 0;
            GameScreen2.playerDir = lastDir;
            break;

        case 9:
            GameScreen2.sprites[7][0].setAnimation(20 + lastDir);
            GameScreen2.playerDir = lastDir;
            GameScreen2.lastInput = GameScreen2.playerDir;
            break;

        case 10:
            GameScreen2.sprites[7][0].setAnimation(32 + lastDir);
            break;

        // State 11 sets no animation, so the elapsed check reads the animation still running. The
        // Y snap rounds the pixel row down to a multiple of 16 and drops the fraction bits; for
        // example pixel Y 135 has remainder 7 and becomes 128.
        case 11:
            if (GameScreen2.sprites[7][0].getElapsed() >= 400)
                changeState((byte)0, GameScreen2.playerDir, 32);
            if ((GameScreen2.playerY >> 8) % 16 > 0)
                GameScreen2.playerY = ((GameScreen2.playerY >> 8) - (GameScreen2.playerY >> 8) % 16) << 8;
            break;

        case 12:
            GameScreen2.sprites[7][0].setAnimation(34 + lastDir);
            break;

        case 13:
            GameScreen2.sprites[7][0].setAnimation(36 + lastDir);
            break;

        case 14:
            GameScreen2.sprites[7][0].setAnimation(42 + lastDir);
            break;

        case 15:
            GameScreen2.sprites[7][0].setAnimation(40 + lastDir);
            break;

        case 16:
            GameScreen2.sprites[7][0].setAnimation(42 + lastDir);
            break;

        case 17:
            GameScreen2.sprites[7][0].setAnimation(6 + lastDir);
            break;

        // The rope-jump animation is chosen from the current playerDir (48 for 0, 46 otherwise),
        // not from lastDir. The sprite is placed at game.throwY.
        case 20:
            if (GameScreen2.playerDir == 0)
                GameScreen2.sprites[7][0].setAnimation(48);
            else
                GameScreen2.sprites[7][0].setAnimation(46);
            GameScreen2.sprites[7][0].setY(game.throwY);
            break;
        }
        GameScreen2.playerState = newState;
    }

    /**
     * Tiles sampled by update each frame: the foot position ahead, the trailing edge used while
     * jumping or climbing, and the leading edge of the 41-pixel body. Each is -1 when it was not
     * sampled this frame.
     */
    int     probeTileAhead;
    int     probeTileBelow;
    int     probeTileFront;
    /**
     * Direction code from pollDirection for this frame: 0 left, 1 right, 2 down, 3 up, 4 fire, 6
     * jump left, 7 jump right, or -1 for none. It is reset to -1 at the start of every update.
     */
    byte    queuedAction;
    int     partnerAction;
    int     lastSound;
    /**
     * Which attack animation is playing, 0 or 1. update case 4 uses it to pick the end time, 510
     * or 500.
     */
    int     attackVariant;
    int     attackRepeatCount;
    int     prevAttackVariant;
    /**
     * Last sprites[7][0] frame seen during a jump, or -1 right after entering state 3. Horizontal
     * drift only runs once this is no longer -1.
     */
    int     lastJumpFrame;
    /**
     * Counts update calls spent dropping with no lift left. Once it passes the per-level limit it
     * sets fatalFall.
     */
    int     airTime;
    boolean fatalFall;
    /**
     * Buttons are checked in a fixed priority: up, down, fire, left, right, jump-right, jump-left.
     * Only the first held one counts. The on-screen pad frames are reset to 0 and 7 and then set
     * for the chosen button. While an item is held (heldItem != -1), fire still takes the branch
     * but returns -1, so left and right are ignored while fire is down.
     */
    public byte pollDirection()
    {
        boolean up = game.menu.isUpPressed();
        boolean left = game.menu.leftPressed();
        boolean right = game.menu.rightPressed();
        boolean down = game.menu.isDownPressed();
        boolean fire = game.menu.firePressed();
        boolean jumpRight = game.menu.jumpRightPressed();
        boolean jumpLeft = game.menu.jumpLeftPressed();
        byte direction = -1;

        game.gameScreen.dpadFrame = 0;
        game.gameScreen.fireButtonFrame = 7;

        if (up)
        {
            game.gameScreen.dpadFrame = 3;
            direction = 3;
        } else
        if (down)
        {
            game.gameScreen.dpadFrame = 5;
            direction = 2;
        } else
        if (fire || game.menu.firePressed())
        {
            if (game.heldItem == -1)
            {
                game.gameScreen.dpadFrame = 0;
                game.gameScreen.fireButtonFrame = 8;
                direction = 4;
            }
        } else
        if (left)
        {
            game.gameScreen.dpadFrame = 6;
            direction = 0;
        } else
        if (right)
        {
            game.gameScreen.dpadFrame = 4;
            direction = 1;
        } else
        if (jumpRight)
        {
            game.gameScreen.dpadFrame = 2;
            direction = 7;
        } else
        if (jumpLeft)
        {
            game.gameScreen.dpadFrame = 1;
            direction = 6;
        }

        return direction;
    }

    int     footX;
    int     footY;
    int     footOffsetX;
    int     footOffsetY;
    int     ropeJumpShift;
    public int savedScreen;
    /**
     * Runs in the walking state with the frame's input, the tile under the foot ahead (neighbor)
     * and the tile at the leading edge (nextTile). With no input it returns to idle and clears
     * lastInput; the rest then only sets inputHeld, because playerState is now 0 and direction is
     * -1.
     */
    void handleMovement(byte direction, int neighbor, int nextTile)
    {
        if (direction == -1)
        {
            changeState((byte)0, GameScreen2.playerDir, 35);
            GameScreen2.lastInput = direction;
        }

        // Continuing to hold the same direction while not idle moves the player. Any other
        // direction falls to the else branch, which restarts a state.
        if (GameScreen2.playerState != 0 && direction == GameScreen2.lastInput)
        {
            if (game.chaseActive && game.level == 2)
            {
                if (GameScreen2.playerDir == 0)
                {
                    // 11520 is 45 px in 8-bit fixed point. On the level-2 chase the chaser copies
                    // the player's step whenever it is at least 45 px away on the side the player
                    // faces, and the partner sprite starts action 1 once.
                    if (game.chaserX - GameScreen2.playerX >= 11520 && !game.chaseOver)
                    {
                        game.chaserX += ScoreProvider.moveSteps[GameScreen2.playerDir][0] << 8;
                        if (partnerAction == 0)
                            setPartnerAction((byte)1, GameScreen2.playerDir, 7);
                    }
                } else
                if (GameScreen2.playerDir == 1 && GameScreen2.playerX - game.chaserX >= 11520 && !game.chaseOver)
                {
                    game.chaserX += ScoreProvider.moveSteps[GameScreen2.playerDir][0] << 8;
                    if (partnerAction == 0)
                        setPartnerAction((byte)1, GameScreen2.playerDir, 8);
                }
            }
            // Samples the tile 20 px right of the player's X and 16 px above their Y, whatever the
            // facing. It is used to spot steps and slopes beside the player.
            int rightTile = game.getTileAt((GameScreen2.playerX >> 8) + 20, (GameScreen2.playerY >> 8) - 16);
            // The step is taken only if the foot tile is ground, floor, step or ladder and the
            // leading edge is not a block, not tile 222, 230, 231 or 242, and not -1.
            if ((neighbor >= game.groundTileFirst && neighbor <= game.groundTileLast || neighbor == game.floorTile || neighbor == game.stepTileLeft || neighbor == game.stepTileRight || neighbor == game.ladderTile || neighbor == game.ladderTileAlt || neighbor == game.ladderTopTile) && (nextTile < game.blockTileFirst || nextTile > game.blockTileLast) && nextTile != 222 && nextTile != 230 && nextTile != 231 && nextTile != 242 && nextTile != -1)
            {
                GameScreen2.playerX += ScoreProvider.moveSteps[GameScreen2.playerDir][0] << 8;
                // After a step the sub-tile part of the pixel Y is removed so the player sits on a
                // tile row; for example pixel Y 133 becomes 128 while the fraction bits are kept.
                if ((GameScreen2.playerY >> 8) % 16 != 0)
                    GameScreen2.playerY -= ((GameScreen2.playerY >> 8) % 16) << 8;
            } else
            if (neighbor != game.slopeUpTile && neighbor != game.slopeDownTile && rightTile != game.stepTileLeft && rightTile != game.stepTileRight && neighbor != game.ladderTile && neighbor != game.ladderTileAlt && neighbor != game.ladderTopTile && (neighbor < game.blockTileFirst || neighbor > game.blockTileLast) && (nextTile < game.blockTileFirst || nextTile > game.blockTileLast) && nextTile != 222 && nextTile != 230 && nextTile != 231 && nextTile != 242 && nextTile != -1)
            {
                GameScreen2.playerX += (ScoreProvider.moveSteps[GameScreen2.playerDir][0] * 2) << 8;
                changeState((byte)8, GameScreen2.playerDir, 36);
            }
            // Slope handling moves 2048, which is 8 px, on each axis. Walking right on an up-slope
            // rises 8 px unless the floor tile four steps ahead at foot level has been reached.
            if (neighbor == game.slopeUpTile && GameScreen2.playerDir == 1)
            {
                GameScreen2.playerX += 2048;
                if (game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.moveSteps[GameScreen2.playerDir][0] * 4, GameScreen2.playerY >> 8) != game.floorTile)
                    GameScreen2.playerY -= 2048;
            } else
            if (neighbor == game.slopeUpTile && GameScreen2.playerDir == 0)
            {
                GameScreen2.playerX -= 2048;
                GameScreen2.playerY += 2048;
            } else
            if ((neighbor == game.slopeDownTile || neighbor == game.stepTileRight) && GameScreen2.playerDir == 0)
            {
                GameScreen2.playerX -= 2048;
                GameScreen2.playerY -= 2048;
            } else
            if (neighbor == game.slopeDownTile && GameScreen2.playerDir == 1)
            {
                GameScreen2.playerX += 2048;
                GameScreen2.playerY += 2048;
            }
            // Standing on floor with a slope beside puts the player up 4096, one 16-px tile, so
            // they start on the slope surface.
            if (neighbor == game.floorTile && (rightTile == game.slopeUpTile || rightTile == game.slopeDownTile))
                GameScreen2.playerY -= 4096;
            // Storing the direction makes the same input on the next frame take the movement
            // branch again.
            GameScreen2.lastInput = direction;
        } else
        if (direction != -1)
        {
            // Left or right restarts via idle with the new facing; update case 0 then enters
            // walking on a following frame if the key is still held. Up jumps only when nextTile
            // is not -1. Jump-left and jump-right codes (6, 7) change no state here and are only
            // recorded.
            if (direction < 2)
            {
                if (game.level == 2)
                    setPartnerAction((byte)0, GameScreen2.playerDir, 9);
                changeState((byte)0, direction, 37);
            } else
            if (direction == 3 && nextTile != -1)
            {
                game.jumpTurnCount = 0;
                changeState((byte)3, GameScreen2.playerDir, 38);
            } else
            if (direction == 2)
                changeState((byte)2, GameScreen2.playerDir, 39);
            else
            if (direction == 4)
                changeState((byte)4, GameScreen2.playerDir, 40);
            GameScreen2.lastInput = direction;
        }
        // Set on every call, including the no-input path.
        GameScreen2.inputHeld = 1;
    }

    /**
     * Order each frame: input gating, tile probes, the state machine, then the level-6 arena lock,
     * the level-2 capture, level completion, and the camera, rope, aim and watcher updates.
     * Several states return early and skip everything after the switch for that frame.
     */
    public void update()
    {
        queuedAction = -1;
        // On screen 12 input is only read once startDelay passes 5, and it is then pinned at 10 so
        // it stays past 5. Starting from 0, the intro message appears on the fifth call, the sixth
        // call only counts to 6, and input is first polled on the seventh. On any other screen
        // queuedAction stays -1.
        if (game.menu.screen == 12)
        {
            if (game.startDelay > 5)
            {
                queuedAction = pollDirection();
                game.startDelay = 10;
            } else
            {
                game.startDelay++;
                // The condition reduces to introActive or no save point reached. Level 1 opens
                // hint screen 29 when hints are enabled and otherwise shows message 41; levels 4
                // and 5 show messages 47 and 48.
                if (game.startDelay == 5 && (GameScreen2.introActive || !GameScreen2.introActive && !GameScreen2.savePointReached))
                    if (game.level == 1)
                    {
                        if (game.menu.hintsEnabled)
                        {
                            game.menu.screen = 29;
                            game.menu.refresh();
                        } else
                        {
                            game.menu.messageId = 41;
                            game.menu.messageTimer = 0;
                            game.menu.showMessage = true;
                        }
                    } else
                    if (game.level == 4)
                    {
                        game.menu.messageId = 47;
                        game.menu.messageTimer = 0;
                        game.menu.showMessage = true;
                    } else
                    if (game.level == 5)
                    {
                        game.menu.messageId = 48;
                        game.menu.messageTimer = 0;
                        game.menu.showMessage = true;
                    }
            }
        }

        probeTileAhead = -1;
        probeTileBelow = -1;
        probeTileFront = -1;

        // positions are fixed point with 8 fractional bits
        if (GameScreen2.playerDir < 2)
        {
            // Only facings 0 and 1 sample tiles. Subtracting jumpHeight samples the airborne foot
            // position. The front probe adds playerDir * 41, which is 0 px for left and 41 px for
            // right: the leading edge of a 41-px-wide body.
            probeTileAhead = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], (GameScreen2.playerY >> 8) - game.jumpHeight);
            probeTileFront = game.getTileAt((GameScreen2.playerX >> 8) + GameScreen2.playerDir * 41, (GameScreen2.playerY >> 8) - game.jumpHeight);
        }

        switch (GameScreen2.playerState)
        {
        case 0:
            // Fire while idle next to a spawn entry whose column 7 is 0 activates it on levels 1,
            // 3 and 5. Column 2 is set to 1 and its sprite plays the animation stored in column 6;
            // level 1 also starts sprites[6][0]. The early return skips the camera and other
            // updates for this frame.
            if (game.menu.firePressed() && game.level == 1 && GameScreen2.spawnList[game.nearbyObject][7] == 0)
            {
                GameScreen2.spawnList[game.nearbyObject][2] = 1;
                GameScreen2.sprites[9][game.nearbyObject].setAnimation(GameScreen2.spawnList[game.nearbyObject][6]);
                GameScreen2.sprites[6][0].setAnimation(1);
                game.menu.resetPlayFlags(7);
                return;
            }
            if (game.menu.firePressed() && game.level == 3 && GameScreen2.spawnList[game.nearbyObject][7] == 0)
            {
                GameScreen2.spawnList[game.nearbyObject][2] = 1;
                GameScreen2.sprites[9][game.nearbyObject].setAnimation(GameScreen2.spawnList[game.nearbyObject][6]);
                game.menu.resetPlayFlags(7);
                return;
            }
            if (game.menu.firePressed() && game.level == 5 && GameScreen2.spawnList[game.nearbyObject][7] == 0)
            {
                GameScreen2.spawnList[game.nearbyObject][2] = 1;
                GameScreen2.sprites[9][game.nearbyObject].setAnimation(GameScreen2.spawnList[game.nearbyObject][6]);
                game.menu.resetPlayFlags(7);
                return;
            }
            if (queuedAction != -1)
            {
                switch (queuedAction)
                {
                case 0:
                case 1:
                    // Walking starts only if the foot tile ahead is a support tile and not a
                    // block. A block at the front edge stops the player only when pressing toward
                    // the current facing, so the player can still turn away from a wall. A blocked
                    // press keeps the old facing.
                    if ((probeTileAhead < game.groundTileFirst || probeTileAhead > game.groundTileLast) && probeTileAhead != game.floorTile && probeTileAhead != game.slopeUpTile && probeTileAhead != game.slopeDownTile && probeTileAhead != game.ladderTopTile && probeTileAhead != game.ladderTile && probeTileAhead != game.ladderTileAlt && probeTileAhead != game.stepTileRight && probeTileAhead != game.stepTileLeft || probeTileAhead >= game.blockTileFirst && probeTileAhead <= game.blockTileLast || probeTileFront >= game.blockTileFirst && probeTileFront <= game.blockTileLast && queuedAction == GameScreen2.playerDir)
                        break;
                    changeState((byte)1, queuedAction, 1);
                    break;

                case 2:
                    // Down on a ladder top enters state 10 and up beside a ladder enters state 12.
                    // Both first shift X by 8 px when the pixel X sits exactly on a 16-px
                    // boundary, so the player lines up with the ladder.
                    if (probeTileAhead == game.ladderTopTile)
                    {
                        GameScreen2.playerX += (GameScreen2.playerX >> 8) % 16 == 0 ? 2048 : 0;
                        changeState((byte)10, GameScreen2.playerDir, 4);
                    } else
                    {
                        changeState((byte)2, GameScreen2.playerDir, 5);
                    }
                    break;

                case 3:
                    if (probeTileAhead == game.ladderTile || probeTileAhead == game.ladderTileAlt)
                    {
                        GameScreen2.playerX += (GameScreen2.playerX >> 8) % 16 == 0 ? 2048 : 0;
                        changeState((byte)12, GameScreen2.playerDir, 6);
                    } else
                    {
                        game.jumpTurnCount = 0;
                        changeState((byte)3, GameScreen2.playerDir, 7);
                    }
                    break;

                case 4:
                    changeState((byte)4, GameScreen2.playerDir, 8);
                    game.sound.play(1);
                    break;

                // Jump-left (6) and jump-right (7) become facings 0 and 1 by subtracting 6, and
                // the jump starts at once in that direction.
                case 6:
                case 7:
                    game.jumpTurnCount = 0;
                    changeState((byte)3, (byte)(queuedAction - 6), 9);
                    GameScreen2.playerDir = (byte)(queuedAction - 6);
                    game.menu.resetPlayFlags(7);
                    break;

                case 5:
                default:
                    break;
                }
                // Recording the input as lastInput lets handleMovement see the same held direction
                // next frame and keep walking. The break skips the edge check below.
                GameScreen2.inputHeld = 0;
                GameScreen2.lastInput = queuedAction;
                break;
            }
            // With no input and no support or block under the foot ahead, the idle player drops:
            // pushed two steps outward and put into the fall state.
            if ((probeTileAhead < game.groundTileFirst || probeTileAhead > game.groundTileLast) && probeTileAhead != game.floorTile && probeTileAhead != game.slopeUpTile && probeTileAhead != game.slopeDownTile && probeTileAhead != game.ladderTopTile && probeTileAhead != game.ladderTile && probeTileAhead != game.ladderTileAlt && probeTileAhead != game.stepTileRight && probeTileAhead != game.stepTileLeft && (probeTileAhead < game.blockTileFirst || probeTileAhead > game.blockTileLast))
            {
                GameScreen2.playerX += (ScoreProvider.moveSteps[GameScreen2.playerDir][0] * 2) << 8;
                changeState((byte)8, GameScreen2.playerDir, 10);
            }
            break;

        case 1:
            handleMovement(queuedAction, probeTileAhead, probeTileFront);
            break;

        case 2:
            // Crouching lasts only while down stays queued; any other input, or none, returns to
            // idle.
            if (queuedAction != 2)
                changeState((byte)0, GameScreen2.playerDir, 11);
            break;

        case 3:
            if (queuedAction != -1 && queuedAction < 2)
                GameScreen2.inputHeld = 1;
            GameScreen2.playerScreenX = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
            GameScreen2.playerScreenY = (short)((GameScreen2.playerY >> 8) - GameScreen2.cameraY);

            // Each left or right press during a jump counts as a turn. After more than two, the
            // input is replaced by the current facing so further presses no longer reverse it.
            if (queuedAction == 0 || queuedAction == 1)
                if (queuedAction != -1)
                {
                    game.jumpTurnCount++;
                    if (game.jumpTurnCount > 2)
                        queuedAction = GameScreen2.playerDir;
                }
            // jumpHeight is a pixel lift above playerY. It rises 8 per update while the animation
            // is on frames 0 to 2, holds on frame 3 and falls 8 per update afterwards.
            if (GameScreen2.sprites[7][0].getFrame() < 3)
                game.jumpHeight += 8;
            else
            if (GameScreen2.sprites[7][0].getFrame() > 3)
                game.jumpHeight -= 8;
            // Samples X + 41 when facing left and X when facing right, the edge opposite the front
            // probe, at the airborne height.
            probeTileBelow = game.getTileAt((GameScreen2.playerX >> 8) - (GameScreen2.playerDir - 1) * 41, (GameScreen2.playerY >> 8) - game.jumpHeight);

            // Leftward drift of 8 px per update, for a jump-left or a held left, once
            // lastJumpFrame is set. Against ground, floor or block at the front edge it drifts
            // only on frames before 4 and never into a block. A block at the trailing edge stops
            // it unless the jump was a jump-left. The chaser is pulled 8 px left too while it is
            // at least 45 px right of the player.
            if ((GameScreen2.lastInput == 6 || queuedAction == 0) && lastJumpFrame != -1 && GameScreen2.lastInput != 7)
            {
                if (probeTileFront >= game.blockTileFirst && probeTileFront <= game.blockTileLast || probeTileFront >= game.groundTileFirst && probeTileFront <= game.groundTileLast || probeTileFront == game.floorTile || probeTileFront >= game.blockTileFirst && probeTileFront <= game.blockTileLast)
                {
                    if (GameScreen2.sprites[7][0].getFrame() < 4 && (probeTileFront < game.blockTileFirst || probeTileFront > game.blockTileLast))
                    {
                        if (!game.chaseOver && game.chaserX - GameScreen2.playerX >= 11520)
                        {
                            game.chaserX -= 2048;
                            if (partnerAction == 0)
                                setPartnerAction((byte)1, GameScreen2.playerDir, 3);
                        }
                        if (probeTileBelow < game.blockTileFirst || probeTileBelow > game.blockTileLast || GameScreen2.lastInput == 6)
                            GameScreen2.playerX -= 2048;
                    }
                } else
                {
                    if (!game.chaseOver && game.chaserX - GameScreen2.playerX >= 11520)
                    {
                        game.chaserX -= 2048;
                        if (partnerAction == 0)
                            setPartnerAction((byte)1, GameScreen2.playerDir, 2);
                    }
                    if (probeTileBelow < game.blockTileFirst || probeTileBelow > game.blockTileLast || GameScreen2.lastInput == 6)
                        GameScreen2.playerX -= 2048;
                }
            } else
            if ((GameScreen2.lastInput == 7 || queuedAction == 1) && lastJumpFrame != -1 && GameScreen2.lastInput != 6)
            {
                if (probeTileFront >= game.blockTileFirst && probeTileFront <= game.blockTileLast || probeTileFront >= game.groundTileFirst && probeTileFront <= game.groundTileLast || probeTileFront == game.floorTile || probeTileFront >= game.blockTileFirst && probeTileFront <= game.blockTileLast)
                {
                    if (GameScreen2.sprites[7][0].getFrame() < 4 && (probeTileFront < game.blockTileFirst || probeTileFront > game.blockTileLast))
                    {
                        if (!game.chaseOver && GameScreen2.playerX - game.chaserX >= 11520)
                        {
                            game.chaserX += 2048;
                            if (partnerAction == 0)
                                setPartnerAction((byte)1, GameScreen2.playerDir, 5);
                        }
                        if (probeTileBelow < game.blockTileFirst || probeTileBelow > game.blockTileLast || GameScreen2.lastInput == 7)
                            GameScreen2.playerX += 2048;
                    }
                } else
                {
                    if (!game.chaseOver && GameScreen2.playerX - game.chaserX >= 11520)
                    {
                        game.chaserX += 2048;
                        if (partnerAction == 0)
                            setPartnerAction((byte)1, GameScreen2.playerDir, 4);
                    }
                    if (probeTileBelow < game.blockTileFirst || probeTileBelow > game.blockTileLast || GameScreen2.lastInput == 7)
                        GameScreen2.playerX += 2048;
                }
            }
            // Keeps the 41-px body on the map; for example with mapWidthPx 640 the largest pixel X
            // is 599.
            if (GameScreen2.playerX < 0)
                GameScreen2.playerX = 0;
            if ((GameScreen2.playerX >> 8) + 41 > GameScreen2.mapWidthPx)
                GameScreen2.playerX = (GameScreen2.mapWidthPx - 41) << 8;
            // From the apex frame on, a support tile at the airborne foot ends the jump. The lift
            // is folded into playerY and zeroed, small 8-px corrections are applied when the foot
            // lands exactly on a slope or step edge, and the player enters the landing state.
            if (GameScreen2.sprites[7][0].getFrame() >= 3)
            {
                probeTileAhead = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], (GameScreen2.playerY >> 8) - game.jumpHeight);
                footX = (GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0];
                footY = (GameScreen2.playerY >> 8) - game.jumpHeight;
                // Foot position inside its 16-px tile; for example footX 100 gives 100 % 16 = 4,
                // the offset checked for the up-slope and left step.
                footOffsetX = footX % 16;
                footOffsetY = footY % 16;
                if (probeTileAhead >= game.groundTileFirst && probeTileAhead <= game.groundTileLast || probeTileAhead == game.slopeUpTile || probeTileAhead == game.slopeDownTile || probeTileAhead == game.floorTile || probeTileAhead == game.ladderTile || probeTileAhead == game.ladderTopTile || probeTileAhead == game.ladderTileAlt || probeTileAhead == game.stepTileLeft || probeTileAhead == game.stepTileRight)
                {
                    GameScreen2.playerY -= game.jumpHeight << 8;
                    game.jumpHeight = 0;
                    if (probeTileAhead == game.slopeUpTile && footOffsetX == 4 && footOffsetY == 0)
                        GameScreen2.playerY += 2048;
                    if (probeTileAhead == game.stepTileLeft && footOffsetX == 4 && footOffsetY == 0)
                        GameScreen2.playerX -= 2048;
                    if (probeTileAhead == game.slopeDownTile && footOffsetX == 12 && footOffsetY == 0)
                        GameScreen2.playerY += 2048;
                    if (probeTileAhead == game.stepTileRight && footOffsetX == 12 && footOffsetY == 0)
                        GameScreen2.playerY -= 2048;

                    GameScreen2.playerScreenX = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
                    GameScreen2.playerScreenY = (short)((GameScreen2.playerY >> 8) - GameScreen2.cameraY);
                    changeState((byte)17, GameScreen2.playerDir, 15);
                    break;
                }
            }
            lastJumpFrame = GameScreen2.sprites[7][0].getFrame();
            // The jump also ends when elapsed time equals 650 or the lift has gone below zero. It
            // then nudges up 8 px onto slopes on level 1 or blocks on levels 5 and 6, and hands
            // over to the fall state.
            if (GameScreen2.sprites[7][0].getElapsed() == 650 || game.jumpHeight < 0)
            {
                probeTileAhead = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], GameScreen2.playerY >> 8);
                if (game.level == 1 && (probeTileAhead == game.slopeDownTile || probeTileAhead == game.slopeUpTile))
                    GameScreen2.playerY -= 2048;
                if ((game.level == 5 || game.level == 6) && probeTileAhead >= game.blockTileFirst && probeTileAhead <= game.blockTileLast)
                    GameScreen2.playerY -= 2048;
                game.jumpHeight = 0;
                GameScreen2.playerScreenX = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
                GameScreen2.playerScreenY = (short)((GameScreen2.playerY >> 8) - GameScreen2.cameraY);
                changeState((byte)8, GameScreen2.playerDir, 16);
            }
            // A mid-air turn is allowed only while rising, for a plain left or right press that
            // differs from the facing, not during a jump-left or jump-right, and with fewer than
            // two turns so far. Restarting state 3 resets the animation, so the saved frame plus
            // one is put back to keep the arc's progress. It also sets lastJumpFrame back to -1,
            // which pauses drift for a frame.
            if (queuedAction != -1 && queuedAction != GameScreen2.playerDir && queuedAction < 2 && game.jumpHeight > 0 && GameScreen2.lastInput != 6 && GameScreen2.lastInput != 7 && game.jumpTurnCount < 2)
            {
                if (queuedAction < 2)
                    GameScreen2.playerDir = queuedAction;
                else
                    GameScreen2.playerDir = (byte)(queuedAction - 6);
                if (!game.chaseOver)
                    setPartnerAction((byte)1, queuedAction, 6);
                int frame = GameScreen2.sprites[7][0].getFrame();
                changeState((byte)3, GameScreen2.playerDir, 17);
                GameScreen2.sprites[7][0].setFrame(frame + 1);
            }
            break;

        case 4:
            // The attack ends after 510 or 500 of elapsed time, depending on variant. Until then
            // the first near actor whose box overlaps attack box 0 and whose type column 5 is not
            // 5, 6, 11, 15 or 16 is passed to hitActor. At most one actor is hit per update, on
            // every update the overlap lasts.
            if ((attackVariant == 1 && GameScreen2.sprites[7][0].getElapsed() >= 500) || (attackVariant == 0 && GameScreen2.sprites[7][0].getElapsed() >= 510))
                changeState((byte)0, GameScreen2.playerDir, 12);
            for (int i = 0; i < game.actors.nearActorCount; i++)
            {
                byte index = ActorSystem.nearActors[i];
                if (game.actors.attackBox[0].intersects(game.actors.targetBoxes[index][0]) && ActorSystem.actorData[index][5] != 5 && ActorSystem.actorData[index][5] != 6 && ActorSystem.actorData[index][5] != 11 && ActorSystem.actorData[index][5] != 15 && ActorSystem.actorData[index][5] != 16)
                {
                    game.hitActor(index);
                    break;
                }
            }
            break;

        case 8:
        case 21:
            probeTileAhead = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], (GameScreen2.playerY >> 8) - game.jumpHeight);
            footX = (GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0];
            footY = (GameScreen2.playerY >> 8) - game.jumpHeight;
            footOffsetX = footX % 16;
            footOffsetY = footY % 16;
            // Landing on a support tile applies the slope-edge nudge and clears the lift. On
            // levels 1 and 3 a fatal fall kills on landing and returns early; otherwise the player
            // enters the landing state.
            if (probeTileAhead == game.slopeUpTile || probeTileAhead == game.slopeDownTile || probeTileAhead >= game.groundTileFirst && probeTileAhead <= game.groundTileLast || probeTileAhead == game.floorTile || probeTileAhead == game.ladderTile || probeTileAhead == game.ladderTopTile || probeTileAhead == game.ladderTileAlt || probeTileAhead == game.stepTileLeft || probeTileAhead == game.stepTileRight)
            {
                if (probeTileAhead == game.slopeUpTile && footOffsetX == 4 && footOffsetY == 0)
                    GameScreen2.playerY += 2048;
                if (probeTileAhead == game.slopeDownTile && footOffsetX == 12 && footOffsetY == 0)
                    GameScreen2.playerY += 2048;
                game.jumpHeight = 0;
                if (fatalFall && (game.level == 1 || game.level == 3))
                {
                    game.deathTimer = 0;
                    fatalFall = false;
                    changeState((byte)7, GameScreen2.playerDir, 19);
                    game.jumpHeight = 0;
                    return;
                }
                changeState((byte)17, GameScreen2.playerDir, 18);
            } else
            if (game.jumpHeight <= 0)
            {
                airTime++;
                GameScreen2.playerY += 2048;
            }
            if (game.jumpHeight > 0)
                game.jumpHeight -= 8;
            // On levels other than 1 and 3 a fatal fall kills at once, in mid-air, on the update
            // after the flag is set.
            if (fatalFall && game.level != 1 && game.level != 3)
            {
                game.deathTimer = 0;
                fatalFall = false;
                changeState((byte)7, GameScreen2.playerDir, 19);
                game.jumpHeight = 0;
            }
            // Air-time limit: 30 on level 1, 50 on levels 5 and 6, 22 elsewhere. On level 2, for
            // example, the 23rd update of free fall sets fatalFall, after 23 × 8 = 184 px of drop.
            int airTimeLimit = 30;
            if (game.level == 1)
                airTimeLimit = 30;
            else
            if (game.level == 6 || game.level == 5)
                airTimeLimit = 50;
            else
                airTimeLimit = 22;
            if (airTime > airTimeLimit)
                fatalFall = true;
            break;

        case 9:
            if (GameScreen2.sprites[7][0].getElapsed() >= 200)
                changeState((byte)0, GameScreen2.playerDir, 14);
            break;

        case 10:
            // The elapsed test is an exact match with 700. Down then lowers the player by
            // climbMetrics[3] px and starts climbing down (14); up moves to state 13.
            if (GameScreen2.sprites[7][0].getElapsed() == 700)
                if (queuedAction == 2)
                {
                    GameScreen2.playerY += GameScreen2.climbMetrics[3] << 8;
                    changeState((byte)14, GameScreen2.playerDir, 21);
                } else
                if (queuedAction == 3)
                    changeState((byte)13, GameScreen2.playerDir, 22);
            break;

        case 11:
            if (GameScreen2.sprites[7][0].getElapsed() >= 400)
                changeState((byte)0, GameScreen2.playerDir, 32);
            break;

        case 12:
            // After 400 of elapsed time, down goes to state 11 and up starts climbing up (15).
            // With no input the state holds.
            if (GameScreen2.sprites[7][0].getElapsed() >= 400)
                if (queuedAction == 2)
                {
                    changeState((byte)11, GameScreen2.playerDir, 24);
                } else
                if (queuedAction == 3)
                    changeState((byte)15, GameScreen2.playerDir, 25);
            break;

        case 13:
            if (GameScreen2.sprites[7][0].getElapsed() >= 700)
                changeState((byte)0, GameScreen2.playerDir, 23);
            break;

        case 14:
            // Climbing down moves 4 px (1024) per update. Reaching a ladder tile at foot level
            // goes to state 11, which snaps Y to the tile grid. After 600 of elapsed time
            // playerState is set to 16 directly, without changeState, so the animation keeps
            // running and game.currentState is not updated.
            probeTileBelow = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], GameScreen2.playerY >> 8);
            if (probeTileBelow == game.ladderTile || probeTileBelow == game.ladderTileAlt)
                changeState((byte)11, GameScreen2.playerDir, 30);
            else
            if (GameScreen2.sprites[7][0].getElapsed() < 600)
                GameScreen2.playerY += 1024;
            else
                GameScreen2.playerState = 16;
            break;

        case 15:
            // Climbing up looks climbMetrics[3] px above the foot for a ladder top and moves up 4
            // px per update until 600 of elapsed time, like the downward climb.
            probeTileAhead = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], (GameScreen2.playerY >> 8) - GameScreen2.climbMetrics[3]);
            if (probeTileAhead == game.ladderTopTile)
            {
                GameScreen2.playerY -= (GameScreen2.climbMetrics[3] + 16) << 8;
                // Rounds the pixel Y up to the next multiple of 16, always adding at least 1 px;
                // for example 133 becomes 144 and 128 also becomes 144.
                GameScreen2.playerY += (16 - (GameScreen2.playerY >> 8) % 16) << 8;
                changeState((byte)13, GameScreen2.playerDir, 31);
            } else
            if (GameScreen2.sprites[7][0].getElapsed() < 600)
                GameScreen2.playerY -= 1024;
            else
                GameScreen2.playerState = 16;
            break;

        // Hanging on the ladder after a climb has timed out. Down resumes climbing down, or goes
        // to state 11 at a ladder tile. Up resumes climbing, or goes to state 13 at a ladder top
        // after moving up by climbMetrics[3].
        case 16:
            probeTileBelow = game.getTileAt(GameScreen2.playerX >> 8, GameScreen2.playerY >> 8);
            probeTileAhead = game.getTileAt((GameScreen2.playerX >> 8) + ScoreProvider.probeOffsets[GameScreen2.playerDir][0], (GameScreen2.playerY >> 8) - GameScreen2.climbMetrics[3]);
            if (queuedAction == 2)
            {
                if (probeTileBelow == game.ladderTile || probeTileBelow == game.ladderTileAlt)
                    changeState((byte)11, GameScreen2.playerDir, 26);
                else
                    changeState((byte)14, GameScreen2.playerDir, 27);
                GameScreen2.lastInput = queuedAction;
            } else
            if (queuedAction == 3)
            {
                if (probeTileAhead == game.ladderTopTile)
                {
                    GameScreen2.playerY -= GameScreen2.climbMetrics[3] << 8;
                    changeState((byte)13, GameScreen2.playerDir, 28);
                } else
                {
                    changeState((byte)15, GameScreen2.playerDir, 29);
                }
                GameScreen2.lastInput = queuedAction;
            }
            break;

        case 6:
            if (GameScreen2.sprites[7][0].getElapsed() >= 800)
            {
                changeState((byte)0, GameScreen2.playerDir, 11);
                stunned = false;
            }
            break;

        case 7:
            // fatalFall is cleared every update of the death state. After 700 of elapsed time a
            // level-2 capture ends the chase on result page 3 of screen 27 and returns early;
            // otherwise fadeState 1 starts the fade-out run by updateFade.
            fatalFall = false;
            if (GameScreen2.sprites[7][0].getElapsed() >= 700)
            {
                if (game.level == 2 && game.isCaught() && game.chaseActive && !game.chaseOver)
                {
                    game.sound.stopAll();
                    game.gameScreen.clearStaticData();
                    game.levelEnded = true;
                    game.menu.screen = 27;
                    game.resultPage = 3;
                    game.menu.refresh();
                    return;
                }
                game.fadeState = 1;
            }
            break;

        case 17:
            if (GameScreen2.sprites[7][0].getElapsed() >= 50)
                changeState((byte)0, GameScreen2.playerDir, 20);
            break;

        // Rope aiming. Fire releases: the swing position starts at ropeEndX plus playerDir px and
        // the player is placed there. throwLevel, computed on earlier updates, decides between the
        // fall state with the rope's column 2 set to 2 (level 5 or more) and the rope jump (state
        // 20).
        case 19:
            if (game.menu.firePressed())
            {
                game.throwTimer = 0;
                game.throwPower = 0;
                game.throwBaseX = game.ropeEndX;
                game.throwX = game.throwBaseX + GameScreen2.playerDir;
                GameScreen2.playerX = game.throwX << 8;
                if (game.throwLevel >= 5)
                {
                    GameScreen2.ropes[game.activeRope][2] = 2;
                    changeState((byte)8, GameScreen2.playerDir, 16);
                } else
                {
                    changeState((byte)20, GameScreen2.playerDir, 16);
                }
                game.menu.resetPlayFlags(100);
            }
            // Left and right change throwPower by one within 0 to 50. Without powerReversed,
            // pressing toward the facing raises power and pressing away lowers it; powerReversed
            // swaps the keys. throwLevel is recomputed from power after each change. Pressing both
            // keys applies both changes.
            if (game.menu.leftPressed() || game.menu.leftPadPressed())
                if (GameScreen2.playerDir == 1)
                {
                    if (game.powerReversed)
                    {
                        if (game.throwPower < 50)
                            game.throwPower++;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    } else
                    {
                        if (game.throwPower > 0)
                            game.throwPower--;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    }
                } else
                if (GameScreen2.playerDir == 0)
                {
                    if (!game.powerReversed)
                    {
                        if (game.throwPower < 50)
                            game.throwPower++;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    } else
                    {
                        if (game.throwPower > 0)
                            game.throwPower--;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    }
                }
            if (game.menu.rightPressed() || game.menu.rightPadPressed())
                if (GameScreen2.playerDir == 1)
                {
                    if (!game.powerReversed)
                    {
                        if (game.throwPower < 50)
                            game.throwPower++;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    } else
                    {
                        if (game.throwPower > 0)
                            game.throwPower--;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    }
                } else
                if (GameScreen2.playerDir == 0)
                {
                    if (game.powerReversed)
                    {
                        if (game.throwPower < 50)
                            game.throwPower++;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    } else
                    {
                        if (game.throwPower > 0)
                            game.throwPower--;
                        game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
                    }
                }
            // With no key held, power decays by one every sixth update. At power 0 the counter
            // keeps rising, so the first decrement after power rises again comes at once.
            if (!game.isKeyHeld())
            {
                game.powerDecay++;
                if (game.throwPower > 0 && game.powerDecay > 5)
                {
                    game.powerDecay = 0;
                    game.throwPower--;
                }
                game.throwLevel = game.spriteController.applySwingPower(game.throwPower);
            }
            break;

        case 20:
            // The sprite's per-frame horizontal motion is summed into ropeJumpShift and added to
            // throwBaseX to place the player. After 500 of elapsed time the left-facing case adds
            // the shift once more, the lift is cleared and the player returns to idle, which also
            // clears ropeJumpShift.
            ropeJumpShift += GameScreen2.sprites[7][0].getDeltaX();
            if (GameScreen2.playerDir == 0)
                game.throwX = game.throwBaseX + ropeJumpShift;
            else
                game.throwX = game.throwBaseX + ropeJumpShift;
            GameScreen2.playerX = game.throwX << 8;
            if (GameScreen2.sprites[7][0].getElapsed() >= 500)
            {
                if (GameScreen2.playerDir == 0)
                    GameScreen2.playerX += ropeJumpShift << 8;
                GameScreen2.playerScreenX = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
                GameScreen2.playerScreenY = (short)((GameScreen2.playerY >> 8) - GameScreen2.cameraY);
                game.jumpHeight = 0;
                changeState((byte)0, GameScreen2.playerDir, 16);
            }
            break;

        case 18:
        default:
            break;
        }
        // Once the player's pixel X reaches arenaX on level 6, arenaLocked is set and X is never
        // allowed back below arenaX. The spawn point moves to arenaX and cameraShift is held at 0.
        if (game.level == 6)
        {
            if (GameScreen2.playerX >> 8 >= game.actors.arenaX)
                game.actors.arenaLocked = true;
            if (game.actors.arenaLocked && GameScreen2.playerX >> 8 < game.actors.arenaX)
                GameScreen2.playerX = game.actors.arenaX << 8;
            if (game.actors.arenaLocked)
            {
                GameScreen2.spawnX = (short)game.actors.arenaX;
                game.cameraShift = 0;
                GameScreen2.playerScreenX = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
                GameScreen2.playerScreenY = (short)((GameScreen2.playerY >> 8) - GameScreen2.cameraY);
            }
        }
        // The state check keeps the capture from calling changeState again on every update once
        // the death state has started.
        if (game.level == 2 && game.isCaught() && game.chaseActive && !game.chaseOver && GameScreen2.playerState != 7)
            changeState((byte)7, GameScreen2.playerDir, 101);
        // Completing level 4 opens screen 13 without changing level. Any other level advances,
        // clears the static level data, opens loading screen 11 and re-arms the intro flags, so
        // the start-of-level message runs again.
        if (game.isLevelComplete())
        {
            if (game.level == 4)
            {
                game.sound.stopAll();
                game.menu.screen = 13;
                game.menu.refresh();
            } else
            {
                game.level++;
                game.gameScreen.clearStaticData();
                game.levelEnded = true;
                game.sound.stopAll();
                game.menu.screen = 11;
                game.menu.prepareLoading();
                game.menu.refresh();
                GameScreen2.introActive = true;
                GameScreen2.savePointReached = false;
            }
            game.sound.stopAll();
        }
        // The scroll target is only updated while the player is not idle; the camera itself is
        // updated every frame.
        if (GameScreen2.playerState != 0)
            game.updateScrollTarget(0);
        game.updateCamera();
        game.spriteController.updateRopes();
        if (GameScreen2.checkpoints != null && game.level != 4)
            game.spriteController.updateAim();
        // The watcher and flying enemies only run on game.actionLevel.
        if (game.level == game.actionLevel)
            updateWatcher();
    }

    /**
     * Does nothing unless back was pressed. Most cases restore the saved menu selection and
     * refresh. Screens that open the pause screen (14) first store their screen in savedScreen and
     * previousScreen. Screens 22 and 25 go to 14 without storing, so back from 14 returns to
     * whatever savedScreen held before.
     */
    public void handleBackKey()
    {
        if (!game.menu.backPressed())
            return;
        switch (game.menu.screen)
        {
        case 6:
        case 8:
        case 9:
            // Screen 6 returns to 14 only when game.returnScreen is 14. Every other screen in this
            // group goes to 17.
            if (game.menu.screen == 6 && game.returnScreen == 14)
                game.menu.screen = 14;
            else
                game.menu.screen = 17;
            game.menu.selectedButton = game.menu.savedButton;
            game.menu.refresh();
            game.menu.resetPlayFlags(55);
            break;

        // Back on screen 13 stays on that screen and only moves the selection to the first button.
        case 13:
            game.menu.selectedButton = 0;
            game.menu.refresh();
            game.menu.resetPlayFlags(57);
            break;

        case 1:
        case 2:
        case 3:
        case 24:
            game.handleExit(3);
            break;

        case 17:
            // Returning to screen 4 selects button 2 when a save exists and button 1 otherwise.
            if (game.menu.hasSave)
                game.menu.selectedButton = 2;
            else
                game.menu.selectedButton = 1;
            game.menu.screen = 4;
            game.menu.refresh();
            game.menu.resetPlayFlags(5);
            break;

        case 23:
            // After the game has been completed, back on screen 23 wipes all three save slots, the
            // score and the level, and re-arms the intro. Otherwise it just returns to screen 4.
            if (game.gameCompleted)
            {
                game.gameCompleted = false;
                game.sound.stopAll();
                game.menu.screen = 4;
                game.menu.refresh();
                game.menu.hasSave = false;
                game.clearSave(0);
                game.clearSave(1);
                game.clearSave(2);
                game.score = 0;
                GameScreen2.introActive = true;
                GameScreen2.savePointReached = false;
                game.level = 1;
                game.sound.stopAll();
                game.gameScreen.clearStaticData();
                game.menu.selectedButton = 0;
                game.menu.resetPlayFlags(555);
            } else
            {
                game.menu.screen = 4;
                game.menu.refresh();
                game.menu.resetPlayFlags(555);
            }
            break;

        case 4:
            if (game.sound != null)
                game.sound.stopAll();
            // The current selection is stored in savedButton so that back from screen 19 can
            // restore it. This is the only case that checks sound for null before stopping it.
            game.previousScreen = game.menu.screen;
            game.menu.savedButton = game.menu.selectedButton;
            game.menu.selectedButton = 0;
            game.menu.screen = 19;
            game.menu.refresh();
            game.menu.resetPlayFlags(58);
            break;

        case 26:
            game.menu.selectedButton = game.menu.savedButton;
            savedScreen = game.menu.screen;
            game.previousScreen = game.menu.screen;
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(8);
            break;

        case 27:
            savedScreen = game.menu.screen;
            game.previousScreen = savedScreen;
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(55);
            break;

        case 28:
            savedScreen = game.menu.screen;
            game.previousScreen = game.menu.screen;
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(57);
            break;

        case 22:
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(55);
            break;

        case 11:
            savedScreen = game.menu.screen;
            game.previousScreen = savedScreen;
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(55);
            break;

        case 25:
            game.menu.selectedButton = game.menu.savedButton;
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(59);
            break;

        case 19:
            game.menu.selectedButton = game.menu.savedButton;
            game.menu.screen = 4;
            game.menu.refresh();
            game.menu.resetPlayFlags(59);
            break;

        case 33:
            game.menu.screen = 7;
            game.menu.refresh();
            game.menu.resetPlayFlags(55);
            break;

        case 7:
            game.menu.selectedButton = game.menu.savedButton;
            game.menu.screen = 4;
            game.menu.refresh();
            game.menu.resetPlayFlags(57);
            break;

        case 12:
        case 29:
            // Leaving gameplay (12) or the hint screen (29) for the pause screen stops all sound
            // and remembers the screen so case 14 can resume play.
            savedScreen = game.menu.screen;
            game.previousScreen = savedScreen;
            game.sound.stopAll();
            game.menu.screen = 14;
            game.menu.refresh();
            game.menu.resetPlayFlags(58);
            break;

        case 18:
            game.menu.selectedButton = game.menu.savedButton;
            game.menu.screen = 4;
            game.menu.refresh();
            game.menu.resetPlayFlags(59);
            break;

        case 14:
            game.menu.selectedButton = game.menu.savedButton;
            // Returning from a paused game calls resumeGame and goes back to previousScreen. A
            // paused hint screen returns to gameplay screen 12 when hints are now disabled. Any
            // other origin returns to savedScreen.
            if (savedScreen == 12 || savedScreen == 29)
            {
                game.resumeGame();
                game.menu.screen = game.previousScreen;
                if (!game.menu.hintsEnabled && game.previousScreen == 29)
                    game.menu.screen = 12;
            } else
            {
                game.menu.screen = savedScreen;
            }
            game.menu.refresh();
            game.menu.resetPlayFlags(456);
            break;

        // These screens ignore the back key.
        case 5:
        case 10:
        case 15:
        case 16:
        case 20:
        case 21:
        default:
            break;
        }
    }

}
