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
    public String targetName;
    /** Summary text once the objectives are met (state 3). */
    public String hint;
    /** Summary text in any other state. */
    public String endName;
    public byte type;
    /** Actor type ids to defeat, their names and the numbers needed. */
    public short[] killIds;
    public String[] killMessages;
    public short[] killCounts;
    /** Prop ids to carry and the numbers needed. */
    public short[] rewardItems;
    public short[] rewardCounts;
    /** Items given on completion and their counts. */
    public short[] itemIds;
    public short[] itemCounts;
    /** Gold given on completion. */
    public int rewardId;
    /** Experience given on completion. */
    public int rewardIndex;

    /**
     * Layout: short id, UTF title, description, targetName, hint, endName, byte type; short n and
     * n times (short killId, UTF name, short count); short n and n times (short propId, short
     * count); short n and n times (short itemId, short count); int gold, int exp.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        title = in.readUTF();
        description = in.readUTF();
        targetName = in.readUTF();
        hint = in.readUTF();
        endName = in.readUTF();
        type = in.readByte();
        int n = in.readShort();
        killIds = new short[n];
        killMessages = new String[n];
        killCounts = new short[n];
        for (int i = 0; i < n; i++) {
            killIds[i] = in.readShort();
            killMessages[i] = in.readUTF();
            killCounts[i] = in.readShort();
        }
        n = in.readShort();
        rewardItems = new short[n];
        rewardCounts = new short[n];
        for (int i = 0; i < n; i++) {
            rewardItems[i] = in.readShort();
            rewardCounts[i] = in.readShort();
        }
        n = in.readShort();
        itemIds = new short[n];
        itemCounts = new short[n];
        for (int i = 0; i < n; i++) {
            itemIds[i] = in.readShort();
            itemCounts[i] = in.readShort();
        }
        rewardId = in.readInt();
        rewardIndex = in.readInt();
    }
}
