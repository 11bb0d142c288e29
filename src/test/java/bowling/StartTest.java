package bowling;

import static bowling.Player.awaitState;
import static bowling.Player.press;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartTest {
    @Test
    public void logoThenTitleThenMenuOnAKey() {
        awaitState(1);
        press('1');
        awaitState(2);
    }
}
