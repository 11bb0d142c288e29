/*
 * Holds the game's fixed text and numbers: target scores, menu and pause labels, level names,
 * credit lines in a flat list and split into pages, and the lines of the tutorial and level-start
 * hints.
 */
package bowling;

public class TextData {
    /**
     * Ten targets, one fewer than the eleven entries in levelNames.
     */
    public static final int[] levelTargets = new int[]{120, 120, 120, 150, 130, 130, 140, 150, 140, 120};
    public static final String[] menuLabels = new String[]{"Options", "Start", "Select", "Back", "New Game", "Continue", "High Scores", "Sound is Off", "Sound is On", "About", "Exit"};
    public static final String[] levelNames = new String[]{"Tutorial", "Classic", "Bridge", "Traps", "Carpet", "Rock", "Lava", "Panic", "Bomb", "Fire", "Bolt"};
    public static final String[] pauseMenu = new String[]{"Resume", "Main Menu", "Sound is Off", "Sound is On", "Exit"};
    /**
     * Reuses index 6 of menuLabels, so the heading and the menu entry are the same string.
     */
    public static final String highScoreLabel = menuLabels[6];
    public static final String[] creditLines = new String[]{"Rayman Bowling", "Version ****", "Copyright 2003", "", "- Info and Support -", "www.studio.example", "support", "@", "studio.example", "", "- Producer France -", "Claire Dubois", "- Producer China -", "Zhao Lei", "- Game Design -", "Zhao Lei", "- Programmer -", "Sun Bo", "- Artist -", "Lin Hua", "- Testing -", "Zhou Tao", "Ma Ning"};
    /**
     * Holds the same credits as creditLines in three pages of eight, eight and five lines, with
     * the three support lines merged into two.
     */
    public static String[][] creditTable = new String[][]{{"Rayman Bowling", "Version ****", "Copyright 2003", "", "- Info and Support -", "www.studio.example", "support@", "studio.example"}, {"- Producer France -", "Claire Dubois", "- Producer China -", "Zhao Lei", "- Game Design -", "Zhao Lei", "- Programmer -", "Sun Bo"}, {"- Artist -", "Lin Hua", "- Testing -", "Zhou Tao", "Ma Ning"}};
    public static final String[] tutorialLines1 = new String[]{"Welcome! Try to ", "move Rayman with", "the 4 and 6 key,", "press 5 to confirm."};
    public static final String[] tutorialLines2 = new String[]{"Then, choose spin ", "effect, press 5 ", "to confirm."};
    public static final String[] tutorialLines3 = new String[]{"Launch in your", "direction, press", "5 to confirm."};
    public static final String[] tutorialLines4 = new String[]{"Finally, choose", "the power, press 5", "to launch the ball"};
    public static final String[] unlockHints = new String[]{"Welcome! Try to", "get * pts to", "unlock next level!"};
    public static final String[] winHints = new String[]{"Welcome! Try to", "get * pts to", "win the game!"};

}
