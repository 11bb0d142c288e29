package bowling;

/**
 * One animation set from ani.dat, as AniLoader parses it: the image it cuts its parts from, the
 * parts, the frames that place them and the per-state frame sequences.
 */
class AniRecord {
    char imageIndex;
    short attribute;
    char partCount;
    short frameCount;
    short sequenceCount;
    AniPart[] parts;
    byte[][] frames;
    short[][] sequences;
}
