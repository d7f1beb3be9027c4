/*
 * Drives a MIDP canvas application as a numeric state machine. The first handleEvent call sets up
 * screen metrics, fonts, soft keys and language; after that, update runs the per-frame logic of
 * the current state and draw paints it. Most switches go through changeState, which records the
 * current state and passes through state 107 before setState runs the target's entry actions,
 * often rewriting it to dialog state 108 or menu state 102. Startup loads resources one step per
 * frame in state 101 and checks the save record. Loader callbacks such as initGrid, setCellValue
 * and updateCell fill the grid, object and spawn tables according to LevelLoader's current section
 * and subsection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One instance is created and stored in instance during the first event. Nearly all state sits in
 * static fields, so other classes can read it and call the static helpers directly.
 */
public final class MainScreen extends BaseCanvas 
{
   /**
    * Screen metrics stay 0 until handleEvent runs with type 0; nothing may draw before that.
    */
   public static short screenWidth  = 0; 
   public static short centerX      = 0; // center of screen in x axe
   public static short screenHeight = 0;
   public static short centerY      = 0; // center of screen in y axe
   public static short rowHeight    = 0; // Height of a row in menu
   //states
   public static short state;
   /**
    * state holds the current state number after any rewrite done in setState. subState counts the
    * steps of multi-frame states such as 101 and the loading states, and those states reset it to
    * 0 on entry.
    */
   public static short subState;
   //
   private static ImageBank[] menuBanks;
   /**
    * Font images that setFontBank selects for bank 0; they are loaded before the first font
    * selection in handleEvent.
    */
   public static ImageBank[]  mainBanks;
   private static Image gameOverImage;
   private static Image splashImage;
   //Sound
   static boolean musicOn;
   //Keyboard hanlding
   static short          leftKeyAction;
   /**
    * Soft key actions after any left/right reversal. Action 0 hides that key in drawSoftKeys, and
    * actions 1 to 4 select a sprite frame.
    */
   static short          rightKeyAction;
   /**
    * Copied from Progress row 6 at startup step 5, after step 1 has loaded or rebuilt the save.
    */
   static short          levelIndex;
   /**
    * Both animations use the same sprite set, built at startup step 2 with animations 0 and 1.
    */
   static SpriteAnimation leftIcon;
   static SpriteAnimation rightIcon;
   private static ImageBank[]  softBanks;
   /**
    * Sprite set for the soft key labels; setSoftKeys picks leftSoft and rightSoft from its frames.
    */
   private static SpriteSet    soft;
   private static FrameSprite  leftSoft;
   private static FrameSprite  rightSoft;
   private static ImageBank[]  iconBanks;
   private static SpriteSet    iconSprites;
   //
   private static boolean loadFailed;
   /**
    * loadFailed marks a save record that failed the header or value checks, and needsRetry marks a
    * failed save write. Startup step 0 clears both, and step 19 reads them to choose the next
    * screen.
    */
   private static boolean needsRetry;
   /**
    * Expected header of save record 0: the record's first byte must equal this array's length, and
    * the bytes after it must match the array element by element. Progress.reset also receives it
    * when a fresh save is built.
    */
   private static byte[] saveHeader = new byte[] { 1, 1, 5, 5, 16, 1, 1, 2 };
   //Splash
   private static Image backgroundImage;  
   //
   private static short      idleTimer;
   //Sound id index
   static int activeSoundId = 0;
   static int savedSoundId = 0;
   /**
    * Created during the first event; every sound helper below goes through it, so they all depend
    * on that event having run.
    */
   private static SoundPlayer soundPlayer;
   //Localization
   private static short localeKeys[] = new short[] {
      1028, 1029, 1030, 1031, 1032, 1033, 1034
   };
   /**
    * Shared index into localeKeys and into the pairs of Languages.entries, where the code is at
    * 2*i and the display name at 2*i+1. The picker in state 127 moves it.
    */
   private static int localeIndex;
   //
   public static MainScreen instance;
   //
   public static short fontHeight;
   /**
    * Comes from slot 3 of the bounds that frame 0 of the soft key sprites writes into the five-int
    * metrics buffer.
    */
   public static short menuWidth;
   private static int[]  metrics   = new int[5];
   
   public static MIDlet midlet;
   
   /**
    * The MIDlet is kept in a static field as well; all other setup waits for handleEvent with type
    * 0.
    */
   public MainScreen(MIDlet midlet) 
   {
      super(midlet);
      MainScreen.midlet = midlet;
   }
   
   /**
    * Handles event codes 0, 1, 2, 3 and 5, then forwards every code to BaseCanvas. Code 0 does the
    * one-time setup, and it must come before update or draw because both use soundPlayer, the soft
    * key sprites and the screen metrics.
    */
   public final void handleEvent(int type) 
   {
      if(type == 0)
      {
         String tag;
         
         // instance must be set before the setState call at the end of this branch, because
         // setSoftKeys calls instance.requestRepaint.
         MainScreen.instance = this;
         soundPlayer = new SoundPlayer(this, 7);
         
         // Each line stores the screen size and then halves it; a 240 by 320 screen gives centerX
         // 120 and centerY 160.
         centerX      = (short)((screenWidth = (short)getScreenWidth()) >> 1);
         centerY      = (short)((screenHeight = (short)getScreenHeight()) >> 1);
         // One fifth of the height; a 320-pixel screen gives rows of 64.
         rowHeight = (short)(MainScreen.screenHeight / 5);
         
         mainBanks = FadeEffect.loadImages(1024);
         
         // mainBanks must already be loaded here: normalizeIndex(0) stays 0, and bank 0 selects
         // mainBanks.
         setFontBank(normalizeIndex((byte)0));
         
         // Measured only after the font bank is selected, so it reflects that font.
         fontHeight = (short)getFontHeight();

         // A missing property, or any value other than "true", leaves the soft keys unreversed.
         tag = hostMidlet.getAppProperty("Glu-Softkey-Reverse");       
         // swap the soft key codes once when the descriptor asks for reversed soft keys
         if((softKeysReversed = tag == null ? false : tag.equals("true")) && !softKeysSwapped)
         {
            int temp;

            // Slots 27 and 29 hold the left and right soft key codes (state 127 writes them that
            // way), so this exchanges the two keys.
            temp = keyCodes[27];
            keyCodes[27] = keyCodes[29];
            keyCodes[29] = temp;

            softKeysSwapped = true;          
         }         
         
         softBanks = FadeEffect.loadImages(3074);
         soft = FadeEffect.loadSprite(3072);
         // The images are attached before the next step measures frame 0, since measuring needs
         // them.
         soft.setImages(softBanks);
         
         soft.getFrame(0).getBounds(0, metrics);
         menuWidth = (short)metrics[3];
         
         PopupDialog.init();
         
         //Localization 
         tag = hostMidlet.getAppProperty("Glu-Locale");
         // Without the locale property, the code of the first locale whose key is not -1 is used.
         // Codes sit at the even positions of Languages.entries.
         if(tag == null)
         {
            for(int i = 0; i < localeKeys.length; i++)
            {
               if(localeKeys[i] != -1)
               {
                  tag = Languages.entries[i << 1];
                  break;
               }
            }
         }
         // "multi" or "1" opens the language picker, state 127. Any other value is compared with
         // each locale code; if none matches, no language is set before state 115.
         if(tag.trim().equals("multi") || tag.trim().equals("1")) //multiple mode
         {
            setState((short)127);
         }
         else
         {
            for(int i = 0; i < localeKeys.length; i++)
            {
               if(tag.trim().equals(Languages.entries[i << 1]))
               {
                  setLanguage(localeKeys[i]);
                  FadeEffect.clearCache();
                  // Remembered so the picker in state 127 opens on the chosen language.
                  localeIndex = i;
                  break;
               }
            }
            setState((short)115);
         }
      }
      else if(type == 1)
      {
         // Type 1 pauses gameplay when the state is 103 and stops sound in every state.
         if(state == 103)
         {
            GameScreen.setPaused(true);
         } 
         
         stopSound();
      }
      else if(type == 2)
      {
         requestRepaint();         
      }
      else if(type == 5)
      {
         // Type 5 does not play music at once: it starts a countdown of 500 that update reduces by
         // frame time. Nothing is scheduled while music is off, the game is paused or no sound is
         // active (-1).
         if(musicOn && !GameScreen.paused && activeSoundId != -1)
         {
            timeoutCounter = 500;
         }  
         // This goes through changeState, so the menu is entered on a later frame via state 107.
         if(state == 142)
         {
            changeState((short)102, false);
         }
      }
      else if(type == 3 && soundPlayer != null)
      {
         // Type 3 disables and unloads every sound; the null check covers a type 3 that arrives
         // before setup has created the player.
         soundPlayer.setEnabled(false);
         soundPlayer.unload(-1);         
      }
      super.handleEvent(type);
   }
   
