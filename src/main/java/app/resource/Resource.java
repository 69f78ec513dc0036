package app.resource;

import javax.microedition.lcdui.Image;

import app.graphics.Image2;

/**
 * The bytes of one pack entry, read by ResourceLoader; a png entry also gives its image.
 */
public class Resource {
    private final byte[] bytes;

    Resource(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * The entry decoded as a png.
     */
    public Image2 getImage() {
        return new Image2(Image.createImage(bytes, 0, bytes.length));
    }

    /**
     * Same as getImage(). The flag changes nothing: SpriteCache passes it, and nothing reads back
     * a result that could depend on it.
     */
    public Image2 getImage(boolean flag) {
        return getImage();
    }

    /**
     * The png with its colours swapped by a .plte entry (see Image2.recolor). The flag changes
     * nothing, as in getImage(boolean).
     */
    public Image2 getImage(Resource palette, boolean flag) {
        return getImage().recolor(palette.getBytes());
    }
}
