/*
 * Area object that, on start, places itself, shrinks its frame to endIndex, copies its region into
 * a Condition and loads a marker sprite. Each tick it tests the player against that condition,
 * fires once on entry and re-arms when the player leaves. trigger mode 1 shows banner text chosen
 * by the sprite variant. paintOverlay draws the label and then either the animated marker or a
 * small square at the coordinates the caller gives. mode, subMode and entry are only stored and
 * returned, set from the stream or by setParams.
 */
package game.action;

import game.GameController;
import game.MainGameCanvas;
import game.MapView;
import game.SpriteCache;
import game.battle.Actor;
import app.graphics.AnimatedSprite;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Area trigger. When the actor enters its condition area it runs script scriptId, or draws brand
 * text if scriptId is not positive. It can also draw a text label.
 */
public class SpeechAction extends ActionBase {

    private byte mode;
    private byte subMode;
    private short entry;
    private short conditionId;
    public Condition area;
    private short scriptId;
    private String text;
    
	private AnimatedSprite marker;

    public SpeechAction() {
        this.spriteSpec.typeId = 14;
        this.kind = 0;
    }

    public void readFrom(DataInputStream in) throws Exception {
        super.readFrom(in);
        mode = in.readByte();
        subMode = in.readByte();
        entry = in.readShort();
        conditionId = in.readShort();
        scriptId = in.readShort();
        text = in.readUTF();
    }

    /**
     * This overwrites the three values read from the stream, and the narrowing casts keep only the
     * low bits, so an entry of 70000 becomes 4464.
     */
    public void setParams(int mode, int subMode, int entry) {
        this.mode = (byte) mode;
        this.subMode = (byte) subMode;
        this.entry = (short) entry;
    }

    public void onStart() {
        placeAt(this.x, this.y);
        this.shrinkFrame(this.endIndex);
        this.applyFrameRect();
        // There is no null check here, so conditionId must name an existing condition.
        this.area = GameController.world.findCondition(conditionId);
        // The area is copied after applyFrameRect, so it reflects the new layout.
        this.area.apply(modifiers.getRegion());
        // The marker only exists after onStart, so paintOverlay relies on onStart having run.
        this.marker = SpriteCache.loadImage(5010004);
        this.marker.setAction(0);
        this.applyConfig();
    }

    protected void tick() {
        Actor actor = GameController.world.player;
        if (!actor.canAct()) {
            return;
        }
        // check returns false while the condition is active, so the script runs once per entry,
        // and isBlocked re-arms it once the player is outside.
        if (this.area.check(actor)) {
            this.area.activate();
            if (scriptId > 0) {
				MainGameCanvas.runScript(scriptId);
            } else {
	            GameController.getInstance().showBannerText(this.spriteSpec.variant);
            }
        } else if (this.area.isBlocked(actor)) {
            this.area.deactivate();
        }
    }

    public int getStageMode() {
        return mode;
    }

    public int getSubMode() {
        return subMode;
    }

    public int getEntry() {
        return entry;
    }

    public boolean trigger(int mode) {
        boolean handled = false;
        switch (mode) {
        case 1:
            GameController.getInstance().showBannerText(this.spriteSpec.variant);
            handled = true;
        }
        return handled;
    }

    public void paintOverlay(Graphics g, MapView view, int x, int y) {
        if (!this.isEnabled()) {
            return;
        }
        // The label appears only when it is non-empty and the view reports high speed.
        if (text != null && !text.equals("") && view.isHighSpeed()) {
        	g.setColor(0xf2da92);
        	g.drawString(text, x, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // In half-speed views the marker is drawn 6 pixels right of and below the point and
        // advances one frame per paint; otherwise a 2 by 2 blue square marks the point.
        if (view.isHalfSpeed()) {
			marker.draw(g, x + 6, y + 6);
			marker.update();
        } else {
        	g.setColor(0xff);
        	g.fillRect(x, y, 2, 2);
        }
    }

}
