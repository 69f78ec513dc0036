/*
 * Plain record read from a stream in a fixed order: id, entry id, x and y as shorts, then a
 * one-byte flag.
 */
package game.action;

import java.io.DataInputStream;

public class RegionData {

	public short id;
	public short entryId;
	public short x;
	public short y;
	
	public byte flag;
	
	public void readFrom(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.entryId = in.readShort();
		this.x = in.readShort();
		this.y = in.readShort();
		this.flag = in.readByte();
	}
	
}
