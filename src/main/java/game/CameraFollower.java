package game;

import app.canvas.ScreenSize;
import engine.core.map.TileMap;
import game.battle.Actor;
import game.battle.Entity;
import motion.LinearMover;

import java.io.DataInputStream;

/**
 * Camera that controls the viewport position during map exploration.
 *
 * <p>This class manages the {@link TileMap} view scroll. It supports two
 * modes:</p>
 * <ul>
 *   <li><b>Follow mode</b> — tracks a target actor every frame</li>
 *   <li><b>Path mode</b> — moves the camera linearly toward a destination</li>
 * </ul>
 *
 * <p>Vertical alignment:</p>
 * <ul>
 *   <li><b>smooth = false</b> — the target is placed {@link #bottomLimit}
 *       (or {@link #bottomMargin} once the target reports it has finished)
 *       pixels below the top of the view</li>
 *   <li><b>smooth = true</b> — the target sits at the vertical center</li>
 * </ul>
 *
 * <p>Target positions of a move are clamped to the map bounds of the
 * {@link TileMapView}.</p>
 *
 * @see TileMapView
 * @see motion.LinearMover
 */
public class CameraFollower 
{
	/** Horizontal setting read from the stage data. */
	private static short minX;

	/** Vertical setting read from the stage data, used for {@link #bottomLimit}. */
	private static short minY;

	/** Vertical setting read from the stage data, used for {@link #bottomMargin}. */
	private static short minYFinished;

	/** Screen width minus {@link #minX}. */
	private static short maxXOffset;

	/** Target offset from the view top while the target is not finished. */
	private static short bottomLimit;

	/** Target offset from the view top once the target is finished. */
	private static short bottomMargin;

	/** Current camera state: 0 = idle, 1 = follow actor, 2 = linear move. */
	private byte state;

	/** The tile map view that holds the viewport position. */
	private TileMap view;

	/** The TileMapView providing the camera and the map boundaries. */
	private TileMapView map;

	/** The actor currently being followed in follow mode. */
	private Actor target;

	/** Centering mode: false = target uses the bottom limits,
	 *  true = target is at the vertical center. */
	public boolean smooth;

	/** Linear path mover used by {@link #moveTo} for camera movement to a
	 *  specific map position. */
	private LinearMover path;

	/** View x coordinate (adjusted for half-width offset) for path mode. */
	private int targetX;

	/** View y coordinate (adjusted for half-height offset) for path mode. */
	private int targetY;

	/** True when the camera has finished a move. */
	private boolean arrived;

	/**
	 * Load camera settings from the stage data stream.
	 *
	 * @param ds data input stream containing the three settings
	 * @throws Exception if data format is invalid
	 */
	public static void loadBounds(DataInputStream ds) throws Exception
	{
		minX = ds.readShort();
		minY = ds.readShort();
		minYFinished = ds.readShort();
		// For example, a screen height of 320 and minY of 100 give bottomLimit 220. These are
		// static and stay zero until loadBounds runs.
		maxXOffset = (short)(ScreenSize.screenWidth - minX);
		bottomLimit = (short)(ScreenSize.screenHeight - minY);
		bottomMargin = (short)(ScreenSize.screenHeight - minYFinished);
	}
	
	/**
	 * Create a new camera attached to the given viewport.
	 *
	 * @param camera the tile map holding the viewport position
	 * @param v      the tile map view
	 */
	public CameraFollower(TileMap camera, TileMapView v)
	{
		this.view = camera;
		this.map = v;
		//default centering mode
		this.smooth = false;
		this.path = new LinearMover();
		v.camera = this;
	}
	
	/**
	 * Update the camera position each frame.
	 */
	public void update()
	{
		//update camera location
		if (this.state == 1)
		{
			//in following mode
			this.followTarget();
		}
		else if (this.state == 2)
		{
			//in moving state
			this.followPath();
		}
		//update the map's displayed position
		this.applyView();
	}
	
	/**
	 * Start following an actor. Optionally snaps to the actor's position
	 * immediately (instant = true).
	 *
	 * @param target the actor to follow
	 * @param instant if true the camera snaps to the target position immediately
	 */
	public void follow(Actor target, boolean instant)
	{
		this.target = target;
		if (instant)
		{
			//immediately move the camera to the target's position
			int x = lookupX(target);
			// centerOf adds half the view height and clampTarget subtracts it again, so the snap
			// lands on lookupCenter's origin.
			int y = centerOf(target);
			// moveTo sets state 2. The assignment below switches to follow mode, so the next
			// update follows the target.
			this.moveTo(x, y, 0, true);
		}
		//enter the target-following state
		this.state = 1;
	}
	
	/**
	 * Follows the current target again, ending a move (TileMapView.reset after a pan).
	 */
	public void resume()
	{
		this.state = 1;
	}

