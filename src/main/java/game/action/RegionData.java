package game.action;

import java.io.DataInputStream;

public class RegionData {

	public short x;
	public short y;
	public short width;
	public short height;
	
	public byte flag;
	
	/**
	 * Five fields in this order, 9 bytes per record: four shorts plus one byte.
	 */
	public void readFrom(DataInputStream in) throws Exception {
		this.x = in.readShort();
		this.y = in.readShort();
		this.width = in.readShort();
		this.height = in.readShort();
		this.flag = in.readByte();
	}
	
}
