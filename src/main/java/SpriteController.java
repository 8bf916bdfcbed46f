/**
 * Runs a checkpoint course and rope swinging for a GameScreen2, through that game's fields and
 * GameScreen2's static arrays. Each updateAim converts the fixed-point player position to screen
 * coordinates, turns a four-way compass sprite toward the gate ahead, marks that gate visited and
 * calls updateStage. updateStage shifts the prevCheckpoint/checkpointIndex/activeCheckpoints
 * window forward or back when the player crosses a gate line the right way. Ropes change state in
 * column 2 of ropes: checkRopeGrab attaches the player, updateRopes advances the shared swing
 * counters and angle, and drawRopes draws each rope and stores the end point that drawPlayerOnRope
 * uses.
 */
class SpriteController {
    final GameScreen2 game;

    // player, target and aiming state
    int baseSpeed;
    /**
     * Player position on screen (world position minus camera), set by updateAim.
     */
    int playerViewX, playerViewY;
    /**
     * Screen point the compass aims at, 25 units right of and below the current checkpoint's
     * stored x and y.
     */
    int targetX, targetY;
    int angle;
    int sectorCount;
    /**
     * Half a sector's width in degrees; with four sectors this is 45.
     */
    int halfSector;
    int hitIndex;
    int sector, prevSector;
    /**
     * Added to the player's screen position to form the point the aim angle is measured from.
     */
    int aimOffsetX, aimOffsetY;

    SpriteController(GameScreen2 game) {
        this.game = game;
        baseSpeed = 4;
        sectorCount = 4;
        halfSector = 360 / sectorCount / 2;
        hitIndex = 0;
        sector = 0;
        prevSector = 0;
        aimOffsetX = aimOffsetY = 0;
    }

