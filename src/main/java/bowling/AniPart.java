package bowling;

/**
 * A rectangle of an AniResources image that an animation frame draws.
 */
class AniPart {
    char srcX;
    char srcY;
    char width;
    char height;
}
