package game;

import app.canvas.ScreenSize;
import app.base.core.ui.Dialog;
import app.effect.Effect;
import app.effect.FillBar;
import app.effect.FrameAnimation;
import game.battle2.Command;

import javax.microedition.lcdui.Graphics;

/**
 * Screen effect manager.
 *
 * <p>It manages three categories of effects:</p>
 *
 * <ul>
 *   <li><b>Fade</b>   — black bands that grow from the top and bottom
 *                       edges of the view area.</li>
 *   <li><b>Wobble</b> — animated border lines along the four screen edges.</li>
 *   <li><b>Overlay</b> — full-screen effects ({@link FillBar},
 *                        {@link FrameAnimation}).</li>
 * </ul>
 *
 * <p>The class is accessed as a single global instance via {@link #getInstance()}.
 * State is driven by {@link Command} objects of type {@code 801} (fade-out),
 * {@code 802} (fade-in) and {@code 803} (overlay).</p>
 */
public class ScreenEffect
{
	/** Singleton instance. */
	private static ScreenEffect instance;

	/** Height of the fade bands in pixels. */
	public short fadeOffset;

	/** Active overlay effect, or null when none is running. */
	private Effect overlay;

	/** Offset counter for the border-line animation. Zero means the
	 *  animation is off; it runs up to {@code waterEffect.getPeriod()}
	 *  and then stops. */
	private short wobbleTimer;

	/** Dialog helper used to draw the border-line pattern. */
	private Dialog waterEffect;

	// ---- singleton & lifecycle ----

	private ScreenEffect() {}

	/**
	 * Get the global screen effect manager instance.
	 *
	 * @return the singleton instance, lazily created on first call
	 */
	public static ScreenEffect getInstance()
	{
		// Created on first use. Every caller shares this one instance.
		if (instance == null) instance = new ScreenEffect();
		return instance;
	}
	
	/**
	 * Create the Dialog helper used for the border-line animation and set
	 * its two colors.
	 */
	public void initWaterEffect()
	{
		int packedLight = 0x4E0000;
		int packedDark = 0xF00000;
		// Must run before any wobble is drawn, because drawWobble uses waterEffect directly.
		waterEffect = new Dialog(6,true);
		waterEffect.setColors(packedLight,packedDark);
	}
	
	/**
	 * Reset all effect state to initial values.
	 */
	public void reset()
	{
		//fade offset to zero
		this.fadeOffset = 0;
		//clear wobble steps
		this.wobbleTimer = 0;
		//clear overlay instance
		this.overlay = null;
	}
	
	// ---- overlay update ----

	/**
	 * Update the active overlay effect by one frame.
	 */
	public void updateOverlay()
	{
		if (this.overlay == null) return;
		this.overlay.update();
	}
	
	// ---- rendering ----

	/**
	 * Render all active effects to the given graphics context.
	 *
	 * <p>Draw order (bottom to top):</p>
	 * <ol>
	 *   <li>Border-line pattern (if started)</li>
	 *   <li>Fade bands (if active)</li>
	 *   <li>Overlay effect (if active)</li>
	 * </ol>
	 *
	 * @param g the graphics context for the current frame
	 */
	public void render(Graphics g)
	{
		// Later draws cover earlier ones, so the overlay ends up above the fade bands and the
		// border lines.
		this.drawWobble(g);
		this.drawFade(g);
		if (this.overlay != null) this.overlay.draw(g);
	}
	
	// ---- command dispatcher ----

	/**
	 * Process an incoming screen command and apply it to the effect state.
	 *
	 * <p>Only overlay commands ({@code 803}) are started here. Fade commands
	 * are advanced by {@link #isCommandDone}.</p>
	 *
	 * @param cmd command describing the operation
	 */
	public void handleCommand(Command cmd)
	{
		switch(cmd.type)
		{
			// Fades have no start step here. Each poll of isCommandDone moves them forward.
			case 803: //overlay effect
				this.applyOverlay(cmd);
				break;
			default:
				break;
		}
	}

