package bowling;

import com.samsung.util.AudioClip;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class BowlingCanvas extends Canvas implements Runnable, CommandListener {
   public static Image[] previewImages;
   public static int[] stageImageIndexes;
   public static int currentStage = 0;
   public int stageIndex;
   public static int inputFlags;
   public static boolean repaintNeeded;
   private int stageTimer;
   private int stageBestScore;
   public static boolean introDone = false;
   private boolean paused = false;
   private AnimatedSprite effect = null;
   private Ball ball;
   private ShotController[] pins;
   private Aimer aimer;
   private TenthFrame bowler;
   private ScoreBoard scorer;
   private Bowler[] obstacles;
   public static boolean canContinue = false;
   private byte returnState = -1;
   public static byte[] soundEnabled;
   public static byte[] unlockedRecords = new byte[10];
   private static RecordStore recordStore = null;
   private static byte[] bestScores;
   private static byte[] levelLocks;
   public static Random random = new Random();
   private boolean firstRound;
   private int roundCount;
   private int pinsDownCount;
   private boolean showScorer = false;
   private boolean practiceMode = false;
   public boolean nextLevelOpen;
   private byte lastAimerState = 1;
   public boolean stateChanged;
   private int menuIndex = 0;
   private Image levelImage = null;
   private Image overlayImage = null;
   public static boolean advanceRequested = false;
   private final int stateCount = 11;
   static int hitX;
   static int hitY;
   public byte spriteTypeCount;
   public byte[] spriteAnimCounts;
   public byte[] spriteCellWidths;
   public byte[] spriteCellHeights;
   public byte[] spriteFrameWidths;
   public byte[][] spriteFrameCounts;
   public byte[][][] spriteFrameDurations;
   public byte[][][] spriteFrameRows;
   public Image[] spriteImages;
   public Image digitImage = null;
   private byte[] menuStates;
   private int[] softKeyLabels;
   private int menuCursor;
   private int menuLength;
   private static String[] menuLabels = TextData.menuLabels;
   private String[] levelNames = TextData.levelNames;
   public static int[] levelTargets = TextData.levelTargets;
   private byte[] pauseOptions = new byte[]{0, 1, 3, 4};
   private byte pauseCursor = 0;
   private static String[] pauseLabels = TextData.pauseMenu;
   private static Thread gameThread;
   // milliseconds a frame of the game loop takes at least: 80 ms = 12.5 fps
   private static int frameTime = 80;
   private boolean resumedFlag;
   private boolean roundEnded;
   private static int dialogX;
   private static int dialogY;
   private static int dialogWidth;
   private static int dialogHeight;
   private int pauseX;
   private int pauseY;
   private int pauseWidth;
   private int pauseHeight;
   private boolean fullRedraw;
   private Image loadingImage;
   private Image arrowUpImage;
   private Image arrowDownImage;
   private boolean commandsDirty;
   public static int screenOffsetX;
   public static int screenOffsetY;
   public static int clipWidth;
   public static int clipHeight;
   private boolean hidden = false;
   private Bowler[] savedObstacles;
   private static Image topImage;
   private static long timeoutAt = 0L;
   static String message = new String();
   private long stateStartTime;
   private byte nextState = 0;
   private static int animTick = 0;
   private boolean blinkOn = true;
   private byte state;
   private static int levelTextWidth = 0;
   private static int labelWidth = 0;
   private static int valueWidth = 0;
   private static boolean backgroundDrawn = false;
   private static int[] keyHistory = new int[4];
   private static boolean keyLocked = false;
   private static boolean loadingLevel = false;
   private static boolean keyPending = false;
   private static int pendingKeyCode;
   private static boolean keysReleased = true;
   private static String[] backgroundPaths = new String[]{"/res/SplashArt3.png", "/res/classic.png", "/res/forest.png", "/res/mountain.png", "/res/lava.png", "/res/sky.png", "/res/city.png", "/res/copyright.png"};
   private byte mapIndex;
   private static boolean loadingScreen = false;
   static int worldX;
   static int worldY;
   static int screenX;
   static int screenY;
   static Command okCommand;
   static Command cancelCommand;
   private static boolean commandPending = false;
   private static int commandType;
   private static String[] soundNames = new String[]{"KEY", "RAYCOLLI", "STRIKE", "BALLSLID", "PINFALL", "BALLCOLL", "COLAVABA", "COLLMOSQ", "BALLCRAS", "BALHITBO", "COLLARRO", "HITBONUS", "MENU", "OK_SND", "SCORE", "OUT", "FULLPOWE", "INTRO", "OK2", "NOT_UNLOCKED", "UNLOCKED"};
   private static AudioClip[] sounds = new AudioClip[soundNames.length];
   private static int currentSoundIndex = -1;
   private static String[] lastMenuLabels = null;
   private static int menuWidth = 0;

   public BowlingCanvas() {
      try {
         canContinue = false;
         this.setCommandListener(this);
         this.commandsDirty = true;
         this.prepare();
         bestScores = new byte[20];
         levelLocks = new byte[10];
         soundEnabled = new byte[2];
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void loadTopImages() {
      try {
         topImage = Image.createImage("/res/top.png");
         this.arrowUpImage = Image.createImage("/res/arrow_up.png");
         this.arrowDownImage = Image.createImage("/res/arrow_down.png");
      } catch (Exception e) {
         topImage = Image.createImage(128, 12);
      }

      this.state = 0;
      this.initGameState();
   }

   public void startThread() {
      if (gameThread == null) {
         gameThread = new Thread(this);
         gameThread.start();
      }

   }

   public void run() {
      int frameCount = 0;

      try {
         while (this.state != 125) {
            try {
               long frameStart = System.currentTimeMillis();
               if (!this.hidden) {
                  this.repaint();
                  this.serviceRepaints();
               }

               long frameEnd = System.currentTimeMillis();
               if (frameEnd - frameStart < frameTime) {
                  Thread.sleep(frameTime - (frameEnd - frameStart));
               }

               // a frame that took too long during play opens the pause menu
               if (frameEnd - frameStart > 2000L && this.state > 5 && this.state != 123 && !loadingLevel && !this.paused && timeoutAt > 0L && frameEnd > timeoutAt && backgroundDrawn) {
                  this.keyPressed(-100);
                  keysReleased = true;
               }

               ++frameCount;
               if (frameCount > 20) {
                  frameCount = 0;
                  System.gc();
               }
            } catch (Exception e) {
               playSoundEffect(19, 100);
               System.out.println("run error!");
               e.printStackTrace();
               message = "run error!";
               this.repaint();
               this.serviceRepaints();
            }
         }
      } catch (Exception e) {
         playSoundEffect(19, 100);
         System.out.println("run error!");
         e.printStackTrace();
         message = "run error!";
         this.repaint();
         this.serviceRepaints();
      } finally {
         previewImages = null;
         cMIDlet.exitGame();
      }

   }

   private void initGameState() {
      System.gc();
      this.commandsDirty = false;

      try {
         try {
            this.loadingImage = Image.createImage("/res/gft.png");
         } catch (Exception e) {
            System.out.println("draw gft!");
            e.printStackTrace();
         }

         random.setSeed(System.currentTimeMillis());
         this.stateStartTime = -1L;
         loadRecords();
         stageImageIndexes = new int[11];
         stageImageIndexes[0] = 1;
         stageImageIndexes[1] = 1;
         stageImageIndexes[2] = 2;
         stageImageIndexes[3] = 2;
         stageImageIndexes[4] = 6;
         stageImageIndexes[5] = 3;
         stageImageIndexes[6] = 4;
         stageImageIndexes[7] = 3;
         stageImageIndexes[8] = 1;
         stageImageIndexes[9] = 5;
         stageImageIndexes[10] = 5;
         this.loadPreviews(-1);
         this.menuStates = new byte[8];
         this.softKeyLabels = new int[2];
         this.menuCursor = 0;
         this.setMenuSoftKeys();
         this.buildMenu();
         timeoutAt = 0L;
         backgroundDrawn = false;
         this.ball = new Ball();
         this.aimer = new Aimer();
         this.bowler = new TenthFrame();
         this.pins = new ShotController[10];

         for (int i = 0; i < 10; ++i) {
            this.pins[i] = new ShotController();
         }

         this.scorer = new ScoreBoard();
         if (this.nextState == 0) {
            this.loadGameData();
            this.nextState = 2;
         }
      } catch (Exception e) {
         System.out.println("load actor error!");
         e.printStackTrace();
      }

      this.stateChanged = false;
   }

   private void prepare() throws Exception {
   }

   protected void paint(Graphics graphics) {
      try {
         try {
            if (commandPending) {
               if (commandType == Command.BACK) {
                  this.keyPressed(-100);
                  keysReleased = true;
               } else if (commandType == Command.OK) {
                  this.keyPressed(-101);
                  keysReleased = true;
               }

               commandPending = false;
            }

            if (keyPending) {
               this.handleKeyEvent(pendingKeyCode);
               keyPending = false;
            } else if (keysReleased) {
               repaintNeeded = false;
            }

            this.updateCommands();
            graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
            if (loadingScreen) {
               if ((this.state == 2 || this.state == 0) && previewImages[0] != null) {
                  graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                  graphics.drawImage(previewImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
                  graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
               }

               graphics.setColor(16777215);
               graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
               graphics.drawString("Loading...", 64, 107, Graphics.HCENTER | Graphics.TOP);
               return;
            }

            if (this.paused) {
               this.resumedFlag = false;
               this.pauseOptions[2] = soundEnabled[0] == 1 ? (byte) 3 : (byte) 2;
               graphics.translate(0 - graphics.getTranslateX(), 6 - graphics.getTranslateY());
               this.drawDialog(graphics, "Paused", this.pauseCursor, 3, pauseLabels, this.pauseOptions);
               graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
               return;
            }

            switch (this.state) {
               case 0:
                  try {
                     if (this.loadingImage != null) {
                        graphics.setColor(-1);
                        graphics.fillRect(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY(), 128, 160);
                        graphics.drawImage(this.loadingImage, 64, 54, Graphics.HCENTER | Graphics.TOP);
                        if (this.stateStartTime < 0L) {
                           this.stateStartTime = System.currentTimeMillis();
                        }
                     }
                  } catch (Exception e) {
                     System.out.println("draw gft!");
                     e.printStackTrace();
                  }

                  if (System.currentTimeMillis() - this.stateStartTime > 1500L) {
                     this.state = 1;
                     this.commandsDirty = true;
                     playSoundEffect(17, 20);
                  }
                  break;
               case 1:
                  if (previewImages[0] != null) {
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     graphics.drawImage(previewImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  }

                  if (animTick++ % 4 == 0) {
                     this.blinkOn = !this.blinkOn;
                  }
                  break;
               case 2: {
                  if (previewImages[0] != null) {
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     graphics.drawImage(previewImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  }

                  if (animTick++ % 4 == 0) {
                     this.blinkOn = !this.blinkOn;
                  }

                  graphics.setColor(16777215);
                  graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                  String label;
                  if (this.blinkOn) {
                     label = "< " + menuLabels[this.menuStates[this.menuCursor]] + " >";
                  } else {
                     label = menuLabels[this.menuStates[this.menuCursor]];
                  }

                  graphics.drawString(label, 64, 107, Graphics.HCENTER | Graphics.TOP);
                  graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  loadingLevel = false;
                  break;
               }
               case 3: {
                  // the first "****" marker in the credits is replaced by the MIDlet version
                  for (int line = 0; line < TextData.creditTable[0].length; ++line) {
                     int marker = TextData.creditTable[0][line].indexOf("****");
                     if (marker >= 0) {
                        try {
                           TextData.creditTable[0][line] = TextData.creditTable[0][line].substring(0, marker) + cMIDlet.instance.getAppProperty("MIDlet-Version");
                           break;
                        } catch (Exception e) {
                           System.out.println("err manifest");
                        }
                     }
                  }

                  graphics.translate(0 - graphics.getTranslateX(), 6 - graphics.getTranslateY());
                  graphics.setColor(7, 61, 141);
                  graphics.fillRect(0, -6, 128, 140);
                  Font creditFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                  graphics.setColor(16777215);
                  graphics.setFont(creditFont);
                  String[] lines = TextData.creditTable[this.menuIndex];
                  int lineHeight = creditFont.getHeight();
                  int textHeight = lineHeight * lines.length;
                  if (lines.length != 0) {
                     lineHeight += (128 - textHeight) / lines.length;
                  }

                  int lineY = (128 - lineHeight * lines.length) / 2 - lineHeight - 6 + 10;

                  for (int i = 0; i < lines.length; ++i) {
                     graphics.drawString(lines[i], 64, lineY += lineHeight, Graphics.HCENTER | Graphics.TOP);
                  }

                  if (animTick++ % 4 == 0) {
                     this.blinkOn = !this.blinkOn;
                  }

                  if (this.blinkOn) {
                     if (this.menuIndex > 0) {
                        this.drawArrowUp(graphics, 60, -2, 2);
                     }

                     if (this.menuIndex < 2) {
                        this.drawArrowDown(graphics, 60, 127, 2);
                     }
                  }

                  graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  break;
               }
               case 4: {
                  graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                  graphics.setColor(7, 61, 141);
                  graphics.fillRect(0, 0, 128, 140);
                  Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                  Font rowFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                  int rowHeight = rowFont.getHeight();
                  int rowSpacing = rowHeight + (140 - (titleFont.getHeight() + 3 + 5 * rowHeight + 5)) / 7;
                  int lineY = 10 + rowSpacing - 2;
                  if (labelWidth == 0) {
                     for (int i = 0; i < 10; ++i) {
                        if (rowFont.stringWidth(this.levelNames[i + 1]) > labelWidth) {
                           labelWidth = rowFont.stringWidth(this.levelNames[i + 1]);
                        }
                     }

                     labelWidth += rowFont.stringWidth("  300");
                  }

                  if (valueWidth == 0) {
                     valueWidth = titleFont.stringWidth(TextData.highScoreLabel);
                     if (valueWidth < labelWidth) {
                        valueWidth = labelWidth;
                     }
                  }

                  graphics.setColor(16777215);
                  graphics.setFont(titleFont);
                  graphics.drawString(TextData.highScoreLabel, 64, 10, Graphics.HCENTER | Graphics.TOP);
                  graphics.drawLine((128 - valueWidth >> 1) - 3, lineY, (128 + valueWidth >> 1) + 3, lineY);
                  graphics.setFont(rowFont);

                  for (int row = 0; row < 5; ++row) {
                     int score = getBestScore(this.menuIndex * 5 + row > 9 ? 9 : this.menuIndex * 5 + row);
                     graphics.drawString(this.levelNames[row + this.menuIndex * 5 + 1], 128 - labelWidth >> 1, lineY + 5 + row * rowSpacing, Graphics.LEFT | Graphics.TOP);
                     graphics.drawString(String.valueOf(score), 128 + labelWidth >> 1, lineY + 5 + row * rowSpacing, Graphics.RIGHT | Graphics.TOP);
                  }

                  if (animTick++ % 4 == 0) {
                     this.blinkOn = !this.blinkOn;
                  }

                  if (this.blinkOn) {
                     if (this.menuIndex == 1) {
                        this.drawArrowUp(graphics, 60, 132, 2);
                     } else {
                        this.drawArrowDown(graphics, 60, 132, 2);
                     }
                  }

                  graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  break;
               }
               case 5: {
                  if (previewImages[0] != null) {
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     graphics.drawImage(previewImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  }

                  if (previewImages[stageImageIndexes[currentStage]] == null) {
                     this.loadPreviews(1);
                  }

                  if (advanceRequested) {
                     ++currentStage;
                     if (currentStage >= 11) {
                        currentStage = 10;
                     }

                     advanceRequested = false;
                  }

                  graphics.translate(0 - graphics.getTranslateX(), 6 - graphics.getTranslateY());
                  Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                  Font nameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                  if (levelTextWidth == 0) {
                     levelTextWidth = titleFont.stringWidth("Select Level ");
                     if (levelTextWidth < 72) {
                        levelTextWidth = 72;
                     }

                     levelTextWidth += 2;
                  }

                  int titleHeight = titleFont.getHeight() + 2 + 2;
                  int bodyHeight = nameFont.getHeight() + 2 + 26 + 12 + 8 + 3;
                  int boxHeight = titleHeight + bodyHeight + 1 + 1;
                  int boxY = 128 - boxHeight >> 1;
                  int boxX = 128 - levelTextWidth >> 1;
                  graphics.setColor(-16777063);
                  graphics.fillRect(boxX + 1, boxY + 1, levelTextWidth - 2, titleHeight);
                  graphics.setColor(-5592321);
                  graphics.fillRect(boxX + 1, boxY + titleHeight + 2, levelTextWidth - 2, bodyHeight - 2);
                  graphics.setColor(-1);
                  graphics.setFont(titleFont);
                  graphics.drawString("Select Level", 64, boxY + 1 + (titleHeight - titleFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                  if (animTick++ % 4 == 0) {
                     this.blinkOn = !this.blinkOn;
                  }

                  if (this.blinkOn) {
                     graphics.setColor(0);
                     if (currentStage != 0) {
                        this.drawArrowUp(graphics, 61, boxY + titleHeight + 2 + 5, 2);
                     }

                     if (currentStage != 10) {
                        this.drawArrowDown(graphics, 61, boxY + boxHeight - 1 - 5 - 3, 2);
                     }
                  }

                  try {
                     graphics.drawImage(previewImages[stageImageIndexes[currentStage]], 40, boxY + titleHeight + 2 + 12, Graphics.TOP | Graphics.LEFT);
                     int left = 40;
                     int right = 86;
                     int top = boxY + titleHeight + 2 + 12;
                     int bottom = top + 26 - 2;
                     // locked levels are crossed out
                     if (currentStage != 0 && isLevelLocked(currentStage - 1)) {
                        graphics.setColor(16711680);
                        graphics.drawLine(left, top, right, bottom);
                        graphics.drawLine(left + 1, top, right, bottom - 1);
                        graphics.drawLine(left, top + 1, right - 1, bottom);
                        graphics.drawLine(left, bottom, right, top);
                        graphics.drawLine(left, bottom - 1, right - 1, top);
                        graphics.drawLine(left + 1, bottom, right, top + 1);
                     }

                     graphics.setColor(-16777216);
                     graphics.drawRect(left, top, right - left, bottom - top);
                  } catch (Exception e) {
                     System.out.println("draw allImages!");
                     e.printStackTrace();
                  }

                  graphics.setColor(0, 0, 128);
                  graphics.setFont(nameFont);
                  graphics.drawString(this.levelNames[currentStage], 64, boxY + titleHeight + 2 + 12 + 26 + 3 + 5 - nameFont.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                  graphics.setColor(-16777216);
                  graphics.drawRect(boxX, boxY, levelTextWidth - 1 - 1, boxHeight - 1 - 1);
                  graphics.drawLine(boxX, boxY + titleHeight + 1, boxX + levelTextWidth - 1 - 1, boxY + titleHeight + 1);
                  graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  loadingLevel = false;
                  break;
               }
               case 101: {
                  loadingLevel = false;
                  byte aimerState = this.aimer.state;
                  if (aimerState == 3 || aimerState == 2) {
                     this.bowler.setNextState((byte) 2);
                  }

                  if (aimerState == 1) {
                     this.aimer.lineX = this.bowler.laneOffset + 64;
                  }

                  if (aimerState == 4 && this.aimer.animation.finished) {
                     this.aimer.animation.finished = false;
                     this.bowler.setNextState((byte) 3);
                  }

                  if (this.bowler.animation.frameIndex == 17) {
                     this.ball.setNextState((byte) 2);
                     this.ball.launch(this.bowler.laneOffset, this.aimer.aimOffset, this.aimer.sway, this.aimer.power);
                     this.ball.sprite.active = true;
                  }

                  if (this.bowler.state == 4) {
                     for (int i = 0; i < 10; ++i) {
                        if (this.pins[i].state == 1) {
                           this.pins[i].setNextState((byte) 4);
                        }
                     }

                     this.aimer.setNextState((byte) 0);
                     playSoundEffect(3, 20);
                     this.state = 116;
                  }

                  if (this.lastAimerState != aimerState) {
                  }

                  this.lastAimerState = aimerState;
                  this.drawScene(graphics);
                  break;
               }
               case 103:
                  ++this.stageTimer;
                  if (this.stageTimer > 60) {
                     this.state = 107;
                     this.stageTimer = 0;
                  }

                  this.drawScene(graphics);
                  break;
               case 106:
                  if (!this.practiceMode) {
                     try {
                        if (this.scorer.frameTotals[9] >= levelTargets[this.stageIndex] && (this.nextLevelOpen || this.stageIndex == 9)) {
                           loadingLevel = true;
                           this.levelImage = null;
                           System.gc();
                           if (this.stageTimer == 0) {
                              playSoundEffect(20, 1);
                           }

                           if (this.stageTimer == 0 && this.effect == null) {
                              AniResources.loadExtraData();
                              this.effect = new AnimatedSprite('\u0002', '\u0001');
                           }

                           if (this.stageTimer == 0 && this.stageIndex == 9) {
                              this.effect.init('\u0002', '\u0000');
                           }

                           graphics.fillRect(0, 0, 128, 128);
                           this.effect.paint(this.stageIndex != 9 ? 0 : -27, 0, 0, graphics);
                           this.effect.advance(false);
                           if (this.stageIndex < 9 && this.stageTimer >= 30 || this.stageIndex == 9 && this.stageTimer >= 30) {
                              ++currentStage;
                              if (currentStage >= 11) {
                                 currentStage = 10;
                              }

                              this.state = 124;
                              canContinue = false;
                              this.effect = null;
                              AniResources.releaseExtraData();
                           }
                        } else if (this.scorer.frameTotals[9] < levelTargets[this.stageIndex]) {
                           if (this.stageTimer == 0) {
                              playSoundEffect(19, 1);
                           }

                           this.drawMenu(graphics, 64, Graphics.HCENTER | Graphics.TOP, new String[]{"Points " + this.scorer.frameTotals[9] + "/" + levelTargets[this.stageIndex], "Too Bad !", "Start again !"});
                        } else if ((this.scorer.frameTotals[9] >= levelTargets[this.stageIndex] || this.stageIndex == 9) && !this.nextLevelOpen) {
                           ++currentStage;
                           if (currentStage >= 11) {
                              currentStage = 10;
                           }

                           this.state = 124;
                        }
                     } catch (Exception e) {
                        System.out.println("end set!");
                        e.printStackTrace();
                     }
                  } else {
                     if (this.levelImage != null) {
                        graphics.drawImage(this.levelImage, 0, 0, 0);
                     }

                     this.scorer.strikeBackSprite.draw(graphics, 0, 0, 128, 128);
                     this.scorer.strikeSprite.draw(graphics, 0, 0, 128, 128);
                     this.scorer.strikeSprite.advanceFrame();
                     graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                     graphics.setClip(0, 0, 128, 128);
                     graphics.setColor(240, 19, 237);
                     graphics.drawString("Good Luck!", 64, 77, Graphics.HCENTER | Graphics.TOP);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                  }

                  ++this.stageTimer;
                  break;
               case 107:
                  this.roundCount = 0;
                  this.scorer.clearFrames();
                  this.ball.setNextState((byte) 1);
                  this.state = 108;
                  this.drawScene(graphics);
                  break;
               case 108:
                  for (int i = 0; i < 10; ++i) {
                     this.pins[i].setNextState((byte) 4);
                  }

                  ++this.roundCount;
                  this.firstRound = true;
                  this.state = 111;
                  this.drawScene(graphics);
                  break;
               case 109:
                  this.ball.setNextState((byte) 0);
                  this.drawScene(graphics);
                  break;
               case 111:
                  this.activateLevelActors();
                  repaintNeeded = false;
                  this.pinsDownCount = 0;
                  this.showScorer = false;
                  this.ball.setNextState((byte) 1);
                  this.bowler.setNextState((byte) 1);
                  this.aimer.setNextState((byte) 1);

                  for (int i = 0; i < 10; ++i) {
                     if (this.pins[i].state == 4) {
                        this.pins[i].sprite.active = true;
                     }
                  }

                  this.aimer.animation.finished = false;
                  this.bowler.animation.finished = true;
                  this.ball.sprite.active = false;
                  this.state = 114;
                  this.fullRedraw = true;
                  this.drawScene(graphics);
                  break;
               case 112:
                  ++this.stageTimer;
                  if (this.stageTimer >= 4) {
                     if (this.stageTimer == 4) {
                        for (int i = 0; i < 10; ++i) {
                           if (this.pins[i].state != 4) {
                              this.pins[i].setNextState((byte) 6);
                              this.pins[i].sprite.active = true;
                              ++this.pinsDownCount;
                           }
                        }

                        this.scorer.setCurrentFrame(this.roundCount, this.firstRound);
                        this.scorer.recordRoll(this.roundCount, this.firstRound, this.pinsDownCount);
                        this.scorer.setNextState((byte) 1);
                        this.showScorer = true;
                        this.deactivateLevelActors();
                     }

                     if (this.scorer.state == 3) {
                        this.bowler.animation.finished = false;
                     } else if (this.scorer.state == 2) {
                        this.stageTimer = 0;
                        if (this.practiceMode) {
                           this.scorer.scoreReady = true;
                        }

                        if (this.scorer.scoreReady) {
                           this.nextLevelOpen = isLevelLocked(this.stageIndex + 1);
                           checkLevelClear(this.stageIndex, this.scorer.frameTotals[9]);
                           if (this.nextLevelOpen && !isLevelLocked(this.stageIndex + 1)) {
                              this.nextLevelOpen = true;
                           } else {
                              this.nextLevelOpen = false;
                           }

                           if (this.scorer.frameTotals[9] > this.stageBestScore) {
                              saveStageScore(this.stageIndex, this.scorer.frameTotals[9]);
                           }

                           this.state = 106;
                           this.stageTimer = 0;
                        } else if (this.firstRound && this.pinsDownCount < 10) {
                           this.state = 111;
                           this.firstRound = false;
                        } else {
                           this.state = 108;
                        }

                        for (int i = 0; i < 10; ++i) {
                           if (this.pins[i].state != 6) {
                              this.pins[i].setNextState((byte) 4);
                           }

                           this.pins[i].sprite.active = false;
                        }

                        this.showScorer = false;
                     }
                  }

                  this.drawScene(graphics);
                  break;
               case 114: {
                  byte aimerState = this.aimer.state;
                  if (aimerState == 3 || aimerState == 2) {
                     this.bowler.setNextState((byte) 2);
                  }

                  if (aimerState == 1) {
                     this.aimer.lineX = this.bowler.laneOffset + 64;
                  }

                  if (aimerState == 4 && this.aimer.animation.finished) {
                     this.aimer.animation.finished = false;
                     this.bowler.setNextState((byte) 3);
                  }

                  if (this.bowler.animation.frameIndex == 17) {
                     this.ball.setNextState((byte) 2);
                     this.ball.launch(this.bowler.laneOffset, this.aimer.aimOffset, this.aimer.sway, this.aimer.power);
                     this.ball.sprite.active = true;
                  }

                  if (this.bowler.state == 4) {
                     for (int i = 0; i < 10; ++i) {
                        if (this.pins[i].state == 1) {
                           this.pins[i].setNextState((byte) 4);
                        }
                     }

                     this.aimer.setNextState((byte) 0);
                     playSoundEffect(3, 20);
                     this.state = 116;
                  }

                  if (this.stageIndex == 7) {
                     this.ball.screenX = this.bowler.x + 8;
                     this.ball.screenY = 101;
                     if (this.obstacles[0].checkHit(this.ball)) {
                        this.bowler.setNextState((byte) 5);
                        this.aimer.animation.finished = false;
                        this.aimer.setNextState((byte) 4);
                        this.state = 116;
                     }
                  }

                  this.drawScene(graphics);
                  break;
               }
               case 116:
                  if (this.ball.state == 3) {
                     this.resolveBallHits();
                  }

                  if (this.ball.state == 2 || this.ball.state == 6) {
                     this.updateObstacles();
                  }

                  if (this.ball.state == 5) {
                     this.ball.setNextState((byte) 1);
                     this.ball.sprite.active = false;
                     this.stageTimer = 0;
                     playSoundEffect(-1, 1);
                     this.state = 112;
                  }

                  this.drawScene(graphics);
                  break;
               case 121:
                  this.stageBestScore = getBestScore(this.stageIndex);
                  if (!isLevelLocked(this.stageIndex + 1) && this.stageIndex != 9) {
                     this.state = 107;
                  } else {
                     this.state = 103;
                     this.stageTimer = 0;
                  }

                  this.drawScene(graphics);
                  break;
               case 123:
                  loadingLevel = false;
                  this.bowler.setNextState((byte) 0);
                  this.ball.setNextState((byte) 0);
                  this.aimer.setNextState((byte) 0);
                  this.scorer.setNextState((byte) 0);

                  for (int i = 0; i < 10; ++i) {
                     this.pins[i].setNextState((byte) 0);
                     this.pins[i].sprite.active = false;
                  }

                  this.state = 121;
                  this.stateChanged = true;
                  this.practiceMode = false;
                  this.drawScene(graphics);
                  break;
               case 124:
                  canContinue = false;
                  this.bowler.setNextState((byte) 0);
                  this.ball.setNextState((byte) 0);
                  this.aimer.setNextState((byte) 0);
                  this.scorer.setNextState((byte) 0);

                  for (int i = 0; i < 10; ++i) {
                     this.pins[i].setNextState((byte) 0);
                  }

                  for (int i = 0; i < this.obstacles.length; ++i) {
                     this.obstacles[i].setNextState((byte) 0);
                  }

                  this.state = 122;
                  this.levelImage = null;
                  this.overlayImage = null;
                  System.gc();
                  this.savedObstacles = this.obstacles;
                  this.loadPreviews(-1);
                  this.stateChanged = false;
                  this.setMenuSoftKeys();
                  this.buildMenu();
                  timeoutAt = 0L;
                  backgroundDrawn = false;
                  this.state = 5;
                  this.commandsDirty = true;
                  break;
               default:
                  break;
            }

            graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
         } catch (Exception e) {
            playSoundEffect(19, 100);
            graphics.setClip(0, 80, 128, 12);
            graphics.setColor(16776960);
            graphics.fillRect(0, 80, 128, 12);
            graphics.setColor(255);
            graphics.drawString("Paint:" + e.toString(), 0, 80, Graphics.TOP | Graphics.LEFT);
         }

      } catch (Throwable t) {
         throw t;
      }
   }

   private final void handleKeyEvent(int keyCode) {
      if (!keyLocked && !loadingLevel) {
         keyLocked = true;
         // typing 3719 followed by a digit unlocks that level
         if (keyHistory[0] == 51 && keyHistory[1] == 55 && keyHistory[2] == 49 && keyHistory[3] == 57 && keyCode - 48 <= 9) {
            unlockLevel(keyCode - 48);
         }

         for (int i = 0; i < 3; ++i) {
            keyHistory[i] = keyHistory[i + 1];
         }

         keyHistory[3] = keyCode;
         if (keyCode == -8 && (this.state <= 5 || this.paused)) {
            keyCode = -100;
         }

         int action = 0;
         if (keyCode != -100 && keyCode != -101) {
            action = this.getGameAction(keyCode);
         }

         switch (this.state) {
            case 1:
               this.state = 2;
               this.commandsDirty = true;
               keyLocked = false;
               return;
            case 2:
               if (keyCode == 53 || keyCode == -101 || keyCode == -5) {
                  playSoundEffect(18, 1);
                  this.handleMenuAction(this.menuStates[this.menuCursor]);
               }

               switch (action) {
                  case 1:
                  case 2:
                     --this.menuCursor;
                     if (this.menuCursor < 0) {
                        this.menuCursor = this.menuLength - 1;
                     }
                     break;
                  case 5:
                  case 6:
                     ++this.menuCursor;
                     if (this.menuCursor >= this.menuLength) {
                        this.menuCursor = 0;
                     }
                     break;
                  default:
                     if (keyCode == -100) {
                        if (this.menuCursor == this.menuLength - 1) {
                           this.handleMenuAction(this.menuStates[this.menuCursor]);
                        } else {
                           this.menuCursor = this.menuLength - 1;
                        }
                     } else if (keyCode != 50 && keyCode != 52) {
                        if (keyCode == 54 || keyCode == 56) {
                           ++this.menuCursor;
                           if (this.menuCursor >= this.menuLength) {
                              this.menuCursor = 0;
                           }
                        }
                     } else {
                        --this.menuCursor;
                        if (this.menuCursor < 0) {
                           this.menuCursor = this.menuLength - 1;
                        }
                     }
               }

               keyLocked = false;
               return;
            case 3:
               switch (action) {
                  case 1:
                  case 2:
                     --this.menuIndex;
                     if (this.menuIndex < 0) {
                        this.menuIndex = 0;
                     }
                     break;
                  case 5:
                  case 6:
                     ++this.menuIndex;
                     if (this.menuIndex > 2) {
                        this.menuIndex = 2;
                     }
                     break;
                  default:
                     if (keyCode != 50 && keyCode != 52) {
                        if (keyCode != 54 && keyCode != 56) {
                           this.state = 2;
                           this.commandsDirty = true;
                           playSoundEffect(17, 20);
                        } else {
                           ++this.menuIndex;
                           if (this.menuIndex > 2) {
                              this.menuIndex = 2;
                           }
                        }
                     } else {
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                           this.menuIndex = 0;
                        }
                     }
               }

               keyLocked = false;
               return;
            case 4:
               switch (action) {
                  case 1:
                  case 2:
                     --this.menuIndex;
                     if (this.menuIndex < 0) {
                        this.menuIndex = 0;
                     }
                     break;
                  case 5:
                  case 6:
                     ++this.menuIndex;
                     if (this.menuIndex > 1) {
                        this.menuIndex = 1;
                     }
                     break;
                  default:
                     if (keyCode != 50 && keyCode != 52) {
                        if (keyCode != 54 && keyCode != 56) {
                           this.state = 2;
                           this.commandsDirty = true;
                           playSoundEffect(17, 20);
                        } else {
                           ++this.menuIndex;
                           if (this.menuIndex > 1) {
                              this.menuIndex = 1;
                           }
                        }
                     } else {
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                           this.menuIndex = 0;
                        }
                     }
               }

               keyLocked = false;
               return;
            case 5:
               if (keyCode == -100) {
                  this.state = 2;
                  this.commandsDirty = true;
                  playSoundEffect(17, 20);
               } else if (keyCode != 53 && keyCode != -101 && keyCode != -5) {
                  switch (action) {
                     case 1:
                     case 2:
                        --currentStage;
                        if (currentStage < 0) {
                           currentStage = 0;
                        } else {
                           playSoundEffect(12, 1);
                        }

                        this.loadPreviews(1);
                        break;
                     case 5:
                     case 6:
                        ++currentStage;
                        if (currentStage >= 11) {
                           currentStage = 10;
                        } else {
                           playSoundEffect(12, 1);
                        }

                        this.loadPreviews(1);
                        break;
                     default:
                        if (keyCode != 50 && keyCode != 52) {
                           if (keyCode == 54 || keyCode == 56) {
                              ++currentStage;
                              if (currentStage >= 11) {
                                 currentStage = 10;
                              } else {
                                 playSoundEffect(12, 1);
                              }

                              this.loadPreviews(1);
                           }
                        } else {
                           --currentStage;
                           if (currentStage < 0) {
                              currentStage = 0;
                           } else {
                              playSoundEffect(12, 1);
                           }

                           this.loadPreviews(1);
                        }
                  }
               } else {
                  playSoundEffect(18, 1);
                  this.handleMenuAction(this.menuStates[0]);
               }

               keyLocked = false;
               return;
            case 103:
               if (this.stageTimer > 20) {
                  this.state = 107;
                  this.stageTimer = 0;
               }

               keyLocked = false;
               return;
            case 106:
               if (!this.practiceMode) {
                  if (this.stageIndex < 9 && this.stageTimer >= 30 || this.stageIndex == 9 && this.stageTimer >= 30) {
                     this.state = 124;
                     canContinue = false;
                     this.effect = null;
                  }
               } else {
                  this.state = 124;
                  canContinue = false;
                  this.effect = null;
               }

               keyLocked = false;
               return;
            case 125:
               cMIDlet.exitGame();
               keyLocked = false;
               return;
            default:
               if (this.paused) {
                  switch (action) {
                     case 1:
                        --this.pauseCursor;
                        if (this.pauseCursor < 0) {
                           this.pauseCursor = 3;
                        }

                        playSoundEffect(12, 1);
                        break;
                     case 6:
                        ++this.pauseCursor;
                        if (this.pauseCursor > 3) {
                           this.pauseCursor = 0;
                        }

                        playSoundEffect(12, 1);
                        break;
                     default:
                        if (keyCode != 50 && keyCode != 52) {
                           if (keyCode == 54 || keyCode == 56) {
                              ++this.pauseCursor;
                              if (this.pauseCursor > 3) {
                                 this.pauseCursor = 0;
                              }

                              playSoundEffect(12, 1);
                           }
                        } else {
                           --this.pauseCursor;
                           if (this.pauseCursor < 0) {
                              this.pauseCursor = 3;
                           }

                           playSoundEffect(12, 1);
                        }

                        if (keyCode != 53 && keyCode != -101 && keyCode != -5) {
                           if (keyCode == -100) {
                              this.handlePauseAction((byte) 0);
                           }
                        } else {
                           playSoundEffect(18, 1);
                           this.handlePauseAction(this.pauseOptions[this.pauseCursor]);
                        }
                  }

                  keyLocked = false;
                  return;
               }

               inputFlags = 0;
               switch (keyCode) {
                  case -101:
                  case -100:
                     if (!this.paused && this.levelImage != null) {
                        this.stateChanged = false;
                        this.paused = true;
                        this.pauseCursor = 1;
                        this.returnState = this.state;
                        this.commandsDirty = true;
                        pauseSound();
                     }
                     break;
                  case -5:
                  case -1:
                  case 50:
                  case 53:
                  case 56:
                     if (112 != this.state && 116 != this.state) {
                        inputFlags = 1;
                     }
                     break;
                  case -4:
                  case 51:
                  case 54:
                  case 57:
                     inputFlags = 8;
                     break;
                  case -3:
                  case 49:
                  case 52:
                  case 55:
                     inputFlags = 4;
                     break;
                  default:
                     break;
               }

               repaintNeeded = true;
               keyLocked = false;
               return;
         }
      }
   }

   protected void keyPressed(int keyCode) {
      keysReleased = false;
      if (keyPending) {
         return;
      }

      pendingKeyCode = keyCode;
      keyPending = true;
   }

   protected void keyReleased(int keyCode) {
      keysReleased = true;
      switch (keyCode) {
         case -2:
         case -1:
         case 50:
         case 53:
            if (this.state != 101) {
               inputFlags = 4;
            }
            break;
         case 49:
         case 52:
            if (this.state != 101) {
               inputFlags = 4;
            }
            break;
         case 51:
         case 54:
            inputFlags = 8;
            break;
         default:
            break;
      }

      repaintNeeded = false;
   }

   void drawArrowUp(Graphics graphics, int x, int y, int size) {
      graphics.drawImage(this.arrowUpImage, x, y, Graphics.TOP | Graphics.LEFT);
   }

   void drawArrowDown(Graphics graphics, int x, int y, int size) {
      graphics.drawImage(this.arrowDownImage, x, y, Graphics.TOP | Graphics.LEFT);
   }

   void drawCursor(Graphics graphics, int offsetX, int offsetY, int x, int y) {
      graphics.setClip(0, 0, 128, 128);
      graphics.setColor(-1);
      graphics.fillRect(x - offsetX, y - offsetY, 2, 2);
   }

   private void loadPreviews(int mode) {
      if (mode >= 0 && previewImages != null) {
         int missing = 0;

         for (int i = 0; i < previewImages.length; ++i) {
            if (previewImages[i] == null) {
               ++missing;
            }
         }

         if (missing == 0) {
            return;
         }
      }

      try {
         if (previewImages == null) {
            previewImages = new Image[8];
         }

         for (byte i = 0; i < 8; ++i) {
            if (mode == -1) {
               if (i != 0 && i != 7) {
                  previewImages[i] = null;
               } else {
                  previewImages[i] = Image.createImage(backgroundPaths[i]);
               }
            } else {
               if (i != 0) {
                  previewImages[i] = null;
               }

               if ((i == 0 || i == stageImageIndexes[currentStage]) && previewImages[i] == null) {
                  previewImages[i] = Image.createImage(backgroundPaths[i]);
               }
            }
         }
      } catch (Exception e) {
         System.out.println("load preview!");
         e.printStackTrace();
      }

   }

   private static short readShort(byte high, byte low) {
      short value = (short) ((high << 8) + low);
      if (low < 0) {
         value += 256;
      }

      return value;
   }

   private void buildMenu() {
      int count = 0;
      if (canContinue) {
         this.menuLength = 6;
         this.menuStates[count++] = 4;
         this.menuStates[count++] = 5;
         this.menuCursor = 1;
      } else {
         this.menuLength = 5;
         this.menuStates[count++] = 4;
      }

      this.menuStates[count++] = 6;
      if (soundEnabled[0] == 0) {
         this.menuStates[count++] = 7;
      } else {
         this.menuStates[count++] = 8;
      }

      this.menuStates[count++] = 9;
      this.menuStates[count++] = 10;
   }

   private void setMenuSoftKeys() {
      this.softKeyLabels[0] = 0;
      this.softKeyLabels[1] = 1;
   }

   private void setOptionsSoftKeys() {
      this.softKeyLabels[0] = 2;
      this.softKeyLabels[1] = 3;
   }

   private void setBackSoftKey() {
      this.softKeyLabels[0] = -1;
      this.softKeyLabels[1] = 3;
   }

   private static void loadRecords() {
      levelLocks[0] = 1;

      for (int i = 1; i < 10; ++i) {
         levelLocks[i] = 0;
      }

      for (int i = 0; i < 20; ++i) {
         bestScores[i] = 0;
      }

      soundEnabled[0] = 1;

      for (int i = 1; i < 2; ++i) {
         soundEnabled[i] = 0;
      }

      for (int i = 0; i < 10; ++i) {
         unlockedRecords[i] = 0;
      }

      try {
         recordStore = RecordStore.openRecordStore("rec", true);
         if (recordStore.getNumRecords() > 0) {
            recordStore.getRecord(1, levelLocks, 0);
            recordStore.getRecord(2, bestScores, 0);
            recordStore.getRecord(3, soundEnabled, 0);
            recordStore.getRecord(4, unlockedRecords, 0);
         } else {
            recordStore.addRecord(levelLocks, 0, 10);
            recordStore.addRecord(bestScores, 0, 20);
            recordStore.addRecord(soundEnabled, 0, 2);
            recordStore.addRecord(unlockedRecords, 0, 10);
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("load records!");
         e.printStackTrace();
      }

   }

   private void handleMenuAction(int action) {
      switch (action) {
         case 0:
            this.setOptionsSoftKeys();
            break;
         case 1:
         case 4:
            if (this.state == 2) {
               this.state = 5;
               this.commandsDirty = true;
               return;
            }

            if (currentStage == 0 || !isLevelLocked(currentStage - 1)) {
               loadingLevel = true;
               playSoundEffect(-1, 1);
               sounds[17] = null;

               for (int i = 5; i <= 10; ++i) {
                  sounds[i] = null;
               }

               for (int i = 1; i <= 7; ++i) {
                  previewImages[i] = null;
               }

               if (currentStage == 0) {
                  this.practiceMode = true;
                  this.startTutorial();
               } else {
                  this.practiceMode = false;
                  this.stageIndex = currentStage - 1;
                  this.loadLevel();
                  this.state = 123;
                  this.commandsDirty = true;
               }

               this.savedObstacles = null;
               System.gc();
            }

            this.setMenuSoftKeys();
            break;
         case 2:
            playSoundEffect(18, 1);
            this.handleMenuAction(this.menuStates[this.menuCursor]);
            break;
         case 3:
            this.state = 2;
            this.commandsDirty = true;
            this.menuIndex = 0;
            this.setMenuSoftKeys();
            playSoundEffect(17, 20);
            break;
         case 5:
            if (this.practiceMode) {
               currentStage = 0;
            } else {
               currentStage = this.stageIndex + 1;
            }

            playSoundEffect(-1, 1);
            sounds[17] = null;

            for (int i = 5; i <= 10; ++i) {
               sounds[i] = null;
            }

            for (int i = 1; i <= 7; ++i) {
               previewImages[i] = null;
            }

            if (currentStage == 0) {
               this.loadMapBackground();
               this.startTutorial();
            } else {
               this.stageIndex = currentStage - 1;
               this.loadLevel();
            }

            this.obstacles = this.savedObstacles;
            System.gc();
            this.stateChanged = true;
            this.state = this.returnState;
            this.commandsDirty = true;
            this.setMenuSoftKeys();
            this.fullRedraw = true;
            break;
         case 6:
            this.state = 4;
            this.commandsDirty = true;
            this.setBackSoftKey();
            this.menuIndex = 0;
            break;
         case 7: {
            soundEnabled[0] = 1;
            int savedCursor = this.menuCursor;
            this.buildMenu();
            this.menuCursor = savedCursor;
            playSoundEffect(17, 20);
            break;
         }
         case 8: {
            soundEnabled[0] = 0;
            int savedCursor = this.menuCursor;
            this.buildMenu();
            this.menuCursor = savedCursor;
            playSoundEffect(-1, 1);
            break;
         }
         case 9:
            this.setBackSoftKey();
            this.state = 3;
            this.commandsDirty = true;
            this.menuIndex = 0;
            break;
         case 10:
            saveRecords();
            this.state = 125;
            break;
         default:
            break;
      }

   }

   private void loadMapBackground() {
      try {
         this.levelImage = null;
         this.overlayImage = null;
      } catch (Exception e) {
         System.out.println("load bg!");
         e.printStackTrace();
      }

      try {
         int headerSize = 38;
         byte[] header = new byte[headerSize];
         InputStream stream = this.getClass().getResourceAsStream("/res/maps2.bin");
         stream.read(header, 0, headerSize);
         int position = headerSize;
         this.mapIndex = header[this.stageIndex * 2 + 1];
         short mapStart = readShort(header[22 + this.mapIndex * 2 + 1], header[22 + this.mapIndex * 2]);
         short mapEnd = readShort(header[22 + (this.mapIndex + 1) * 2 + 1], header[22 + (this.mapIndex + 1) * 2]);
         short mapSize = (short) (mapEnd - mapStart);
         byte[] mapData = new byte[mapSize];
         stream.skip(mapStart - position);
         stream.read(mapData, 0, mapSize);
         short mapPosition = mapEnd;
         this.levelImage = Image.createImage(mapData, 0, mapSize);
         if (this.stageIndex == 1) {
            short overlayStart = readShort(header[headerSize - 3], header[headerSize - 4]);
            short overlaySize = (short) (readShort(header[headerSize - 1], header[headerSize - 2]) - overlayStart);
            byte[] overlayData = new byte[overlaySize];
            stream.skip(overlayStart - mapPosition);
            stream.read(overlayData, 0, overlaySize);
            this.overlayImage = Image.createImage(overlayData, 0, overlaySize);
         }

         stream.close();
         timeoutAt = System.currentTimeMillis() + 5000L;
      } catch (Exception e) {
         System.out.println("load map!");
         e.printStackTrace();
      }

   }

   private static boolean isLevelLocked(int level) {
      if (level > 9) {
         return false;
      } else {
         return levelLocks[level] == 0;
      }
   }

   private void loadLevel() {
      try {
         this.commandsDirty = true;
         previewImages[0] = null;
         System.gc();
         this.loadMapBackground();
         switch (this.stageIndex) {
            case 0:
               this.obstacles = new Bowler[0];
               break;
            case 1:
               this.obstacles = new Bowler[1];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 0);
               break;
            case 2:
               this.obstacles = new Bowler[2];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 1);
               this.obstacles[1] = new Bowler();
               this.obstacles[1].setKind((byte) 1);
               break;
            case 3:
               this.obstacles = new Bowler[1];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 3);
               break;
            case 4:
               this.obstacles = new Bowler[1];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 2);
               break;
            case 5:
               this.obstacles = new Bowler[1];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 4);
               break;
            case 6:
               this.obstacles = new Bowler[1];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 8);
               break;
            case 7:
               this.obstacles = new Bowler[1];
               this.obstacles[0] = new Bowler();
               this.obstacles[0].setKind((byte) 7);
               break;
            case 8:
               this.obstacles = new Bowler[3];

               for (int i = 0; i < 3; ++i) {
                  this.obstacles[i] = new Bowler();
                  this.obstacles[i].setKind((byte) 5);
               }
               break;
            case 9:
               this.obstacles = new Bowler[1];

               for (int i = 0; i < 1; ++i) {
                  this.obstacles[i] = new Bowler();
                  this.obstacles[i].setKind((byte) 6);
               }
               break;
            default:
               break;
         }

         loadingScreen = false;
         this.state = 123;
         this.commandsDirty = true;
      } catch (Exception e) {
         System.out.println("load level error!");
         e.printStackTrace();
      }

   }

   // fixed-point arithmetic with 12 fractional bits
   public static int mulFixed(int a, int b) {
      return (int) ((long) a * b >> 12);
   }

   public static int divFixed(int a, int b) {
      return b == 0 ? 0 : (int) (((long) a << 12) / (long) b);
   }

   public static int sqrtFixed(int value) {
      int iterations = 0;
      if (value == 0) {
         return 0;
      }

      int root = value / 2;

      while (true) {
         if (root == 0) {
            root = 1;
         } else {
            int step = (value / root - root) / 2;
            root += step;
            if (step > 1 || step < -1 && ++iterations < 1000) {
               continue;
            }
         }

         return root << 6;
      }
   }

   public static boolean solveQuadratic(int a, int b, int c) {
      int fourAc = mulFixed(mulFixed(a, c), 16384);
      int discriminant = mulFixed(b, b) - fourAc;
      if (discriminant < 0) {
         return false;
      } else {
         int root = sqrtFixed(discriminant);
         int twoA = mulFixed(8192, a);
         hitX = -b;
         hitY = -b;
         hitX -= root;
         hitY += root;
         hitX = divFixed(hitX, twoA);
         hitY = divFixed(hitY, twoA);
         return true;
      }
   }

   public static boolean computeHitVector(int dirX, int dirY, int deltaX, int deltaY, int radius) {
      int dirXSquared = mulFixed(dirX, dirX);
      int dirYSquared = mulFixed(dirY, dirY);
      int deltaXSquared = mulFixed(deltaX, deltaX);
      int deltaYSquared = mulFixed(deltaY, deltaY);
      int crossX = mulFixed(dirX, deltaX);
      int crossY = mulFixed(dirY, deltaY);
      int radiusSquared = mulFixed(radius, radius);
      if (!solveQuadratic(dirXSquared + dirYSquared, mulFixed(-8192, crossX + crossY), deltaXSquared + deltaYSquared - radiusSquared)) {
         return false;
      } else {
         hitY = mulFixed(dirY, hitX);
         hitX = mulFixed(dirX, hitX);
         hitX = deltaX - hitX;
         hitY = deltaY - hitY;
         return true;
      }
   }

   public static void computeScreenPosition() {
      int depth = worldY + 4096000;
      int scaledDepth = mulFixed(divFixed(worldY, depth), 630784);
      int projectedX = mulFixed(divFixed(mulFixed(405504 - scaledDepth, worldX), mulFixed(405504, 487424)), 548864) + 2048 & ~0xfff;
      screenY = (short) (315392 - (scaledDepth + 2048 & ~0xfff) >> 12);
      screenY += 42;
      screenX = (short) (projectedX >> 12);
      screenX += 64;
   }

   public static int randomInt(int bound) {
      int value = random.nextInt();
      if (value < 0) {
         value = -value;
      }

      return value % bound;
   }

   private static void saveRecords() {
      try {
         recordStore = RecordStore.openRecordStore("rec", true);
         recordStore.setRecord(1, levelLocks, 0, 10);
         recordStore.setRecord(2, bestScores, 0, 20);
         recordStore.setRecord(3, soundEnabled, 0, 2);
         recordStore.setRecord(4, unlockedRecords, 0, 10);
         recordStore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("save record!");
         e.printStackTrace();
      }

   }

   private static int getBestScore(int level) {
      return readShort(bestScores[2 * level], bestScores[2 * level + 1]);
   }

   private void startTutorial() {
      int savedStage = this.stageIndex;
      introDone = true;
      this.roundEnded = false;
      this.fullRedraw = true;
      this.stageIndex = 0;
      this.loadLevel();
      this.stageIndex = savedStage;
      this.scorer.clearFrames();
      this.roundCount = 0;
      this.firstRound = true;
      repaintNeeded = false;
      this.pinsDownCount = 0;
      this.showScorer = false;
      this.ball.setNextState((byte) 1);
      this.ball.update();

      for (int i = 0; i < 10; ++i) {
         this.pins[i].update();
      }

      this.bowler.setNextState((byte) 1);
      this.bowler.update();
      this.aimer.setNextState((byte) 1);
      this.aimer.update();

      for (int i = 0; i < 10; ++i) {
         this.pins[i].setNextState((byte) 4);
         this.pins[i].sprite.active = true;
      }

      this.aimer.animation.finished = false;
      this.bowler.animation.finished = true;
      this.ball.sprite.active = false;
      this.obstacles = new Bowler[0];
      ++this.roundCount;
      this.state = 101;
      this.commandsDirty = true;
      this.stateChanged = true;
      this.practiceMode = true;
   }

   private void updateObstacles() {
      for (int i = 0; i < this.obstacles.length; ++i) {
         this.obstacles[i].checkHit(this.ball);
      }

   }

   private void resolveBallHits() {
      for (int i = 0; i < 10; ++i) {
         byte pinState = this.pins[i].state;
         if (pinState == 4) {
            if (strikePin(this.ball, this.pins[i], this.aimer.power, this.aimer.sway)) {
               this.ball.splashSprite.setAnim((byte) 1);
               this.ball.splashSprite.posX = (short) (this.ball.screenX - 12);
               this.ball.splashSprite.posY = (short) (this.ball.screenY - 18);
               this.ball.splashSprite.active = true;
            }
         } else if (pinState == 2) {
            switch (i) {
               case 0:
                  propagatePinHit(this.pins[0], this.pins[1], true, this.aimer.power, this.aimer.sway);
                  propagatePinHit(this.pins[0], this.pins[2], false, this.aimer.power, this.aimer.sway);
                  break;
               case 1:
                  propagatePinHit(this.pins[1], this.pins[3], true, this.aimer.power, this.aimer.sway);
                  propagatePinHit(this.pins[1], this.pins[4], false, this.aimer.power, this.aimer.sway);
                  break;
               case 2:
                  propagatePinHit(this.pins[2], this.pins[4], true, this.aimer.power, this.aimer.sway);
                  propagatePinHit(this.pins[2], this.pins[5], false, this.aimer.power, this.aimer.sway);
                  break;
               case 3:
                  propagatePinHit(this.pins[3], this.pins[6], true, this.aimer.power, this.aimer.sway);
                  propagatePinHit(this.pins[3], this.pins[7], false, this.aimer.power, this.aimer.sway);
                  break;
               case 4:
                  propagatePinHit(this.pins[4], this.pins[7], true, this.aimer.power, this.aimer.sway);
                  propagatePinHit(this.pins[4], this.pins[8], false, this.aimer.power, this.aimer.sway);
                  break;
               case 5:
                  propagatePinHit(this.pins[5], this.pins[8], true, this.aimer.power, this.aimer.sway);
                  propagatePinHit(this.pins[5], this.pins[9], false, this.aimer.power, this.aimer.sway);
                  break;
               default:
                  break;
            }

            this.pins[i].knockChance = 0;
         }
      }

   }

   private static boolean strikePin(Ball ball, ShotController pin, short power, short sway) {
      int deltaX = pin.startX - ball.posX;
      int deltaY = pin.startY - ball.posY;
      int speedX = ball.speedX;
      int speedY = ball.speedY;
      if (deltaX <= 245760 && deltaX >= -245760 && deltaY <= 245760 && deltaY >= -245760) {
         if (!computeHitVector(speedX, speedY, deltaX, deltaY, 92979)) {
            return false;
         } else {
            playSoundEffect(4, 1);
            int slope = divFixed(hitX, hitY);
            pin.setNextState((byte) 2);
            if (slope < -8192) {
               pin.pendingAction = 4;
               pin.fallDirection = 4;
               pin.knockChance = 30;
               if (sway < 0) {
                  pin.knockChance -= 3 * sway;
               } else {
                  pin.knockChance += 3 * sway;
               }
            } else if (slope < -2048) {
               pin.pendingAction = 4;
               pin.fallDirection = 2;
               pin.knockChance = 89 + power;
               pin.startX -= 65536;
               pin.startY += 131072;
            } else if (slope < 2048) {
               if (random.nextInt() % 2 != 0) {
                  pin.pendingAction = 4;
               } else {
                  pin.pendingAction = 3;
               }

               pin.fallDirection = 0;
               pin.knockChance = 50 + 2 * power;
               pin.startY += 131072;
            } else if (slope < 8192) {
               pin.pendingAction = 3;
               pin.fallDirection = 1;
               pin.knockChance = 89 + power;
               pin.startX += 65536;
               pin.startY += 131072;
            } else {
               pin.pendingAction = 4;
               pin.fallDirection = 3;
               pin.knockChance = 30;
               if (sway > 0) {
                  pin.knockChance += 3 * sway;
               } else {
                  pin.knockChance -= 3 * sway;
               }

               pin.startX += 65536;
            }

            ball.driftX = 0;
            return true;
         }
      } else {
         return false;
      }
   }

   private static void propagatePinHit(ShotController source, ShotController target, boolean leftSide, short power, short sway) {
      if (target.state != 4) {
         return;
      }

      if (randomInt(100) > source.knockChance) {
         return;
      }

      switch (source.fallDirection) {
         case 0:
            if (leftSide) {
               target.fallDirection = 2;
               target.knockChance = source.knockChance - 40;
               if (sway < 0) {
                  target.knockChance -= 2 * sway;
               } else {
                  target.knockChance += 2 * sway;
               }

               target.pendingAction = 3;
               target.startY += 65536;
               break;
            }

            target.fallDirection = 1;
            target.knockChance = source.knockChance - 40;
            if (sway > 0) {
               target.knockChance += 2 * sway;
            } else {
               target.knockChance -= 2 * sway;
            }

            target.pendingAction = 4;
            target.startY += 65536;
            break;
         case 1:
            if (leftSide) {
               return;
            }

            target.fallDirection = 1;
            target.knockChance = source.knockChance - 45;
            if (sway > 0) {
               target.knockChance += 3 * sway;
            } else {
               target.knockChance -= 3 * sway;
            }

            target.pendingAction = 3;
            target.startY -= 65536;
            break;
         case 2:
            if (!leftSide) {
               return;
            }

            target.fallDirection = 2;
            target.knockChance = source.knockChance - 45;
            if (sway < 0) {
               target.knockChance -= 3 * sway;
            } else {
               target.knockChance += 3 * sway;
            }

            target.pendingAction = 4;
            target.startY += 65536;
            break;
         case 3:
            if (leftSide) {
               return;
            }

            target.fallDirection = 1;
            target.knockChance = source.knockChance - 50;
            target.pendingAction = 3;
            target.startY += 65536;
            break;
         case 4:
            if (!leftSide) {
               return;
            }

            target.fallDirection = 1;
            target.knockChance = source.knockChance - 50;
            target.pendingAction = 3;
            target.startY += 65536;
            break;
         default:
            break;
      }

      target.knockChance += 3 * power;
      target.setNextState((byte) 2);
   }

   private void returnToMenu() {
      this.levelImage = null;
      this.overlayImage = null;
      System.gc();
      this.savedObstacles = this.obstacles;
      this.loadPreviews(-1);
      this.stateChanged = false;
      this.setMenuSoftKeys();
      this.buildMenu();
      timeoutAt = 0L;
      backgroundDrawn = false;
      this.state = 2;
      this.commandsDirty = true;
      playSoundEffect(17, 20);
   }

   private void activateLevelActors() {
      if (!this.practiceMode) {
         switch (this.stageIndex) {
            case 1:
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 6);
               break;
            case 2:
               this.obstacles[0].variant = 0;
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 4);
               this.obstacles[1].variant = 1;
               this.obstacles[1].sprite.active = true;
               this.obstacles[1].setNextState((byte) 4);
               break;
            case 3:
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 8);
               break;
            case 4:
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 10);
               break;
            case 5:
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 12);
               break;
            case 6:
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 25);
               break;
            case 7:
               this.obstacles[0].setNextState((byte) 23);
               break;
            case 8:
               this.obstacles[0].variant = 0;
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 18);
               this.obstacles[1].variant = 1;
               this.obstacles[1].sprite.active = false;
               this.obstacles[1].setNextState((byte) 20);
               this.obstacles[2].variant = 2;
               this.obstacles[2].sprite.active = true;
               this.obstacles[2].setNextState((byte) 19);
               break;
            case 9:
               this.obstacles[0].sprite.active = true;
               this.obstacles[0].setNextState((byte) 21);
               break;
            default:
               break;
         }

      }
   }

   private void deactivateLevelActors() {
      if (!this.practiceMode) {
         switch (this.stageIndex) {
            case 1:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 7);
               break;
            case 2:
               this.obstacles[0].variant = 0;
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 5);
               this.obstacles[1].variant = 1;
               this.obstacles[1].sprite.active = false;
               this.obstacles[1].setNextState((byte) 5);
               break;
            case 3:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 9);
               break;
            case 4:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 11);
               break;
            case 5:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 13);
               break;
            case 6:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 0);
               break;
            case 7:
               this.obstacles[0].setNextState((byte) 24);
               break;
            case 8:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 0);
               this.obstacles[1].sprite.active = false;
               this.obstacles[1].setNextState((byte) 0);
               this.obstacles[2].sprite.active = false;
               this.obstacles[2].setNextState((byte) 0);
               break;
            case 9:
               this.obstacles[0].sprite.active = false;
               this.obstacles[0].setNextState((byte) 0);
               break;
            default:
               break;
         }

      }
   }

   private static void checkLevelClear(int level, int score) {
      if (level != 9) {
         if (level >= 0 && level < levelTargets.length) {
            if (score >= levelTargets[level]) {
               unlockLevel(level + 1);
            }

         }
      }
   }

   private static void unlockLevel(int level) {
      if (level >= 0 && level < levelLocks.length) {
         if (levelLocks[level] == 1) {
            return;
         }

         levelLocks[level] = 1;
         saveRecords();
      }

   }

   private static void saveStageScore(int level, int score) {
      int index = level;
      bestScores[2 * index + 1] = (byte) (score & 255);
      bestScores[2 * index] = (byte) (score >> 8 & 255);
      saveRecords();
   }

   private void loadGameData() {
      try {
         System.gc();
         InputStream stream = this.getClass().getResourceAsStream("/res/global.bin");
         this.readActorData(stream);
         stream.close();
         AniResources.loadMainData();

         for (int number = 10; number > 0; --number) {
            this.pins[number - 1].setNumber((byte) number);
         }

         this.aimer.initGauge();
         this.ball.initSprites();
         this.bowler.initAnimation();
         this.scorer.initSprites();

         for (int i = 0; i < 10; ++i) {
            this.scorer.frameSprites[i].active = false;
         }
      } catch (Exception e) {
         System.out.println("load actors error: " + e);
         e.printStackTrace();
      }

   }

   private void readActorData(InputStream stream) {
      try {
         this.spriteTypeCount = (byte) stream.read();
         --this.spriteTypeCount;
         this.spriteAnimCounts = new byte[this.spriteTypeCount];
         this.spriteCellWidths = new byte[this.spriteTypeCount];
         this.spriteCellHeights = new byte[this.spriteTypeCount];
         this.spriteFrameWidths = new byte[this.spriteTypeCount];
         this.spriteFrameCounts = new byte[this.spriteTypeCount][];
         this.spriteFrameDurations = new byte[this.spriteTypeCount][][];
         this.spriteFrameRows = new byte[this.spriteTypeCount][][];
         this.spriteImages = new Image[this.spriteTypeCount];

         for (byte type = 0; type < this.spriteTypeCount; ++type) {
            this.spriteCellWidths[type] = (byte) stream.read();
            this.spriteCellHeights[type] = (byte) stream.read();
            this.spriteFrameWidths[type] = (byte) stream.read();
            this.spriteAnimCounts[type] = (byte) stream.read();
            this.spriteFrameCounts[type] = new byte[this.spriteAnimCounts[type]];
            stream.read(this.spriteFrameCounts[type], 0, this.spriteAnimCounts[type]);
            this.spriteFrameDurations[type] = new byte[this.spriteAnimCounts[type]][];

            for (byte anim = 0; anim < this.spriteAnimCounts[type]; ++anim) {
               this.spriteFrameDurations[type][anim] = new byte[this.spriteFrameCounts[type][anim]];
               stream.read(this.spriteFrameDurations[type][anim], 0, this.spriteFrameCounts[type][anim]);
            }

            this.spriteFrameRows[type] = new byte[this.spriteAnimCounts[type]][];

            for (byte anim = 0; anim < this.spriteAnimCounts[type]; ++anim) {
               this.spriteFrameRows[type][anim] = new byte[this.spriteFrameCounts[type][anim]];
               stream.read(this.spriteFrameRows[type][anim], 0, this.spriteFrameCounts[type][anim]);
            }

            stream.skip(1L);
            byte lowByte = (byte) stream.read();
            int lowValue;
            if (lowByte < 0) {
               lowValue = lowByte + 256;
            } else {
               lowValue = lowByte;
            }

            byte highByte = (byte) stream.read();
            int imageSize;
            if (highByte < 0) {
               imageSize = lowValue + (256 + highByte << 8);
            } else {
               imageSize = lowValue + (highByte << 8);
            }

            byte[] imageData = new byte[imageSize];
            stream.read(imageData, 0, imageSize);

            try {
               if (type != 2) {
                  this.spriteImages[type] = Image.createImage(imageData, 0, imageSize);
               }
            } catch (Exception e) {
               System.out.println("load action error!");
               e.printStackTrace();
            }
         }

         byte[] sizeBytes = new byte[2];
         stream.read(sizeBytes);
         short digitSize = readShort(sizeBytes[1], sizeBytes[0]);
         byte[] digitData = new byte[digitSize];
         stream.read(digitData);
         this.digitImage = Image.createImage(digitData, 0, digitSize);
      } catch (Exception e) {
         System.out.println("init action error!");
         e.printStackTrace();
      }

   }

   private void drawDialog(Graphics graphics, String title, int selected, int lastIndex, String[] labels, byte[] options) {
      Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      int boxWidth = dialogWidth - 1;
      if (dialogWidth == 0) {
         boxWidth = titleFont.stringWidth(title);

         for (int i = 0; i < labels.length; ++i) {
            if (titleFont.stringWidth(labels[i]) > boxWidth) {
               boxWidth = titleFont.stringWidth(labels[i]);
            }
         }

         boxWidth += 10;
      }

      int boxHeight = 2 * titleFont.getHeight() + 2 * itemFont.getHeight() + 2;
      int itemTop = (128 - boxHeight >> 1) + titleFont.getHeight() + 1;
      graphics.setColor(-16777063);
      graphics.fillRect((128 - boxWidth >> 1) + 1, (128 - boxHeight >> 1) + 1, boxWidth - 1, titleFont.getHeight());
      graphics.setColor(-3355393);
      graphics.fillRect((128 - boxWidth >> 1) + 1, itemTop, boxWidth - 1, (128 + boxHeight >> 1) - itemTop);
      graphics.setFont(titleFont);
      graphics.setColor(-1);
      graphics.drawString(title, 64, itemTop - titleFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
      int previous = selected - 1;
      int current = selected;
      int next = selected + 1;
      if (previous < 0) {
         previous = lastIndex;
      }

      if (next > lastIndex) {
         next = 0;
      }

      graphics.setFont(itemFont);
      graphics.setColor(-16777216);
      if (previous != current || current != next) {
         graphics.drawString(labels[options[previous]], (128 - boxWidth >> 1) + 5, itemTop + 1, Graphics.TOP | Graphics.LEFT);
         graphics.drawString(labels[options[next]], (128 - boxWidth >> 1) + 5, itemTop + 1 + titleFont.getHeight() + itemFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(-6710785);
      graphics.fillRect((128 - boxWidth >> 1) + 1, itemTop + itemFont.getHeight(), boxWidth - 1, titleFont.getHeight());
      graphics.setColor(-16776961);
      graphics.setFont(titleFont);
      graphics.drawString(labels[options[current]], (128 - boxWidth >> 1) + 5, itemTop + 1 + itemFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0);
      graphics.drawRect(128 - boxWidth >> 1, 128 - boxHeight >> 1, boxWidth - 1, boxHeight - 1);
      graphics.drawLine(128 - boxWidth >> 1, itemTop, (128 + boxWidth >> 1) - 1, itemTop);
      graphics.drawLine(128 - boxWidth >> 1, itemTop + itemFont.getHeight(), (128 + boxWidth >> 1) - 1, itemTop + itemFont.getHeight());
      graphics.drawLine(128 - boxWidth >> 1, itemTop + titleFont.getHeight() + itemFont.getHeight(), (128 + boxWidth >> 1) - 1, itemTop + titleFont.getHeight() + itemFont.getHeight());
      dialogX = 128 - boxWidth >> 1;
      dialogY = 128 - boxHeight >> 1;
      dialogWidth = boxWidth + 1;
      dialogHeight = boxHeight + 1;
   }

   private void handlePauseAction(byte action) {
      switch (action) {
         case 0:
            this.paused = false;
            this.stateChanged = true;
            this.resumedFlag = true;
            this.commandsDirty = true;
            this.resumeSound();
            break;
         case 1:
            this.paused = false;
            canContinue = true;
            this.returnToMenu();
            this.pauseCursor = 0;
            break;
         case 2:
            soundEnabled[0] = 1;
            playSoundEffect(18, 1);
            break;
         case 3:
            soundEnabled[0] = 0;
            break;
         case 4:
            saveRecords();
            this.state = 125;
            break;
         default:
            break;
      }

   }

   private void drawScene(Graphics graphics) {
      try {
         this.ball.update();
         this.aimer.update();
         this.bowler.update();

         for (int i = 0; i < 10; ++i) {
            this.pins[i].update();
         }

         for (int i = 0; i < this.obstacles.length; ++i) {
            this.obstacles[i].update();
         }

         this.scorer.update();
         screenOffsetX = 0;
         screenOffsetY = 0;
         clipWidth = 128;
         clipHeight = 128;
         boolean drawCursors = true;
         boolean drawPins = true;
         boolean showTutorial = true;
         boolean clearSlider = true;
         boolean clearAimLine = false;
         boolean clearBowler = false;
         boolean clearBowlerSwing = false;
         boolean clearBall = false;
         boolean clearObstacles = true;
         boolean clearScore = false;
         boolean clearDialog = false;
         boolean clearMenu = false;
         boolean partialRedraw = false;
         if (this.state != 121) {
            if (this.state != 114 && this.state != 116 && this.state != 101 || this.fullRedraw) {
               this.fullRedraw = false;
               graphics.drawImage(this.levelImage, 0, 0, 0);
               graphics.drawImage(topImage, 0, -12, 0);
               backgroundDrawn = true;
            } else {
               // only the regions that changed are restored from the background
               partialRedraw = true;
               drawCursors = false;
               drawPins = true;
               showTutorial = false;
               byte aimerState = this.aimer.state;
               if (this.aimer.changed) {
                  this.roundEnded = true;
                  if (aimerState != 1 && aimerState != 2) {
                     if (aimerState == 6) {
                        clearBowler = true;
                     } else if (aimerState == 3) {
                        clearAimLine = true;
                     } else {
                        if (this.stageIndex == 7 && aimerState == 4) {
                           clearBowler = true;
                           clearAimLine = true;
                           clearBowlerSwing = true;
                        }

                        clearBall = true;
                     }
                  }

                  this.aimer.changed = false;
               } else {
                  if (aimerState != 1) {
                     if (aimerState == 2) {
                        clearBowler = true;
                     } else if (aimerState == 6) {
                        clearAimLine = true;
                     } else if (aimerState == 3) {
                        clearBowlerSwing = true;
                     } else {
                        clearBall = true;
                     }
                  }

                  if (this.bowler.state == 3 && this.bowler.changed) {
                     clearBowlerSwing = true;
                  }

                  if (this.ball.state == 2 && !this.ball.changed) {
                     clearBall = true;
                  }

                  if (this.state == 112 && !this.ball.changed) {
                     drawCursors = true;
                     clearScore = true;
                  }

                  if (aimerState == 1 || aimerState == 2 || aimerState == 3) {
                     if (this.stageIndex != 5 && this.stageIndex != 6 && this.stageIndex != 8) {
                        drawPins = false;
                     } else {
                        drawPins = true;
                     }
                  }
               }

               if (this.roundEnded && this.state == 101) {
                  this.roundEnded = false;
                  clearMenu = true;
                  showTutorial = true;
                  drawCursors = true;
                  drawPins = true;
               }

               if (this.resumedFlag) {
                  clearDialog = true;
                  this.resumedFlag = false;
                  drawPins = true;
                  drawCursors = true;
                  showTutorial = true;
               }
            }
         }

         if (partialRedraw) {
            if (clearDialog) {
               graphics.translate(0 - graphics.getTranslateX(), 6 - graphics.getTranslateY());
               graphics.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
               graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
               graphics.drawImage(this.levelImage, 0, 0, 0);
            }

            if (clearMenu) {
               graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
               graphics.setClip(this.pauseX, this.pauseY, this.pauseWidth, this.pauseHeight);
               graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
               graphics.drawImage(this.levelImage, 0, 0, 0);
               graphics.drawImage(topImage, 0, -12, 0);
            }

            if (clearSlider) {
               graphics.setClip(this.bowler.prevX - 5, this.bowler.prevY - 3, 49, 41);
               graphics.drawImage(this.levelImage, 0, 0, 0);
            }

            if (clearBowler) {
               graphics.setClip(this.aimer.prevX - 9, this.aimer.prevY - 8, 77, 37);
               graphics.drawImage(this.levelImage, 0, 0, 0);
            }

            if (clearAimLine) {
               if (64 + 3 * this.aimer.lastOffset < this.aimer.lineX) {
                  graphics.setClip(64 + 3 * this.aimer.lastOffset, 40, this.aimer.lineX - 3 * this.aimer.lastOffset - 64 + 1, 72);
                  graphics.drawImage(this.levelImage, 0, 0, 0);
               } else {
                  graphics.setClip(this.aimer.lineX, 40, 64 + 3 * this.aimer.lastOffset - this.aimer.lineX + 1, 72);
                  graphics.drawImage(this.levelImage, 0, 0, 0);
               }
            }

            if (clearBowlerSwing) {
               graphics.setClip(this.aimer.prevX - 7, this.aimer.prevY + 1, 75, 28);
               graphics.drawImage(this.levelImage, 0, 0, 0);
            }

            if (clearBall) {
               if (this.ball.pinDrawn) {
                  this.ball.prevX = this.ball.lastDrawX;
                  this.ball.prevY = this.ball.lastDrawY;
                  this.ball.prevWidth = this.ball.pinSprite.cellWidth;
                  this.ball.prevHeight = this.ball.pinSprite.cellHeight;
                  this.ball.pinDrawn = false;
               }

               if (this.ball.splashDrawn) {
                  this.ball.prevX = this.ball.lastDrawX;
                  this.ball.prevY = this.ball.lastDrawY;
                  this.ball.prevWidth = this.ball.splashSprite.cellWidth;
                  this.ball.prevHeight = this.ball.splashSprite.cellHeight;
                  this.ball.splashDrawn = false;
               }

               graphics.setClip(this.ball.prevX, this.ball.prevY, this.ball.prevWidth + 1, this.ball.prevHeight + 1);
               graphics.drawImage(this.levelImage, 0, 0, 0);
            }

            if (clearObstacles) {
               if (this.stageIndex == 4 || this.stageIndex == 5 || this.stageIndex == 6 || this.stageIndex == 8 || this.stageIndex == 9) {
                  for (int i = 0; i < this.obstacles.length; ++i) {
                     if (this.stageIndex == 9) {
                        graphics.setClip(this.obstacles[i].prevX, this.obstacles[i].prevY, this.obstacles[i].prevWidth << 3, this.obstacles[i].prevHeight << 3);
                     } else {
                        graphics.setClip(this.obstacles[i].prevX, this.obstacles[i].prevY, this.obstacles[i].prevWidth + 1, this.obstacles[i].prevHeight + 1);
                     }

                     graphics.drawImage(this.levelImage, 0, 0, 0);
                  }
               }

               if (this.stageIndex == 7) {
                  graphics.setClip(113, 105, 15, 23);
                  graphics.drawImage(this.levelImage, 0, 0, 0);
               }
            }

            if (clearScore) {
               graphics.setClip(46, 7, 35, 15);
               graphics.drawImage(this.levelImage, 0, 0, 0);
            }
         }

         graphics.setClip(0, 0, 128, 128);
         if (drawPins) {
            for (int i = 9; i >= 0; --i) {
               if (this.pins[i].sprite.active) {
                  this.pins[i].sprite.draw(graphics, 0, 0, 128, 128);
               }
            }
         }

         graphics.setClip(0, 0, 128, 128);
         if (drawCursors) {
            for (int i = 9; i >= 0; --i) {
               if (this.pins[i].sprite.currentAnim != 0) {
                  this.drawCursor(graphics, 0, 0, ShotController.spinSizes[i][0], ShotController.spinSizes[i][1]);
               }
            }
         }

         if (this.stageIndex == 1 && this.overlayImage != null && this.state != 121) {
            graphics.drawImage(this.overlayImage, 0, 66, Graphics.TOP | Graphics.LEFT);
         }

         boolean obstaclesInFront = true;
         if (this.stageIndex != 1 && this.stageIndex != 2 && this.stageIndex != 3 && !this.ball.pinSprite.active) {
            if (this.obstacles != null && this.obstacles.length > 0 && this.obstacles[0].prevY + this.obstacles[0].sprite.cellHeight < this.ball.prevY + this.ball.sprite.cellHeight) {
               obstaclesInFront = false;
            }
         } else {
            obstaclesInFront = false;
         }

         if (this.obstacles != null && !obstaclesInFront) {
            for (int i = 0; i < this.obstacles.length; ++i) {
               if (this.obstacles[i].sprite.active) {
                  this.obstacles[i].sprite.draw(graphics, 0, 0, 128, 128);
               }
            }
         }

         graphics.setClip(0, 0, 128, 128);
         if (this.ball.sprite.posY > 107) {
            this.ball.sprite.active = false;
         }

         if (this.ball.sprite.active) {
            this.ball.sprite.draw(graphics, 0, 0, 128, 128);
         }

         this.ball.draw(graphics, 0, 0, 128, 128);
         graphics.setClip(0, 0, 128, 128);
         if (this.obstacles != null && obstaclesInFront) {
            for (int i = 0; i < this.obstacles.length; ++i) {
               if (this.obstacles[i].sprite.active) {
                  this.obstacles[i].sprite.draw(graphics, 0, 0, 128, 128);
               }
            }
         }

         graphics.setClip(0, 0, 128, 128);
         if (this.aimer.state != 6) {
            if (this.aimer.animation.finished) {
               this.aimer.animation.paint(this.aimer.animation.spriteX, this.aimer.animation.spriteY, 0, graphics);
            }
         } else {
            this.aimer.draw(graphics, 0, 0, 128, 128);
         }

         graphics.setClip(0, 0, 128, 128);
         if (this.bowler.animation.finished) {
            this.bowler.animation.paint(this.bowler.animation.spriteX, this.bowler.animation.spriteY, 0, graphics);
         }

         if (this.stageIndex == 7 && this.state != 101) {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            graphics.setClip(113, 105, 15, 23);
            graphics.drawChar((char) (this.obstacles[0].variant + 48), 113, 105, Graphics.TOP | Graphics.LEFT);
         }

         if (this.showScorer) {
            graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
            graphics.setClip(0, 0, 128, 128);
            this.scorer.paintBoard(graphics, 0, 0, 128, 128);
            graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
         }

         if (this.state == 101) {
            byte tutorialStep = this.aimer.state;
            graphics.setClip(0, 0, 128, 128);
            if (introDone && showTutorial) {
               switch (tutorialStep) {
                  case 1:
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     this.drawMenu(graphics, 12, Graphics.HCENTER | Graphics.TOP, TextData.tutorialLines1);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                     return;
                  case 2:
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     this.drawMenu(graphics, 12, Graphics.HCENTER | Graphics.TOP, TextData.tutorialLines2);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                     return;
                  case 3:
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     this.drawMenu(graphics, 12, Graphics.HCENTER | Graphics.TOP, TextData.tutorialLines4);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                     return;
                  case 6:
                     graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                     this.drawMenu(graphics, 12, Graphics.HCENTER | Graphics.TOP, TextData.tutorialLines3);
                     graphics.translate(0 - graphics.getTranslateX(), 12 - graphics.getTranslateY());
                     return;
                  default:
                     return;
               }
            }

            return;
         }

         if (this.state != 103 && this.state != 121 || this.state == 121) {
            return;
         }

         graphics.setClip(0, 0, 128, 128);
         String[] hints;
         if (this.stageIndex == 9) {
            hints = TextData.winHints;
         } else {
            hints = TextData.unlockHints;
         }

         // "*" in a hint line is replaced by the target score of the level
         String[] lines = new String[hints.length];

         for (int i = 0; i < hints.length; ++i) {
            int marker = hints[i].indexOf("*");
            if (marker < 0) {
               lines[i] = hints[i];
            } else {
               char[] target = Integer.toString(levelTargets[this.stageIndex]).toCharArray();
               StringBuffer buffer = new StringBuffer(hints[i]);
               buffer.deleteCharAt(marker);
               buffer.insert(marker, target);
               lines[i] = buffer.toString();
            }
         }

         this.drawMenu(graphics, 32, Graphics.HCENTER | Graphics.TOP, lines);
      } catch (Exception e) {
         graphics.setClip(0, 80, 128, 12);
         graphics.setColor(16776960);
         graphics.fillRect(0, 80, 128, 12);
         graphics.setColor(255);
         graphics.drawString("Refresh:" + e.toString(), 0, 80, Graphics.TOP | Graphics.LEFT);
         e.printStackTrace();
      }
   }

   public void updateCommands() {
      try {
         if (this.commandsDirty) {
            this.commandsDirty = false;
            if (cancelCommand != null) {
               this.removeCommand(cancelCommand);
               cancelCommand = null;
            }

            if (okCommand != null) {
               this.removeCommand(okCommand);
               okCommand = null;
            }

            if (loadingScreen) {
               okCommand = new Command("", Command.CANCEL, 1);
               this.addCommand(okCommand);
               cancelCommand = new Command("", Command.HELP, 1);
               this.addCommand(cancelCommand);
               return;
            }

            if (this.paused) {
               okCommand = new Command(TextData.pauseMenu[0], Command.BACK, 1);
               this.addCommand(okCommand);
               cancelCommand = new Command(TextData.menuLabels[2], Command.OK, 1);
               this.addCommand(cancelCommand);
               return;
            }

            switch (this.state) {
               case 0:
                  okCommand = new Command(TextData.menuLabels[1], Command.OK, 1);
                  this.addCommand(okCommand);
                  break;
               case 2:
                  okCommand = new Command(TextData.menuLabels[2], Command.OK, 1);
                  this.addCommand(okCommand);
                  break;
               case 3:
               case 4:
                  okCommand = new Command(TextData.menuLabels[3], Command.OK, 1);
                  this.addCommand(okCommand);
                  break;
               case 5:
                  cancelCommand = new Command(TextData.menuLabels[3], Command.BACK, 1);
                  this.addCommand(cancelCommand);
                  okCommand = new Command(TextData.menuLabels[1], Command.OK, 1);
                  this.addCommand(okCommand);
                  break;
               case 8:
                  okCommand = new Command(TextData.pauseMenu[0], Command.OK, 1);
                  this.addCommand(okCommand);
                  break;
               default:
                  okCommand = new Command("Menu", Command.OK, 1);
                  this.addCommand(okCommand);
                  break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void commandAction(Command command, Displayable displayable) {
      if (!loadingLevel && !commandPending) {
         commandPending = true;
         commandType = command.getCommandType();
      }
   }

   public static void playSoundEffect(int index, int loops) {
      try {
         startSound(index, loops);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void pauseSound() {
      try {
         if (currentSoundIndex >= 0) {
            sounds[currentSoundIndex].pause();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resumeSound() {
      try {
         if (soundEnabled[0] == 1) {
            switch (this.state) {
               case 116:
                  if (this.ball.state != 2 && this.ball.state != 6) {
                     break;
                  }

                  playSoundEffect(3, 20);
                  break;
               default:
                  break;
            }

            if (currentSoundIndex >= 0) {
               sounds[currentSoundIndex].resume();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void startSound(int index, int loops) {
      if (currentSoundIndex > 0) {
         sounds[currentSoundIndex].stop();
      }

      if (soundEnabled[0] == 1 && index >= 0 && index < sounds.length) {
         if (sounds[index] == null) {
            sounds[index] = new AudioClip(1, "/res/snd/" + soundNames[index] + ".mmf");
         }

         sounds[index].play(loops, 3);
         currentSoundIndex = index;
      }

   }

   void drawMenu(Graphics graphics, int centerY, int anchor, String[] lines) {
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      graphics.setFont(font);
      graphics.setClip(0, 0, 128, 128);
      if (lastMenuLabels == null || !lastMenuLabels[0].equals(lines[0])) {
         menuWidth = 0;

         for (int i = 0; i < lines.length; ++i) {
            int lineWidth = font.stringWidth(lines[i]);
            if (lineWidth > menuWidth) {
               menuWidth = lineWidth;
            }
         }

         menuWidth += 10;
         lastMenuLabels = lines;
      }

      int lineHeight = font.getHeight();
      int boxHeight = lines.length * lineHeight + 2 + 2 + 3 + 3;
      int boxX = 128 - menuWidth >> 1;
      int boxY = centerY - boxHeight / 2;
      if (boxY < 3) {
         boxY = 3;
      }

      this.pauseX = 128 - menuWidth >> 1;
      this.pauseY = boxY;
      this.pauseWidth = menuWidth + 2;
      this.pauseHeight = boxHeight + 2;
      graphics.setColor(-1996488705);
      graphics.fillRect(boxX + 1, boxY + 1, menuWidth, boxHeight);
      graphics.setColor(0);
      graphics.drawRect(boxX, boxY, menuWidth, boxHeight);
      graphics.drawRect(boxX + 2, boxY + 2, menuWidth - 4, boxHeight - 4);
      int textX;
      if ((anchor & Graphics.HCENTER) != 0) {
         textX = 64;
      } else {
         textX = boxX + 3 + 2;
      }

      int textY = boxY + 3 + 2;

      for (int i = 0; i < lines.length; ++i) {
         graphics.drawString(lines[i], textX, textY, anchor);
         textY += lineHeight;
      }

   }

   protected void hideNotify() {
      this.hidden = true;
   }

   protected void showNotify() {
      this.hidden = false;
   }
}
