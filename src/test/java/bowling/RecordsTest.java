/*
 * Checks the game's record store: a fresh store named rec holds three records of default bytes,
 * and saving then loading gives back the static arrays on BowlingCanvas. The private arrays are
 * reached through Player's reflection helpers by field name. The round trip depends on call order:
 * set values, save, overwrite memory, load.
 */
package bowling;

import static bowling.Player.call;
import static bowling.Player.get;
import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The record store that keeps the unlocked levels, best scores and the sound setting. */
@RunWith(Phone.class)
public class RecordsTest {
    private static byte[] array(String name) {
        return (byte[]) get(BowlingCanvas.class, name);
    }

    @Test
    public void aNewStoreStartsWithTheFirstLevelOpenAndSoundOn() throws Exception {
        // Passing false makes the open throw if no store named rec exists, so the test fails
        // instead of creating an empty one.
        RecordStore store = RecordStore.openRecordStore("rec", false);
        // Record lengths 10, 20 and 2 match the sizes of levelLocks, bestScores and soundEnabled.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, store.getRecord(1));
        assertArrayEquals(new byte[20], store.getRecord(2));
        assertArrayEquals(new byte[] {1, 0}, store.getRecord(3));
        store.closeRecordStore();
    }

    @Test
    public void savedRecordsLoadBackAsTheyWere() {
        array("levelLocks")[3] = 1;
        array("bestScores")[5] = 42;
        BowlingCanvas.soundEnabled[0] = 0;
        BowlingCanvas.unlockedRecords[9] = 7;
        call("saveRecords");
        // Filling with 9, a value nothing expects, proves that every asserted byte was read back
        // from the store and not left over in memory.
        Arrays.fill(array("levelLocks"), (byte) 9);
        Arrays.fill(array("bestScores"), (byte) 9);
        Arrays.fill(BowlingCanvas.soundEnabled, (byte) 9);
        Arrays.fill(BowlingCanvas.unlockedRecords, (byte) 9);
        call("loadRecords");
        assertArrayEquals(new byte[] {1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, array("levelLocks"));
        byte[] best = new byte[20];
        best[5] = 42;
        assertArrayEquals(best, array("bestScores"));
        assertArrayEquals(new byte[] {0, 0}, BowlingCanvas.soundEnabled);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 7}, BowlingCanvas.unlockedRecords);
    }
}