	/**
	 * Check whether a command's effect has completed.
	 *
	 * <ul>
	 *   <li>{@code 801} — advances the fade-out; done when the target is reached</li>
	 *   <li>{@code 802} — advances the fade-in; done when the target is reached</li>
	 *   <li>{@code 803} — overlay animation has finished or there is none</li>
	 * </ul>
	 *
	 * @param cmd command to check
	 * @return true when the effect is considered complete
	 */
	public boolean isCommandDone(Command cmd)
	{
		switch(cmd.type)
		{
			case 801: //fade out
				// Each call advances the fade by one step. Polling twice in a frame doubles its
				// speed.
				return this.applyFadeOut(cmd);
			case 802: //fade in
				return this.applyFadeIn(cmd);
			case 803: //overlay
				// With no overlay, for example after an unknown type, the command counts as done
				// at once.
				return this.overlay == null ? true : this.overlay.isDone();
			default:
				return true;
		}
	}

	// ---- fade API ----

	/**
	 * Set the fade offset directly.
	 *
	 * @param n fade offset value
	 */
	public void setFadeOffset(int n)
	{
		// The cast keeps only the low 16 bits of n.
		this.fadeOffset = (short)n;
	}
	
	/**
	 * Build a fade-out command. The black bands grow until the target
	 * offset is reached.
	 *
	 * @param targetOffset target fade offset
	 * @param speed        animation speed in pixels per step
	 * @return command object with type {@code 801}
	 */
	public Command fadeOutCommand(int targetOffset, int speed)
	{
		Command cmd = new Command();
		cmd.type = 801;
		cmd.args = new int[2];
		cmd.args[0] = targetOffset;
		cmd.args[1] = speed;
		return cmd;
	}

	/**
	 * Advance the fade-out animation by one frame.
	 *
	 * @param cmd fade-out command
	 * @return true when the target offset has been reached
	 */
	private boolean applyFadeOut(Command cmd)
	{
		int offset = cmd.args[0];
		int speed = cmd.args[1];
		// Compound assignment narrows back to short. For example, from 0 at speed 8 toward 40, the
		// fifth call returns true with 40.
		this.fadeOffset += speed;
		if (this.fadeOffset >= offset)
		{
			// Overshoot is clamped, so 42 becomes 40 and the band stops exactly at the target.
			this.fadeOffset = (short)offset;
			return true;
		}
		return false;
	}
	
	/**
	 * Build a fade-in command. The black bands shrink until the target
	 * offset is reached.
	 *
	 * @param targetOffset target fade offset
	 * @param speed        animation speed in pixels per step
	 * @return command object with type {@code 802}
	 */
	public Command fadeInCommand(int targetOffset, int speed)
	{
		Command cmd = new Command();
		cmd.type = 802;
		cmd.args = new int[2];
		cmd.args[0] = targetOffset;
		cmd.args[1] = speed;
		return cmd;
	}

	/**
	 * Advance the fade-in animation by one frame.
	 *
	 * @param cmd fade-in command
	 * @return true when the target offset has been reached
	 */
	private boolean applyFadeIn(Command cmd)
	{
		int offset = cmd.args[0];
		int speed = cmd.args[1];
		// For example, from 40 at speed 8 toward 0, the offset reaches 0 on the fifth call.
		this.fadeOffset -= speed;
		if (this.fadeOffset <= offset)
		{
			this.fadeOffset = (short)offset;
			return true;
		}
		return false;
	}

	/**
	 * Draw the fade bands. Two black rectangles are drawn, one from the
	 * top of the screen to {@link #fadeOffset} pixels below the top of the
	 * view area, and one from {@link #fadeOffset} pixels above the bottom
	 * of the view area to the bottom of the screen.
	 *
	 * @param g the graphics context for the current frame
	 */
	private void drawFade(Graphics g)
	{
		// An offset of zero or less draws nothing.
		if (this.fadeOffset <= 0)
		{
			//no fade effect needed
			return;
		}
		//calculate view area bounds
		int top = GameController.getInstance().viewArea.getDrawY();
		int bottom = top + GameController.getInstance().viewArea.getHeight();
		g.setColor(0x000000);
		//top black band
		g.fillRect(0, 0, ScreenSize.screenWidth, this.fadeOffset + top);
		//bottom black band
		g.fillRect(0, bottom - this.fadeOffset, ScreenSize.screenWidth, this.fadeOffset + ScreenSize.screenHeight - bottom);
	}
	
