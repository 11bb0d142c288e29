package bowling;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.Command;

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

    public static void attach(IntConsumer pressed, IntConsumer released, Consumer<Command> commands,
            AtomicInteger drawn) {
        keyDown = pressed;
        keyUp = released;
        softKey = commands;
        frames = drawn;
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

    /** Waits for the game to draw the given number of frames. */
    public static void frames(int count) {
        int end = frames.get() + count;
        long limit = System.currentTimeMillis() + 10000;
        while (frames.get() < end && System.currentTimeMillis() < limit) {
            Thread.yield();
        }
        Assert.assertTrue("the game stopped drawing", frames.get() >= end);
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

    /** Picks a soft-key command, as the phone's soft keys do. */
    public static void command(Command command) {
        awaitHandled();
        softKey.accept(command);
        awaitHandled();
        frames(2);
    }
}
