/*
 * Checks engine rules the game relies on, using the real library classes inside the bare emulator,
 * with no MIDlet running. Covered are resource lookup and its failure, a sprite action's last
 * step, edge versus held key bits, colour escapes in text layout, and a record store round trip.
 * The tests share only the emulator and the static key state, which the key test clears when it
 * finishes.
 */
package app.canvas;

import static org.junit.Assert.*;

import app.Emulator;
import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.graphics.SpriteView;
import app.input.KeyRegistry;
import app.resource.Resource;
import app.resource.ResourceLoader;
import app.text.StringTable;
import app.text.TextFont;
import app.text.TextLayout;
import app.util.ArrayUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine rules the game's jobs rest on, through the real library classes. */
public class EngineLibraryTest {
    @BeforeClass
    public static void startEmulator() {
        // Emulator.start launches the host only once per JVM, so other test classes in the same
        // run reuse it; images, fonts and the record store need it.
        Emulator.start();
    }

    @Test
    public void packEntriesComeBackInTheOrderAskedAndAMissingOneThrows() {
        ResourceLoader loader = new ResourceLoader("/rt");
        // The names are asked for in an order of their own, so the asserts show the result array
        // follows the request rather than the pack.
        Resource[] entries = loader.loadResources(new String[] {"second.txt", "walk.sprite"});
        assertEquals("second", new String(entries[0].getBytes()));
        assertTrue(new String(entries[1].getBytes()).startsWith("frame"));
        // A missing entry must end in a RuntimeException; reaching the empty catch is the passing
        // path.
        try {
            loader.load("absent.txt");
            fail("a missing entry loaded");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void anActionFinishesAfterItsLastStep() {
        SpriteView view = new SpriteView(new ResourceLoader("/rt").load("walk.sprite"));
        AnimatedSprite sprite = new AnimatedSprite(new Image2(Image.createImage(16, 16)), view);
        // Two updates reach frame 1, which carries a hit rect; the third passes the action's last
        // step, so the sprite reports finished, falls back to frame 0 and has no hit rect.
        sprite.setAction(0);
        sprite.update();
        sprite.update();
        assertEquals(1, sprite.currentFrame());
        assertNotNull(sprite.getHitRect(0));
        assertFalse(sprite.isFinished());
        sprite.update();
        assertTrue(sprite.isFinished());
        assertEquals(0, sprite.currentFrame());
        assertNull(sprite.getHitRect(0));
    }

    @Test
    public void anEdgeKeyTestFiresOncePerPress() {
        // keyState is static and shared by the whole canvas, so the test clears it at the end to
        // leave no key down for later tests.
        BaseCanvas.KeyState keys = BaseCanvas.keyState;
        keys.press(KeyRegistry.bitOf(javax.microedition.lcdui.Canvas.KEY_NUM5, 0));
        // A press shows only after nextFrame; isPressed is true for that one frame, while isHeld
        // stays true as long as the key is down.
        keys.nextFrame();
        assertTrue(keys.isPressed(KeyRegistry.key5FireSoftLeftBit));
        assertTrue(keys.isHeld(KeyRegistry.key5Bit));
        keys.nextFrame();
        assertFalse(keys.isPressed(KeyRegistry.key5FireSoftLeftBit));
        assertTrue(keys.isHeld(KeyRegistry.key5Bit));
        keys.clear();
    }

    @Test
    public void aColourEscapeIsNotDrawn() {
        Font font = GraphicsUtil.getFont();
        // The Java literal holds a backslash, y and 3 between ab and cd; the line must measure as
        // "abcd", so the escape takes no width. A width of 200 keeps the text on a single line.
        TextLayout layout = new TextFont(new StringTable(), font, 0, 2).layoutText("ab\\y3cd", 200);
        assertEquals(font.stringWidth("abcd"), layout.lineWidth(0));
    }

    @Test
    public void aRecordWrittenIsReadBack() throws Exception {
        // A store never written reads back as null, and the second write replaces the first
        // instead of adding to it.
        assertNull(ArrayUtil.readRecord("neverWritten"));
        ArrayUtil.writeRecord("testStore", new byte[] {1, 2});
        ArrayUtil.writeRecord("testStore", new byte[] {3});
        assertArrayEquals(new byte[] {3}, ArrayUtil.readRecord("testStore"));
    }
}
