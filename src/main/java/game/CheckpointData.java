package game;

import game.battle.Actor;

import java.io.DataInputStream;

/**
 * 检查点数据。
 */
public class CheckpointData {
  private boolean present;
  private short entityKind;
  private short entityArg;
  private short entityIndex;
  private short zoneId;
  public boolean visible;
  
  /**
   * 读取检查点数据。
   */
  public void read(DataInputStream ds) throws Exception
  {
    // The entity and zone fields are read only when present is true. Otherwise they keep their
    // earlier values.
    this.present = ds.readBoolean();
    if (this.present) {
      this.entityKind = ds.readShort();
      this.entityArg = ds.readShort();
      this.entityIndex = ds.readShort();
      this.zoneId = ds.readShort();
      this.visible = ds.readBoolean();
    }
  }
  
  /**
   * 应用检查点：查找对应角色并设为当前角色。
   */
  public void apply() {
    if (!this.present) return;
    Actor actor = GameController.stageData.findEntity(this.entityKind, this.entityArg, this.entityIndex);
    // If no actor is found at that position, the current actor stays unchanged.
    if (actor != null) {
      GameController.stageData.activeActor = actor;
    }
  }
  
  /**
   * 激活检查点区域。
   */
  public void activate() {
    if (!this.present) return;
    GameController.stageData.activateZone(this.zoneId);
  }
}
