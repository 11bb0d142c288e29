/*
 * Draws and drives the bowling game's front end on a full-screen canvas: a timed splash, a
 * blinking title, a level chooser with a pop-up options list, an about page and a paged high-score
 * list, chosen by the mode byte. keyPressed changes the mode, level, list position or score page,
 * and sends soft-key presses to activateItem, which can hand control to the game canvas through
 * Bowling's static fields. paint renders the current mode each frame, and it also advances the
 * splash timer and consumes the level-up flag. The static images array is filled by loadImages
 * from one packed resource. Starting or continuing a game frees the level pictures, and paint
 * reloads them when it finds slot 2 empty.
 */
package bowling;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MainMenu extends FullCanvas {
	/**
	 * Set in the constructor; the splash switches to the title once more than 2000 ms have passed
	 * since this time.
	 */
	private long startTime = 0L;
	public static final byte MODE_SPLASH = 0;
	public static final byte MODE_TITLE = 1;
	public static final byte MODE_MENU = 2;
	public static final byte MODE_ABOUT = 3;
	public static final byte MODE_SCORES = 4;
	/**
	 * High-score page, kept between 0 and 3 by keyPressed and reset to 0 by Back.
	 */
	private int scorePage = 0;
	private int frameTick = 0;
	private boolean blinkOn = true;
	private boolean repaintNeeded = false;
	/**
	 * Shared image slots: 0 is the title picture, 1 the menu background, 8 the blinking icon, and
	 * the slots named in levelImageIndex hold the level pictures.
	 */
	public static Image[] images;
	public static int[] scoreTable;
	public static int[] levelBonus;
	/**
	 * Holds one of the MODE_ constants; the constructor overwrites this default with MODE_SPLASH.
	 */
	public byte mode = 2;
	private String[] levelNames = { "Tutorial", "Classic", "Bridge", "Traps", "Carpet",
			"Rock", "Lava", "Panic", "Bomb", "Fire", "Bolt" };
	/**
	 * Per-level offset subtracted from x=48 when drawing the level name, so "Tutorial" is drawn at
	 * x=26.
	 */
	private int[] levelNameWidths = { 22, 18, 19, 17, 20, 14, 14, 15, 15, 12,
			11 };
	/**
	 * Maps a level number to the image slot that pictures it, so levels 0 and 1 share slot 2.
	 */
	public static int[] levelImageIndex;
	private int backgroundIndex;
	private int iconIndex;
	private boolean cursorBlink;
	private int blinkTick = 0;
	private final int levelCount = 11;
	/**
	 * Level shown in the chooser, kept in 0..10; it is one more than the game canvas's level
	 * field, as the Start and Continue paths show.
	 */
	public static int currentLevel = 0;
	public static boolean hasSavedGame = false;
	public static int lastScore = 0;
	public static boolean levelUpPending = false;
	private boolean levelUnlocked = false;
	public boolean panelOpen;
	/**
	 * Menu codes in on-screen order, each an index into menuLabels; filled by buildMenu with
	 * menuCount entries.
	 */
	private byte[] menuCodes;
	/**
	 * Label indices for the left and right soft keys; -1 hides a key.
	 */
	private int[] menuSelection;
	private int menuIndex;
	private int menuCount;
	static String[] menuLabels = { "Options", "Start", "Select", "Back",
			"New Game", "Continue", "High Scores", "Sound is Off",
			"Sound is On", "About...", "Exit" };
	static int[][] menuLabelPositions = { { 0, 56 }, { 71, 56 }, { 0, 56 },
			{ 73, 56 }, { 5, 26 }, { 5, 26 }, { 5, 26 }, { 5, 26 }, { 5, 26 },
			{ 5, 26 } };
	public boolean active = true;

	/**
	 * A negative packId loads the splash set; otherwise nothing is read unless some slot from 1 to
	 * 8 is empty.
	 */
	void loadImages(int packId) {
		if (packId >= 0) {
			int loaded = 0;
			for (int i = 1; i <= 8; i++) {
				if (images[i] == null) {
					loaded++;
				}
			}
			if (loaded == 0) {
				return;
			}
		}
		try {
			byte[] sizeBytes = new byte[2];
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/title.bin"));
			// The resource starts with one count byte, then each entry is a two-byte little-endian
			// length followed by that many image bytes.
			int count = in.read();
			// The array is replaced, so on a non-negative packId every entry after the first is
			// decoded and slot 0 ends up empty.
			images = new Image[count];
			for (byte idx = 0; idx < count; idx = (byte) (idx + 1)) {
				in.readFully(sizeBytes);
				// Low byte first: bytes 0x10 and 0x02 give 0x0210, a length of 528.
				short size = (short) ((0xFF & (sizeBytes[0] >= 0 ? sizeBytes[0]
						: sizeBytes[0] + 256)) | (0xFF & (sizeBytes[1] >= 0 ? sizeBytes[1]
						: sizeBytes[1] + 256)) << 8);
				byte[] data = new byte[size];
				in.readFully(data);
				if (packId == -1) {
					// The splash set keeps only the title, background and icon, which the title
					// and menu screens need before the level pictures are read.
					if ((idx == 0) || (idx == 1) || (idx == 8)) {
						images[idx] = Image.createImage(data, 0, size);
					} else
						images[idx] = null;
				} else if ((idx != 0) && (images[idx] == null)) {
					images[idx] = Image.createImage(data, 0, size);
				}
			}

			in.close();
		} catch (Exception e) {
		}
	}

	public MainMenu() {
		try {
			// Background and icon slots match the two pictures, besides the title, that
			// loadImages(-1) decodes.
			this.backgroundIndex = 1;
			this.iconIndex = 8;
			levelImageIndex = new int[11];
			levelImageIndex[0] = 2;
			levelImageIndex[1] = 2;
			levelImageIndex[2] = 3;
			levelImageIndex[3] = 3;
			levelImageIndex[4] = 7;
			levelImageIndex[5] = 4;
			levelImageIndex[6] = 5;
			levelImageIndex[7] = 4;
			levelImageIndex[8] = 2;
			levelImageIndex[9] = 6;
			levelImageIndex[10] = 6;
			this.menuCodes = new byte[8];
			this.menuSelection = new int[2];
			this.panelOpen = false;
			this.menuIndex = 0;
			this.mode = 0;
			this.startTime = System.currentTimeMillis();
			// Loads only slots 0, 1 and 8 so the splash and title can show quickly.
			loadImages(-1);
		} catch (Exception e) {
			System.out.println("init title error: " + e);
		}
	}

	/**
	 * Rebuilds the pop-up list: New Game, an optional Continue, High Scores, the sound toggle,
	 * About and Exit, so menuCount is 6 with a saved game and 5 without.
	 */
	public void buildMenu() {
		int idx = 0;
		if (hasSavedGame) {
			this.menuCount = 6;
			this.menuCodes[(idx++)] = 4;
			this.menuCodes[(idx++)] = 5;
		} else {
			this.menuCount = 5;
			this.menuCodes[(idx++)] = 4;
		}
		this.menuCodes[(idx++)] = 6;
		// Code 7 shows "Sound is Off" while the flag is 0; choosing it sets the flag and the
		// rebuild swaps in code 8.
		if (Bowling.gameFlags[0] == 0)
			this.menuCodes[(idx++)] = 7;
		else {
			this.menuCodes[(idx++)] = 8;
		}
		this.menuCodes[(idx++)] = 9;
		this.menuCodes[(idx++)] = 10;
	}

	public void selectFirstPair() {
		this.menuSelection[0] = 0;
		this.menuSelection[1] = 1;
	}

	public void selectSecondPair() {
		this.menuSelection[0] = 2;
		this.menuSelection[1] = 3;
	}

	public void selectBackOnly() {
		this.menuSelection[0] = -1;
		this.menuSelection[1] = 3;
	}

	/**
	 * Takes either a soft-key label index (0 to 3) or a menu code (4 to 10); Select (2) re-enters
	 * with the code of the highlighted list entry.
	 */
	public void activateItem(int option) {
		switch (option) {
		case 0:
			this.panelOpen = true;
			selectSecondPair();
			BowlingCanvas.playSound(12, 1);
			break;
		case 1:
		case 4:
			// A level other than the first starts only when Bowling.isRollPending for the level
			// before it returns false; otherwise only the soft keys and mode are reset.
			if ((currentLevel == 0)
					|| (!Bowling.isRollPending(currentLevel - 1))) {
				// Frees the title and level pictures before the game loads its own, keeping the
				// background and icon in slots 1 and 8.
				for (int i = 2; i < 8; i++) {
					images[i] = null;
				}
				images[0] = null;
				System.gc();
				if (currentLevel == 0) {
					Bowling.gameCanvas.loadLevelImages();
					Bowling.gameCanvas.startLevel();
					Bowling.currentScreen = Bowling.GAME_SCREEN;
					Bowling.screenChanged = true;
					this.active = false;
				} else {
					// The chooser counts from 1 above the game canvas's level, so chooser level 3
					// starts canvas level 2.
					Bowling.gameCanvas.level = (currentLevel - 1);
					Bowling.gameCanvas.createObstacles();
					Bowling.currentScreen = Bowling.GAME_SCREEN;
					Bowling.screenChanged = true;
					this.active = false;
				}
			}
			this.mode = 2;
			selectFirstPair();
			BowlingCanvas.playSound(18, 1);
			break;
		case 2:
			activateItem(this.menuCodes[this.menuIndex]);
			break;
		case 3:
			this.mode = 2;
			this.panelOpen = false;
			this.scorePage = 0;
			selectFirstPair();
			BowlingCanvas.playSound(12, 1);
			break;
		case 5:
			for (int i = 2; i < 8; i++)
				images[i] = null;
			images[0] = null;
			Bowling.gameCanvas.loadLevelImages();
			// Restores the chooser to the resumed canvas level using the same offset of one.
			currentLevel = (Bowling.gameCanvas.level + 1);
			Bowling.gameCanvas.running = true;
			Bowling.currentScreen = Bowling.GAME_SCREEN;
			Bowling.screenChanged = true;
			this.active = false;
			this.mode = 2;
			selectFirstPair();
			BowlingCanvas.playSound(18, 1);
			break;
		case 6:
			selectBackOnly();
			this.mode = 4;
			BowlingCanvas.playSound(18, 1);
			break;
		case 7:
			Bowling.gameFlags[0] = 1;
			buildMenu();
			BowlingCanvas.playSound(18, 1);
			break;
		case 9:
			selectBackOnly();
			this.mode = 3;
			BowlingCanvas.playSound(18, 1);
			break;
		case 10:
			BowlingCanvas.playSound(18, 1);
			// Records are saved before Bowling.running is cleared.
			Bowling.saveRecords();
			Bowling.running = false;
			break;
		case 8:
			BowlingCanvas.playSound(18, 1);
			Bowling.gameFlags[0] = 0;
			buildMenu();
		}
	}

	public void paint(Graphics g) {
		// Once a game has started, this canvas stops drawing.
		if (!this.active) {
			return;
		}
		if (this.mode == 0) {
			try {
				// The splash picture is read again on every frame that is drawn.
				Image splash = Image.createImage("/res/gft.bin");
				g.drawImage(splash, 1, 22, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (System.currentTimeMillis() - this.startTime > 2000L) {
				this.mode = 1;
				BowlingCanvas.playSound(17, 1);
			}
		} else if (this.mode == 1) {
			g.drawImage(images[0], 0, 0, 20);
			// frameTick is post-incremented, so the icon toggles on ticks 0, 4, 8 and stays on or
			// off for four frames at a time.
			if (this.frameTick++ % 4 == 0) {
				this.blinkOn = (!this.blinkOn);
			}
			if (this.blinkOn)
				g.drawImage(images[this.iconIndex], 75, 57, 20);
		} else if (this.mode == 2) {
			// Slot 2 is emptied when a game starts, so returning to the menu triggers a reload.
			if (images[2] == null) {
				loadImages(1);
			}
			// Set by up/down key presses so the click sound plays once, on the next frame.
			if (this.repaintNeeded) {
				BowlingCanvas.playSound(12, 1);
				this.repaintNeeded = false;
			}
			if (images[this.backgroundIndex] != null) {
				g.drawImage(images[this.backgroundIndex], 0, 0, 20);
			}
			if (this.panelOpen) {
				drawMenuPanel(g, "Bowling", this.menuIndex,
						this.menuCount - 1, menuLabels, this.menuCodes);
			} else {
				g.setFont(Font.getFont(64, 0, 0));
				// A pending level-up advances the chooser by one, capped at the last level, and is
				// consumed here.
				if (levelUpPending) {
					currentLevel += 1;
					if (currentLevel >= 11) {
						currentLevel = 10;
					}
					levelUpPending = false;
					this.levelUnlocked = true;
				}
				this.blinkTick += 1;
				if (this.blinkTick % 4 == 0) {
					this.cursorBlink = (!this.cursorBlink);
				}
				// The up marker is hidden on the first level and the down marker on the last one.
				if (this.cursorBlink) {
					if (currentLevel != 0) {
						g.drawLine(48, 34, 48, 34);
						g.drawLine(46, 35, 50, 35);
						g.drawLine(44, 36, 52, 36);
					}
					if (currentLevel != 10) {
						g.drawLine(44, 50, 52, 50);
						g.drawLine(46, 51, 50, 51);
						g.drawLine(48, 52, 48, 52);
					}
				}
				if ((currentLevel == 0)
						|| (!Bowling.isRollPending(currentLevel - 1))) {
					try {
						g.drawImage(images[levelImageIndex[currentLevel]], 24,
								0, 20);
					} catch (Exception e) {
					}
					g.drawString(levelNames[currentLevel], 48
							- levelNameWidths[currentLevel], 38, 20);
				} else {
					try {
						// 0x10 | 0x4 is TOP | LEFT, the same anchor as 20.
						g.drawImage(images[levelImageIndex[currentLevel]], 24,
								0, 0x10 | 0x4);
						// Darkens the 48 by 32 picture area so the LOCKED text stands out.
						invertRegion(g, 24, 0, 48, 32);
						int originalColor = g.getColor();
						g.setColor(182, 255, 255);
						g.drawString("LOCKED", 26, 10, 0);
						g.setColor(originalColor);
					} catch (Exception e) {
					}
					g.drawString(levelNames[currentLevel], 48
							- levelNameWidths[currentLevel], 38, 20);
					if (this.levelUnlocked) {
					}
				}
			}
		} else if (this.mode == 3) {
			g.drawImage(images[1], 0, 0, 0);
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(64, 0, 8));
			g.drawString("Version 1.0", 24, 22, 20);
			g.drawString("Copyright 2003", 15, 32, 20);
			g.setFont(Font.getFont(64, 1, 16));
			g.drawString("Rayman Bowling", 2, 4, 20);
			g.drawString("Pinfall Games", 22, 42, 20);
			g.drawString("Back", 80, 56, 20);
		} else if (this.mode == 4) {
			g.drawImage(images[1], 0, 0, 0);
			g.setColor(0, 0, 0);
			g.setFont(Font.getDefaultFont());
			g.drawString("Back", 76, 56, 20);
			g.setFont(Font.getFont(64, 1, 16));
			g.drawString("High Scores", 15, 4, 20);
			g.setFont(Font.getFont(64, 1, 0));
			// Pages 0 to 2 show three rows and page 3 one; row i on page p shows level name 3p+i+1
			// with score slot 3p+i capped at 9, so page 3 shows the name at index 10 with slot 9.
			for (int i = 0; i < (this.scorePage == 3 ? 1 : 3); i++) {
				int score = Bowling
						.getFrameScore(this.scorePage * 3 + i > 9 ? 9
								: this.scorePage * 3 + i);
				g.drawString(levelNames[(i + this.scorePage * 3 + 1)], 10,
						20 + i * 11, 0);
				g.drawString(String.valueOf(score), 61, 20 + i * 11, 20);
			}
			g.drawString("Back", 80, 56, 20);
		}
		// Menu, about and score screens share a white soft-key strip 11 pixels high at y=54.
		if ((this.mode == 2) || (this.mode == 3) || (this.mode == 4)) {
			g.setColor(16777215);
			g.fillRect(0, 54, 96, 11);
			g.setColor(0);
			g.setFont(Font.getFont(64, 0, 8));
			if (this.menuSelection[0] != -1) {
				g.drawString(
						menuLabels[this.menuSelection[0]],
						menuLabelPositions[this.menuSelection[0]][0],
						menuLabelPositions[this.menuSelection[0]][1], 20);
			}
			if (this.menuSelection[1] != -1) {
				g.drawString(
						menuLabels[this.menuSelection[1]],
						menuLabelPositions[this.menuSelection[1]][0],
						menuLabelPositions[this.menuSelection[1]][1], 20);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		// Any key skips the splash, and it plays the same sound as the timed switch.
		if (this.mode == 0) {
			this.mode = 1;
			BowlingCanvas.playSound(17, 1);
			return;
		}
		// Key codes -6 and -4 press the left soft-key label, and -7, -5 and 53 (the '5' key) press
		// the right one.
		if ((this.mode == 2) || (this.mode == 3) || (this.mode == 4))
			if ((keyCode == -6) || (keyCode == -4))
				activateItem(this.menuSelection[0]);
			else if ((keyCode == -7) || (keyCode == -5) || (keyCode == 53))
				activateItem(this.menuSelection[1]);
		// Only these keys leave the title; the check comes after the soft-key routing, so a key
		// pressed on the title selects nothing.
		if ((this.mode == 1)
				&& ((keyCode == -7) || (keyCode == -6) || (keyCode == -5))) {
			this.mode = 2;
		}
		switch (getGameAction(keyCode)) {
		// Game action 1 is UP: it wraps the pop-up list, but the level and score page stop at
		// their first value.
		case 1:
			if (this.mode == 2) {
				if (this.panelOpen) {
					this.menuIndex -= 1;
					if (this.menuIndex < 0)
						this.menuIndex = (this.menuCount - 1);
				} else {
					currentLevel -= 1;
					if (currentLevel < 0)
						currentLevel = 0;
				}
			} else if (this.mode == 4) {
				this.scorePage -= 1;
				if (this.scorePage < 0)
					this.scorePage = 0;
			}
			this.repaintNeeded = true;
			break;
		// Game action 6 is DOWN: it wraps the list past its last entry and clamps the level at 10
		// and the page at 3.
		case 6:
			if (this.mode == 2) {
				if (this.panelOpen) {
					this.menuIndex += 1;
					if (this.menuIndex >= this.menuCount)
						this.menuIndex = 0;
				} else {
					currentLevel += 1;
					if (currentLevel >= 11)
						currentLevel = 10;
				}
			} else if (this.mode == 4) {
				this.scorePage += 1;
				if (this.scorePage > 3)
					this.scorePage = 3;
			}
			this.repaintNeeded = true;
		case 2:
		case 3:
		case 4:
		case 5:
		}
	}

	// halves every colour channel of the region, leaving the alpha bits cleared
	public static void invertRegion(Graphics g, int x, int y, int width,
			int height) {
		// The region is read as 16-bit ARGB 4444 pixels, one short per pixel, row length equal to
		// width.
		int pixelCount = width * height;
		short[] pixelData = new short[pixelCount];
		DirectUtils.getDirectGraphics(g).getPixels(pixelData,
				0, width, x, y, width, height, 4444);
		int idx = 0;
		short r;
		short gr;
		short b;
		for (; idx < pixelCount; idx++) {
			// Each 4-bit channel is shifted right once, so white 0xFFFF becomes 0x0777.
			r = (short) ((0xF & pixelData[idx] >> 8) >> 1);
			gr = (short) ((0xF & pixelData[idx] >> 4) >> 1);
			b = (short) ((0xF & pixelData[idx]) >> 1);
			pixelData[idx] = ((short) (0xFFF & (r << 8 | gr << 4 | b)));
		}
		// The pixels are written back in the same format and place without transparency.
		DirectUtils.getDirectGraphics(g).drawPixels(
				pixelData, false, 0, width, x, y, width, height, 0, 4444);
	}

	/**
	 * Draws a framed box with the title and shows three entries from order: the one before the
	 * selection, the selection and the one after, wrapping so that selection 0 of maxIndex 5 shows
	 * entries 5, 0 and 1.
	 */
	public static void drawMenuPanel(Graphics g, String title,
			int selection, int maxIndex, String[] items, byte[] order) {
		g.setColor(0);
		g.drawRect(4, 2, 87, 45);
		g.drawRect(5, 3, 87, 45);
		g.setColor(16777215);
		g.fillRect(5, 3, 86, 44);
		g.setColor(0);
		g.setFont(Font.getFont(64, 1, 8));
		g.drawString(title, 49, 4, Graphics.HCENTER | Graphics.TOP);
		g.drawLine(4, 14, 91, 14);
		int prev = selection - 1;
		int current = selection;
		int next = selection + 1;
		if (prev < 0)
			prev = maxIndex;
		if (next > maxIndex)
			next = 0;
		g.setFont(Font.getFont(64, 0, 8));
		// With a single entry, prev, current and next are all 0, so the neighbour lines are left
		// blank.
		if ((prev != current) || (current != next)) {
			g.drawString(items[order[prev]], 8, 16,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(items[order[next]], 8, 37, Graphics.TOP
					| Graphics.LEFT);
		}
		// The selected entry is drawn as bold white text on a black bar.
		g.fillRect(6, 25, 84, 11);
		g.setColor(16777215);
		g.setFont(Font.getFont(64, 1, 8));
		g.drawString(items[order[current]], 8, 26, 20);
	}
}
