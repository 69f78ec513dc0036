package game.action;

import game.SaveManager;
import task.TaskRegistry;

import java.io.DataInputStream;

public class Requirement {

	public short id;
	private short requiredFlag;
	private short forbiddenFlag;
	private short requiredTask;
	private short forbiddenTask;

	public void readFrom(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.requiredFlag = in.readShort();
		this.forbiddenFlag = in.readShort();
		this.requiredTask = in.readShort();
		this.forbiddenTask = in.readShort();
	}

	/**
	 * Each id takes part only when positive. requiredFlag's flag must be 1, forbiddenFlag's flag must
	 * not be 1, requiredTask must be completed and forbiddenTask must not be.
	 */
	public boolean isSatisfied() {
		if (requiredFlag > 0 && SaveManager.playerData.isUnlocked(requiredFlag) != 1) {
			return false;
		} else if (forbiddenFlag > 0 && SaveManager.playerData.isUnlocked(forbiddenFlag) == 1) {
			return false;
		} else if (requiredTask > 0 && !TaskRegistry.getInstance().isCompleted(requiredTask)) {
			return false;
		} else if (forbiddenTask > 0 && TaskRegistry.getInstance().isCompleted(forbiddenTask)) {
			return false;
		}
		return true;
	}
	
}
