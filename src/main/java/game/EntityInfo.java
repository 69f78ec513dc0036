package game;

/**
 * Who speaks a dialogue record of StageScreen: the speaker's entity, the side the panel faces,
 * whether it is the main character, and its portrait slot.
 */
public class EntityInfo {
    public int index;
    public byte direction;
    public boolean flipped;
    public byte layer;
}
