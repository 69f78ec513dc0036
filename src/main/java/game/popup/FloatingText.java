/*
 * Shows a short floating label at a world position that rises 2 units per tick and vanishes after
 * 10 ticks. As with the other pooled entities, the active flag means free: the constructor sets
 * it, show clears it, and update sets it again when the time-to-live runs out. Each draw converts
 * the world position to screen coordinates through the current tile map, so the label follows the
 * map as it scrolls. Flag 2 on the sprite spec selects the text path and flag 1 the number path.
 */
package game.popup;

import app.canvas.GraphicsUtil;
import app.geom.Point;
import app.sprite.ItemRenderer;
import engine.core.map.TileMap;

import game.battle.Entity;
import game.GameController;

import javax.microedition.lcdui.Graphics;

class FloatingText extends Entity {
	private int outlineColor;
	private ItemRenderer spriteText;
	private int[] glyphIds;
	private int color;
	private int value;
	private int drawMode;
	private short ttl;
	/**
	 * Reused on every draw to hold the screen position, so drawing allocates no new point.
	 */
	private Point layout = new Point();
	private String text;
	private int posX;
	private int posY;

	FloatingText() {
		this.setActive(true);
	}

	void show(String text, int x, int y, int color, int outlineColor, int drawMode) {
		// show always selects the text path; the number path is reached only if other code sets
		// flag 1.
		this.spriteSpec.flag = 2;
		this.text = text;
		this.color = color;
		this.outlineColor = outlineColor;
		this.drawMode = drawMode;
		this.reset(x, y);
	}

	private void reset(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.setActive(false);
		this.ttl = 10;
	}

	public void update() {
		if (this.isActive()) {
			return;
		}

		// Over the 10 ticks the label rises 20 world units in total before it frees itself.
		this.posY -= 2;
		--this.ttl;
		if (this.ttl <= 0) {
			this.setActive(true);
		}

	}

	public void draw(Graphics g) {
		if (this.isActive()) {
			return;
		}

		switch (this.spriteSpec.flag) {
			case 1:
				this.paintNumber(g);
				break;
			case 2:
				this.paintText(g);
		}

	}

	private void paintText(Graphics g) {
		this.layoutText();
		// Any draw mode other than 0 to 2 draws nothing. Graphics.HCENTER | Graphics.BOTTOM makes
		// the text sit centred above the point.
		switch (this.drawMode) {
			case 0:
				GraphicsUtil.drawText(g, this.text, this.layout.x, this.layout.y, this.color);
				break;
			case 1:
				GraphicsUtil.drawShadowedText(g, this.text, this.layout.x, this.layout.y,
											   this.color, this.outlineColor, Graphics.HCENTER | Graphics.BOTTOM);
				break;
			case 2:
				GraphicsUtil.drawOutlinedText(g, this.text, this.layout.x, this.layout.y,
											   this.color, this.outlineColor, Graphics.HCENTER | Graphics.BOTTOM);
		}

	}

	private void layoutText() {
		// Reads the controller's tile view on every draw, so it must exist whenever a label is
		// visible.
		TileMap mapData = GameController.getInstance().tileView.getTileMap();
		this.layout.x = mapData.toScreenX(this.posX);
		this.layout.y = mapData.toScreenY(this.posY);
	}

	private void paintNumber(Graphics g) {
		this.layoutText();
		// Without a digit renderer the value is drawn with the platform font, and a positive value
		// gets a leading plus sign.
		if (this.spriteText != null) {
			this.spriteText.drawDigits(g, this.glyphIds, this.layout.x, this.layout.y, 0, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			String text = this.value > 0 ? "+" + this.value : "-" + this.value;
			g.drawString(text, this.layout.x, this.layout.y, Graphics.HCENTER | Graphics.BOTTOM);
		}

	}
}
