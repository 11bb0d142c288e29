package com.samsung.util;

/**
 * Stand-in for the phone maker's sound API, a device API that no registry serves. It takes the
 * calls the game makes and plays nothing.
 */
public class AudioClip {
    public AudioClip(int type, String path) {
    }

    public void play(int loops, int volume) {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
