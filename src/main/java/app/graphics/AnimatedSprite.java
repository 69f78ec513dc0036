package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.geom.Rect;

/**
 * Plays the actions of a SpriteView over its Image2. An action is a list of steps, each showing
 * one frame for a number of ticks (update calls); after the last step the action starts over and
 * isFinished turns true until another action is chosen or it is restarted. Rects come back placed
 * at the sprite's position, mirrored when mode is Sprite.TRANS_MIRROR.
 */
public class AnimatedSprite {
    /** Frame and action data, shared with copies. */
    public SpriteView frames;
    private Image2 image;
    private int x;
    private int y;
    private int action;
    private int step;
    private int tick;
    private boolean finished;
    private boolean mirrored;
    private boolean visible = true;

    public AnimatedSprite(Image2 image, SpriteView frames) {
        this.image = image;
        this.frames = frames;
    }

    /**
     * A sprite with the same image and frames and its own play state, position and mode.
     */
    public AnimatedSprite(AnimatedSprite source) {
        this(source.image, source.frames);
    }

    /**
     * Starts the action from its first step.
     */
    public void setAction(int action) {
        this.action = action;
        restart();
    }

    public void restart() {
        step = 0;
        tick = 0;
        finished = false;
    }

    /**
     * One animation tick.
     */
    public void update() {
        int[] steps = frames.actions[action];
        tick++;
        if (tick >= steps[step * 2 + 1]) {
            tick = 0;
            step++;
            if (step * 2 == steps.length) {
                step = 0;
                finished = true;
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getAction() {
        return action;
    }

    /**
     * The index of the current step within the action.
     */
    public int getFrame() {
        return step;
    }

    /**
     * The id of the frame shown now (an index into the SpriteView's frames).
     */
    public int currentFrame() {
        return frames.actions[action][step * 2];
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * 0 draws frames as they are, Sprite.TRANS_MIRROR (2) mirrors them left-right about x.
     */
    public void setMode(int mode) {
        mirrored = mode == Sprite.TRANS_MIRROR;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Draws the current frame at the sprite's position.
     */
    public void draw(Graphics g) {
        draw(g, x, y);
    }

    public void draw(Graphics g, int x, int y) {
        paint(g, currentFrame(), x, y);
    }

    /**
     * Draws the frame of the given action and step at (x, y), whatever is playing.
     */
    public void drawFrame(Graphics g, int action, int step, int x, int y) {
        paint(g, frames.actions[action][step * 2], x, y);
    }

    /**
     * Draws a row of glyphs left to right, glyph id i being the first frame of action i, with
     * spacing pixels between them; anchor (Graphics constants) places the row's box at (x, y).
     */
    public void drawFrames(Graphics g, int[] ids, int x, int y, int spacing, int anchor) {
        if (!visible) {
            return;
        }
        int width = spacing * (ids.length - 1);
        for (int i = 0; i < ids.length; i++) {
            width += frames.clips[frames.actions[ids[i]][0]][2];
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        for (int i = 0; i < ids.length; i++) {
            int[] f = frames.clips[frames.actions[ids[i]][0]];
            int top = y;
            if ((anchor & Graphics.BOTTOM) != 0) {
                top -= f[3];
            } else if ((anchor & Graphics.VCENTER) != 0) {
                top -= f[3] / 2;
            }
            image.drawRegion(g, f[0], f[1], f[2], f[3], 0, x, top);
            x += f[2] + spacing;
        }
    }

    private void paint(Graphics g, int frame, int x, int y) {
        if (!visible) {
            return;
        }
        int[] f = frames.clips[frame];
        int left = mirrored ? x - f[4] - f[2] : x + f[4];
        image.drawRegion(g, f[0], f[1], f[2], f[3], mirrored ? Sprite.TRANS_MIRROR : 0, left, y + f[5]);
    }

    /**
     * The current frame's image rect.
     */
    public Rect getBounds() {
        return place(frames.getRect(currentFrame()));
    }

    /**
     * The image rect of the action's first frame.
     */
    public Rect getFrameBounds(int action) {
        return place(frames.getRect(frames.actions[action][0]));
    }

    /**
     * Box number box of the current frame, or null when it has none.
     */
    public Rect getHitRect(int box) {
        return place(frames.getHitBox(currentFrame(), box));
    }

    /**
     * Box number box of the action's first frame, or null when it has none.
     */
    public Rect getFrameRect(int action, int box) {
        return place(frames.getHitBox(frames.actions[action][0], box));
    }

    private Rect place(Rect r) {
        if (r == null) {
            return null;
        }
        if (mirrored) {
            r.x = -r.x - r.width;
        }
        r.x += x;
        r.y += y;
        return r;
    }
}
