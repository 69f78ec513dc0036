/*
 * Holds one item record read from a binary stream: id, propId and count as shorts, then basePrice
 * and duration as ints, then dialogId as a short. readFrom must keep this exact order to stay
 * aligned with the stream.
 */
package game.actor2;

import game.data.DataRecord;

import java.io.DataInputStream;

public class ItemRecord extends DataRecord {
    public int duration;
    public int basePrice;
    public short propId;
    public short count;
    public short dialogId;

    public void readFrom(DataInputStream in) throws Exception {
        this.id = in.readShort();
        this.propId = in.readShort();
        this.count = in.readShort();
        this.basePrice = in.readInt();
        this.duration = in.readInt();
        this.dialogId = in.readShort();
    }

    public DataRecord newInstance() {
        return new ItemRecord();
    }
}