	// ---- wobble / overlay API ----

	/**
	 * Start the border-line animation.
	 */
	public void startWobble()
	{
		// Starts at 1 because 0 means the animation is off.
		this.wobbleTimer = 1;
	}
	
	/**
	 * Draw the animated border-line pattern along the four screen edges,
	 * offset by {@link #wobbleTimer}.
	 *
	 * @param g the graphics context for the current frame
	 */
	private void drawWobble(Graphics g)
	{
		if (this.wobbleTimer <= 0) return;
		int period = this.waterEffect.getPeriod();
		//calculate border line positions (offset by wobbleTimer for animation)
		//top edge
		int x1 = 0;
		// Each frame, the top and left lines move one pixel outward, and the bottom and right
		// lines move outward to match.
		int y1 = -this.wobbleTimer;
		//bottom edge
		int x2 = 0;
		int y2 = ScreenSize.screenHeight - period + this.wobbleTimer;
		//left edge
		int x3 = -this.wobbleTimer;
		int y3 = 0;
		//right edge
		int x4 = ScreenSize.screenWidth - period + this.wobbleTimer;
		int y4 = 0;
		//draw all four borders
		this.waterEffect.drawHorizontal(g, x1, y1, ScreenSize.screenWidth, false);
		this.waterEffect.drawHorizontal(g, x2, y2, ScreenSize.screenWidth, true);
		this.waterEffect.drawVertical(g, x3, y3, ScreenSize.screenHeight, false);
		this.waterEffect.drawVertical(g, x4, y4, ScreenSize.screenHeight, true);
		// With a period of 6, the timer runs 1 to 5, so the lines are drawn for five frames before
		// stopping.
		this.wobbleTimer++;
		if (this.wobbleTimer >= period)
		{
			//animation completed — stop it
			this.wobbleTimer = 0;
		}
	}
	
	/**
	 * Build an overlay animation command.
	 *
	 * @param overlayType overlay mode (see {@link #setOverlay})
	 * @param isInverse   if non-zero the overlay is played in reverse
	 * @return command object with type {@code 803}
	 */
	public Command overlayCommand(int overlayType, int isInverse)
	{
		Command cmd = new Command(803);
		cmd.args = new int[2];
		cmd.args[0] = overlayType;
		cmd.args[1] = isInverse;
		return cmd;
	}

	/**
	 * Initialize the overlay animation from an overlay command.
	 *
	 * @param cmd command containing overlay type and direction
	 */
	private void applyOverlay(Command cmd)
	{
		// An isInverse of 0 means play forward.
		this.setOverlay(cmd.args[0], cmd.args[1] == 0);
	}

	/**
	 * Create and configure an overlay effect instance.
	 *
	 * <p>Three overlay types are supported:</p>
	 * <ul>
	 *   <li>{@code 1} — white {@link FillBar}</li>
	 *   <li>{@code 2} — black {@link FillBar}</li>
	 *   <li>{@code 3} — {@link FrameAnimation} alternating white and red</li>
	 * </ul>
	 * Any other type leaves the current overlay unchanged.
	 *
	 * @param type         overlay mode (1, 2, or 3)
	 * @param forward      if true the animation plays in the forward direction
	 */
	public void setOverlay(int type, boolean forward)
	{
		switch(type)
		{
			case 1: //white
				this.overlay = new FillBar(0xFFFFFF,4);
				break;
			case 2: //black
				this.overlay = new FillBar(0x000000,4);
				break;
			case 3: //two-color frame animation
				int[] colors = new int[]{0xFFFFFF,0xFF0000};
				this.overlay = new FrameAnimation(colors,20);
				break;
			default:
				return;
		}
		// Only overlays created above reach this point. Unknown types returned without restarting
		// the old one.
		if (forward) this.overlay.start();
		else this.overlay.reverse();
	}
}
