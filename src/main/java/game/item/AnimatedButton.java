/*
 * Runs a touch or key button through one press cycle: update polls isTouched while idle, press
 * switches to the down frame, and tick ends the cycle by returning to the idle frame and raising
 * isDone for exactly that tick. With a sprite, the cycle ends once the down action has finished
 * playing. Without one, a text label is bobbed through pressOffsets, one entry per tick. reset
 * forces the idle state at any time.
 */
package game.item;

import javax.microedition.lcdui.Graphics;

import app.graphics.AnimatedSprite;
import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import game.MainGameCanvas;

public class AnimatedButton extends ItemBase {

    private boolean pressed;

    private String label;

    private short frameIdle;

    private short frameDown;

    private short frameAlt;

    private short frameIndex;

    /**
     * Vertical pixel offsets for the label, indexed by frameIndex; its length sets how many ticks
     * a press without a sprite lasts.
     */
    private static final byte[] pressOffsets = { 1, 3, -1, 0 };

    private boolean altFrame;

    /**
     * True only during the tick that released the button, because every tick clears it first.
     */
    private boolean finished;

    public AnimatedButton(AnimatedSprite source, int baseFrame, int hiFrame, boolean altMode) {
        // A new AnimatedSprite is built for each button from source.
        sprite = new AnimatedSprite(source);

        this.frameIdle = (short) baseFrame;
        this.frameAlt = (short) baseFrame;
        this.frameDown = (short) hiFrame;

        sprite.setAction(baseFrame);

        if (altMode) {
            sprite.setMode(2);
        }

        // Hit-test bounds come from frame 0 of the sprite.
        bounds = sprite.getFrameBounds(0);
        altFrame = false;
    }

    public void press() {
        // Touches while already pressed are ignored, so a running cycle is not restarted.
        if (pressed) {
            return;
        }
        pressDown();
    }

    private void pressDown() {
        if (sprite != null) {
            sprite.setAction(frameDown);
        }
        frameIndex = 0;
        pressed = true;
    }

    private void release() {
        if (sprite != null) {
            applyFrame();
        }
        frameIndex = 0;
        pressed = false;
    }

    public void reset() {
        if (sprite != null) {
            applyFrame();
        }
        frameIndex = 0;
        pressed = false;
    }

    /**
     * Picks frameAlt when altFrame is set, otherwise frameIdle; release and reset both return to
     * idle through here.
     */
    private void applyFrame() {
        if (altFrame) {
            sprite.setAction(frameAlt);
        } else {
            sprite.setAction(frameIdle);
        }
    }

    public void draw(Graphics g) {
        if (sprite != null) {
            sprite.draw(g, getX(), getY());
            return;
        }

        if (label == null) {
            return;
        }

        if (!pressed) {
            GraphicsUtil.drawText(g, label, getX(), getY(), textAnchor);
        } else {
            int offset = pressOffsets[frameIndex];
            GraphicsUtil.drawText(g, label, getX(), getY() + offset, textAnchor);
        }
    }

    public void update() {
        if (!pressed) {
            tryPress(index);
        }
        tick();
    }

    private void tryPress(int key) {
        if (isTouched()) {
            press();
        }
    }

    void tick() {
        finished = false;

        if (pressed) {
            if (sprite != null) {
                // Checking the action as well as isFinished ties the release to the down
                // animation; update still runs on the releasing tick.
                if (sprite.getAction() == frameDown && sprite.isFinished()) {
                    release();
                    finished = true;
                }
                sprite.update();
                return;
            }

            // Trace: the update that presses also ticks, so frameIndex is already 1 when first
            // drawn; the fourth tick makes it 4, which releases the button.
            frameIndex++;
            if (frameIndex >= pressOffsets.length) {
                release();
                finished = true;
            }
            return;
        }

        if (sprite != null) {
            sprite.update();
        }
    }

    public void setX(int val) {
        super.setX(val);
        if (sprite != null) {
            bounds = sprite.getFrameBounds(0);
        }
    }

    public void setY(int val) {
        super.setY(val);
        if (sprite != null) {
            bounds = sprite.getFrameBounds(0);
        }
    }

    public boolean isDone() {
        return finished;
    }

    boolean isTouched() {
        boolean hit = false;

        // Either a pressed key bit (when touchId is not -1) or a touch inside bounds counts; index
        // is passed along to the canvas check.
        if (touchId != -1L && BaseCanvas.keyState.isPressed(touchId)) {
            hit = true;
        }

        if (bounds != null && MainGameCanvas.getInstance().isTouched(bounds, index)) {
            hit = true;
        }

        return hit;
    }
}
