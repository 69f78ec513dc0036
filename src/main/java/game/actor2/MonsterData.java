package game.actor2;

import game.data.DataLoader;
import game.data.DataRecord;

import java.io.DataInputStream;

public class MonsterData extends DataRecord {

	public String label;
	public int timeLimit;
	public int spawnDelay;
	public int maxCount;
	public byte difficulty;
	public byte speed = 100;
	public short[] frameA;
	public short[] frameB;
	public short[] frameC;
	public short[] frameD;
	public short[] frameE;

	/**
	 * Fields must be read in exactly this order: id, label, three ints, two bytes, then five short
	 * arrays. Speed keeps its default of 100 only until this runs.
	 */
	public void readFrom(DataInputStream in) throws Exception {
		id = in.readShort();
		label = in.readUTF();
		timeLimit = in.readInt();
		spawnDelay = in.readInt();
		maxCount = in.readInt();
		difficulty = in.readByte();
		speed = in.readByte();
		frameA = DataLoader.readShortArray(in);
		frameB = DataLoader.readShortArray(in);
		frameC = DataLoader.readShortArray(in);
		frameD = DataLoader.readShortArray(in);
		frameE = DataLoader.readShortArray(in);
	}

	/**
	 * Returns a new empty record of this type, to be filled by readFrom.
	 */
	public DataRecord newInstance() {
		return new MonsterData();
	}

}