    // moves the checkpoint window forward or back when the player crosses a gate
    public int updateStage() {
        // Row checkpointIndex is the gate ahead. Its direction and orientation are also copied to
        // game for updateAim.
        int stageX = GameScreen2.checkpoints[game.checkpointIndex][0];
        int stageY = GameScreen2.checkpoints[game.checkpointIndex][game.colY];
        int orientation = GameScreen2.checkpoints[game.checkpointIndex][game.colOrientation];
        int direction = GameScreen2.checkpoints[game.checkpointIndex][game.colDirection];
        game.currentCheckpointDir = direction;
        game.currentCheckpointOrientation = orientation;
        // The crossing band is 4 units either side of the gate line. The other axis allows 65
        // units for side-to-side gates, 25 for down gates and 50 for up gates.
        int tolerance = 4;
        horizontalCheck:
        {
            // Orientation 0 gates are crossed along x. Either the gate ahead or the previous gate
            // can qualify, so the player can pass forward through the next gate or back through
            // the last one.
            if (orientation == 0 || game.prevCheckpointOrientation == 0) {
                if (direction == game.dirRight || game.prevCheckpointDir == game.dirRight) {
                    // Forward through a dirRight gate needs world x within 4 of the gate's x,
                    // world y within 65 of its y, playerDir 1, and the crossing latch clear.
                    if (playerViewX + GameScreen2.cameraX > stageX - tolerance && playerViewX + GameScreen2.cameraX < stageX + tolerance
                            && playerViewY + GameScreen2.cameraY > stageY - 65 && playerViewY + GameScreen2.cameraY < stageY + 65
                            && !game.checkpointCrossed && GameScreen2.playerDir == 1 && direction == game.dirRight) {
                        // The latch is set first so that no later test in this call moves the
                        // window again; findHitIndex clears it.
                        game.checkpointCrossed = true;
                        if (game.checkpointCrossed) {
                            // Moving forward shifts all three counters by one. prevCheckpoint then
                            // points at the old gate ahead, and its fields are reloaded from that
                            // row.
                            ++game.prevCheckpoint;
                            ++game.checkpointIndex;
                            ++game.activeCheckpoints;
                            game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                        }
                    } else if (playerViewX + GameScreen2.cameraX > game.prevCheckpointX - tolerance && playerViewX + GameScreen2.cameraX < game.prevCheckpointX + tolerance
                            && playerViewY + GameScreen2.cameraY > game.prevCheckpointY - 65 && playerViewY + GameScreen2.cameraY < game.prevCheckpointY + 65
                            && !game.checkpointCrossed && GameScreen2.playerDir == 0 && game.prevCheckpointDir == game.dirRight) {
                        game.checkpointCrossed = true;
                        if (game.checkpointCrossed) {
                            // Moving back decrements each counter with a floor: prevCheckpoint may
                            // reach -1, checkpointIndex stops at 0 and activeCheckpoints at 1.
                            // From prev 0, index 1 and active 2, this gives -1, 0 and 1.
                            if (game.prevCheckpoint >= 0) {
                                --game.prevCheckpoint;
                            }
                            if (game.checkpointIndex > 0) {
                                --game.checkpointIndex;
                            }
                            if (game.activeCheckpoints > 1) {
                                --game.activeCheckpoints;
                            }
                            if (game.prevCheckpoint >= 0) {
                                game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                                game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                                game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                                game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                            } else {
                                game.prevCheckpointX = GameScreen2.checkpoints[0][0];
                                game.prevCheckpointY = GameScreen2.checkpoints[0][game.colY];
                                game.prevCheckpointDir = GameScreen2.checkpoints[0][game.colDirection];
                                game.prevCheckpointOrientation = GameScreen2.checkpoints[0][game.colOrientation];
                            }
                        }
                    }
                }
                // The direction-0 tests below run only when the gate ahead or the previous gate
                // has direction 0. The break leaves only the labelled block, so the vertical
                // checks still follow.
                if (direction != 0 && game.prevCheckpointDir != 0) {
                    break horizontalCheck;
                }

                // Direction-0 gates are passed forward with playerDir 0 and back with playerDir 1,
                // the reverse of dirRight gates.
                if (playerViewX + GameScreen2.cameraX > stageX - tolerance && playerViewX + GameScreen2.cameraX < stageX + tolerance
                        && playerViewY + GameScreen2.cameraY > stageY - 65 && playerViewY + GameScreen2.cameraY < stageY + 65
                        && !game.checkpointCrossed && GameScreen2.playerDir == 0 && direction == 0) {
                    game.checkpointCrossed = true;
                    if (game.checkpointCrossed) {
                        ++game.prevCheckpoint;
                        ++game.checkpointIndex;
                        ++game.activeCheckpoints;
                        game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                        game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                        game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                        game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                    }
                    break horizontalCheck;
                }

                if (playerViewX + GameScreen2.cameraX > game.prevCheckpointX - tolerance && playerViewX + GameScreen2.cameraX < game.prevCheckpointX + tolerance
                        && playerViewY + GameScreen2.cameraY > game.prevCheckpointY - 65 && playerViewY + GameScreen2.cameraY < game.prevCheckpointY + 65
                        && !game.checkpointCrossed && GameScreen2.playerDir == 1 && game.prevCheckpointDir == 0) {
                    game.checkpointCrossed = true;
                    if (game.checkpointCrossed) {
                        game.leftHeld = false;
                        game.rightHeld = false;
                        if (game.prevCheckpoint >= 0) {
                            --game.prevCheckpoint;
                        }
                        if (game.checkpointIndex > 0) {
                            --game.checkpointIndex;
                        }
                        if (game.activeCheckpoints > 1) {
                            --game.activeCheckpoints;
                        }
                        if (game.prevCheckpoint >= 0) {
                            game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                        } else {
                            game.prevCheckpointX = GameScreen2.checkpoints[0][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[0][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[0][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[0][game.colOrientation];
                        }
                    }
                }
            }
        }

        if (orientation == 1 || game.prevCheckpointOrientation == 1) {
            if (direction == game.dirDown || game.prevCheckpointDir == game.dirDown) {
                // While world y is under the down gate's y plus 50, the aim origin is moved 50
                // units down.
                if (direction == game.dirDown && playerViewY + GameScreen2.cameraY < stageY + 50) {
                    aimOffsetX = 0;
                    aimOffsetY = 50;
                }

                // Forward through a down gate needs verticalDir 3 and world x within 25 of the
                // gate. Going back through the previous down gate needs verticalDir 2.
                if (playerViewY + GameScreen2.cameraY > stageY - tolerance && playerViewY + GameScreen2.cameraY < stageY + tolerance && playerViewX + GameScreen2.cameraX > stageX - 25 && playerViewX + GameScreen2.cameraX < stageX + 25 && !game.checkpointCrossed && GameScreen2.verticalDir == 3 && direction == game.dirDown) {
                    game.checkpointCrossed = true;
                    if (game.checkpointCrossed) {
                        ++game.prevCheckpoint;
                        ++game.checkpointIndex;
                        ++game.activeCheckpoints;
                        game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                        game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                        game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                        game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                    }
                } else if (playerViewY + GameScreen2.cameraY > game.prevCheckpointY - tolerance && playerViewY + GameScreen2.cameraY < game.prevCheckpointY + tolerance && playerViewX + GameScreen2.cameraX > game.prevCheckpointX - 25 && playerViewX + GameScreen2.cameraX < game.prevCheckpointX + 25 && !game.checkpointCrossed && GameScreen2.verticalDir == 2 && game.prevCheckpointDir == game.dirDown) {
                    game.checkpointCrossed = true;
                    if (game.checkpointCrossed) {
                        if (game.prevCheckpoint >= 0) {
                            --game.prevCheckpoint;
                        }

                        if (game.checkpointIndex > 0) {
                            --game.checkpointIndex;
                        }

                        if (game.activeCheckpoints > 1) {
                            --game.activeCheckpoints;
                        }

                        if (game.prevCheckpoint >= 0) {
                            game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                        } else {
                            game.prevCheckpointX = GameScreen2.checkpoints[0][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[0][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[0][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[0][game.colOrientation];
                        }
                    }
                }
            }

            if (direction == game.dirUp || game.prevCheckpointDir == game.dirUp) {
                // Up gates use a 50-unit band on x and the opposite verticalDir values: 2 forward,
                // 3 back.
                if (playerViewY + GameScreen2.cameraY > stageY - tolerance && playerViewY + GameScreen2.cameraY < stageY + tolerance && playerViewX + GameScreen2.cameraX > stageX - 50 && playerViewX + GameScreen2.cameraX < stageX + 50 && !game.checkpointCrossed && GameScreen2.verticalDir == 2 && direction == game.dirUp) {
                    game.checkpointCrossed = true;
                    if (game.checkpointCrossed) {
                        ++game.prevCheckpoint;
                        ++game.checkpointIndex;
                        ++game.activeCheckpoints;
                        game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                        game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                        game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                        game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                    }
                }

                // Unlike the down case, this is a separate if. The latch set by the forward test
                // just above still blocks it within the same call.
                if (playerViewY + GameScreen2.cameraY > game.prevCheckpointY - tolerance && playerViewY + GameScreen2.cameraY < game.prevCheckpointY + tolerance && playerViewX + GameScreen2.cameraX > game.prevCheckpointX - 50 && playerViewX + GameScreen2.cameraX < game.prevCheckpointX + 50 && !game.checkpointCrossed && GameScreen2.verticalDir == 3 && game.prevCheckpointDir == game.dirUp) {
                    game.checkpointCrossed = true;
                    if (game.checkpointCrossed) {
                        if (game.prevCheckpoint >= 0) {
                            --game.prevCheckpoint;
                        }
                        if (game.checkpointIndex > 0) {
                            --game.checkpointIndex;
                        }

                        if (game.activeCheckpoints > 1) {
                            --game.activeCheckpoints;
                        }

                        if (game.prevCheckpoint >= 0) {
                            game.prevCheckpointX = GameScreen2.checkpoints[game.prevCheckpoint][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[game.prevCheckpoint][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[game.prevCheckpoint][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[game.prevCheckpoint][game.colOrientation];
                        } else {
                            game.prevCheckpointX = GameScreen2.checkpoints[0][0];
                            game.prevCheckpointY = GameScreen2.checkpoints[0][game.colY];
                            game.prevCheckpointDir = GameScreen2.checkpoints[0][game.colDirection];
                            game.prevCheckpointOrientation = GameScreen2.checkpoints[0][game.colOrientation];
                        }
                    }
                }
            }
        }

        return game.checkpointIndex;
    }

    public void updateAim() {
        // the player position (8 fraction bits) to screen coordinates
        this.playerViewX = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
        this.playerViewY = (GameScreen2.playerY >> 8) - GameScreen2.cameraY;
        this.targetX = GameScreen2.checkpoints[game.checkpointIndex][0] + 25 - GameScreen2.cameraX;
        this.targetY = GameScreen2.checkpoints[game.checkpointIndex][game.colY] + 25 - GameScreen2.cameraY;
        // When both the gate ahead and the previous gate have a nonzero direction, the angle is
        // measured from the player itself. Otherwise it is measured from 30 units to its right.
        if (game.currentCheckpointDir != 0 && game.prevCheckpointDir != 0) {
            this.aimOffsetX = this.aimOffsetY = 0;
        } else {
            this.aimOffsetX = 30;
            this.aimOffsetY = 0;
        }

        // Toward a down gate, while the player's screen y is under targetY + 50, the angle is
        // measured from 50 units below the player instead.
        if (game.currentCheckpointOrientation == 1 && game.currentCheckpointDir == game.dirDown && this.playerViewY < this.targetY + 50) {
            this.aimOffsetX = 0;
            this.aimOffsetY = 50;
        }

        // pick one of four facing sectors from the aim angle
        this.angle = game.actors.angleBetween(this.playerViewX + this.aimOffsetX, this.playerViewY + this.aimOffsetY, this.targetX, this.targetY);
        // With halfSector 45: 0 to 45, or 315 and above, give sector 0; over 45 and under 135 give
        // sector 2; 135 to under 225 give sector 1; 225 to under 315 give sector 3. For example,
        // 100 degrees gives sector 2. A negative angle matches no inner branch and leaves both
        // sector fields unchanged.
        if ((this.angle < 0 || this.angle > this.halfSector) && this.angle < 360 - this.halfSector) {
            if (this.angle > this.halfSector && this.angle < 180 - this.halfSector) {
                this.prevSector = this.sector;
                this.sector = 2;
            } else if (this.angle >= 180 - this.halfSector && this.angle < 180 + this.halfSector) {
                this.prevSector = this.sector;
                this.sector = 1;
            } else if (this.angle >= 180 + this.halfSector && this.angle < 360 - this.halfSector) {
                this.prevSector = this.sector;
                this.sector = 3;
            }
        } else {
            this.prevSector = this.sector;
            this.sector = 0;
        }

        if (this.prevSector != this.sector) {
            // The compass animation index equals the sector, and it is set only when the sector
            // differs from the one before.
            GameScreen2.actorSprites[0].setAnimation(0 + this.sector);
        }

        // findHitIndex runs before updateStage, so the crossing latch is already cleared or kept
        // when the gates are tested this frame.
        this.hitIndex = this.findHitIndex();
        GameScreen2.checkpoints[game.checkpointIndex][game.colVisited] = 1;
        this.updateStage();
    }

    public void drawCompass() {
        if (!game.skipPlayerDraw) {
            int anchorX = 0;
            int anchorY = 0;
            // Advances actor sprite 0 by the frame time and draws it at frame 0, offset 120 and 45
            // from its anchor. This is skipped while skipPlayerDraw is set.
            GameScreen2.actorSprites[0].update(game.frameTime);
            GameScreen2.actorSprites[0].setFrame(0);
            anchorX = GameScreen2.actorSprites[0].getAnchorX();
            anchorY = GameScreen2.actorSprites[0].getAnchorY();
            GameScreen2.actorSprites[0].setX(anchorX + 120);
            GameScreen2.actorSprites[0].setY(anchorY + 45);
            GameScreen2.actorSprites[0].paint(game.graphics);
        }
    }

    public int findHitIndex() {
        // Scans the active checkpoint rows in order and returns the first whose rectangle holds
        // the player's world position.
        for(int i = 0; i < game.activeCheckpoints; ++i) {
            if (game.pointInRect(this.playerViewX + GameScreen2.cameraX, this.playerViewY + GameScreen2.cameraY, GameScreen2.checkpoints[i][0], GameScreen2.checkpoints[i][game.colY], GameScreen2.checkpoints[i][game.colWidth], GameScreen2.checkpoints[i][game.colHeight])) {
                return i;
            }

            // Each rectangle that misses clears checkpointCrossed. With any active rows, the latch
            // therefore survives only while the player is inside row 0's rectangle, where the scan
            // returns before clearing.
            game.checkpointCrossed = false;
        }

        return -1;
    }

    public void resetGates() {
        game.stageStarted = 1;
        // During the intro, the gate window restarts with no previous gate, row 0 ahead and one
        // active gate.
        if (GameScreen2.introActive) {
            game.prevCheckpoint = -1;
            game.checkpointIndex = 0;
            game.activeCheckpoints = 1;
        }
        if (game.checkpointCount > 0) {
            // Places the last checkpoint 500 units right of the one before it, at the same y. It
            // reads row checkpointCount - 2, so it expects at least two checkpoints.
            GameScreen2.checkpoints[game.checkpointCount - 1][0] = GameScreen2.checkpoints[game.checkpointCount - 2][0] + 500;
            GameScreen2.checkpoints[game.checkpointCount - 1][game.colY] = GameScreen2.checkpoints[game.checkpointCount - 2][game.colY];
        }
        game.leftHeld = false;
        game.rightHeld = false;
    }

    public void initRopeSprites() {
        GameScreen2.ropeImage = ResourceLoader.getImage(21505);
        GameScreen2.ropeAnimation = ResourceLoader.loadSheet(21504);
        GameScreen2.ropeAnimation.setImage(GameScreen2.ropeImage);
        // One FrameInfo per rope, all sharing the loaded sheet and starting on animation 0.
        GameScreen2.ropeSprites = new FrameInfo[game.ropeCount];

        for(int i = 0; i < game.ropeCount; ++i) {
            GameScreen2.ropeSprites[i] = new FrameInfo();
            GameScreen2.ropeSprites[i].setSheet(GameScreen2.ropeAnimation);
            GameScreen2.ropeSprites[i].setAnimation(0);
        }

    }

    public void drawPlayerOnRope() {
        // The player frame depends on facing: 201 plus ropeFrame for playerDir 0, 192 plus
        // ropeFrame otherwise. It is drawn at the rope end that drawRopes computed.
        if (GameScreen2.playerDir == 0) {
            GameScreen2.playerSheet.draw(game.graphics, 201 + game.ropeFrame, game.ropeEndX - GameScreen2.cameraX, game.ropeEndY - GameScreen2.cameraY, 0);
        } else {
            GameScreen2.playerSheet.draw(game.graphics, 192 + game.ropeFrame, game.ropeEndX - GameScreen2.cameraX, game.ropeEndY - GameScreen2.cameraY, 0);
        }

    }

    public void updateRopes() {
        for(int i = 0; i < game.ropeCount; ++i) {
            // Column 2 of each rope is its state. State 0 only tests for a grab while playerState
            // is 3; states 1 and 2 swing, and 2 also slows down; other values are skipped.
            switch (GameScreen2.ropes[i][2]) {
                case 0:
                    if (GameScreen2.playerState == 3) {
                        checkRopeGrab(i);
                    }
                    break;
                case 1:
                case 2:
                    if (GameScreen2.ropes[i][2] == 1) {
                        int progress = GameScreen2.ropes[i][3];
                    }

                    // The swing counters live on game rather than on each rope, so every rope in
                    // state 1 or 2 advances the same counters.
                    ++game.swingTick;
                    // Outward phase: every swingDelay ticks, swingStep rises by one and ropeFrame
                    // advances, wrapping to 0 past ropeFrameMax. The first swing starts from step
                    // 0, and later ones start from the negative end once swingStarted is set.
                    if (game.swingStep < game.swingLimit && (game.swingStep >= 0 || game.swingStarted) && !game.swingReturning) {
                        if (game.swingTick >= game.swingDelay) {
                            game.swingTick = 0;
                            ++game.swingStep;
                            ++game.ropeFrame;
                            if (game.ropeFrame > game.ropeFrameMax) {
                                game.ropeFrame = 0;
                            }
                        }
                    } else if (game.swingStep <= game.swingLimit && (!game.swingStarted || game.swingStarted)) {
                        game.swingReturning = true;
                        if (game.swingTick >= game.swingDelay) {
                            game.swingTick = 0;
                            --game.swingStep;
                            ++game.ropeFrame;
                            if (game.ropeFrame > game.ropeFrameMax) {
                                game.ropeFrame = 0;
                            }
                        }

                        if (game.swingStep <= -game.swingLimit) {
                            game.swingReturning = false;
                            game.swingStarted = true;
                        }
                    }

                    // playerDir 0 mirrors the swing. With a base angle of 90, step 2 and angle
                    // step 12, the rope points at 114 for playerDir 1 and at 66 for playerDir 0. A
                    // result of exactly 0 is replaced by the base angle.
                    game.mirroredSwingStep = game.swingStep * -1;
                    if (GameScreen2.playerDir == 0) {
                        game.ropeAngle = game.ropeBaseAngle + game.mirroredSwingStep * game.swingAngleStep;
                    } else {
                        game.ropeAngle = game.ropeBaseAngle + game.swingStep * game.swingAngleStep;
                    }
                    if (game.ropeAngle == 0) {
                        game.ropeAngle = game.ropeBaseAngle;
                    }

                    // In state 2, on every second tick where the rope sits at the base angle, the
                    // delay grows by one and slows the swing. At a delay of 10, the delay and tick
                    // reset and the rope returns to state 0.
                    if (GameScreen2.ropes[i][2] == 2) {
                        ++game.slowdownTick;
                        if (game.slowdownTick % 2 == 0 && game.ropeAngle == game.ropeBaseAngle) {
                            ++game.swingDelay;
                        }

                        if (game.swingDelay >= 10) {
                            game.swingDelay = game.defaultSwingDelay;
                            game.slowdownTick = 0;
                            GameScreen2.ropes[i][2] = 0;
                        }
                    }

                    if (GameScreen2.playerState == 20) {
                        GameScreen2.ropes[i][2] = 2;
                    }

                    // Once the rope's column 3 reaches ropeLimit, the rope goes to state 3, which
                    // this loop no longer processes, and the player switches to state 21.
                    if (GameScreen2.ropes[i][3] >= game.ropeLimit) {
                        game.ropeHoldTime = 0;
                        GameScreen2.ropes[i][2] = 3;
                        game.player.changeState((byte) 21, GameScreen2.playerDir, 4);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void drawRopes() {
        if (game.level == 3 || game.level == 4) {
            for(int i = 0; i < game.ropeCount; ++i) {
                switch (GameScreen2.ropes[i][2]) {
                    case 0:
                        // An idle rope records where its free end would be (60 units from the
                        // anchor at the base angle) and draws its sprite at the anchor's screen
                        // position.
                        game.ropeRestX = GameScreen2.ropes[i][0] + game.actors.offsetX(60, game.ropeBaseAngle);
                        game.ropeRestY = GameScreen2.ropes[i][1] + game.actors.offsetY(60, game.ropeBaseAngle);
                        GameScreen2.ropeSprites[i].update(game.frameTime);
                        GameScreen2.ropeSprites[i].setX(GameScreen2.ropes[i][0] - GameScreen2.cameraX);
                        GameScreen2.ropeSprites[i].setY(GameScreen2.ropes[i][1] - GameScreen2.cameraY);
                        GameScreen2.ropeSprites[i].setFrame(0);
                        GameScreen2.ropeSprites[i].paint(game.graphics);
                        break;
                    case 1:
                    case 2:
                        // A swinging rope becomes activeRope. Its end, 60 units along ropeAngle,
                        // is stored in ropeEndX and ropeEndY for drawPlayerOnRope.
                        game.activeRope = i;
                        if (game.ropeAngle == 0) {
                            game.ropeAngle = game.ropeBaseAngle;
                        }

                        if (game.ropeAngle != 0) {
                            game.ropeEndX = GameScreen2.ropes[i][0] + game.actors.offsetX(60, game.ropeAngle);
                            game.ropeEndY = GameScreen2.ropes[i][1] + game.actors.offsetY(60, game.ropeAngle);
                        }

                        // Two one-pixel lines a pixel apart draw the rope two pixels wide.
                        game.graphics.setColor(153, 51, 0);
                        game.graphics.drawLine(GameScreen2.ropes[i][0] - GameScreen2.cameraX, GameScreen2.ropes[i][1] - GameScreen2.cameraY, game.ropeEndX - GameScreen2.cameraX, game.ropeEndY - GameScreen2.cameraY);
                        game.graphics.drawLine(GameScreen2.ropes[i][0] - GameScreen2.cameraX + 1, GameScreen2.ropes[i][1] - GameScreen2.cameraY, game.ropeEndX - GameScreen2.cameraX + 1, game.ropeEndY - GameScreen2.cameraY);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    public int applySwingPower(int level) {
        // Maps a level from 0 to 50 onto swing speed and width: 31 to 50 gives delay 2 and angle
        // step 15, 21 to 30 gives 3 and 12, 11 to 20 gives 4 and 8, and 0 to 10 gives 5 and 3. For
        // example, 25 gives delay 3 and step 12. A smaller delay means fewer ticks per swing step,
        // and values outside 0 to 50 leave both unchanged.
        if (level > 30 && level <= 50) {
            game.swingDelay = 2;
            game.swingAngleStep = 15;
        } else if (level > 20 && level <= 30) {
            game.swingDelay = 3;
            game.swingAngleStep = 12;
        } else if (level > 10 && level <= 20) {
            game.swingDelay = 4;
            game.swingAngleStep = 8;
        } else if (level >= 0 && level <= 10) {
            game.swingDelay = 5;
            game.swingAngleStep = 3;
        }

        return game.swingDelay;
    }

    public void checkRopeGrab(int index) {
        int playerLeft = 0;
        // The player's box starts 20 units further right when playerDir is 1. For a direction
        // other than 0 or 1, it stays at 0.
        if (GameScreen2.playerDir == 1) {
            playerLeft = (GameScreen2.playerX >> 8) - GameScreen2.cameraX + 20;
        } else if (GameScreen2.playerDir == 0) {
            playerLeft = (GameScreen2.playerX >> 8) - GameScreen2.cameraX;
        }

        // The top edge is raised by the jump height and by climbMetrics[3]. Halves of
        // climbMetrics[2] and [3] give the size passed to rectsOverlap.
        int playerTop = (GameScreen2.playerY >> 8) - GameScreen2.cameraY - game.jumpHeight - GameScreen2.climbMetrics[3];
        int halfWidth = GameScreen2.climbMetrics[2] >> 1;
        int halfHeight = GameScreen2.climbMetrics[3] >> 1;
        // The rope's hit box is centred horizontally on its anchor and starts at the anchor's y.
        int ropeLeft = GameScreen2.ropes[index][0] - game.ropeHitWidth / 2 - GameScreen2.cameraX;
        int ropeTop = GameScreen2.ropes[index][1] - GameScreen2.cameraY;
        int ropeWidth = game.ropeHitWidth;
        int ropeHeight = game.ropeHitHeight;
        if (game.rectsOverlap(playerLeft, playerTop, halfWidth, halfHeight, ropeLeft, ropeTop, ropeWidth, ropeHeight)) {
            GameScreen2.ropes[index][2] = 1;
            GameScreen2.playerState = 19;
        }
    }
}
