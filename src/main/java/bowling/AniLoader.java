/*
 * Parses one packed animation blob from AniResources.aniData into an AniRecord and caches it in
 * animations under the id held in the blob's first byte. Every two-byte count is read through
 * AniResources.readShort, low byte first. The raw blob is dropped once parsing succeeds.
 */
package bowling;

public class AniLoader {
    /**
     * Indexed by the blob's id byte, so ids must be 0 to 2; an id of 3 or more throws before the
     * try block is reached.
     */
    static AniRecord[] animations = new AniRecord[3];

    static void loadAnimation(char c) {
        byte[] data = AniResources.aniData[c];
        // A null slot means the blob was never loaded or has already been parsed, because a
        // successful parse clears it.
        if (data == null) {
            return;
        }

        int offset = 0;
        int id = data[offset++] & 255;
        // An id that is already cached is not parsed again, even when it comes from a different
        // blob index.
        if (AniLoader.animations[id] != null) {
            return;
        }

        try {
            AniRecord record = new AniRecord();
            // The record is stored before its fields are read; if parsing throws, that partly
            // filled record stays cached and aniData[c] keeps its bytes.
            AniLoader.animations[id] = record;
            record.imageIndex = (char) (data[offset++] & 255);
            record.attribute = (short) (data[offset++] & 255);
            record.partCount = (char) (data[offset++] & 255);
            record.frameCount = AniResources.readShort(data, offset);
            offset += 2;
            record.sequenceCount = AniResources.readShort(data, offset);
            offset += 2;
            record.parts = new AniPart[record.partCount];

            for (int index = 0; index < record.partCount; ++index) {
                record.parts[index] = new AniPart();
                record.parts[index].srcX = (char) (data[offset++] & 255);
                record.parts[index].srcY = (char) (data[offset++] & 255);
                record.parts[index].width = (char) (data[offset++] & 255);
                record.parts[index].height = (char) (data[offset++] & 255);
            }

            record.frames = new byte[record.frameCount][];

            for (int index = 0; index < record.frameCount; ++index) {
                // Each frame is a two-byte length followed by that many raw bytes, copied out
                // unchanged.
                short length = AniResources.readShort(data, offset);
                offset += 2;
                record.frames[index] = new byte[length];
                System.arraycopy(data, offset, record.frames[index], 0, length);
                offset += length;
            }

            record.sequences = new short[record.sequenceCount][];

            for (int index = 0; index < record.sequenceCount; ++index) {
                short entryCount = AniResources.readShort(data, offset);
                offset += 2;
                // entryCount counts bytes, not entries, so a prefix of 8 gives four shorts.
                record.sequences[index] = new short[entryCount / 2];

                for (int entry = 0; entry < entryCount / 2; ++entry) {
                    record.sequences[index][entry] = AniResources.readShort(data, offset);
                    offset += 2;
                }
            }

            // Clearing the source slot frees the raw bytes and makes a later call for c return at
            // the null check.
            AniResources.aniData[c] = null;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Anim.Ani_LoadDataFromFile error: ").append(ex).toString());
        }
    }
}
