package game.actor2;

import game.data.DataLoader;
import game.data.DataRecord;

import java.io.DataInputStream;

public class MonsterData extends DataRecord {

	public String label;
	public int imageId;
	public int spriteId;
	public int priceLimit;
	public byte difficulty;
	public byte threshold = 100;
	public short[] highBidLines;
	public short[] lowBidLines;
	public short[] grudgingBidLines;
	public short[] passLines;
	public short[] dropOutLines;

	/**
	 * Fields must be read in exactly this order: id, label, three ints, two bytes, then five short
	 * arrays. threshold keeps its default of 100 only until this runs.
	 */
	public void readFrom(DataInputStream in) throws Exception {
		id = in.readShort();
		label = in.readUTF();
		imageId = in.readInt();
		spriteId = in.readInt();
		priceLimit = in.readInt();
		difficulty = in.readByte();
		threshold = in.readByte();
		highBidLines = DataLoader.readShortArray(in);
		lowBidLines = DataLoader.readShortArray(in);
		grudgingBidLines = DataLoader.readShortArray(in);
		passLines = DataLoader.readShortArray(in);
		dropOutLines = DataLoader.readShortArray(in);
	}

	/**
	 * Returns a new empty record of this type, to be filled by readFrom.
	 */
	public DataRecord newInstance() {
		return new MonsterData();
	}

}