   /*
    * Main methods
    */
   private static short savedState;
   /**
    * The action passed to the most recent setState call, taken before any rewrite. This lets
    * dialog state 108 know which request opened it; update checks it for 152.
    */
   private short pendingEvent;
   /**
    * Target state stored by changeState and applied from state 107.
    */
   private static short pendingArg;
   /**
    * When true, state 107 waits until draw has repainted the background and cleared the flag
    * before it switches.
    */
   private static boolean pendingFlag;
   /**
    * Runs once per frame: reads the keys, performs the current state's step, then handles the
    * delayed music restart. Any changeState made here takes effect on a later frame through state
    * 107.
    */
   public final void update()
   {      
      // Frame time from getFrameTime. Every timer below advances by this amount and is compared
      // against thresholds such as 2000 and 500.
      short ticks = (short)getFrameTime();
      updateKeys();//handle keys
      switch(state)
      {
         // Startup loader. Each frame runs the step numbered by subState, then adds frame time to
         // stateTimer and advances subState and the progress bar. Steps 4, 9, 14 and 15 have no
         // case but are still counted.
         case 101:
         {
            switch(subState)
            {
               case 0:
               {
                  stateTimer = 0;

                  //
                  backgroundImage = FadeEffect.loadImage(2053);
                  //
                  menuBanks = FadeEffect.loadImages(3075);
                  ProgressBar.setImages(menuBanks);
                  
                  // The bar is 40 pixels narrower than the screen, and its 0..18 range follows
                  // subState through the loader steps.
                  ProgressBar.setWidth((short)(MainScreen.screenWidth - 40));
                  ProgressBar.setRange((short)0, (short)18);                                      
                  // Subtraction binds tighter than the shift, so this centers the bar; a 240-wide
                  // screen with a 200-wide bar gives x 20.
                  barX = (short)(MainScreen.screenWidth - ProgressBar.getWidth() >> 1);
                  // The bar sits one row above the bottom edge: 320 - 64 = 256 on a 320-pixel
                  // screen.
                  barY = (short)(MainScreen.screenHeight - MainScreen.rowHeight);            

                  // Cleared here so that only problems found in steps 1 to 18 decide which screen
                  // step 19 opens.
                  loadFailed = false;
                  needsRetry = false;
   
                  //
                  splashImage = FadeEffect.loadImage(2054);
                  gameOverImage = FadeEffect.loadImage(2055);
                  break;
               }
               case 1:
               {           
                  // Record 0 holds the save. Null means there is no save yet, and a fresh default
                  // save is written.
                  byte[] data = BaseCanvas.loadRecord(0);
                  if(data != null)
                  {
                     boolean validHeader = true;

                     // The first byte must equal the header length, 8, and the loop below compares
                     // the bytes after it with saveHeader.
                     if(data.length < 1 || saveHeader.length != data[0])
                     {
                        validHeader = false;
                     }
                     for(int i = 0; validHeader && i < saveHeader.length && (i + 1) < data.length; i++)
                     {
                        if(saveHeader[i] != data[i + 1])
                        {
                           validHeader = false;
                        }
                     }

                     // A header mismatch rebuilds the save and sets loadFailed, so step 19 opens
                     // state 155.
                     if(!validHeader)
                     {
                        loadFailed = true;
                        resetSave();
                     }
                     else
                     {
                        // The record is parsed only after the header passes. The nested loops then
                        // check rows 0, 1 and 5, skip the other rows and stop at the first bad
                        // entry.
                        Progress.load(data);
                        boolean valid = true;
                        for(int i = 0; i < Progress.values.length && valid; i++)
                        {
                           for(int j = 0; j < Progress.values[i].length && valid; j++)
                           {
                              switch(i)
                              {
                                 case 0:
                                    // Row 0 values must lie between UNSET and LevelData.maxLevel,
                                    // and their flags must be one of the three mode constants.
                                    if(!((Progress.values[i][j] >= Progress.UNSET)
                                          && (Progress.values[i][j] <= LevelData.maxLevel)
                                          && (Progress.flags[i][j] == Progress.MODE_CLASSIC
                                             || Progress.flags[i][j] == Progress.MODE_CHALLENGE
                                             || Progress.flags[i][j] == Progress.MODE_BONUS)))
                                    {
                                       valid = false;
                                    }
                                    break;
                                 case 1:
                                    // Row 1 flags must stay below MAX_FLAG.
                                    if(!(Progress.flags[i][j] < Progress.MAX_FLAG))
                                    {
                                       valid = false;
                                    }
                                    break;
                                 case 5:
                                    // Row 5 values must also be below the number of locale keys,
                                    // which is 7.
                                    if(!(Progress.values[i][j] >= 0 || Progress.values[i][j] == Progress.UNSET)
                                          || !(Progress.values[i][j] < localeKeys.length))
                                    {
                                       valid = false;
                                    }
                                    break;
                                 default:
                                    break;
                              }
                           }
                        }
                        if(!valid)
                        {
                           loadFailed = true;
                           //save data is corrupted
                           resetSave();
                        }
                     }
                  }
                  else
                  {
                     //no save yet
                     resetSave();
                  }
                  break;
               }
               case 2:
                  iconBanks = FadeEffect.loadImages(2051);           
                  iconSprites = FadeEffect.loadSprite(2048);
                  iconSprites.setImages(iconBanks);

                  //
                  leftIcon = new SpriteAnimation();
                  leftIcon.setSprite(iconSprites);
                  leftIcon.setAnimation(0);     

                  rightIcon = new SpriteAnimation();
                  rightIcon.setSprite(iconSprites);     
                  rightIcon.setAnimation(1);     
                  break;
               case 3:
                  // Settings are read through the host MIDlet; state 130 reads them again in trial
                  // play with a play limit.
                  loadSettings(hostMidlet);
                  break;
               case 5:  
                  levelIndex = (short)Progress.values[6][0];
                  break;                 
               case 6: 
                  PopupDialog.init();                 
                  break;
               case 7:
                  Hud.init();
                  break;
               case 8:
               {
                  SoftMenu.init();
                  // The title line sits one font height above the bar, and the level text sits one
                  // menu item plus 3 pixels above the title; draw uses both in states 140 and 141.
                  // SoftMenu.init must run first because itemHeight comes from it.
                  titleY = (short)(barY - fontHeight);
                  textY = (short)(titleY - SoftMenu.itemHeight - 3);
                  break;
               }               
               case 10:
                  // The shared dialog labels are read from the text table here, after the language
                  // and menus are ready.
                  Notifier.okLabel = instance.getText(236);
                  Notifier.backLabel = instance.getText(42);
                  Notifier.warningLabel = instance.getText(39);
                  Notifier.loadingLabel = instance.getText(37);
                  Notifier.savingLabel = instance.getText(40);
                  Notifier.errorLabel = instance.getText(41);

                  // Dialog layout scales with the fonts. With fontHeight 16 and itemHeight 24,
                  // lineHeight is 7*2 = 14, top is 42>>3 = 5, textBottom is 5 + 5*(21>>2) = 30,
                  // and height is 30 + 3 = 33.
                  Notifier.lineHeight = (short)(7 * (fontHeight >> 3)); 
                  Notifier.top = (short)(3 * Notifier.lineHeight >> 3);
                  Notifier.textBottom = (short)(Notifier.top + 5 * (7 * (SoftMenu.itemHeight >> 3) >> 2));
                  Notifier.height = (short)(Notifier.textBottom + (Notifier.lineHeight >> 2));
                  break;
               case 11:
                  SoftMenu.load();
                  break;
               case 12:
                  LevelLoader.init();
                  break;
               case 13:
                  LevelLoader.load();
                  break;               
               case 16: 
                  // Step 16 loads the menu sounds and then continues into step 17's frame rate and
                  // interval settings.
                  loadSounds(true);
               case 17:               
                  setTargetFps(30);
                  setInterval(250);
                  break;
               case 18:
                  // Step 18 repeats itself by undoing the coming increment until stateTimer
                  // reaches 2000, so startup lasts at least that long however quickly the steps
                  // run.
                  if(stateTimer < 2000)
                  {
                     subState--;
                  }
                  break;
               case 19:
                  // Step 19 chooses where startup goes: a failed load leads to state 155, a failed
                  // save write shows a message and leads to 156, and otherwise the flow goes to
                  // 173. The flags are cleared before each switch.
                  if(loadFailed)
                  {
                     loadFailed = false;
                     needsRetry = false;
                     changeState((short)155, false);
                     break;
                  }
                  if(needsRetry)
                  {
                     loadFailed = false;
                     needsRetry = false;
                     PopupDialog.showMessage(getText(260), (byte) 1, getText(261), (byte) 0, (short)173, (short)-1);
                     changeState((short)156, false);
                     break;
                  }
                  changeState((short)173, false);
                  break;
               default:
                  break;
            }         
            stateTimer += ticks;
            // The bar receives the incremented value, so after step 0 it shows 1.
            ProgressBar.setValue(++subState);
            if(isKeyHeld((byte) 4))
            {
               clearKeyState(3);
            } 
            break;
         }
         case 102:
            SoftMenu.update();
            SoftMenu.tick(ticks);
            break;
         // Play time is measured with the system clock rather than frame time.
         case 103:
         {
            // trial play time is counted only while the game runs
            if(BaseCanvas.isTrial && !GameScreen.paused && BaseCanvas.trialSeconds > 0L)
            {
               // -1 means there is no reference time yet, so the first frame only records one.
               // After the trial expires the field is set to 0, which makes the next gap very
               // large, and the 3000 check then drops it.
               if(BaseCanvas.lastTrialTick != -1L)
               {
                  // A gap of 3000 or more is never added, because the condition short-circuits
                  // before the sum. When the total reaches trialSeconds * 1000 (60000 for 60
                  // seconds), play moves to state 131 and both counters reset.
                  long timeElapsed = System.currentTimeMillis() - BaseCanvas.lastTrialTick;
                  BaseCanvas.lastTrialTick = System.currentTimeMillis();
                  if(timeElapsed < 3000L
                        && (BaseCanvas.trialElapsed += timeElapsed) >= BaseCanvas.trialSeconds * 1000L)
                  {
                     changeState((short)131, false);
                     BaseCanvas.lastTrialTick = 0L;
                     BaseCanvas.trialElapsed = 0L;
                  }
               }
               else
               {
                  BaseCanvas.lastTrialTick = System.currentTimeMillis();
               }
            }
            
            // The game logic runs for this frame before its time is advanced.
            GameScreen.update();
            
            GameScreen.advanceTime(ticks);
            break;
         }   
         // Waiting state used by changeState. The stored target is entered here once draw has
         // cleared pendingFlag, or on the first pass if no redraw was asked for.
         case 107:
         {
            if(!pendingFlag)
            {
               setState(pendingArg);
            }
            break;
         }   
         case 108:
         case 128:
         case 130:
         case 131:
            // Dialog states. When debugEnabled and debugTriggered are set and the dialog was
            // opened by action 152, the flow switches to state 171; otherwise the dialog updates
            // and animates. Exceptions thrown here are caught, and the frame continues.
            try
            {
               if(debugEnabled && pendingEvent == 152 && debugTriggered)
               {
                  setState((short)171);
                  debugTriggered = false;
                  debugKeyState = false;
                  break;
               }
               PopupDialog.update(ticks);
               PopupDialog.animate(ticks);
            }
            catch(Exception e)
            {
            }
            break;
         case 109:  
            Notifier.update();
            break;
         // Result screens. While none of keys 15, 4 and 29 is held, an up/down scroll copies a
         // changed menu selection into ResultScreen.selection and the menu updates. Once one of
         // those keys is held, state 137 goes to 148 or 149 after a notified classic or challenge
         // game, and every other case goes to 147.
         case 111:
         case 137:
         {
            if(!instance.isKeyHeld((byte) 15)
                  && !instance.isKeyHeld((byte) 4)
                  && !instance.isKeyHeld((byte) 29))
            {
               if((SoftMenu.list.canScrollDown() && instance.anyKeyHeld(downKeys) 
                     || SoftMenu.list.canScrollUp() && instance.anyKeyHeld(upKeys))
                     && ResultScreen.selection != SoftMenu.list.getSelected()) 
               {
                  ResultScreen.selection = SoftMenu.list.getSelected();
               }
               SoftMenu.update();
               break;
            }
            if(state == 137 && GameScreen.gameMode == Progress.MODE_CLASSIC && GameScreen.notified)
            {
               instance.changeState((short)148, true);
               break;
            }
            if(state == 137 && GameScreen.gameMode == Progress.MODE_CHALLENGE && GameScreen.notified)
            {
               instance.changeState((short)149, true);
               break;
            }
            instance.changeState((short)147, false);
            break;
         }
         case 113:
            clearKeyState(3);
            break;
         case 114: 
         {
            // Waits until idleTimer reaches 2000 or a key is pressed. It then releases the three
            // startup images and opens the menu through state 119, and idleTimer restarts at 0 for
            // the next timed screen.
            if((idleTimer += ticks) < 2000)
            {
               if(!anyKeyPressed())
               {
                  break;
               }
            }
            idleTimer = 0;
            gameOverImage = null;
            splashImage = null;
            backgroundImage = null;
            changeState((short)119, false);
            break;            
         }
         // Dialog shown after the language is chosen; PopupDialog receives 116 and 101 as its two
         // follow-up states.
         case 115:  
            if(state == 115 && isKeyHeld((byte) 4))
            {
               clearKeyState(3);
            }
            PopupDialog.update(ticks);
            break;
         case 116:
            // Both follow-up states of the state 115 dialog lead to the loader in state 101; this
            // path first turns music on.
            musicOn = true;
            soundPlayer.setEnabled(musicOn);
            changeState((short)101, false);
            break;
         case 121:
            // Replaces the save with defaults and reports it through state 157.
            resetSave();
            changeState((short)157, false);
            break;
         case 124: 
         {
            Tooltip.update();
            break;
         }	
         case 125:
         {
            // Chooses the start level. && binds tighter than ||, so level 0 is used when the
            // classic mode's Progress flag (7,0) is unset, when mode 0's flag (7,1) is unset, or
            // when a trial has a level cap; otherwise LevelData.startLevel is used. The mode is
            // stored and saved before the trial checks run.
            byte mode = SoftMenu.selectedMode;
            if(mode == Progress.MODE_CLASSIC && !Progress.isSet(7, 0) || mode == 0 && !Progress.isSet(7, 1))
            {
               Progress.values[0][0] = 0;
            }
            else if(BaseCanvas.isTrial && BaseCanvas.trialLevelCap > 0)
            {
               Progress.values[0][0] = 0;
            }
            else
            {
               Progress.values[0][0] = LevelData.startLevel;
            }
            Progress.flags[1][0] = mode;
            saveProgress();
            if(BaseCanvas.isTrial)
            {
               byte[] data;
               int plays;
               // The remaining play count is read from record 1 as decimal text, the form
               // setState(103) writes; without the record, playsLeft is used. With a play limit
               // and no plays left the flow goes to trial end state 131, otherwise to notice state
               // 130.
               if((data = BaseCanvas.loadRecord(1)) != null)
               {
                  plays = Integer.parseInt(new String(data));
               }
               else
               {
                  plays = BaseCanvas.playsLeft;
               }
               if(BaseCanvas.maxPlays > 0 && plays == 0)
               {
                  changeState((short)131, false);
                  break;
               }
               changeState((short)130, false);
               break;
            }
            // A full game goes straight to loading state 140 with the transition phase reset.
            GameScreen.transitionPhase = 0;
            changeState((short)140, false);
            break;
         }
         // Language picker. Right and left move through the 7 locales with wraparound, and fire or
         // key 27 applies the selection and moves on to state 115. Music is forced off on every
         // frame while the picker is shown.
         case 127:  
            if(isKeyHeld((byte) 4))
            {
               clearKeyState(3);
            }
            if(anyKeyHeld(rightKeys))
            {
               localeIndex = (localeIndex + 1) % localeKeys.length;
            }
            else if(anyKeyHeld(leftKeys))
            {
               // Stepping back from index 0 gives 0 + 7 - 1 = 6; from index 3 it gives 2.
               localeIndex = (localeIndex - 1 < 0 ? localeIndex + localeKeys.length - 1 : localeIndex - 1) % localeKeys.length;
            }
            else if(anyKeyHeld(fireKeys) || isKeyHeld((byte) 27))
            {
               setLanguage(localeKeys[localeIndex]);
               FadeEffect.clearCache();
               changeState((short)115, false);
            }
            musicOn = false;
            soundPlayer.setEnabled(musicOn);
            break;
         case 129:
         {
            // Opens linkUrl with an optional linkDelay sleep before and after, blocking this
            // frame, and then returns to the menu through state 142. With no URL, only the return
            // happens.
            if(BaseCanvas.linkUrl != null)
            {
               if (linkDelay > 0)
               {
                  try
                  {
                     Thread.sleep(linkDelay);
                  }
                  catch (Exception e)
                  {
                  }
               }
               openUrl(BaseCanvas.linkUrl);
               if (linkDelay > 0)
               {
                  try
                  {
                     Thread.sleep(linkDelay);
                  }
                  catch (Exception e)
                  {
                  }
               }
            }
            clearKeyState(3);
            changeState((short)142, false);
            break;
         }
         case 132:
         {
            // Same as state 129, but for altLinkUrl.
            if(BaseCanvas.altLinkUrl != null)
            {
               if (linkDelay > 0)
               {
                  try
                  {
                     Thread.sleep(linkDelay);
                  }
                  catch (Exception e)
                  {
                  }
               }
               openUrl(BaseCanvas.altLinkUrl);
               if (linkDelay > 0)
               {
                  try
                  {
                     Thread.sleep(linkDelay);
                  }
                  catch (Exception e)
                  {
                  }
               }
            }
            clearKeyState(3);
            changeState((short)142, false);
            break;
         }
         // One load step per frame. 135 and 136 run runLoadStep across an 0..8 bar range, with a
         // garbage collection after each 135 step. 140 passes subState straight to
         // GameScreen.runCommand. 141 runs the shared steps 0..6, then maps steps 7..36 to level
         // steps 0..29; for example, subState 10 loads level step 3.
         case 135:
         case 136:
         case 140:
         case 141:
         {
            switch(state)
            {   
               case 135:
                  // Each path ends elsewhere: runLoadStep switches to state 119 after 135 and to
                  // state 137 after 136.
                  runLoadStep(subState, (short)119);
                  System.gc();
                  break;
               case 136:
                  runLoadStep(subState, (short)137);
                  break;
               case 140:
                  GameScreen.runCommand(subState);
                  break;
               case 141:
               {
                  short step = subState;
                  // Step 2, and any step above 36, has no action here.
                  switch(step)
                  {
                     case 0:
                        GridMap.init();
                        break;
                     case 1:
                        Effects.load();
                        break;
                     case 3:
                        SpriteLayer.init();
                        break;
                     case 4:
                        Hud.load();
                        break;
                     case 5:
                        GameObjects.load();
                        break;
                     case 6:
                        loadSounds(true);
                        break;
                     default:
                        // steps 7..36 load the level itself
                        if(step >= 7 && step <= 36)
                        {
                           GameScreen.runCommand(step - 7);
                        }
                        break;
                  }
                  break;
               }
               default:
                  break;
            }
            ProgressBar.setValue(++subState);
            stateTimer += ticks;
            break;
         }
         // Passes to the menu on the next frame; handleEvent type 5 also leaves this state.
         case 142:
            changeState((short)102, false);
            break;
         case 173:
         {
            if(isKeyHeld((byte) 4))
            {
               clearKeyState(3);
            }
            
            // Same wait as state 114 but leads into 114, so startup shows this state's image and
            // then 114's, each for up to 2000 or until a key is pressed.
            if((idleTimer += ticks) < 2000)
            {
               if(!anyKeyPressed())
               {
                  break;
               }
            }
            idleTimer = 0;
            changeState((short)114, false);
            break;
         }
         default:
            break;
      }
      
      //delayed music restart
      if(timeoutCounter >= 0 && (timeoutCounter -= ticks) <= 0)
      {
         timeoutCounter = -1;
         playSound(activeSoundId);
      }
   }

