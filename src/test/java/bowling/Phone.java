package bowling;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs each test in a game freshly started on MicroEmulator's headless device, the way Headless
 * starts a MIDlet. The emulator's MIDlet class loader loads the test class too, so the test sees
 * that game's classes and statics; Player gets the phone's keypad, soft keys, frame count,
 * the strings on its screen and whether the MIDlet has ended.
 */
public class Phone extends BlockJUnit4ClassRunner {
    public Phone(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The test object is made in the game's class loader, once the game runs. */
    @Override
    protected Object createTest() {
        return this;
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Headless.main(new String[] {"--quiet", "--appclasspath", "target/test-classes", "bowling.cMIDlet",
                        "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                ClassLoader game = midlet.getClass().getClassLoader();
                // The device, and so the display component it paints through, can outlive a launch.
                Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
                context.setAccessible(true);
                DisplayAccess keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
                AtomicInteger frames = new AtomicInteger();
                AtomicReference<CompletableFuture<List<String>>> asked = new AtomicReference<>();
                // When a test asks for the strings on the screen, the emulator's event thread paints the
                // screen once more, after a frame, into a graphics that keeps them.
                ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
                        .addDisplayRepaintListener(image -> {
                            frames.incrementAndGet();
                            CompletableFuture<List<String>> text = asked.getAndSet(null);
                            if (text != null) {
                                List<String> drawn = new ArrayList<>();
                                J2SEMutableImage scratch = new J2SEMutableImage(image.getWidth(), image.getHeight());
                                Graphics2D awt = (Graphics2D) scratch.getImage().getGraphics();
                                awt.setClip(0, 0, image.getWidth(), image.getHeight());
                                try {
                                    keypad.paint(new J2SEDisplayGraphics(awt, scratch) {
                                        @Override
                                        public void drawString(String string, int x, int y, int anchor) {
                                            drawn.add(string);
                                        }
                                    });
                                    text.complete(drawn);
                                } catch (RuntimeException e) {
                                    text.completeExceptionally(e);
                                }
                            }
                        });
                Supplier<List<String>> screenText = () -> {
                    CompletableFuture<List<String>> text = new CompletableFuture<>();
                    asked.set(text);
                    try {
                        return text.get(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        throw new AssertionError("the screen was not drawn", e);
                    }
                };
                Class<?> player = game.loadClass("bowling.Player");
                player.getMethod("attach", IntConsumer.class, IntConsumer.class, Consumer.class, AtomicInteger.class,
                        Supplier.class, BooleanSupplier.class).invoke(null, (IntConsumer) keypad::keyPressed,
                                (IntConsumer) keypad::keyReleased,
                                (Consumer<Command>) command -> keypad.getDisplay().callSerially(
                                        () -> keypad.commandAction(command, keypad.getCurrent())),
                                frames, screenText, (BooleanSupplier) () -> MIDletBridge.getMIDletContext(midlet) == null);
                try {
                    Class<?> test = game.loadClass(getTestClass().getName());
                    test.getMethod(method.getName()).invoke(test.getConstructor().newInstance());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    player.getMethod("stop").invoke(null);
                }
            }
        };
    }
}
