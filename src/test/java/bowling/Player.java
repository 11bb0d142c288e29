package bowling;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * What a test does to the running game, as a player would: keys, soft keys, and waiting for the
 * screen. Fields the game keeps private are read by reflection.
 */
public class Player {
    private static IntConsumer keyDown;
    private static IntConsumer keyUp;
    private static Consumer<Command> softKey;
    private static AtomicInteger frames;
    private static Supplier<List<String>> screenText;
    private static BooleanSupplier ended;
    /** The game's own frame time, which attach sets to 0 so that tests play at full speed. */
    public static int frameTime;

    public static void attach(IntConsumer pressed, IntConsumer released, Consumer<Command> commands,
            AtomicInteger drawn, Supplier<List<String>> text, BooleanSupplier destroyed) {
        keyDown = pressed;
        keyUp = released;
        softKey = commands;
        frames = drawn;
        screenText = text;
        ended = destroyed;
        frameTime = (Integer) get(BowlingCanvas.class, "frameTime");
        set(BowlingCanvas.class, "frameTime", 0);
    }

    /** Whether the emulator has let go of the game's MIDlet. */
    public static boolean midletEnded() {
        return ended.getAsBoolean();
    }

    /** Ends the game loop as its Exit does, and waits for the MIDlet to end. */
    public static void stop() throws InterruptedException {
        set(canvas(), "state", (byte) 125);
        Thread thread = (Thread) get(BowlingCanvas.class, "gameThread");
        if (thread != null) {
            thread.join(10000);
        }
    }

    public static BowlingCanvas canvas() {
        return cMIDlet.gameCanvas;
    }

    /** Reads a field of an object, or a static one when the target is a class. */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static int state() {
        return ((Byte) get(canvas(), "state")).intValue();
    }

    /** Waits until the canvas reaches the state, failing after ten seconds. */
    public static void awaitState(int expected) {
        long end = System.currentTimeMillis() + 10000;
        while (state() != expected) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("state " + state() + ", expected " + expected);
            }
            Thread.yield();
        }
    }

    /** Waits until an actor reaches the state, failing after ten seconds. */
    public static void await(Frame actor, int expected) {
        long end = System.currentTimeMillis() + 10000;
        while (actor.state != expected) {
            if (System.currentTimeMillis() > end) {
                Assert.fail(actor.getClass().getName() + " state " + actor.state + ", expected " + expected);
            }
            Thread.yield();
        }
    }

    /** Calls one of the canvas's private methods. */
    public static Object call(String name, Object... arguments) {
        for (Method method : BowlingCanvas.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                try {
                    return method.invoke(canvas(), arguments);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Waits for the game to draw the given number of frames, or to end. */
    public static void frames(int count) {
        int end = frames.get() + count;
        long limit = System.currentTimeMillis() + 10000;
        Thread game = (Thread) get(BowlingCanvas.class, "gameThread");
        while (frames.get() < end && game.isAlive() && System.currentTimeMillis() < limit) {
            Thread.yield();
        }
        Assert.assertTrue("the game stopped drawing", frames.get() >= end || !game.isAlive());
    }

    private static void awaitHandled() {
        long end = System.currentTimeMillis() + 10000;
        while (Boolean.TRUE.equals(get(BowlingCanvas.class, "keyPending"))
                || Boolean.TRUE.equals(get(BowlingCanvas.class, "commandPending"))) {
            Assert.assertTrue("a key was not taken", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** Presses a key, holds it for a few frames and lets go. */
    public static void press(int keyCode) {
        awaitHandled();
        keyDown.accept(keyCode);
        awaitHandled();
        frames(8);
        keyUp.accept(keyCode);
        frames(1);
    }

    /** Presses the soft key that shows the label. */
    public static void softKey(String label) {
        frames(2);
        Command[] shown = {BowlingCanvas.okCommand, BowlingCanvas.cancelCommand};
        for (Command command : shown) {
            if (command != null && command.getLabel().equals(label)) {
                awaitHandled();
                softKey.accept(command);
                frames(2);
                awaitHandled();
                frames(2);
                return;
            }
        }
        Assert.fail("no soft key " + label);
    }

    /** The colour of one pixel of an image, as 0xAARRGGBB. */
    public static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    /** The strings the screen draws now. */
    public static List<String> text() {
        return screenText.get();
    }

    /** From the title, opens the main menu. */
    public static void toMenu() {
        awaitState(1);
        press('1');
        awaitState(2);
    }

    /** From the main menu's first entry, starts the stage picked in Select Level (0 is the tutorial). */
    public static void startStage(int stage) {
        softKey("Select");
        awaitState(5);
        for (int i = 0; i < stage; i++) {
            press('8');
        }
        softKey("Start");
        awaitState(stage == 0 ? 101 : 114);
    }

    /**
     * Bowls one ball from where the bowler stands: 5 for the position, the spin, the direction
     * and the power, with the gauges held at no spin, straight ahead and power 11 of 12. Returns once
     * the roll is scored.
     */
    public static void bowl() {
        Aimer gauge = (Aimer) get(canvas(), "aimer");
        await(gauge, 1);
        press('5');
        await(gauge, 2);
        // The gauge turns back at its ends, so it is held until it stays put.
        do {
            gauge.sway = 0;
            gauge.step = 0;
            frames(3);
        } while (gauge.sway != 0 || gauge.step != 0);
        press('5');
        await(gauge, 6);
        press('5');
        await(gauge, 3);
        do {
            gauge.power = 11;
            gauge.step = 0;
            frames(3);
        } while (gauge.power != 11 || gauge.step != 0);
        press('5');
        // The roll is scored when the game waits for the next ball again, or has ended.
        long end = System.currentTimeMillis() + 10000;
        while (gauge.state != 1 && state() != 106 && state() != 5) {
            Assert.assertTrue("the roll was not scored", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
