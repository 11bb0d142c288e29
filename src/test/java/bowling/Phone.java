package bowling;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs each test in a game freshly started on MicroEmulator's headless device, the way Headless
 * starts a MIDlet. The emulator's MIDlet class loader loads the test class too, so the test sees
 * that game's classes and statics; Player gets the phone's keypad, soft keys and frame count.
 */
public class Phone extends BlockJUnit4ClassRunner {
    public Phone(Class<?> testClass) throws InitializationError {
        super(testClass);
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
                Field context = Common.class.getDeclaredField("emulatorContext");
                context.setAccessible(true);
                AtomicInteger frames = new AtomicInteger();
                ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
                        .addDisplayRepaintListener(image -> frames.incrementAndGet());
                DisplayAccess keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
                Class<?> player = game.loadClass("bowling.Player");
                player.getMethod("attach", IntConsumer.class, IntConsumer.class, Consumer.class, AtomicInteger.class)
                        .invoke(null, (IntConsumer) keypad::keyPressed, (IntConsumer) keypad::keyReleased,
                                (Consumer<Command>) command -> keypad.commandAction(command, keypad.getCurrent()),
                                frames);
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