   public static void drawLeftIcon(Graphics g, short x, short y)
   {
      // Requires startup step 2 to have built leftIcon.
      leftIcon.draw(g, x, y, 0);
   }

   public static void drawRightIcon(Graphics g, short x, short y)
   {
      // Requires startup step 2 to have built rightIcon.
      rightIcon.draw(g, x, y, 0);
   }

   /**
    * Enters a state: runs its entry actions (dialogs, soft keys, menu pages, loader setup) and may
    * rewrite action before storing it, most often to 108 for popups or to 102 for menus. Apart
    * from changeState's route through state 107, it is also called directly from handleEvent and
    * from the state 108 handler for state 171.
    */
   private void setState(short action)
   {
      // Kept before any rewrite so that the 108 handler can see the original request.
      pendingEvent = action;
      boolean showMenu = false;
      switch(action)
      {
         case 101:
            subState = 0;
            break;
         case 102:
            showMenu = true;
            break;
         case 103:
            // When a paused game is resumed, the menu is sent back to its main page, or opened if
            // it is already on that page.
            if(GameScreen.paused)
            {
               if(SoftMenu.currentMenu != SoftMenu.mainMenu)
               {
                  SoftMenu.backToMain();
               }
               else
               {
                  SoftMenu.open(false);
               }
            }
            // one trial play is used up when a game starts
            if(BaseCanvas.isTrial && BaseCanvas.maxPlays > 0 && !BaseCanvas.playCounted)
            {
               BaseCanvas.playsLeft--;
               // The count is stored in record 1 as decimal text, which state 125 parses.
               // playCounted prevents a second decrement until state 131 clears it.
               BaseCanvas.saveRecord(1, String.valueOf(BaseCanvas.playsLeft).getBytes());
               BaseCanvas.playCounted = true;
            }
            requestRepaint();
            break;
         case 108:
            try
            {
               setSoftKeys((short)0, (short)3);
            }
            catch(Exception e)
            {
            }
            break;
         case 109:
            setSoftKeys((short)1, (short)3);
            break;
         case 111:
         case 137:
            switch(action)
            {
               case 111:
                  // Entry from 137 passes alternate-mode and reward data to the result screen;
                  // entry from 111 passes fixed values.
                  ResultScreen.init(true, (short)-1);
                  break;
               case 137:
                  ResultScreen.init(GameScreen.isAlternateMode(), GameScreen.reward);
                  break;
               default:
                  break;
            }
            setSoftKeys((short)0, (short)3);
            break;
         case 115:
            PopupDialog.showQuestion(null, (byte)-1, getText(73), (byte)0, (short)116, (short)101);
            setSoftKeys((short)1, (short)2);
            break;
         case 119:
         case 146:
         case 147:
            // The menu page is 17 for 147, 2 when a saved game exists and 1 otherwise. 119 and 147
            // become 102 here, while 146 is changed to 102 in the showMenu block, which also opens
            // the menu differently.
            SoftMenu.reset();
            if(action == 147)
            {
               SoftMenu.currentMenu.setPage((short)17);
            }
            else if(hasSavedGame())
            {
               SoftMenu.currentMenu.setPage((short)2);
            }
            else
            {
               SoftMenu.currentMenu.setPage((short)1);
            }
            if(action == 119 || action == 147)
            {
               action = 102;
            }
            showMenu = true;
            break;
         case 120:
            PopupDialog.showQuestion(null, (byte)-1, getText(74), (byte)0, (short)141, (short)135);
            setSoftKeys((short)1, (short)2);
            // Popup requests are stored as state 108, whose update and draw cases run PopupDialog.
            action = 108;
            break;
         case 122:
            PopupDialog.showQuestion(getText(269), (byte)1, getText(244), (byte)0, (short)125, (short)102);
            setSoftKeys((short)1, (short)2);
            action = 108;
            break;
         case 123:
            SoftMenu.openPauseMenu();
            action = 102;
            break;
         case 124:
            Tooltip.init();
            setSoftKeys((short)1, (short)3);
            break;
         case 127:
         {
            // The picker also applies soft key codes from the descriptor, writing slots 27 and 29.
            // This happens after any swap done at startup, so these values take precedence.
            setSoftKeys((short)1, (short)0);
            String keyCode;
            if((keyCode = super.hostMidlet.getAppProperty("Glu-Soft_Right-Key-Code")) != null)
            {
               BaseCanvas.rightSoftKeyCode = Integer.parseInt(keyCode);
               keyCodes[29] = BaseCanvas.rightSoftKeyCode;
            }
            if((keyCode = super.hostMidlet.getAppProperty("Glu-Soft_Left-Key-Code")) != null)
            {
               BaseCanvas.leftSoftKeyCode = Integer.parseInt(keyCode);
               keyCodes[27] = BaseCanvas.leftSoftKeyCode;
            }
            break;
         }
         case 128:
         {
            // savedState is the state the transition started from. The back target is 113 from 131,
            // 119 from 102, and 0 otherwise.
            if(BaseCanvas.linkMode == 2)
            {
               int back = 0;
               if(savedState == 131)
               {
                  back = 113;
               }
               else if(savedState == 102)
               {
                  back = 119;
               }
               PopupDialog.showQuestion("", (byte)1, getText(245), (byte)0, (short)129,
                     (short)back);
               setSoftKeys((short)1, (short)3);
               break;
            }
            PopupDialog.showQuestion("", (byte)1, getText(314), (byte)0, (short)-1,
                  (short)102);
            setSoftKeys((short)0, (short)3);
            break;
         }
         case 130:
            if(BaseCanvas.isTrial && BaseCanvas.maxPlays > 0)
            {
               // In trial play with a play limit, settings are read again before the notice is
               // shown.
               loadSettings(super.hostMidlet);
            }
            PopupDialog.showQuestion(getText(274), (byte)1, BaseCanvas.trialMessage, (byte)0, (short)140, (short)102);
            setSoftKeys((short)1, (short)2);
            break;
         case 131:
            PopupDialog.showMessage(getText(306), (byte)1,
                  new StringBuffer().append(getText(273)).append(getText(312)).toString(), (byte)0,
                  (short)172, (short)135);
            if(BaseCanvas.playsLeft < BaseCanvas.maxPlays)
            {
               // If plays have been used, clearing playCounted lets the next game start in state
               // 103 use up another one.
               BaseCanvas.playCounted = false;
            }
            // Clearing Progress flag (7,0) makes state 125 start the classic mode at level 0.
            Progress.set(7, 0, false);
            setSoftKeys((short)1, (short)2);
            break;
         case 135:
         case 136:
         case 140:
         case 141:
            // Entering any loading state stops sound and sets the active id to -1, so the delayed
            // restart in update plays nothing.
            soundPlayer.stop();
            activeSoundId = -1;
            switch(action)
            {
               case 135:
               case 136:
                  ProgressBar.setRange((short)0, (short)8);
                  break;
               case 140:
                  ProgressBar.setRange((short)0, (short)29);
                  // Level and mode come from the save: stage index from Progress.values[0][0],
                  // cast to byte, and mode from Progress.flags[1][0]. Draw in 140 and 141 uses
                  // both to look up names.
                  GameScreen.stageIndex = (byte)Progress.values[0][0];
                  GameScreen.gameMode = Progress.flags[1][0];
                  break;
               case 141:
                  ProgressBar.setRange((short)0, (short)36);
                  GameScreen.stageIndex = (byte)Progress.values[0][0];
                  GameScreen.gameMode = Progress.flags[1][0];
                  break;
               default:
                  break;
            }
            // A long interval is set during loading; runLoadStep step 9 and startup step 17 set it
            // back to 250.
            setInterval(10000);
            stateTimer = 0;
            subState = 0;
            ProgressBar.setValue((short)0);
            break;
         case 144:
         {
            short back = savedState;
            int next;
            // The dialog's back target is the state that called changeState. Trial play leads on
            // to 131, otherwise to 135.
            if(BaseCanvas.isTrial)
            {
               next = 131;
            }
            else
            {
               next = 135;
            }
            PopupDialog.showQuestion(getText(22), (byte)1, getText(72), (byte)0, (short)next, back);
            setSoftKeys((short)1, (short)2);
            action = 108;
            break;
         }
         case 148:
         case 149:
         {
            int levelText = 0;
            switch(action)
            {
               case 148:
                  levelText = 27;
                  break;
               case 149:
                  levelText = 28;
                  break;
               default:
                  break;
            }
            // {LEVEL} in text 301 is replaced with text 27 for state 148 or text 28 for state 149.
            StringBuffer buffer = new StringBuffer(getText(301));
            StringUtil.replace(buffer, "{LEVEL}", getText(levelText));
            PopupDialog.showMessage(getText(302), (byte)1, buffer.toString(), (byte)0, (short)147, (short)-1);
            setSoftKeys((short)1, (short)0);
            action = 108;
            break;
         }
         case 150:
         {
            short back = savedState;
            PopupDialog.showMessage(getText(16), (byte)1,
                  expandKeyTags(instance.getText(6)) + "\n\n" + expandKeyTags(getText(5)), (byte)0, (short)-1, back);
            setSoftKeys((short)0, (short)3);
            action = 108;
            break;
         }
         case 151:
         {
            short back = savedState;
            PopupDialog.showMessage(getText(17), (byte)1, getText(7), (byte)0, (short)-1, back);
            setSoftKeys((short)0, (short)3);
            action = 108;
            break;
         }
         case 152:
         {
            short back = savedState;
            StringBuffer buffer = new StringBuffer(getText(8));
            // {VERSION} is filled from the MIDlet-Version attribute of the application descriptor.
            StringUtil.replace(buffer, "{VERSION}", getMidlet().getAppProperty("MIDlet-Version"));
            PopupDialog.showMessage(getText(14), (byte)1, buffer.toString(), (byte)0, (short)-1, back);
            setSoftKeys((short)0, (short)3);
            action = 108;
            break;
         }
         case 153:
            PopupDialog.showQuestion(getText(30), (byte)1, getText(243), (byte)0, (short)121, (short)123);
            setSoftKeys((short)1, (short)2);
            action = 108;
            break;
         case 155:
            PopupDialog.showMessage(getText(258), (byte)1, getText(259), (byte)0, (short)114, (short)-1);
            setSoftKeys((short)1, (short)0);
            action = 108;
            break;
         case 156:
            PopupDialog.showMessage(getText(260), (byte)1, getText(261), (byte)0, (short)114, (short)-1);
            setSoftKeys((short)1, (short)0);
            action = 108;
            break;
         case 157:
            PopupDialog.showMessage(getText(291), (byte)1, getText(290), (byte)0, (short)102, (short)-1);
            setSoftKeys((short)1, (short)0);
            action = 108;
            break;
         case 158:
         {
            short back = savedState;
            PopupDialog.showQuestion(getText(18), (byte)1, getText(71), (byte)0, (short)113, back);
            setSoftKeys((short)1, (short)2);
            action = 108;
            break;
         }
         case 159:
         {
            int text;
            if(GameScreen.phase == 3)
            {
               text = 67;
            }
            else
            {
               text = 69;
            }
            PopupDialog.showResult(getText(64), (byte)1, getText(text), (byte)0, (short)109, (short)-1);
            setSoftKeys((short)1, (short)0);
            action = 108;
            break;
         }
         case 160:
            try
            {
               int text;
               if(GameScreen.isAlternateMode())
               {
                  text = 68;
               }
               else
               {
                  text = 70;
               }
               int next;
               int back;
               // Trial play leads to 131 with 119 as the back target; otherwise the flow goes to
               // 120 with no back target (-1).
               if(BaseCanvas.isTrial)
               {
                  next = 131;
                  back = 119;
               }
               else
               {
                  next = 120;
                  back = -1;
               }
               PopupDialog.showResult(getText(65), (byte)1, getText(text), (byte)0, (short)next, (short)back);
               setSoftKeys((short)1, (short)0);
               action = 108;
            }
            catch(Exception e)
            {
            }
            break;
         case 171:
         {
            // build information screen
            PopupDialog.showMessage(getText(14), (byte)1, getText(305) + "\n$Name: TWENTY12_20090922-0051_J $", (byte)0,
                  (short)-1, (short)119);
            setSoftKeys((short)0, (short)3);
            action = 108;
            break;
         }
         case 172:
         {
            // Link mode 2 works as in state 128 but leads on to 132. Any other mode returns to 119
            // instead of 102.
            if(BaseCanvas.linkMode == 2)
            {
               int back = 0;
               if(savedState == 131)
               {
                  back = 113;
               }
               else if(savedState == 102)
               {
                  back = 119;
               }
               PopupDialog.showMessage("", (byte)1, getText(245), (byte)0, (short)132,
                     (short)back);
               setSoftKeys((short)1, (short)3);
            }
            else
            {
               PopupDialog.showMessage("", (byte)1, getText(314), (byte)0, (short)-1,
                     (short)119);
               setSoftKeys((short)0, (short)3);
            }
            action = 108;
            break;
         }
         default:
            break;
      }
      // Menu states play sound 0 and open the menu. 146 opens it with false and becomes 102; all
      // other menu states open it with true.
      if(showMenu)
      {
         playSound(0);
         if(action == 146)
         {
            action = 102;
            SoftMenu.open(false);
         }
         else
         {
            SoftMenu.open(true);
         }
      }
      // state is written last, so every branch above still sees the previous state; playSound, for
      // instance, tests state 103.
      state = action;
   }

