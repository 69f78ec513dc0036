/*
 * Holds a list of triggers read from a stream, each made of a target type id, a parameter and an
 * action mode, plus a use timer and an optional requirement id. run fires every trigger when the
 * entry is enabled and the timer allows it, either running a script or forwarding the mode to the
 * matching ActionBase. It counts the timer down once per run in which at least one trigger
 * succeeded. refresh recomputes enabled from the requirement, and readFrom calls it once after
 * loading.
 */
package game.action;

import game.GameController;
import game.MainGameCanvas;

import java.io.DataInputStream;

public class ActionEntry {

	public short id;
	public short count;
	public short timer;
	public short[] triggerIds;
	public short[] triggerParams;
	public byte[] actions;
	public boolean enabled = true;
	
	protected short conditionId;

	public void refresh() {
		this.enabled = true;
		// A conditionId of zero or less, or a requirement that cannot be found, leaves the entry
		// enabled.
		if (conditionId > 0) {
			Requirement req = GameController.world.getRequirement(conditionId);
			if (req != null) {
				this.enabled = req.isSatisfied();
			}
		}
	}

	public void readFrom(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.timer = in.readShort();
		this.count = in.readShort();
		// The count from the stream sizes all three arrays, and a negative count throws when the
		// arrays are allocated.
		this.triggerIds = new short[this.count];
		this.triggerParams = new short[this.count];
		this.actions = new byte[this.count];
		for (int i = 0; i < this.count; i++) {
			triggerIds[i] = in.readShort();
			triggerParams[i] = in.readShort();
			actions[i] = in.readByte();
		}
		conditionId = in.readShort();
		this.refresh();
	}

	public boolean run() {
		if (!enabled) {
			return false;
		}
		boolean triggered = false;
		if (isReady()) {
			for (int i = 0; i < count; i++) {
                // Trigger id 51 runs the script directly instead of looking up an action.
                if (triggerIds[i] == 51) {
                	MainGameCanvas.runScript(triggerParams[i]);
                	triggered = true;
				} else {
					// Any other id is looked up by type and parameter, and a missing object is
					// skipped without changing the result.
					ActionBase action = (ActionBase) GameController.world.findByType(triggerIds[i], triggerParams[i]);
					if (action != null) {
						triggered |= action.trigger(actions[i]);
					}
				}
			}
			// The timer only counts down when at least one trigger succeeded, so a timer of 2
			// allows two successful runs before isReady fails.
			if (triggered) {
				this.tickTimer();
			}
		}
		return triggered;
	}
	
	// A timer of -1 means the entry never runs out.
	public boolean isReady() {
		// Zero or any negative value other than -1 means the entry is used up, so a timer of 0
		// returns false.
		if (timer != -1 && timer <= 0) {
			return false;
		}
		return true;
	}
	
	public void tickTimer() {
		// The values -1 and 0 stay unchanged, so an unlimited entry never counts down.
		if (timer > 0) {
			timer--;
		}
	}

}