	/**
	 * Follow-target state update. Called every frame to adjust the camera
	 * based on the target's current map position.
	 */
	private void followTarget()
	{
		if (this.target == null) return; //validity check
		// Horizontal alignment happens only when the target asks for it. Vertical alignment runs
		// every frame.
		if (this.target.xChanged)
		{
			this.alignX();
			//reset the xChanged flag
			this.target.xChanged = false;
		}
		this.alignY();
	}
	
	/**
	 * Center the view horizontally on the target, if the map allows
	 * horizontal scrolling.
	 */
	private void alignX()
	{
		if (this.target == null) return; //validity check
		// If the map cannot scroll horizontally, the view's X is left unchanged.
		if (!this.map.canScrollX()) return;
		//calculate the target X position
		int px = this.target.getX();
		//position the camera around the target
		this.view.setX(px - this.view.getWidth() / 2);
	}
	
	/**
	 * Align the view vertically on the target, smoothly when
	 * {@link #smooth} is set.
	 */
	private void alignY()
	{
		if (this.target == null) return; //validity check
		//calculate the target Y position
		int py = this.lookupCenter(this.target);
		if (this.smooth) this.view.setYSmooth(py);
		else this.view.setY(py);
	}
	
	/**
	 * return the X coordinate of the target.
	 */
	private final int lookupX(Entity target)
	{
		return target.getX();
	}
	
	/**
	 * return the view Y position for the target, according to the
	 * centering mode and whether the target has finished.
	 */
	private final int lookupCenter(Actor target)
	{
		if (this.smooth)
		{
			//center align
			int h = this.view.getHeight();
			return target.getY() - h / 2;
		}
		else
		{
			int bottom = bottomLimit;
			if (target.isFinished())
			{
				bottom = bottomMargin;
			}
			int y = target.getY();
			// For example, a target at y 500 with bottomLimit 220 gives origin 280, placing the
			// target 220 pixels below the view top.
			y -= bottom;
			return y;
		}
	}
	
	/**
	 * return the Y coordinate of the view center when aligned on the target.
	 */
	public final int centerOf(Actor target)
	{
		int y = this.lookupCenter(target);
		int h = this.view.getHeight() / 2;
		return y + h;
	}
	
	/**
	 * Get the actor's X coordinate.
	 */
	public final int actorX(Entity target)
	{
		return this.lookupX(target);
	}
	
	/**
	 * start moving the camera so that it is centered on the specified map
	 * position, clamped to the map area.
	 */
	public void moveTo(int x, int y, int speed, boolean instant)
	{
		this.state = 2; //enter moving the state
		this.targetX = x;
		this.targetY = y;
		// The current position is captured as the path start before the target is clamped.
		int fromx = this.view.getX();
		int fromy = this.view.getY();
		//compute the actual target position
		this.clampTarget();
		if (instant)
		{
			//move to the target position right away
			this.map.getTileMap().setPosition(this.targetX, this.targetY);
			this.arrived = true; //it is done!
		}
		else
		{
			this.startPath(fromx, fromy, this.targetX, this.targetY, speed);
		}
	}
	
	/**
	 * start animating the path from the specified position to the specified target position.
	 */
	private void startPath(int fromx, int fromy, int tox, int toy, int velocity)
	{
		// The second speed argument is always 0 here.
		this.path.setSpeed(velocity,0);
		this.path.setRoute(fromx, fromy, tox, toy);
	}
	
	/**
	 * return true if the camera has reached its target destination.
	 */
	public boolean isArrived()
	{
		return this.arrived;
	}
	
	/**
	 * convert the target center position to a view origin and clamp it so
	 * that the view always falls inside the map area.
	 */
	private void clampTarget()
	{
		int w = this.view.getWidth();
		int h = this.view.getHeight();
		this.targetX -= w / 2;
		this.targetY -= h / 2;
		int minx = this.map.getMinX();
		int maxx = this.map.getMaxX();
		int miny = this.map.getMinY();
		int maxy = this.map.getMaxY();
		// The lower bound is checked first. For example, with minx 0, maxx 640, width 240 and
		// target 600: 600-120=480, 480+240>640, so the origin becomes 400.
		if (this.targetX < minx) this.targetX = minx;
		else if (this.targetX + w > maxx) this.targetX = maxx - w;
		if (this.targetY < miny) this.targetY = miny;
		else if (this.targetY + h > maxy) this.targetY = maxy - h;
		// Cleared for every move. An instant move sets it true again right afterwards.
		this.arrived = false;
	}
		
	/**
	 * advance the path movement by one step until it has arrived.
	 */
	private void followPath()
	{
		if (!this.arrived)
		{
			// On the arriving step, the final path position is still applied to the view.
			if (this.path.step()) this.arrived = true; //it is done!
			int nx = this.path.getX();
			int ny = this.path.getY();
			this.view.setPosition(nx,ny);
		}
	}
	
	/**
	 * apply the camera position to the map.
	 */
	private void applyView()
	{
		// Runs on every update, including idle state 0.
		this.map.applyCamera();
	}
	
}
