package bowling;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class AniResources {
    static Image[] images = new Image[3];
    static byte[][] aniData;

    static short readShort(byte[] data, int offset) {
        return (short) (((data[offset + 1] & 255) * 256) + (data[offset] & 255));
    }

    static void loadMainData() {
        byte[] data = new byte[13448];
        String path = "/res/ani.dat";

        try {
            InputStream in = path.getClass().getResourceAsStream(path);
            new DataInputStream(in).readFully(data);
            in.close();
        } catch (Exception ex) {
            System.out.println("Fatal Error: Can't Load Ani Data!");
        }

        AniResources.images[0] = Image.createImage(data, 0, 3739);
        AniResources.images[1] = Image.createImage(data, 3739, 2965);
        aniData = new byte[3][];
        aniData[0] = new byte[1732];
        AniResources.aniData[1] = new byte[1188];
        System.arraycopy(data, 6704, AniResources.aniData[0], 0, AniResources.aniData[0].length);
        System.arraycopy(data, 8436, AniResources.aniData[1], 0, AniResources.aniData[1].length);
        AniLoader.loadAnimation('\u0000');
        AniLoader.loadAnimation('\u0001');
    }

    static void loadExtraData() {
        byte[] data = new byte[3824];
        String path = "/res/ani.dat";
        try {
            InputStream in = path.getClass().getResourceAsStream(path);
            in.skip(13448 - data.length);
            new DataInputStream(in).readFully(data);
            in.close();
            AniResources.images[2] = Image.createImage(data, 0, 280);
            AniResources.aniData[2] = new byte[3544];
            System.arraycopy(data, 280, AniResources.aniData[2], 0, AniResources.aniData[2].length);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Fatal Error: Can't Load Ani Data!");
        }

        AniLoader.loadAnimation('\u0002');
    }

    static void releaseExtraData() {
        AniResources.images[2] = null;
        AniLoader.animations[2] = null;
    }

    static void drawClipped(int x, int y, int w, int h, int imageIndex, int srcX, int srcY, int flags, Graphics graphics, char kind) {
        if (x < 0) {
            w += x;
            srcX -= x;
            x = 0;
            if (w <= 0) {
                return;
            }
        }

        if (y < 0) {
            h += y;
            srcY -= y;
            y = 0;
            if (h <= 0) {
                return;
            }
        }

        graphics.setClip(x, y, w, h);
        int offset;
        if ((flags & 0x4000) != 0) {
            offset = kind == 0 ? 64 : 60;
            graphics.drawImage(AniResources.images[imageIndex], x - (offset - srcX - w), y - srcY, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(AniResources.images[imageIndex], x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        }

    }
}
