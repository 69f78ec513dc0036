/*
 * Holds one shared pool of floating labels and one of effect popups, creating both on request, and
 * updates and paints every entry each frame. Entries whose active flag is true are free. showText
 * and showEffect take the first free entry, or overwrite entry 0 when none are free. initTexts and
 * initEffects must run before the matching show call, and release drops all the arrays, after
 * which update and paint do nothing until the pools are rebuilt.
 */
package game.popup;

import app.util.ArrayUtil;

import game.SpriteCache;
import game.battle.Actor;
import game.battle.Entity;

import javax.microedition.lcdui.Graphics;

public class SpritePool {
	private static SpritePool instance;
	private FloatingText[] texts;
	private EffectSprite[] effects;
	private FloatingText[] textBackup;

	private SpritePool() {
	}

	public static SpritePool getInstance() {
		if (instance == null) {
			instance = new SpritePool();
		}
		return instance;
	}

	public void initTexts() {
		this.texts = new FloatingText[10];

		for (int i = 0; i < this.texts.length; ++i) {
			this.texts[i] = new FloatingText();
		}

	}

	public void initEffects() {
		this.effects = new EffectSprite[15];
		// Every effect draws through this one renderer, set once here for the whole class.
		EffectSprite.setRenderer(SpriteCache.loadImage(0x200b21));

		for (int i = 0; i < this.effects.length; ++i) {
			this.effects[i] = new EffectSprite();
			// Each new effect starts free; setup clears the flag when it is used.
			this.effects[i].setActive(true);
		}

	}

	public void release() {
		this.textBackup = null;
		this.texts = null;
		this.effects = null;
	}

	/**
	 * outlineColor is the shadow or outline colour and drawMode FloatingText's draw mode (0 plain,
	 * 1 shadowed, 2 outlined).
	 */
	public void showText(String text, int x, int y, int color, int outlineColor, int drawMode) {
		FloatingText actor = (FloatingText) this.findAvailable(this.texts);
		actor.show(text, x, y, color, outlineColor, drawMode);
	}

	public void update() {
		this.updateAll(this.texts);
		this.updateAll(this.effects);
	}

	private void updateAll(Entity[] actors) {
		if (actors != null) {
			// Runs from the last entry down to the first; a null pool is skipped, so this is safe
			// to call after release.
			for (int i = actors.length; --i >= 0;) {
				actors[i].update();
			}
		}

	}

	private void paintAll(Graphics g, Entity[] actors) {
		if (actors != null) {
			for (int i = actors.length; --i >= 0;) {
				actors[i].draw(g);
			}
		}

	}

	public void paint(Graphics g) {
		this.paintAll(g, this.texts);
		this.paintAll(g, this.effects);
	}

	/**
	 * When every entry is busy, entry 0 is reused, which cuts short whatever it was showing.
	 */
	private Entity findAvailable(Entity[] pool) {
		for (int i = 0; i < pool.length; ++i) {
			if (pool[i].isActive()) {
				return pool[i];
			}
		}

		return pool[0];
	}

	/**
	 * Converts the world position to screen coordinates here, unlike the labels, which convert on
	 * each draw, so an effect stays at a fixed screen spot.
	 */
	public void showEffect(int value, int x, int y, byte kind) {
		int screenX = this.toScreenX(x);
		int screenY = this.toScreenY(y);
		EffectSprite effect = (EffectSprite) this.findAvailable(this.effects);
		effect.setup(value, kind, screenX, screenY);
	}

	private int toScreenY(int y) {
		return Actor.tileMap.getTileMap().toScreenY(y) -
			ArrayUtil.halfOf(30);
	}

	private int toScreenX(int x) {
		return Actor.tileMap.getTileMap().toScreenX(x) +
			ArrayUtil.halfOf(30) - 15;
	}
}
