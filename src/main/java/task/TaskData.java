package task;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One record of the task table (/r5 task.std): texts, the kill and collect objectives, and the
 * rewards. A task of type 2 has objectives; any other type is ready to hand in once accepted.
 */
public class TaskData {
    public short id;
    public String title;
    public String description;
    /** Summary text while the task is offered (state 1). */
    public String offerText;
    /** Summary text once the objectives are met (state 3). */
    public String hint;
    /** Summary text in any other state. */
    public String progressText;
    public byte type;
    /** Actor type ids to defeat, their names and the numbers needed. */
    public short[] killIds;
    public String[] killNames;
    public short[] killCounts;
    /** Prop ids to carry and the numbers needed. */
    public short[] collectIds;
    public short[] collectCounts;
    /** Items given on completion and their counts. */
    public short[] itemIds;
    public short[] itemCounts;
    /** Gold given on completion. */
    public int rewardGold;
    /** Experience given on completion. */
    public int rewardExp;

    /**
     * Layout: short id, UTF title, description, offerText, hint, progressText, byte type; short n and
     * n times (short killId, UTF name, short count); short n and n times (short propId, short
     * count); short n and n times (short itemId, short count); int gold, int exp.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        title = in.readUTF();
        description = in.readUTF();
        offerText = in.readUTF();
        hint = in.readUTF();
        progressText = in.readUTF();
        type = in.readByte();
        int n = in.readShort();
        killIds = new short[n];
        killNames = new String[n];
        killCounts = new short[n];
        for (int i = 0; i < n; i++) {
            killIds[i] = in.readShort();
            killNames[i] = in.readUTF();
            killCounts[i] = in.readShort();
        }
        n = in.readShort();
        collectIds = new short[n];
        collectCounts = new short[n];
        for (int i = 0; i < n; i++) {
            collectIds[i] = in.readShort();
            collectCounts[i] = in.readShort();
        }
        n = in.readShort();
        itemIds = new short[n];
        itemCounts = new short[n];
        for (int i = 0; i < n; i++) {
            itemIds[i] = in.readShort();
            itemCounts[i] = in.readShort();
        }
        rewardGold = in.readInt();
        rewardExp = in.readInt();
    }
}