   /**
    * Schedules a switch: savedState keeps the current state for back targets in setState, the
    * target is parked in pendingArg, and the state becomes 107 at once. A second call before state
    * 107 runs replaces the target and leaves savedState at 107.
    */
   final void changeState(short next, boolean redraw)
   {
      savedState = state;
      pendingArg = next;
      pendingFlag = redraw;
      setState((short)107);
   }

   /*
    * Render
    */
   public final void draw(Graphics g)
   {      
      // Paints the current state; states without a case here draw nothing.
      switch(state)
      {
         case 101:
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(splashImage != null)
            {
               // The splash is centered above the bar row: (320 - 64) >> 1 = 128 on a 320-pixel
               // screen.
               g.drawImage(splashImage, centerX, screenHeight - rowHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }
            ProgressBar.draw(g, barX, barY);
            return;
         case 102:
            SoftMenu.draw(g);
            // In trial play, text 275 is drawn just below the center over the menu.
            if(BaseCanvas.isTrial && state != 127)
            {
               setFontBank(normalizeIndex((byte)2));
               g.setColor(colorFor((byte)2));
               drawText(g, getText(275), centerX, centerY + 10, Graphics.TOP | Graphics.HCENTER);
            }
            SoftMenu.draw(g, SoftMenu.header);
            drawSoftKeys(g);
            return;
         case 103:
            GameScreen.paint(g);
            return;
         case 107:
         case 135:
         case 136:
         {  	   
            // Loading screens repaint the background only on their first step, on a repaint
            // request, or once for a redraw switch through state 107. Other frames redraw just the
            // progress bar over what is already shown.
            if(subState == 0 || isRepaintRequested()
                  || (state == 107 && pendingFlag))
            {  
               if(state == 107)
               {
                  // Clearing the flag lets update's state 107 enter its target on the next frame.
                  pendingFlag = false;
               }
               drawBackground(g);
            }
            
            // State 107 draws no progress bar.
            if(state != 107)
            {
               ProgressBar.draw(g, barX, barY);	          
               return;
            }  
            break;            
         }
         case 108:
         case 128:
         case 130:
         case 131:
            try
            {
               drawBackground(g);
               PopupDialog.draw(g);
               drawSoftKeys(g);
            }
            catch(Exception e)
            {
            }
            return;
         case 109:  
            Notifier.draw(g);
            drawSoftKeys(g);
            return;
         case 111:
         case 137:
            ResultScreen.draw(g);
            drawSoftKeys(g);
            break;
         case 114:
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);      
            g.drawImage(backgroundImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
            return;         
         case 115:
         case 116:
            drawBackground(g);
            drawSoftKeys(g);
            PopupDialog.draw(g);
            return;
         case 124:       
            drawBackground(g);
            Tooltip.draw(g); 
            drawSoftKeys(g);
            BaseCanvas.drawOverlay(g);
            return;
         case 127:
         {
            drawBackground(g);
            
            g.setColor(0xFF0000);                              
            // The list is centered vertically: (320 - 7*16) >> 1 = 104 for a 320-pixel screen and
            // 16-pixel rows.
            int yTemp = screenHeight - localeKeys.length * getFontHeight() >> 1;
            
            // A full-width band marks the selected row.
            g.fillRect(0, 0 + localeIndex * getFontHeight() + yTemp,
                  screenWidth, getFontHeight());

            for(int i = 0; i < localeKeys.length; i++)
            {
               setFontBank(normalizeIndex((byte)0));	      	
               g.setColor(colorFor((byte)2));
               // Display names come from the odd positions of Languages.entries.
               drawText(g, Languages.entries[(i << 1) + 1], centerX, 0 + i * getFontHeight() + yTemp, 
                     Graphics.TOP | Graphics.HCENTER);    
            }     
            
            drawSoftKeys(g);
            return;
         }         
         case 140:
         case 141:
         {
            if(subState == 0 || isRepaintRequested())
            {
               drawBackground(g); 
               setFontBank(normalizeIndex((byte)0));               
               g.setColor(colorFor((byte)0));
               // Mode and level names are looked up with gameMode and stageIndex, which setState
               // sets when entering 140 and 141.
               drawText(g, getText(LevelData.modeNames[GameScreen.gameMode]), centerX, titleY, Graphics.TOP | Graphics.HCENTER);

               setFontBank(normalizeIndex((byte)1));
               g.setColor(colorFor((byte)1));
               drawText(g, getText(LevelData.levelNames[GameScreen.stageIndex]), 
                     centerX, textY, Graphics.TOP | Graphics.HCENTER);
            }
            
            ProgressBar.draw(g, barX, barY);
            return;
         }         
         case 173:
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);            
            g.drawImage(gameOverImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
            return;
         default:
            break;
      }      
   }   

   /**
    * Set the soft keys of the active screen
    * @param leftKey Left Soft Key
    * @param rightKey Right Soft key
    */   
   public static void setSoftKeys(short leftKey, short rightKey)
   {
      // A call matching the stored actions returns without a repaint; the comparison uses the
      // stored values, which may be swapped.
      if(leftKeyAction == leftKey && rightKeyAction == rightKey)
      {
         return;
      }
      instance.requestRepaint();
      // With reversed soft keys the two actions trade sides.
      if(softKeysReversed)
      {
         leftKeyAction = rightKey;
         rightKeyAction = leftKey;
      }
      else
      {
         leftKeyAction = leftKey;
         rightKeyAction = rightKey;
      }
      // Actions 1 to 4 use frames 2, 4, 0 and 6 on the left and the following odd frames 3, 5, 1
      // and 7 on the right. Action 0 keeps the previous frame, but drawSoftKeys hides it.
      switch(leftKeyAction)
      {
         case 1:
            leftSoft = soft.getFrame(2);
            break;
         case 2:
            leftSoft = soft.getFrame(4);
            break;
         case 3:
            leftSoft = soft.getFrame(0);
            break;
         case 4:
            leftSoft = soft.getFrame(6);
            break;
         default:
            break;
      }
      switch(rightKeyAction)
      {
         case 1:
            rightSoft = soft.getFrame(3);
            break;
         case 2:
            rightSoft = soft.getFrame(5);
            break;
         case 3:
            rightSoft = soft.getFrame(1);
            break;
         case 4:
            rightSoft = soft.getFrame(7);
            break;
         default:
            break;
      }
   }

   public static void drawSoftKeys(Graphics g)
   {
      // Labels are drawn at the bottom edge, softKeyMargin in from each side; a side whose action
      // is 0 is skipped.
      if(leftKeyAction != 0)
      {
         leftSoft.draw(g, 0 + softKeyMargin, screenHeight, 0);
      }
      if(rightKeyAction != 0)
      {
         rightSoft.draw(g, screenWidth - softKeyMargin, screenHeight, 0);
      }
   }

   /**
    * One step of the generic load, called each frame with subState. Steps 0..6 match the first
    * steps of state 141. Step 8 repeats until stateTimer reaches 2000 by undoing the caller's
    * increment, and step 9 restores the 250 interval and switches to next.
    */
   private void runLoadStep(short step, short next)
   {
      switch(step)
      {
         case 0:
            GridMap.init();
            return;
         case 1:
            Effects.load();
            return;
         case 2:
            return;
         case 3:
            SpriteLayer.init();
            return;
         case 4:
            Hud.load();
            return;
         case 5:
            GameObjects.load();
            return;
         case 6:
            loadSounds(true);
            return;
         case 7:
            SoftMenu.init();
            // Menu setup and cache clearing happen only on this path, not in states 140 or 141.
            FadeEffect.clearCache();
            return;
         case 8:
            if(stateTimer < 2000)
            {
               subState--;
               return;
            }
            break;
         case 9:
            setInterval(250);
            changeState(next, false);
            break;
         default:
            break;
      }
   }

   /**
    * Positions of the progress bar and text lines, set at startup steps 0 and 8 and shared by the
    * draw cases.
    */
   private static short  barX;
   private static short  barY;
   private static short  textY;  
   private static short  titleY;
   /**
    * Frame time summed in the loader states; it is reset at startup step 0 and when a loading
    * state is entered.
    */
   static short stateTimer; 
   
   /*******************************************************************
    * 
    * Kyes utility functions
    * 
    ******************************************************************/ 
   public final boolean containsPressed(byte[] keys)
   {
      // Returns true at the first listed key that reports a press; an empty array gives false.
      for(short index = 0; index < keys.length; index++)
      {
         if(isKeyPressed(keys[index]))
         {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Same scan using isKeyHeld.
    */
   public final boolean anyKeyHeld(byte[] keys)
   {
      for(short index = 0; index < keys.length; index++)
      {
         if(isKeyHeld(keys[index]))
         {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Key codes passed to isKeyHeld. The All variants add codes 17, 19, 23 and 25, each shared by
    * two directions; 17, for example, counts as both up and left.
    */
   public static final byte[] upKeys   = new byte[]{2, 20};
   public static final byte[] downKeys = new byte[]{5, 22};
   
   public static final byte[] leftKeys = new byte[]{1, 18};
   public static final byte[] rightKeys = new byte[]{6, 24};    
   
   public static final byte[] fireKeys = new byte[]{8, 21};   
   
   public static final byte[] upKeysAll   = new byte[]{2, 20, 17, 23};
   public static final byte[] downKeysAll = new byte[]{5, 22, 19, 25};
   
   public static final byte[] leftKeysAll = new byte[]{1, 18, 17, 19};
   public static final byte[] rightKeysAll = new byte[]{6, 24, 23, 25};    
   
   /**
    * -1 means no restart is pending; handleEvent type 5 sets it to 500.
    */
   private static int timeoutCounter = -1;   

   /**
    * Fills the whole screen with one solid color; most dialog, picker and loading screens draw
    * this first.
    */
   public static void drawBackground(Graphics g)
   {
      g.setColor(0x101821);
      g.fillRect(0, 0, screenWidth, screenHeight);
   }
   
   /**
    * Level loader callback whose effect depends on LevelLoader.section and, in sections 4 and 5,
    * on subSection. Tile sizes are taken from the first call only: once both are nonzero, later
    * values are ignored.
    */
   public final void setTileValue(int value, int imageId, int width, int height)
   {
      switch(LevelLoader.section)
      {
         case 2:
            LevelData.setImage(value);
            return;
         case 3:
            LevelData.setTileset(value);
            return;
         case 4:
         case 5:
         {
            switch(LevelLoader.subSection)
            {
            case 4:
               if(LevelLoader.tileWidth != 0 && LevelLoader.tileHeight != 0)
               {
                  return;
               }
               LevelLoader.tileWidth = (byte)width;
               LevelLoader.tileHeight = (byte)height;
               return;
            case 5:
               if (SpriteLayer.image == null)
               {
                  // The sprite layer image is loaded once, from the first imageId seen.
                  SpriteLayer.image = FadeEffect.loadImage(imageId);
               }
               if(GridMap.tileWidth != 0 && GridMap.tileHeight != 0)
               {
                  return;
               }
               GridMap.tileWidth = width;
               // Half sizes and their squares are derived here; a width of 16 gives 8 and 64.
               GridMap.halfTileWidth = (width >> 1);    
               GridMap.halfTileWidthSq = GridMap.halfTileWidth * GridMap.halfTileWidth;
               
               GridMap.tileHeight = height;
               GridMap.halfTileHeight = (height >> 1);    
               GridMap.halfTileHeightSq = GridMap.halfTileHeight * GridMap.halfTileHeight;
               return;               
            default:
               return;
            }
         }
         default:
            break;
      }          
   } 
   
   /**
    * Colors arrive one-based and are stored zero-based, so 1 becomes 0. Section 2 handles only
    * colorCase 1, and section 3 only colorCase 2.
    */
   public final void setCellColor(int colorCase, int colorValue)
   {
      switch(LevelLoader.section)
      {
         case 2:
            switch(colorCase)
            {
               case 1:
                  LevelData.setBackgroundColor(colorValue - 1);
                  break;
               default:
                  break;
            }
            return;            
         case 3:
            switch(colorCase)
            {
               case 2:
                  LevelData.setFillColor(colorValue - 1);
                  return;
               default:
                  return;
            }
         default:
            break;
      } 
   } 

   /**
    * Sets up grid storage. Subsection 4 receives the layout as a number of blocks across and down,
    * and subsection 5 receives the cells per block and builds the full map once. Section 4 first
    * installs a 1 by 1 layout and then falls through to the same subsection handling.
    */
   public final void initGrid(int x, int y)
   {      
      switch(LevelLoader.section)
      {
         case 4:
            LevelLoader.columns = 1;
            LevelLoader.rows = 1;
            LevelLoader.cellCount = 1; 
            LevelLoader.cells = new byte[1];
            GridMap.pickupCounts = new byte[LevelLoader.cellCount * 3];
            GridMap.switchCells = new int[LevelLoader.cellCount * 3];
         case 5:
            switch(LevelLoader.subSection)
            {
               case 4:
                  LevelLoader.columns = (byte)x;
                  LevelLoader.rows = (byte)y;
                  // With x 4 and y 3 there are 12 blocks. Each per-block array gets 12 entries,
                  // and the pickup and switch tables get three slots per block, 36.
                  LevelLoader.cellCount = (byte)(x * y); 
                  LevelLoader.cells = new byte[LevelLoader.cellCount];
                  GridMap.pickupCounts = new byte[LevelLoader.cellCount * 3];
                  GridMap.switchCells = new int[LevelLoader.cellCount * 3];
                  GridMap.sectionFlags = new boolean[LevelLoader.cellCount];
                  GridMap.sectionValues = new int[LevelLoader.cellCount];
                  GridMap.sectionPreset = new boolean[LevelLoader.cellCount];
                  GridMap.sectionTargets = new int[LevelLoader.cellCount];
                  // sectionTargets start at -1 and sectionPreset at false; sectionFlags and
                  // sectionValues keep Java's default values.
                  for(int i = 0; i < GridMap.sectionFlags.length; i++)
                  {        
                     GridMap.sectionPreset[i] = false;        
                     GridMap.sectionTargets[i] = -1;
                  }
                  return;
               case 5:
                  // Only the first subsection 5 call builds the grid; GridMap.initialized makes
                  // later calls skip this.
                  if (!GridMap.initialized)
                  {
                     LevelLoader.blockColumns = (byte) x;
                     LevelLoader.blockRows = (byte) y;
                     
                     // The map size is block size times layout size; 10 by 8 cells in a 4 by 3
                     // layout gives 40 by 24, or 960 cells.
                     GridMap.columns = x * LevelLoader.columns;
                     GridMap.rows = y * LevelLoader.rows;
                     int count = GridMap.cellCount = GridMap.columns * GridMap.rows;
                     GridMap.initialized = true;
                     GridMap.tiles = new short[count];
                     GridMap.cellData = new short[count];
                     GridMap.objectCount = 0;
                     
                     GridMap.blockTypes = new byte[count];
                     GridMap.cellStates = new byte[count];
                     GridMap.objects = new byte[count];
                     GridMap.cellKinds = new short[count];
                     GridMap.blocked = new boolean[count];
                     for(int i = 0; i < GridMap.cellKinds.length; i++)
                     {
                        // -5 marks a free cell and -2 an empty object or block type. updateCell
                        // tests these values before placing anything.
                        GridMap.blockTypes[i] = -2;
                        GridMap.cellStates[i] = 0;
                        GridMap.objects[i] = -2;
                        GridMap.cellKinds[i] = -5;
                        GridMap.blocked[i] = false;
                     }                   
                     
                     GridMap.dirty = true;
                     // Unlock flags are read from Progress row 4 once per map build.
                     GridMap.unlock1 = Progress.isSet(4, 1);
                     GridMap.unlock7 = Progress.isSet(4, 7);
                     GridMap.unlock2 = Progress.isSet(4, 2);
                     GridMap.unlock4 = Progress.isSet(4, 4);
                     GridMap.unlock5 = Progress.isSet(4, 5);
                     GridMap.unlock8 = Progress.isSet(4, 8);                                   
                     GridMap.unlock0 = Progress.isSet(4, 0);
                     GridMap.unlock9 = Progress.isSet(4, 9);
                     GridMap.unlock12 = Progress.isSet(4, 12);
                     GridMap.unlock10 = Progress.isSet(4, 10);
                     GridMap.unlock11 = Progress.isSet(4, 11);
                     GridMap.unlock15 = Progress.isSet(4, 15);
                     
                     // quickCount reads Progress flag (4,13) in alternate mode and (4,14)
                     // otherwise.
                     Spawner.quickCount = GameScreen.isAlternateMode() ?
                           Progress.isSet(4, 13) 
                           : Progress.isSet(4, 14);
                        
                     // The pixel size needs GridMap.tileWidth and tileHeight, which setTileValue
                     // sets in subsection 5; if they are still 0, the map measures 0.
                     GridMap.mapWidth = GridMap.columns * GridMap.tileWidth;
                     GridMap.mapHeight = GridMap.rows * GridMap.tileHeight;                                 
                  }
                  break;
               default:
                  break;
            }
            break;
         default:
            break;         
      }
   } 
   
   /**
    * Subsection 4 stores layout cells converted from one-based to zero-based, so value 1 becomes
    * 0. Subsection 5 stores the tile value at the full-grid position of cell (x, y) inside the
    * current block blockX, blockY.
    */
   public final void setCellValue(int x, int y, int value)
   {
      switch(LevelLoader.section)
      {
         case 4:
         case 5:
            switch(LevelLoader.subSection)
            {
               case 4:
               {
                  LevelLoader.cells[LevelLoader.index(x, y, 
                        LevelLoader.columns)] = (byte)(value - 1);
                  return;
               }
               case 5:
               {               
                  int index = LevelLoader.blockIndex((byte)x, (byte)y, 
                        LevelLoader.blockX, LevelLoader.blockY);
                  GridMap.tiles[index] = (short)value;
                  return;
               }
               default:
                  return;
            }  
         default:
            break;
      }       
   }
   
   /**
    * Applies one placed item to the level data according to its effect code. Several effects read
    * further fields with readBits and readBit before deciding what to do.
    */
   public final void updateCell(int effect, int x, int y)
   {
      switch(LevelLoader.section)
      {
         case 4:
         case 5:
            switch(LevelLoader.subSection)
            {
            case 4:
               {
                  switch(effect)
                  {
                     case 5:
                     {
                        // Pixel positions become a layout cell index through toCell and the layout
                        // column count; the entrance keeps that index and a 3-bit direction.
                        byte direction = (byte) readBits(3);
                        LevelLoader.entrance[0] = (byte)LevelLoader.index(LevelLoader.toCell(x, LevelLoader.tileWidth), LevelLoader.toCell(y, LevelLoader.tileHeight)
                              , LevelLoader.columns);
                        LevelLoader.entrance[1] = direction;
                        
                        break;
                     }
                     // The exit is recorded in the same way and then falls through, so it is also
                     // added as a spawn point.
                     case 9:
                     {
                        byte direction = (byte) readBits(3);
                        LevelLoader.exit[0] = (byte)LevelLoader.index(LevelLoader.toCell(x, LevelLoader.tileWidth), LevelLoader.toCell(y, LevelLoader.tileHeight)
                              , LevelLoader.columns);
                        LevelLoader.exit[1] = direction;
                     }
                     // falls through to case 6
                     case 6:
                     {
                        // Spawn points beyond the size of the array are dropped.
                        if(LevelLoader.spawnCount < LevelLoader.spawnPoints.length)
                        {
                           LevelLoader.spawnPoints[LevelLoader.spawnCount] = (byte)LevelLoader.index(LevelLoader.toCell(x, LevelLoader.tileWidth), LevelLoader.toCell(y, LevelLoader.tileHeight)
                                 , LevelLoader.columns);
                           LevelLoader.spawnCount++;
                        }
                        break;
                     }
                     default:
                        break;
                  }
                  return;
               }
               case 5:
               {
                  // x1 and y1 are the cell within the current block, index is its position in the
                  // full grid, and z is the block's slot in the layout.
                  byte x1 = (byte)LevelLoader.toCell(x, GridMap.tileWidth);
                  byte y1 = (byte)LevelLoader.toCell(y, GridMap.tileHeight);
                  short index = (short)LevelLoader.blockIndex(x1, y1, 
                        LevelLoader.blockX, LevelLoader.blockY);
                  byte z = (byte)LevelLoader.index(LevelLoader.blockX, LevelLoader.blockY, LevelLoader.columns);
                  
                  switch(effect)
                  {
                     case 0: 
                     {
                        // Four 8-bit extents and one further bit are read, and the bit is not
                        // used. The loops mark i cells above and k to the left, both excluding the
                        // origin, and j cells down and l to the right starting at the origin; i =
                        // 2 marks rows y1-1 and y1-2.
                        int i = readBits(8);
                        int j = readBits(8);
                        int k = readBits(8);
                        int l = readBits(8);
                        
                        readBit();
                        for(byte j1 = 1; j1 < (i + 1); j1++)
                        {
                           GridMap.blocked[LevelLoader.blockIndex(x1, (byte) (y1 - j1), LevelLoader.blockX, LevelLoader.blockY)] = true;
                        }
                        for(byte j1 = 0; j1 < j; j1++)
                        {
                           GridMap.blocked[LevelLoader.blockIndex(x1, (byte) (y1 + j1), LevelLoader.blockX, LevelLoader.blockY)] = true;
                        }
                        for(byte j1 = 1; j1 < (k + 1); j1++)
                        {
                           GridMap.blocked[LevelLoader.blockIndex((byte) (x1 - j1), y1, LevelLoader.blockX, LevelLoader.blockY)] = true;
                        }
                        for(byte j1 = 0; j1 < l; j1++)
                        {
                           GridMap.blocked[LevelLoader.blockIndex((byte) (x1 + j1), y1, LevelLoader.blockX, LevelLoader.blockY)] = true;
                        }                          
                        return;  
                     }
                     case 3:
                     {
                        // Five bits give 0..31, reduced to 0..20 by % 21; a read of 25 gives 4.
                        byte kind = (byte)(readBits(5) % 21);
                        if(GridMap.cellKinds[index] == -5)//becaus the object can cover more than one cell
                        {
                           GridMap.cellKinds[index] = -2;   
                           GridMap.blockTypes[index] = kind;
                           GridMap.cellData[index] = LevelData.blockImages[GridMap.blockTypes[index]];
                           LevelLoader.totalWeight += LevelData.blockWeights[kind];
                           // The footprint comes from blockSizes: width at index 2*type and height
                           // at the next index. Every other free cell inside it becomes -3 with
                           // the same type, so a 2 by 2 block marks index+1, index+columns and
                           // index+columns+1.
                           for(int i = 0; i < LevelData.blockSizes[(GridMap.blockTypes[index] << 1) + 1]; i++)
                           {
                              for(int j = 0; j < LevelData.blockSizes[GridMap.blockTypes[index] << 1]; j++)
                              {
                                 if (i > 0 || j > 0)
                                 {
                                    int index2 = index + (j + (i * GridMap.columns));
                                    if (GridMap.cellKinds[index2] == -5)
                                    {
                                       GridMap.cellKinds[index2] = -3; 
                                       GridMap.blockTypes[index2] = GridMap.blockTypes[index];
                                    }
                                 }
                              }
                           }
                           GridMap.objectCount++;
                           return;
                        }
                        break;
                     } 
                     case 5: 
                     { 
                        // Only in alternate mode, and only when this block and direction match the
                        // entrance: the cell gets object 25, framed by three objects on the row
                        // above, one on each side and three on the row below. Each neighbor is
                        // written only when its index lies inside the array.
                        int shot = readBits(3);
                        if (GameScreen.isAlternateMode())
                        {
                           if(z == LevelLoader.entrance[0]
                                 && shot == LevelLoader.entrance[1])
                           {
                              GridMap.objects[index] = 25;         
                              int top;
                              if((top = index - GridMap.columns - 1) >= 0)
                              {
                                 GridMap.objects[top++] = 31;
                                 GridMap.objects[top++] = 29;
                                 GridMap.objects[top] = 32; 
                              }
                              int left;
                              if((left = index - 1) >= 0)
                              {
                                 GridMap.objects[left] = 27;
                              }
                              int right;
                              if((right = index + 1) < GridMap.objects.length)
                              {
                                 GridMap.objects[right] = 28;
                              }
                              int bottom;
                              if((bottom = index + GridMap.columns - 1) < GridMap.objects.length)
                              {
                                 GridMap.objects[bottom++] = 33; 
                              }
                              if(bottom < GridMap.objects.length)
                              {
                                 GridMap.objects[bottom++] = 30; 
                              }
                              if(bottom < GridMap.objects.length)
                              {
                                 GridMap.objects[bottom] = 34;                        
                              }
                           }
                           // The cell then counts as an object if it was free and now holds one.
                           if(GridMap.cellKinds[index] == -5
                                 && GridMap.objects[index] != -2)
                           {
                              GridMap.cellKinds[index] = -4;
                              GridMap.objectCount++;
                              return;
                           }
                        }
                        break;
                     } 
                     case 6:
                     {
                        // A preset object goes only on a free cell, and its block is marked in
                        // sectionPreset.
                        if(LevelLoader.hasPreset
                              && GridMap.cellKinds[index] == -5)
                        {
                           GridMap.objects[index] = LevelLoader.presetType;
                           GridMap.cellData[index] = (short)LevelLoader.presetValue;
                           GridMap.cellKinds[index] = -4;                           
                           
                           GridMap.sectionPreset[z] = true;
                           Spawner.presetCount++;
                           GridMap.objectCount++;
                        }
                        break;   
                     }
                     case 7: 
                     {   
                        // All four fields (a 5-bit model, a 3-bit direction and two mode bits) are
                        // read before any of the checks below.
                        byte spriteModel = (byte) readBits(5);
                        byte shot = (byte) readBits(3);   
                        
                        boolean forStoryMode = readBit();
                        boolean forOtherMode = readBit();                                                          
                        
                        // The object is skipped when its block and direction match the exit or the
                        // entrance, when its mode bits exclude it, or when the cell is taken.
                        // Alternate mode keeps only objects with forStoryMode set; other modes
                        // keep only those with forOtherMode set.
                        if(z == LevelLoader.exit[0]
                              && shot == LevelLoader.exit[1]          
                              || z == LevelLoader.entrance[0]
                                   && shot == LevelLoader.entrance[1]
                              || (!GameScreen.isAlternateMode() || !forStoryMode)
                                   && (GameScreen.isAlternateMode() || !forOtherMode)
                              || GridMap.cellKinds[index] != -5)
                        {
                           break;
                        }                   
                        // models not available in the current mode or level become a plain object
                        if(GameScreen.gameMode == Progress.MODE_CLASSIC
                              && (SpriteCounter.modes[spriteModel] != Progress.MODE_CLASSIC
                                    || SpriteCounter.minLevels[spriteModel] > GameScreen.stageIndex)
                              || GameScreen.gameMode == Progress.MODE_CHALLENGE
                              && SpriteCounter.modes[spriteModel] == Progress.MODE_BONUS)
                        {           
                           spriteModel = 4;
                        }
                        else
                        {
                           // Pickups are counted per block in three slots: model 5 uses slot 0,
                           // model 6 slot 1, and model 7 slot 2, because 7 sets 1 and falls into
                           // 6's increment. For block 2, model 7 uses slot 2*3+2 = 8, and cellData
                           // stores that slot.
                           short counterModel = 0;                              
                           
                           switch(spriteModel)
                           {
                              case 5:
                                 GridMap.pickupCounts[z * 3 + counterModel]++;
                                 GridMap.cellData[index] = (short)(z * 3 + counterModel);
                                 break;
                              case 7:
                                 counterModel = 1;  
                              case 6:
                                 counterModel++;     
                                 GridMap.pickupCounts[z * 3 + counterModel]++;
                                 GridMap.cellData[index] = (short)(z * 3 + counterModel);
                                 break;
                              // Switch models are normalized to 12, 13 or 14, and the cell index
                              // is stored in the matching one of the block's three switch slots.
                              case 9:   
                              case 12:
                              {
                                 GridMap.switchCells[z * 3] = index;
                                 GridMap.cellData[index] = (short)(z * 3);
                                 spriteModel = 12;
                                 break;
                              }                    
                              case 10:
                              case 13:
                              {
                                 GridMap.switchCells[z * 3 + 1] = index;
                                 GridMap.cellData[index] = (short)(z * 3 + 1);
                                 spriteModel = 13;
                                 break;
                              }                    
                              case 11:
                              case 14:
                              {
                                 GridMap.switchCells[z * 3 + 2] = index;
                                 GridMap.cellData[index] = (short)(z * 3 + 2);
                                 spriteModel = 14;
                                 break; 
                              }
                              case 15:
                              { 
                                 GridMap.cellData[index] = 1000;
                                 break; 
                              }
                              default :
                                 break;
                           }                                            
                        }
                        GridMap.cellKinds[index] = -4;
                        GridMap.objectCount++;
                        
                        // Spawner category counts use the model after any replacement or
                        // normalization above.
                        switch(SpriteCounter.categories[spriteModel])
                        {
                           case 1:
                              Spawner.destroyableCount++;
                              break;
                           case 2:
                              Spawner.movableCount++;
                              break;
                           case 3:
                              Spawner.collectibleCount++;
                              break;
                           case 4:
                              Spawner.powerBoxCount++;
                              break;
                           default:
                              break;
                        }                                                            
                        GridMap.objects[index] = spriteModel;      
                        return;
                     } 
                     case 9: 
                     {                   
                        // On the exit block and direction, the player start is set to the pixel
                        // center of the cell. With 40 columns and 16-pixel tiles, index 45 gives x
                        // = 5*16 + 8 = 88 and y = 1*16 + 8 = 24.
                        int shot = readBits(3);
                        if(z == LevelLoader.exit[0]
                              && shot == LevelLoader.exit[1]) 
                        {
                           Player2.startX = index % GridMap.columns * GridMap.tileWidth + GridMap.halfTileWidth;
                           Player2.startY = index / GridMap.columns * GridMap.tileHeight + GridMap.halfTileHeight;
                           return;
                        }
                        break;  
                     }                                                                        
                     default:
                        break;
                  }
                  break;
               }
               default:
                  break;
            }
            break;
         default :
            break;
      }      
   }
   
   /**
    * Replace the key tags of a text with the key names
    * @param text the text that contains the tags
    * @return the String
    */
   public static String expandKeyTags(String text)
   {
      StringBuffer textBuffer = new StringBuffer(text);
      
      // Direction tags become fixed digits, and the OK and soft key tags take texts 315, 317 and
      // 318.
      StringUtil.replace(textBuffer, "{KEY_LEFT}", "4");
      StringUtil.replace(textBuffer, "{KEY_RIGHT}", "6");
      StringUtil.replace(textBuffer, "{KEY_UP}", "2");
      StringUtil.replace(textBuffer, "{KEY_DOWN}", "8");
      StringUtil.replace(textBuffer, "{KEY_OK}", instance.getText(315));
      
      //check for revers key
      if(softKeysReversed)
      {
         // With reversed soft keys the two names swap, matching the labels setSoftKeys draws on
         // each side.
         StringUtil.replace(textBuffer, "{KEY_SOFT_LEFT}", instance.getText(318));
         StringUtil.replace(textBuffer, "{KEY_SOFT_RIGHT}", instance.getText(317));
      }
      else
      {
         StringUtil.replace(textBuffer, "{KEY_SOFT_LEFT}", instance.getText(317));
         StringUtil.replace(textBuffer, "{KEY_SOFT_RIGHT}", instance.getText(318));
      }      
      //
      return new String(textBuffer);
   }   
   /*******************************************************************
    * 
    * Animation Helper functions
    * 
    ****************************************************************/ 
   public static void initFrame(SpriteAnimation frame)
   {
      // Restarts at frame 0 and time 0 and re-applies the current animation.
      frame.setFrame(0);
      frame.setTime(0);
      frame.setAnimation(frame.getAnimation());
   }
   
   public static void advanceFrame(SpriteAnimation frame, int speed)
   {
      // When nothing remains, the animation restarts instead of advancing, so it loops.
      if(frame.getRemaining() == 0)
      {
         initFrame(frame);
         return;
      }
      
      frame.advance(speed);
   }

   public static int colorFor(byte element)
   {
      int color;
      
      // Element 2 gets grey; every other value gets white.
      if(element == 2)
      {
         color = 0x9D9D9D;
      }
      else
      {
         color = 0xFFFFFF;
      }
      return color;   
   }
   
   public static byte normalizeIndex(byte index)
   {
      // Indices 1, 2, 3, 4 and 6 map to 0, while 5 and all other values pass through unchanged.
      // Every call in this class passes 0, 1 or 2, so each ends at bank 0.
      if(index != 5)
      {
         if(index == 4)
         {
            index = 0;
         }
         else if(index == 1 || index == 2)
         {
            index = 0;
         }
         else if(index == 3)
         {
            index = 0;
         }
         else if(index == 6)
         {
            index = 0;
         }
      }
      return index;     
   } 
   
   public final void setFontBank(byte bank)
   {                        
      // Only banks 5, 0 and 7 do anything; any other value leaves the font unchanged.
      if(bank == 5)
      {     
         setFontImages(SoftMenu.fontImages);
      }
      if(bank == 0)
      {
         setFontImages(mainBanks);
      } 
      if (bank == 7)
      {
         useNativeFont(0);
      }
   }

   public static void loadSounds(boolean menu)
   {
      // All slots are unloaded first. The menu set uses slot 0, and the game set uses slots 1 and
      // 2.
      soundPlayer.unload(-1);
      if(menu)
      {
         soundPlayer.load(0, 6145, -1, 0);
         return;
      }
      soundPlayer.load(1, 6146, 1, 0);      
      soundPlayer.load(2, 6144, 1, 0);
   }   
   
   /*
    * Sound manager
    */   
   public static void toggleMusic()
   {
      // The remembered id is replayed, so turning music back on resumes it.
      musicOn = !musicOn;      
      soundPlayer.setEnabled(musicOn);
      playSound(activeSoundId);
   }   
   
   public static void playSound(int id)
   {
      // The id is stored even when nothing plays, so toggleMusic and the delayed restart can use
      // it later; -1 stops here.
      activeSoundId = id;
      if(id == -1)
      {
         return;
      }
      // Plays only with music on, and not while a game in state 103 is paused.
      if(musicOn && (!GameScreen.paused || state != 103))
      {
         soundPlayer.stop();

         if(!soundPlayer.isPlaying(id))
         {
            soundPlayer.play(id);
         }
      }
   }
   
   public static void stopSound()
   {
      soundPlayer.stop();
   }
   
   public final void startNewGame()
   {
      // An existing save outside trial play leads to confirmation state 122; every other case goes
      // straight to game setup in state 125.
      int next;
      // ask before overwriting an existing game
      if(!BaseCanvas.isTrial && hasSavedGame())
      {
         next = 122;
      }
      else
      {
         next = 125;
      }
      changeState((short)next, false);
   } 
   
   public static boolean hasSavedGame()
   {
      // A game counts as saved when the level slot holds anything other than UNSET;
      // resetLevelState clears it.
      return Progress.values[0][0] != Progress.UNSET;
   }   

   private void resetSave()
   {
      // Rebuilds Progress around saveHeader, sets defaults in rows 1, 0 and 6, and writes the
      // result at once.
      Progress.reset(saveHeader);
      Progress.values[1][0] = 0;
      Progress.flags[0][0] = Progress.MODE_CLASSIC;
      Progress.values[6][0] = 0;
      saveProgress();
   }
   
   public static void resetLevelState()
   {
      // Clears the current game in memory only; nothing is saved here.
      Progress.values[0][0] = Progress.UNSET;
      Progress.values[1][0] = 0;
      Progress.flags[1][0] = Progress.UNSET;
   }
   
   public final void saveProgress()
   {
      // A failed write sets needsRetry, which startup step 19 reads; a successful write leaves the
      // flag unchanged.
      if(!BaseCanvas.saveRecord(0, Progress.toBytes()))
      {
         needsRetry = true;
      }      
   }
}
