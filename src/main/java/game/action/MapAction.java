/*
 * Builds a scrolling tiled backdrop out of the object's own sprite. readFrom loads the grid size,
 * per-tick scroll, rates, follow flags, camera mode, view size and starting state. onStart sizes
 * the view, sets the modifier region, builds a TileMap drawn by a MapRenderer that puts the sprite
 * in every cell, and enters the initial state. tick scrolls the map on each update, and draw
 * paints it clipped to the view, either at fixed screen coordinates or relative to the scene
 * camera. onStart has to run before tick or draw, because both use tileMap and viewMap.
 */
package game.action;

import game.battle.Actor;
import engine.core.map.MapRenderer;
import engine.core.map.TileMap;
import app.canvas.GraphicsUtil;
import app.geom.Rect;
import app.graphics.AnimatedSprite;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MapAction extends ActionBase {

	private short mapRows;
	private short mapCols;
	private short scrollX;
	private short scrollY;
	private short rateX;
	private short rateY;
	private boolean followX;
	private boolean followY;
	private boolean fixedCamera;
	private short viewWidth;
	private short viewHeight;
	private byte initialState;

	private TileMap tileMap;
	private MapRenderer viewMap;

	public MapAction() {
		spriteSpec.typeId = 45;
		kind = 0;
	}

	public void readFrom(DataInputStream in) throws Exception {
		super.readFrom(in);
		this.mapRows = in.readShort();
		this.mapCols = in.readShort();
		this.scrollX = in.readShort();
		this.scrollY = in.readShort();
		this.rateX = in.readShort();
		this.rateY = in.readShort();
		this.followX = in.readBoolean();
		this.followY = in.readBoolean();
		this.fixedCamera = in.readBoolean();
		this.viewWidth = in.readShort();
		this.viewHeight = in.readShort();
		this.initialState = in.readByte();
	}

	public void onStart() {
		// initLayout resolves negative sizes first, because addView and buildMap both read
		// viewWidth and viewHeight.
		this.initLayout();
		this.addView();
		this.buildMap();
		this.setStateFromKey(initialState);
	}

	// Negative view sizes fall back to the sprite's own frame size.
	private void initLayout() {
		Rect r = this.sprite.getFrameBounds(0);
		if (viewWidth < 0) {
			viewWidth = (short) r.width;
		}
		if (viewHeight < 0) {
			viewHeight = (short) r.height;
		}
	}

	private void addView() {
		Rect r = new Rect(0, 0, viewWidth, viewHeight);
		modifiers.setRegion(r);
	}

	private void buildMap() {
		tileMap = new TileMap(0, 0, viewWidth, viewHeight);
		tileMap.setRateX(rateX);
		tileMap.setRateY(rateY);
		tileMap.setFollowX(followX);
		tileMap.setFollowY(followY);
		viewMap = new MapRenderer();
		Rect r = this.sprite.getFrameBounds(0);
		viewMap.setCellWidth(r.width);
		viewMap.setCellHeight(r.height);
		// Every cell gets the same id 1 and only one sprite is passed in, so the grid repeats the
		// object's sprite in each of its mapRows times mapCols cells.
		short[][] tileIds = new short[mapRows][mapCols];
		for (int row = 0; row < mapRows; row++) {
			for (int c = 0; c < mapCols; c++) {
				tileIds[row][c] = 1;
			}
		}
		AnimatedSprite[] sprites = new AnimatedSprite[1];
		sprites[0] = this.sprite;
		viewMap.setTiles(sprites, tileIds);
		viewMap.attach(tileMap);
		// The view is attached to the scene's tile map only when it follows it on an axis.
		if (followX || followY) {
			Actor.tileMap.getTileMap().attach(tileMap);
		}
	}

	protected void tick() {
		// The scroll amounts are applied on every update, so a scrollX of 2 moves the map 2 units
		// per tick, and a value of zero skips the call.
		if (scrollX != 0) {
			tileMap.scrollByX(scrollX);
		}
		if (scrollY != 0) {
			tileMap.scrollByY(scrollY);
		}
	}

	public void draw(Graphics g) {
		if (!isEnabled()) {
			return;
		}
		// A fixed-camera map is drawn even when it is not visible.
		if (!isFixedCamera() && !isVisible()) {
			return;
		}
		viewMap.update();
		int drawX = this.x;
		int drawY = this.y;
		// Without a fixed camera, the stored position is a world position and is converted to
		// screen space through the scene's tile map.
		if (!fixedCamera) {
			TileMap cam = Actor.tileMap.getTileMap();
			drawX = cam.toScreenX(this.x);
			drawY = cam.toScreenY(this.y);
		}
		// The view hangs above its anchor, so the clip runs from drawY - viewHeight to drawY: with
		// drawY 200 and viewHeight 80 it covers rows 120 to 200.
		GraphicsUtil.pushClip(g);
		g.clipRect(drawX, drawY - viewHeight, viewWidth, viewHeight);
		viewMap.draw(g, drawX, drawY);
		g.setClip(drawX, drawY - viewHeight, viewWidth, viewHeight);
		GraphicsUtil.popClip(g);
	}

	protected void onStateChange(byte from, byte to) {
		// Every state change resets the sprite to the first frame of the range, whatever the
		// states are.
		this.sprite.setAction(toIndex(0));
	}

	public boolean isFixedCamera() {
		return fixedCamera;
	}

}
