package game;

import app.base.core.scroll.ScrollAxis;
import engine.core.map.TileCanvas;
import game.battle.Actor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tile canvas that fills flagged cells of a TileMapView and places actors through two ScrollAxis
 * converters, one per axis.
 */
public class MapView extends TileCanvas
{
	private TileMapView grid;
	private ScrollAxis xScroll;
	private ScrollAxis yScroll;

	public MapView(int viewWidth, int viewHeight)
	{
		super(viewWidth, viewHeight);
		this.xScroll = new ScrollAxis();
		this.yScroll = new ScrollAxis();
	}
	
	public void setGrid(TileMapView tiles)
	{
		this.grid = tiles;
		int cols = grid.getColumns();
		int rows = grid.getRows();
		// World size in pixels is the grid size times the tile size. For example, 20 columns of
		// 16-pixel tiles give a world 320 pixels wide.
		int worldWidth = cols * tileWidth;
		int worldHeight = rows * tileHeight;
		setMapSize(cols, rows);
		setWorldSize(worldWidth, worldHeight);
		// Axis ranges depend on the current scale, so they are set here and set again on every
		// resize.
		this.xScroll.setRange(getTileWidth(), grid.getTileWidth());
		this.yScroll.setRange(getTileHeight(), grid.getTileHeight());
	}
	
	
	/**
	 * Resizes the canvas and, once a grid is set, keeps the view centred
	 * on the same cell.
	 *
	 * see #keepCenterCell()
	 */
	public void sizeChanged(int w, int h)
	{
		super.sizeChanged(w, h);
		if (this.grid != null)
			keepCenterCell();
	}

	/**
	 * Keep the currently-centered grid cell at the canvas centre as the
	 * viewport resizes.
	 */
	private void keepCenterCell()
	{
		// determine grid cell currently at viewport centre
		int cx = viewport.getX() + viewport.getWidth() / 2;
		int cy = viewport.getY() + viewport.getHeight() / 2;
		// The centre cell is read before the ranges are re-synced. It is converted with the old
		// scale and placed back with the new one.
		int col = xScroll.toCell(cx);
		int row = yScroll.toCell(cy);
		// sync ranges
		this.xScroll.setRange(getTileWidth(),grid.getTileWidth());
		this.yScroll.setRange(getTileHeight(),grid.getTileHeight());
		// recenter on the same cell
		int px = xScroll.toPixel(col) - viewport.getWidth() / 2;
		int py = yScroll.toPixel(row) - viewport.getHeight() / 2;
		this.viewport.setPosition(px, py);
	}

	/**
	 * Fills every cell whose tile flag is set with a solid colour.
	 */
	protected void drawTile(Graphics g, int col, int row, int x, int y)
	{
		int type = grid.getTileAt(col,row);
		// Cells with flag 0 are not drawn, so whatever lies underneath shows through.
		if (type == 0) return;

		g.setColor(0x5143B8);
		g.fillRect(x, y, tileWidth, tileHeight);
	}

	/**
	 * return the screen X coordinate for the object. note that the object
	 * can be outside the currently visible tile map area.
	 */
	private int screenXOf(Actor obj)
	{
		// The cell coordinate is turned into world pixels and then into screen pixels. The result
		// is not clipped.
		int x = xScroll.toPixel(obj.getX());
		return viewport.toScreenX(x);
	}

	/**
	 * return the screen Y coordinate for the object. note that the object
	 * can be outside the currently visible tile map area.
	 */
	private int screenYOf(Actor obj)
	{
		int y = yScroll.toPixel(obj.getY());
		return viewport.toScreenY(y);
	}
	
	/**
	 * draw an object at its screen position.
	 */
	public void drawObject(Graphics g, Actor obj)
	{
		obj.paintOverlay(g, this, screenXOf(obj), screenYOf(obj));
	}

	/**
	 * draw a list of objects at their screen positions.
	 */
	public void drawObjects(Graphics g, Vector objects)
	{
		// Every element must be an Actor. Any other element throws ClassCastException.
		for (int i = 0; i < objects.size(); i++)
			drawObject(g, (Actor) objects.elementAt(i));
	}
	
	/**
	 * returns true when the tile width is at least 4.
	 */
	public boolean isFullSpeed()
	{
		return (getTileWidth() >= 4);
	}

	/**
	 * returns true when the tile width is at least 4.
	 */
	public boolean isHalfSpeed()
	{
		return (getTileWidth() >= 4);
	}

	/**
	 * returns true when the tile width is at least 4.
	 */
	public boolean isHighSpeed()
	{
		return (getTileWidth() >= 4);
	}
	
	public void centerObject(Actor obj)
	{
		int col = obj.getX();
		int row = obj.getY();
		// Same centring as keepCenterCell, without clamping to the map edges.
		int x = xScroll.toPixel(col) - viewport.getWidth() / 2;
		int y = yScroll.toPixel(row) - viewport.getHeight() / 2;
		viewport.setPosition(x, y);

	}
}
