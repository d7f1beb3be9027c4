/*
 * Runs the play screen of one level. runCommand is given step numbers that build the level: the
 * map and time limits, the view geometry, the player's speed, the camera, the message box and the
 * HUD. After that, update turns key presses into the player's velocity, pause requests and debug
 * actions. advanceTime then moves the simulation and shows hint messages, and paint draws the
 * result. All state sits in static fields that are shared with MainScreen, Player2, Spawner,
 * GridMap and MessageBox. A nonzero actionMode hands each tick to advancePhase, which walks the
 * end-of-level sequence through phase and then changes the screen state.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Container for the in-game screen of the level.
 */
public final class GameScreen {

    /**
     * Width of the play area in pixels. Step 4 copies it from MainScreen.screenWidth, and it also
     * sets the clip and the camera limits.
     */
    static short viewWidth;

    /**
     * Half of viewWidth, rounded down. It is the camera's smallest X and the offset between the
     * camera centre and the map layer's top-left corner.
     */
    static short centerX;

    /**
     * Height of the play area: the screen height minus the HUD's top and bottom bars. For example,
     * 208 - 20 - 20 gives 168.
     */
    static short viewHeight;

    static short centerY;

    /**
     * Vertical translation applied before the play field is drawn, so layers draw in view
     * coordinates below the HUD's top bar.
     */
    static short topOffset;

    /**
     * Number of tiles across the view plus one, so a tile cut off at the edge still counts. A
     * width of 176 with 16-pixel tiles gives 12. advanceTime also uses this to bound its hint
     * scan.
     */
    static short tileCols;

    static short tileRows;

    /**
     * 0 means normal play. Any other value makes advanceTime call advancePhase every tick: 1 takes
     * the success branch and any other nonzero value takes the other branch. Player movement, tile
     * checks and the tooltip all work only while this is 0.
     */
    static short actionMode;

    /**
     * Index into the LevelData tables. Stage 0 gets the intro messages, and hintIds is read at
     * stageIndex - 1, so stage 0 takes no entry from it.
     */
    static byte stageIndex;

    /**
     * Play mode, compared against the Progress.MODE_* values. isAlternateMode treats every nonzero
     * value as the alternate mode.
     */
    static byte gameMode;

    public static boolean paused;

    /**
     * When true, SpriteLayer and EffectLayer stop advancing. The end-of-level phases set it, and
     * step 26 clears it.
     */
    private static boolean suppressEffects;
    /**
     * Cycles through 0, 1 and 2 on debug key 24. Step 26 resets it.
     */
    private static short cycleCount;
    /**
     * Counts the intro messages already shown in this level. Each branch in advanceTime matches
     * one value of this counter, so the messages appear in order, one per tick.
     */
    private static byte messageIndex;

    /**
     * Selects which message the failure branch of advancePhase shows.
     */
    static boolean finished;

    /**
     * 0 loads the stage definition, and 1 loads the level at pendingX and pendingY. Hints and
     * intro messages appear only while this is 0.
     */
    static short transitionPhase;

    static short pendingX;

    static short pendingY;

    /**
     * State of the advancePhase sequence. The success path runs 0, 7, 8, 1, 2 and then one of 3, 4
     * or 5. The other path runs 0 and then 6.
     */
    static short phase;

    /**
     * Size and position of the box drawn behind the pause menu. Step 26 computes them centred on
     * the screen, using the message box height.
     */
    private static short boxWidth;

    private static short boxHeight;

    private static short boxX;

    private static short boxY;

    /**
     * Remaining shake time, counted down by delta in advanceTime. The shake offsets are applied
     * only while it is above zero.
     */
    private static short shakeTime;

    private static short shakeAmplitude;

    /**
     * Shake offsets. They flip between +amplitude and -amplitude as shakeTime counts down.
     */
    private static short shakeOffsetX;

    private static short shakeOffsetY;

    /**
     * Remaining flash time. flashScreen sets it to 300.
     */
    private static short flashTimer;

    /**
     * Flips on every tick while flashTimer is positive, so the white fill in paint appears on
     * every other frame.
     */
    private static boolean flashOn;

    /**
     * Value returned by Progress.insertScore when the last stage is cleared.
     */
    static short reward;

    /**
     * Soft key actions saved when pausing and put back by setPaused(false).
     */
    private static short savedLeftAction;

    private static short savedRightAction;

    /**
     * The texts shown when the player fires, in the alternate and the other modes. Both tables are
     * indexed by Player2.dir, so dir must be 0 to 3.
     */
    private static short[] altFireTexts = {57, 56, 55, 58};

    private static short[] fireTexts = {61, 60, 59, 62};
    /**
     * True only when step 26 starts stage 0. Any direction key clears it. If no key was pressed,
     * advanceTime shows text 165 once Spawner.elapsed reaches 5000.
     */
    static boolean startLevel;
    /**
     * Set when the mode-advance message is shown after the last stage.
     */
    static boolean notified;

