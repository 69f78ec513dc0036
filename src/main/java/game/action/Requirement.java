package game.action;

import game.SaveManager;
import task.TaskRegistry;

import java.io.DataInputStream;

public class Requirement {

	public short flagA;
	private short needA;
	private short needB;
	private short excludeA;
	private short excludeB;

	public void readFrom(DataInputStream in) throws Exception {
		this.flagA = in.readShort();
		this.needA = in.readShort();
		this.needB = in.readShort();
		this.excludeA = in.readShort();
		this.excludeB = in.readShort();
	}

	/**
	 * Each id takes part only when positive. needA's flag must be 1, needB's flag must not be 1,
	 * excludeA must be completed and excludeB must not be.
	 */
	public boolean isSatisfied() {
		if (needA > 0 && SaveManager.playerData.isUnlocked(needA) != 1) {
			return false;
		} else if (needB > 0 && SaveManager.playerData.isUnlocked(needB) == 1) {
			return false;
		} else if (excludeA > 0 && !TaskRegistry.getInstance().isCompleted(excludeA)) {
			return false;
		} else if (excludeB > 0 && TaskRegistry.getInstance().isCompleted(excludeB)) {
			return false;
		}
		return true;
	}
	
}