    /**
     * Runs one step of the level set-up sequence.
     */
    public static void runCommand(int index) {
        // Steps 3 and 21 do nothing, and any index without a case falls out of the switch with no
        // effect.
        switch (index) {
            case 0:
                GridMap.reset();
                break;
            case 1:
                SoftMenu.release();
                break;
            case 2:
                // When transitionPhase is neither 0 nor 1, no loader runs, and only the start
                // direction and time limits are set.
                if (transitionPhase == 0) {
                    LevelLoader.load(LevelData.stageDefs[stageIndex]);
                } else if (transitionPhase == 1) {
                    LevelLoader.loadAt(pendingX, pendingY);
                }
                // startDir is applied later, in step 26.
                Player2.startDir = LevelData.playerStart[stageIndex];
                // Every Spawner slot gets the same limit for this stage. The alternate mode reads
                // its limits from altTimeLimits.
                if (isAlternateMode()) {
                    for (index = 0; index < Spawner.counts.length; index++) {
                        Spawner.setTimeLimit(index, LevelData.altTimeLimits[stageIndex]);
                    }
                } else {
                    for (index = 0; index < Spawner.counts.length; index++) {
                        Spawner.setTimeLimit(index, LevelData.timeLimits[stageIndex]);
                    }
                }
                break;
            case 3:
                break;
            case 4:
                // Worked example: a 176x208 screen with 20-pixel HUD bars gives viewWidth 176,
                // centerX 88, viewHeight 168 and centerY 84.
                topOffset = Hud.topHeight;
                // The assignment inside the expression stores viewWidth before the shift, so
                // centerX is computed from the new width.
                centerX = (short) ((viewWidth = MainScreen.screenWidth) >> 1);
                centerY = (short) ((viewHeight = (short) (MainScreen.screenHeight - Hud.topHeight - Hud.bottomHeight)) >> 1);
                tileCols = (short) (viewWidth / GridMap.tileWidth + 1);
                tileRows = (short) (viewHeight / GridMap.tileHeight + 1);
                // The tooltip strip starts 2 pixels above the play field and is 4 pixels shorter
                // than a font line. It stays hidden until Tooltip.show is called.
                Tooltip.posY = topOffset - 2;
                Tooltip.height = MainScreen.fontHeight - 4;
                Tooltip.visible = false;
                break;
            case 5:
            case 6:
            case 7:
                // Steps 5 to 7 each advance the effect layer once, whatever it returns.
                EffectLayer.update();
                break;
            case 8:
                // While EffectLayer.update reports false, subState is stepped back by one. This
                // repeats step 8 when subState is the step number passed here.
                if (!EffectLayer.update()) {
                    MainScreen.subState--;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Steps 9 to 17 all run the same tuning and then fall into step 18. For levelIndex
                // 0 and 1, the fields are set again from constants before scaling, so running the
                // step again gives the same values.
                if (MainScreen.levelIndex == 1) {
                    Player2.minX = 0;
                    Player2.maxX = 230;
                    Player2.startSpeed = 112;
                    Player2.step = 400;
                } else if (MainScreen.levelIndex == 0) {
                    Player2.minX = 32;
                    Player2.maxX = 230;
                    Player2.startSpeed = 140;
                    Player2.step = 300;
                }
                // minX and maxX are scaled by the cell width, while startSpeed and step are scaled
                // by cellWidth/64. With step 400 and cellWidth 16, step becomes 400 * 16 >> 6 = 100.
                Player2.minX *= GridMap.tileWidth;
                Player2.maxX *= GridMap.tileWidth;
                Player2.startSpeed = Player2.startSpeed * GridMap.tileWidth >> 6;
                Player2.step = Player2.step * GridMap.tileWidth >> 6;
                if (MainScreen.levelIndex == 0) {
                    // With levelIndex 0 and cellWidth 16, step is 75 and startSpeed is 35, so
                    // threshold = 10 * 40 >> 3 = 50.
                    Player2.threshold = 10 * (Player2.step - Player2.startSpeed) >> 3;
                } else if (MainScreen.levelIndex == 1) {
                    Player2.threshold = 10 * (Player2.step - Player2.startSpeed) >> 3;
                }
                // Clears the player's animation and movement timers before the first move.
                Player2.animFrame = 0;
                Player2.holdTime = 0;
                Player2.pushTime = 0;
                Player2.walkTime = 0;
                Player2.moving = false;
                // falls through
            case 18:
                // Advances the sprite layer once, for step 18 and for steps 9 to 17 through the
                // fall-through.
                SpriteLayer.update();
                break;
            case 19:
                // Repeats step 19 in the same way as step 8, until SpriteLayer.update returns
                // true.
                if (!SpriteLayer.update()) {
                    MainScreen.subState--;
                }
                break;
            case 20:
                // Player2 positions are kept in 64ths, and every later >> 6 recovers the whole
                // value. startX 100 becomes posX 6400.
                Player2.posX = Player2.startX << 6;
                Player2.posY = Player2.startY << 6;
                Camera.enabled = true;
                // The follow rate is capped at the new maximum of 750.
                Camera.maxFollowRate = 750;
                if (Camera.followRate > Camera.maxFollowRate) {
                    Camera.followRate = Camera.maxFollowRate;
                }
                // The camera centre can never come closer than half a view to the map's edges.
                // Math.max keeps the maximum at least equal to the minimum when the map is smaller
                // than the view. For example, a map 160 wide with centerX 88 gives 160 - 88 - 0 =
                // 72, which becomes 88, so the camera cannot move. The viewWidth % 2 term takes
                // off one pixel for odd widths, because centerX rounds down.
                Camera.minX = centerX;
                Camera.minY = centerY;
                Camera.maxX = Math.max(centerX, GridMap.mapWidth - centerX - viewWidth % 2);
                Camera.maxY = Math.max(centerY, GridMap.mapHeight - centerY - viewHeight % 2);
                // The camera jumps straight to the player's pixel position and then starts
                // following it, so the level does not open with a pan.
                Camera.snapTo((short) (Player2.posX >> 6), (short) (Player2.posY >> 6));
                Camera.follow((short) (Player2.posX >> 6), (short) (Player2.posY >> 6));
                break;
            case 22:
                // Places the map layer so that its origin matches the top-left corner of the view
                // around the camera centre.
                SpriteLayer.mapLayer = LevelLoader.createMapLayer();
                SpriteLayer.mapLayer.setPosition((short) (Camera.viewX - centerX), (short) (Camera.viewY - centerY));
                MessageBox.wrapper = new StringUtil();
                MessageBox.active = false;
                MessageBox.closing = false;
                MessageBox.contentHeight = MainScreen.centerY;
                // The box gets at least 3 lines. It starts from half the screen height; with
                // centerY 104 and a 16-pixel font, (104 - 8) / 16 = 6 lines. contentHeight then
                // becomes 14 * 6 + 10 = 94, and textY becomes 104 + 5 - 47 = 62.
                MessageBox.lineCount = Math.max(3, (MessageBox.contentHeight - 8) / MainScreen.instance.getFontHeight());
                MessageBox.contentHeight = (MainScreen.fontHeight - 2) * MessageBox.lineCount + 10;
                MessageBox.textY = MainScreen.centerY + 5 - (MessageBox.contentHeight >> 1);
                MessageBox.lines = new String[MessageBox.lineCount];
                MessageBox.innerWidth = MainScreen.screenWidth - 6;
                MessageBox.cursor = 0;
                MessageBox.waiting = true;
                // The message frame matches the text area and is centred on the screen.
                MessageBox.boxWidth = MessageBox.innerWidth;
                MessageBox.boxHeight = MessageBox.contentHeight;
                MessageBox.boxX = MainScreen.centerX - (MessageBox.boxWidth >> 1);
                MessageBox.boxY = MainScreen.centerY - (MessageBox.boxHeight >> 1);
                break;
            case 23:
                Hud.reset();
                break;
            case 24:
                // Advances sprites, HUD and tooltip with a delta of zero, so they start from the
                // player's start position without any time passing.
                short playerX = (short) (Player2.posX >> 6);
                short playerY = (short) (Player2.posY >> 6);
                SpriteLayer.advance(0, playerX, playerY);
                Hud.advance(0);
                Tooltip.advance(0);
                break;
            case 25:
                MainScreen.loadSounds(false);
                break;
            case 26:
                // The pause box reuses MessageBox.contentHeight, so step 22 must run before this
                // step.
                boxWidth = (short) (MainScreen.screenWidth - 6);
                boxHeight = (short) MessageBox.contentHeight;
                boxX = (short) (MainScreen.centerX - (boxWidth >> 1));
                boxY = (short) (MainScreen.centerY - (boxHeight >> 1));
                SpriteCounter.reset();
                actionMode = 0;
                Spawner.reset();
                // Applies the start direction read in step 2, after Spawner.reset.
                Player2.setDirection(Player2.startDir, false);
                cycleCount = 0;
                paused = false;
                Spawner.enabled = true;
                phase = 0;
                flashTimer = 0;
                flashOn = false;
                suppressEffects = false;
                messageIndex = 0;
                startLevel = (stageIndex == 0);
                finished = false;
                notified = false;
                break;
            case 27:
                FadeEffect.releaseCache();
                break;
            case 28:
                // Repeats this step until MainScreen.stateTimer reaches 2000.
                if (MainScreen.stateTimer < 2000) {
                    MainScreen.subState--;
                }
                break;
            case 29:
                // Sets the interval to 250 and moves to state 103, which ends the set-up.
                MainScreen.instance.setInterval(250);
                MainScreen.instance.changeState((short) 103, false);
                break;
        }
    }

    /**
     * Draws the play field, the HUD, tooltips and message boxes, or the pause menu.
     */
    static void paint(Graphics context) {
        // While paused, the play field and HUD are redrawn only when a repaint was requested.
        // Otherwise only the pause bar, box and menu below are drawn.
        if (!paused || MainScreen.instance.isRepaintRequested()) {
            // Shifts the origin below the top bar and clips to the view, so the layers draw in
            // view coordinates.
            context.translate(0, topOffset);
            context.setClip(0, 0, viewWidth, viewHeight);
            // Only the three layers are shifted by the shake. The offset is removed before the
            // flash and the HUD are drawn, so those stay still.
            if (shakeTime > 0) {
                context.translate(shakeOffsetX, shakeOffsetY);
            }
            SpriteLayer.paint(context);
            EffectLayer.paint(context);
            SpriteLayer.paintOverlay(context);
            if (shakeTime > 0) {
                context.translate(-shakeOffsetX, -shakeOffsetY);
            }
            if (flashOn) {
                context.setColor(16777215);
                context.fillRect(0, 0, viewWidth, viewHeight);
            }
            // Restores the origin and the full-screen clip before drawing the HUD.
            context.translate(0, -topOffset);
            context.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
            Hud.paint(context);
            if (actionMode == 0 && Tooltip.visible) {
                context.setColor(0);
                context.fillRect(0, topOffset, viewWidth, Tooltip.height);
                MainScreen.instance.setFontBank(MainScreen.normalizeIndex((byte) 0));
                // Tooltip.posX is kept in 64ths, so >> 6 gives pixels. Anchor 20 is TOP | LEFT.
                MainScreen.instance.drawText(context, Tooltip.text, Tooltip.posX >> 6, Tooltip.posY, 20);
            }
            if (MessageBox.active || MessageBox.closing) {
                MessageBox.draw(context, MessageBox.boxX, MessageBox.boxY, MessageBox.boxWidth, MessageBox.boxHeight);
                MainScreen.instance.setFontBank(MainScreen.normalizeIndex((byte) 0));
                context.setColor(MainScreen.colorFor((byte) 0));
                // drawY grows by lineHeight() - 2 for each line. With a line height of 16, the
                // lines sit at textY, textY + 14 and so on.
                MessageBox.drawY = 0;
                context.setColor(16777215);
                for (int lineIndex = 0; lineIndex < MessageBox.lineCount; lineIndex++) {
                    MainScreen.instance.drawText(context, MessageBox.lines[lineIndex], MessageBox.textX, MessageBox.textY + MessageBox.drawY, 20);
                    MessageBox.drawY = MessageBox.drawY + (MessageBox.wrapper.lineHeight() - 2);
                }
                // moreIcon is shown while more text is waiting and doneIcon once the whole message
                // has been seen.
                if (!paused) {
                    if (MessageBox.waiting && !MessageBox.confirmed) {
                        Hud.moreIcon.draw(context, MainScreen.centerX, MainScreen.centerY + (MessageBox.contentHeight >> 1), 0);
                    } else if (MessageBox.confirmed) {
                        Hud.doneIcon.draw(context, MainScreen.centerX, MainScreen.centerY + (MessageBox.contentHeight >> 1), 0);
                    }
                }
                // The status bar and soft keys are redrawn on top while a message is up.
                drawStatusBar(context);
            }
        }
        // The pause overlay is drawn last, over whatever the first block drew.
        if (paused) {
            drawStatusBar(context);
            MessageBox.draw(context, boxX, boxY, boxWidth, boxHeight);
            SoftMenu.paintPauseMenu(context, MainScreen.centerY);
        }
    }

    /**
     * Draws a black bar of menuWidth height at the bottom of the screen. Above it sits a 3-pixel
     * strip whose top two rows are drawn over in two other colours. The soft key labels are drawn
     * last.
     */
    static void drawStatusBar(Graphics g) {
        g.setColor(0);
        g.fillRect(0, MainScreen.screenHeight - MainScreen.menuWidth, MainScreen.screenWidth, MainScreen.menuWidth);
        int lineY = MainScreen.screenHeight - MainScreen.menuWidth - 3;
        g.setColor(5401459);
        g.fillRect(0, lineY, MainScreen.screenWidth, 3);
        g.setColor(2700858);
        g.drawLine(0, lineY, MainScreen.screenWidth, lineY);
        g.setColor(16777215);
        g.drawLine(0, lineY + 1, MainScreen.screenWidth, lineY + 1);
        MainScreen.drawSoftKeys(g);
    }

    /**
     * Handles the player's input for the current frame.
     */
    static void update() {
        // While paused, only the pause menu reads input, and the method returns before the pause
        // keys are checked.
        if (paused) {
            SoftMenu.pollInput();
            return;
        }
        // An open message box takes the fire key, key 27 and the right keys. If the message was
        // confirmed, they close it; otherwise they scroll it by one page of lineCount lines.
        if (MessageBox.active) {
            if (MainScreen.instance.anyKeyHeld(MainScreen.fireKeys) || MainScreen.instance.isKeyPressed((byte) 27) || MainScreen.instance.anyKeyHeld(MainScreen.rightKeys)) {
                if (MessageBox.confirmed) {
                    // closing makes paint draw the box one more time. The next advanceTime then
                    // requests a repaint and clears it.
                    MessageBox.cursor = 0;
                    MessageBox.closing = true;
                    MessageBox.active = false;
                    MainScreen.instance.requestRepaint();
                } else {
                    MessageBox.scrollOffset += MessageBox.lineCount;
                    MessageBox.advance();
                }
            }
        } else {
            // The velocity is rebuilt every frame from Player2.step, so opposite keys cancel out.
            // Pressing both keys of a pair gives 0.
            Player2.dx = 0;
            Player2.dy = 0;
            if (MainScreen.instance.containsPressed(MainScreen.upKeysAll)) {
                Player2.dx -= Player2.step;
                startLevel = false;
            }
            if (MainScreen.instance.containsPressed(MainScreen.downKeysAll)) {
                Player2.dx += Player2.step;
                startLevel = false;
            }
            if (MainScreen.instance.containsPressed(MainScreen.leftKeysAll)) {
                Player2.dy -= Player2.step;
                startLevel = false;
            }
            if (MainScreen.instance.containsPressed(MainScreen.rightKeysAll)) {
                Player2.dy += Player2.step;
                startLevel = false;
            }
            if (MainScreen.instance.isKeyPressed((byte) 27)) {
                // Fires only when the spawner has a shot ready and the player is in state 0, and
                // clears shotReady so each ready shot fires once.
                if (Spawner.shotReady) {
                    if (Player2.state == 0) {
                        // Player2.dir selects the text for the current direction, from the table
                        // for the current mode.
                        short textId = isAlternateMode() ? altFireTexts[Player2.dir] : fireTexts[Player2.dir];
                        Tooltip.show(MainScreen.instance.getText(textId));
                        Player2.fire();
                        Spawner.shotReady = false;
                        MainScreen.instance.requestRepaint();
                    }
                }
            }
        }
        // Any of keys 29, 15 or 4 pauses the game, even while a message box is open.
        if (MainScreen.instance.isKeyPressed((byte) 29) || MainScreen.instance.isKeyPressed((byte) 15) || MainScreen.instance.isKeyPressed((byte) 4)) {
            setPaused(true);
        }
        if (GameCanvas.debugKeysEnabled) {
            if (MainScreen.instance.isKeyPressed((byte) 17)) {
                Spawner.addTime(512);
                GameCanvas.key1Latch = false;
            }
            if (MainScreen.instance.isKeyPressed((byte) 19)) {
                // The bounds check keeps the threshold lookup inside the array. The count is set
                // to half of the next threshold.
                if (Spawner.counts[Player2.dir] < Spawner.thresholds.length) {
                    Spawner.setCount(Player2.dir, Spawner.thresholds[Spawner.counts[Player2.dir]] >> 1);
                }
                GameCanvas.key3Latch = false;
            }
            if (MainScreen.instance.isKeyPressed((byte) 23)) {
                // Moves the spawner's time by one twentieth of its budget.
                Spawner.shiftTime(Spawner.timeBudget / 20);
                GameCanvas.key7Latch = false;
            }
            if (MainScreen.instance.isKeyPressed((byte) 16)) {
                // Draws again until the direction differs from the current one, so the player's
                // direction always changes.
                byte dirSwap = (byte) RandomSource.next(4);
                while (dirSwap == Player2.dir) {
                    dirSwap = (byte) RandomSource.next(4);
                }
                Player2.setDirection(dirSwap, true);
                GameCanvas.key0Latch = false;
            }
            if (MainScreen.instance.isKeyPressed((byte) 25)) {
                // Starts the success branch of advancePhase on the next tick.
                actionMode = 1;
                GameCanvas.key9Latch = false;
            }
            if (MainScreen.instance.isKeyPressed((byte) 24)) {
                if (++cycleCount > 2) {
                    cycleCount = 0;
                }
            }
            // Adds 15000 to the bonus once and clears both latches, so it needs to be armed again.
            if (GameCanvas.cheatLatch) {
                Spawner.bonus += 15000;
                GameCanvas.cheatLatch = false;
                GameCanvas.armLatch = false;
            }
        }
    }

    /**
     * Pausing saves the sound and soft key actions, opens the pause menu, sends it key 8, stops
     * the spawner and the sound, and asks for a repaint. Resuming restores the saved soft keys and
     * sound and turns the spawner back on.
     */
    static void setPaused(boolean flag) {
        paused = flag;
        if (flag) {
            MainScreen.savedSoundId = MainScreen.activeSoundId;
            savedRightAction = MainScreen.rightKeyAction;
            savedLeftAction = MainScreen.leftKeyAction;
            SoftMenu.showPauseMenu();
            SoftMenu.activeMenu.handleKey((short) 8);
            SoftMenu.updateSoftKeys();
            Spawner.enabled = false;
            MainScreen.stopSound();
            MainScreen.instance.requestRepaint();
        } else {
            MainScreen.setSoftKeys(savedLeftAction, savedRightAction);
            Spawner.enabled = true;
            MainScreen.activeSoundId = MainScreen.savedSoundId;
            MainScreen.playSound(MainScreen.activeSoundId);
            MainScreen.instance.requestRepaint();
        }
    }

    static void advanceTime(short delta) {
        // Nothing advances while paused. Spawner.pulse still runs while a message box is open.
        if (!paused) {
            Spawner.pulse(delta);
            // closing lasts exactly one tick: a repaint is requested and the flag is cleared.
            if (MessageBox.closing) {
                MainScreen.instance.requestRepaint();
            }
            MessageBox.closing = false;
            // Animates the icon that paint is showing: more text waiting, or message confirmed.
            if (MessageBox.active) {
                if (MessageBox.waiting && !MessageBox.confirmed) {
                    MainScreen.advanceFrame(Hud.moreIcon, delta);
                } else if (MessageBox.confirmed) {
                    MainScreen.advanceFrame(Hud.doneIcon, delta);
                }
            }
            // The simulation runs only while no message box is open, so an open message freezes
            // play.
            if (!MessageBox.active) {
                if (actionMode != 0) {
                    advancePhase(actionMode == 1);
                }
                // The else-if chain shows at most one message per tick. Classic stages read
                // hintIds[stageIndex - 1] in order until messageIndex reaches the length of that
                // row.
                if (transitionPhase == 0) {
                    if (gameMode == Progress.MODE_CLASSIC && stageIndex != 0 && messageIndex < LevelData.hintIds[stageIndex - 1].length) {
                        MessageBox.show(MainScreen.instance.getText(LevelData.hintIds[stageIndex - 1][messageIndex]));
                        messageIndex++;
                    } else if ((gameMode == Progress.MODE_CHALLENGE || gameMode == Progress.MODE_BONUS) && messageIndex == 0 && stageIndex == LevelData.resetValue) {
                        int msg = 0;
                        if (gameMode == Progress.MODE_CHALLENGE) {
                            msg = 158;
                        } else if (gameMode == Progress.MODE_BONUS) {
                            msg = 159;
                        }
                        MessageBox.show(MainScreen.instance.getText(msg));
                        messageIndex++;
                    } else if (stageIndex == 0 && messageIndex == 0 && gameMode == Progress.MODE_CLASSIC) {
                        MessageBox.show(MainScreen.instance.getText(46));
                        messageIndex++;
                    } else if (stageIndex == 0 && messageIndex == 0 && gameMode == 0) {
                        MessageBox.show(MainScreen.instance.getText(48));
                        messageIndex++;
                    } else if (stageIndex == 0 && messageIndex == 1 && gameMode == 0) {
                        MessageBox.show(MainScreen.instance.getText(149));
                        messageIndex++;
                    } else if (startLevel && Spawner.elapsed >= 5000) {
                        startLevel = false;
                        MessageBox.show(MainScreen.instance.getText(165));
                    }
                }
                // The player's position in whole pixels from before this tick's movement.
                short prevX = (short) (Player2.posX >> 6);
                short prevY = (short) (Player2.posY >> 6);
                Spawner.tick(delta);
                if (Player2.state == 0 && actionMode == 0) {
                    // move in steps of at most 10 ms
                    int remaining = delta;
                    while (remaining > 0) {
                        int dt = remaining > 10 ? 10 : remaining;
                        remaining -= 10;
                        Player2.move(dt, Player2.dx, Player2.dy);
                        Player2.advance(dt);
                    }
                }
                // Computed after the move, so a change of Player2.state during Player2.advance
                // skips the tile checks.
                boolean advanceTiles = actionMode == 0 && Player2.state == 0;
                SpriteLayer.animator.update();
                if (advanceTiles) {
                    // The position tile is looked up with the pre-move coordinates read above.
                    int posIndex = GridMap.toIndex(prevX, prevY);
                    // flagO is set whenever the tile under the previous position is none of the
                    // listed object ids.
                    if (GridMap.objects[posIndex] != 25 && GridMap.objects[posIndex] != 12 && GridMap.objects[posIndex] != 14 && GridMap.objects[posIndex] != 13 && GridMap.objects[posIndex] != 27
                        && GridMap.objects[posIndex] != 28 && GridMap.objects[posIndex] != 29 && GridMap.objects[posIndex] != 30 && GridMap.objects[posIndex] != 31 && GridMap.objects[posIndex] != 32
                        && GridMap.objects[posIndex] != 33 && GridMap.objects[posIndex] != 34) {
                        GridMap.flagO = true;
                    }
                    // Tiles whose id is -2 are not recorded in SpriteCounter.
                    if (GridMap.objects[posIndex] != -2) {
                        SpriteCounter.record(delta, (short) posIndex);
                    }
                    GridMap.markVisited(delta, prevX, prevY, Player2.cellIndex);
                    // mapOffsetY holds the previous section index before scrollX is recomputed.
                    // The sectionPreset check further down reads that previous section.
                    GridMap.mapOffsetY = GridMap.scrollX;
                    short playerX = (short) (Player2.posX >> 6);
                    short playerY = (short) (Player2.posY >> 6);
                    int viewX = playerX / GridMap.tileWidth;
                    int viewY = playerY / GridMap.tileHeight;
                    // The section index comes from the player's tile. For example, tile (23, 17)
                    // with blocks 10 by 8 and 4 columns gives 23 / 10 + 17 / 8 * 4 = 2 + 8 = 10.
                    GridMap.scrollX = viewX / LevelLoader.blockColumns + viewY / LevelLoader.blockRows * LevelLoader.columns;
                    // A section counts only the first time it is entered. In the alternate mode,
                    // entering it adds the section's value to the bonus and shows it with {TIME}
                    // filled in.
                    if (!GridMap.sectionFlags[GridMap.scrollX]) {
                        GridMap.sectionFlags[GridMap.scrollX] = true;
                        if (isAlternateMode()) {
                            Spawner.bonus += GridMap.sectionValues[GridMap.scrollX];
                            StringBuffer bonusText = new StringBuffer(MainScreen.instance.getText(297));
                            StringUtil.replace(bonusText, "{TIME}", Spawner.formatTime(GridMap.sectionValues[GridMap.scrollX]));
                            Hud.textLayer.showText(bonusText.toString(), MainScreen.centerX, Hud.textY, 0, 0, (byte) 1, 0, 1800, true);
                            SpriteCounter.add(GridMap.sectionTargets[GridMap.scrollX]);
                        }
                        // The flag is stored through Progress.set, so this message appears at most
                        // once as long as the stored flag is loaded back into GridMap.unlock12.
                        if (!GridMap.unlock12 && stageIndex == 0 && isAlternateMode() && transitionPhase == 0) {
                            MessageBox.show(MainScreen.instance.getText(167));
                            GridMap.unlock12 = true;
                            Progress.set(4, 12, GridMap.unlock12);
                        }
                        if (GridMap.sectionPreset[GridMap.mapOffsetY] && (gameMode == Progress.MODE_CHALLENGE || gameMode == Progress.MODE_BONUS)) {
                            MessageBox.show(MainScreen.instance.getText(298));
                        }
                    }
                    // The scan leaves out a quarter of the columns and rows on each side, rounded
                    // down. With tileCols 12, 4 * 12 >> 4 = 3, so columns 3 to 8 are checked.
                    int colStart = (4 * tileCols >> 4);
                    int colEnd = tileCols - (4 * tileCols >> 4);
                    int rowStart = (4 * tileRows >> 4);
                    int rowEnd = tileRows - (4 * tileRows >> 4);
                    // mapIndex is the tile at the view's top-left corner. Each offset adds the
                    // column plus the row times GridMap.columns, and the bounds check skips
                    // indices outside objects.
                    int mapIndex = GridMap.toIndex(playerX - centerX, playerY - centerY);
                    // look for hint-worthy tiles in the middle part of the view
                    for (int colIndex = colStart; colIndex < colEnd; colIndex++) {
                        for (int rowIndex = rowStart; rowIndex < rowEnd; rowIndex++) {
                            int offset = mapIndex + colIndex + GridMap.columns * rowIndex;
                            if (offset >= 0 && offset < GridMap.objects.length && transitionPhase == 0) {
                                // Each unlock flag guards one message and is stored with
                                // Progress.set(4, n), so each hint shows once. Within a mode, the
                                // else-if chain shows at most one hint per tile.
                                if (gameMode == Progress.MODE_CLASSIC) {
                                    if (!GridMap.unlock1 && (GridMap.objects[offset] == 3 || GridMap.objects[offset] == 0 || GridMap.objects[offset] == 1 || GridMap.objects[offset] == 2)) {
                                        MessageBox.show(MainScreen.instance.getText(153));
                                        GridMap.unlock1 = true;
                                        Progress.set(4, 1, GridMap.unlock1);
                                    } else if (!GridMap.unlock2 && (GridMap.objects[offset] == 24 || GridMap.objects[offset] == 23 || GridMap.objects[offset] == 22 || GridMap.objects[offset] == 20 || GridMap.objects[offset] == 21)) {
                                        MessageBox.show(MainScreen.instance.getText(154));
                                        GridMap.unlock2 = true;
                                        Progress.set(4, 2, GridMap.unlock2);
                                    } else if (!GridMap.unlock15 && GridMap.objects[offset] == 17) {
                                        MessageBox.show(MainScreen.instance.getText(152));
                                        GridMap.unlock15 = true;
                                        Progress.set(4, 15, GridMap.unlock15);
                                    }
                                } else if (gameMode == Progress.MODE_CHALLENGE || gameMode == Progress.MODE_BONUS) {
                                    if (!GridMap.unlock5 && GridMap.objects[offset] == 15) {
                                        MessageBox.show(MainScreen.instance.getText(157));
                                        GridMap.unlock5 = true;
                                        Progress.set(4, 5, GridMap.unlock5);
                                    } else if (!GridMap.unlock4 && (GridMap.objects[offset] == 14 || GridMap.objects[offset] == 13 || GridMap.objects[offset] == 12)) {
                                        MessageBox.show(MainScreen.instance.getText(156));
                                        GridMap.unlock4 = true;
                                        Progress.set(4, 4, GridMap.unlock4);
                                    }
                                } else if (gameMode == 0) {
                                    if (!GridMap.unlock0 && GridMap.objects[offset] == 17) {
                                        MessageBox.show(MainScreen.instance.getText(151));
                                        GridMap.unlock0 = true;
                                        Progress.set(4, 0, GridMap.unlock0);
                                    } else if (!GridMap.unlock8 && GridMap.objects[offset] == 16) {
                                        MessageBox.show(MainScreen.instance.getText(150));
                                        GridMap.unlock8 = true;
                                        Progress.set(4, 8, GridMap.unlock8);
                                    } else if (!GridMap.unlock9 && GridMap.objects[offset] == 19) {
                                        MessageBox.show(MainScreen.instance.getText(88));
                                        GridMap.unlock9 = true;
                                        Progress.set(4, 9, GridMap.unlock9);
                                    }
                                }
                                // This hint is checked in every mode, after the mode-specific
                                // ones.
                                if (!GridMap.unlock7 && GridMap.objects[offset] == 18) {
                                    MessageBox.show(MainScreen.instance.getText(81));
                                    GridMap.unlock7 = true;
                                    Progress.set(4, 7, GridMap.unlock7);
                                }
                            }
                        }
                    }
                }
                // Once suppressEffects is set by the end-of-level phases, sprites and effects stop
                // moving.
                if (!suppressEffects) {
                    SpriteLayer.advance(delta, prevX, prevY);
                    EffectLayer.advance(delta, prevX, prevY);
                }
                Hud.advance(delta);
                Tooltip.advance(delta);
                // The Y offset flips sign every 128 units of shakeTime and the X offset every 64.
                // For example, with shakeTime 200 and amplitude 3, both bit tests give 1, so both
                // offsets are -3.
                if (shakeTime > 0) {
                    shakeTime = (short) (shakeTime - delta);
                    shakeOffsetY = (short) (((shakeTime >> 7) & 1) == 0 ? shakeAmplitude : -shakeAmplitude);
                    shakeOffsetX = (short) (((shakeTime >> 6) & 1) == 0 ? shakeAmplitude : -shakeAmplitude);
                }
                // With 50 ms ticks, a 300 flash counts down through six ticks, toggling each time.
                // The next tick forces it off.
                if (flashTimer > 0) {
                    flashTimer -= delta;
                    flashOn = !flashOn;
                } else {
                    flashOn = false;
                }
            }
        }
    }

    /**
     * First flushes any pending count when countStep is positive. Calls only come from advanceTime
     * while no message box is open, so each message shown here holds the sequence until it is
     * closed.
     */
    private static void advancePhase(boolean flag) {
        if ((Spawner.countDelay > 0 || Spawner.timeToCount > 0) && Spawner.countStep > 0) {
            Spawner.flush();
        }
        if (flag) {
            switch (phase) {
                // Plays the win sound, puts the player in state 5, starts the effect animation for
                // the player's direction, and waits in phase 7.
                case 0:
                    MainScreen.playSound(1);
                    Player2.state = 5;
                    EffectLayer.active = false;
                    EffectLayer.ready = true;
                    EffectLayer.animator.setFrames(EffectLayer.frames[Player2.dir]);
                    EffectLayer.animator.setFrameId(EffectLayer.frameCounts[((Player2.dir) << 1) + 1]);
                    Player2.moving = true;
                    phase = 7;
                    break;
                case 1:
                    phase = 2;
                    // Fills the result text with the elapsed time and the grade, then moves to
                    // phase 2 once the message is closed.
                    String format = isAlternateMode() ? MainScreen.instance.getText(144) : MainScreen.instance.getText(147);
                    StringBuffer message = new StringBuffer(format);
                    StringUtil.replace(message, "{TIME}", Spawner.formatTime(Spawner.elapsed));
                    StringUtil.replace(message, "{GRADE}", MainScreen.instance.getText(Spawner.grade()));
                    MessageBox.show(message.toString());
                    break;
                // After the last stage, opens the home menu with notice 136 and moves to state
                // 159.
                case 3:
                case 4:
                    SoftMenu.showHomeMenu();
                    Notifier.show((short) 136);
                    MainScreen.instance.changeState((short) 159, false);
                    break;
                case 5:
                    // For example, with a trial cap of 3, stage 2 shows notice 131 and leaves
                    // transitionPhase as it was. Other stages reset it to 0 and show 141.
                    if (BaseCanvas.isTrial && BaseCanvas.trialLevelCap > 0 && stageIndex >= BaseCanvas.trialLevelCap - 1) {
                        Notifier.show((short) 131);
                    } else {
                        transitionPhase = 0;
                        Notifier.show((short) 141);
                    }
                    MainScreen.instance.changeState((short) 109, false);
                    break;
                case 7:
                    // Waits here until the player's move animation clears Player2.moving.
                    if (!Player2.moving) {
                        phase = 8;
                        break;
                    }
                    break;
                case 8:
                    // Stays in phase 8 until timeToCount or countTimeout reaches zero.
                    if (Spawner.timeToCount == 0 || Spawner.countTimeout == 0) {
                        suppressEffects = true;
                        phase = 1;
                        // Outside classic mode, and on stage 0, the recursive call runs phase 1 at
                        // once. Otherwise the stage hint is shown first, and phase 1 runs after it
                        // is closed.
                        if (gameMode != Progress.MODE_CLASSIC || stageIndex <= 0) {
                            advancePhase(flag);
                            break;
                        }
                        MessageBox.show(MainScreen.instance.getText(LevelData.stageHints[stageIndex - 1]));
                    }
                    break;
                case 2:
                    // The final stage goes to phase 3 in the alternate mode and phase 4 otherwise;
                    // any other stage goes to phase 5. Clearing stage 0 sets progress flag 0 or 1
                    // in group 4.
                    if (stageIndex == LevelData.finalStage) {
                        if (isAlternateMode()) {
                            phase = 3;
                        } else {
                            phase = 4;
                        }
                    } else {
                        phase = 5;
                        if (stageIndex == 0) {
                            Progress.set(4, isAlternateMode() ? 0 : 1, true);
                        }
                    }
                    // Adds this stage's rate to the running score in values[1][0] and copies the
                    // total to the spawner.
                    Progress.values[1][0] += Spawner.rate();
                    Spawner.totalScore = Progress.values[1][0];
                    // values[0][0] counts cleared stages. At finalStage or beyond, the score goes
                    // into table 2 in the alternate mode and table 3 otherwise, and the counter
                    // goes back to resetValue when the mode advances.
                    if (Progress.values[0][0] >= LevelData.finalStage) {
                        int index = 2;
                        if (!isAlternateMode()) {
                            index = 3;
                        }
                        reward = (short) Progress.insertScore(index, Progress.values[1][0], Progress.flags[1][0]);
                        MainScreen.resetLevelState();
                        // The stored mode moves on only when it equals the mode just played:
                        // classic goes to challenge, and challenge goes to bonus.
                        if (Progress.flags[0][0] == Progress.MODE_CLASSIC && gameMode == Progress.MODE_CLASSIC || Progress.flags[0][0] == Progress.MODE_CHALLENGE && gameMode == Progress.MODE_CHALLENGE) {
                            if (Progress.flags[0][0] == Progress.MODE_CLASSIC && gameMode == Progress.MODE_CLASSIC) {
                                Progress.flags[0][0] = Progress.MODE_CHALLENGE;
                                Progress.flags[1][0] = Progress.MODE_CHALLENGE;
                            } else if (Progress.flags[0][0] == Progress.MODE_CHALLENGE && gameMode == Progress.MODE_CHALLENGE) {
                                Progress.flags[0][0] = Progress.MODE_BONUS;
                                Progress.flags[1][0] = Progress.MODE_BONUS;
                            }
                            MessageBox.show(MainScreen.instance.getText(160));
                            notified = true;
                            Progress.values[0][0] = LevelData.resetValue;
                        }
                    } else {
                        Progress.values[0][0]++;
                        // The first stage-0 clear in each of these two modes is recorded in group
                        // 7.
                        if (gameMode == Progress.MODE_CLASSIC && stageIndex == 0 && !Progress.isSet(7, 0)) {
                            Progress.set(7, 0, true);
                        } else if (gameMode == 0 && stageIndex == 0 && !Progress.isSet(7, 1)) {
                            Progress.set(7, 1, true);
                        }
                    }
                    // Progress is saved every time phase 2 runs.
                    MainScreen.instance.saveProgress();
                    break;
            }
        } else {
            switch (phase) {
                case 0:
                    // Plays the fail sound, stops counting and effects, and shows the end message.
                    // Phase 6 then changes to state 160.
                    MainScreen.playSound(2);
                    suppressEffects = true;
                    phase = 6;
                    Spawner.timeToCount = 0;
                    if (finished) {
                        if (isAlternateMode()) {
                            MessageBox.show(MainScreen.instance.getText(146));
                        } else {
                            MessageBox.show(MainScreen.instance.getText(146));
                        }
                    } else if (isAlternateMode()) {
                        MessageBox.show(MainScreen.instance.getText(145));
                    } else {
                        MessageBox.show(MainScreen.instance.getText(148));
                    }
                    break;
                case 6:
                    MainScreen.instance.changeState((short) 160, false);
                    break;
            }
        }
    }

    /**
     * duration counts down by delta in advanceTime, and amplitude is the pixel offset used in both
     * directions.
     */
    public static void setShake(short duration, short amplitude) {
        shakeTime = duration;
        shakeAmplitude = amplitude;
    }

    /**
     * Starts a flash lasting 300 units of delta, shown as alternating white frames.
     */
    public static void flashScreen() {
        flashTimer = 300;
    }

    /**
     * Any gameMode other than 0 counts as the alternate mode.
     */
    public static boolean isAlternateMode() {
        if (gameMode != 0) {
            return true;
        }
        return false;
    }
}
