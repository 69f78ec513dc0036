package game;

import game.battle.Actor;

import java.io.DataInputStream;

/**
 * 检查点数据。
 */
public class CheckpointData {
  private boolean present;
  private short zoneX;
  private short zoneY;
  private short zoneLayer;
  private short zoneId;
  public boolean visible;
  
  /**
   * 读取检查点数据。
   */
  public void read(DataInputStream ds) throws Exception
  {
    // The zone fields are read only when present is true. Otherwise they keep their earlier
    // values.
    this.present = ds.readBoolean();
    if (this.present) {
      this.zoneX = ds.readShort();
      this.zoneY = ds.readShort();
      this.zoneLayer = ds.readShort();
      this.zoneId = ds.readShort();
      this.visible = ds.readBoolean();
    }
  }
  
  /**
   * 应用检查点：查找对应角色并设为当前角色。
   */
  public void apply() {
    if (!this.present) return;
    Actor temp = GameController.stageData.findEntity(this.zoneX, this.zoneY, this.zoneLayer);
    // If no actor is found at that position, the current actor stays unchanged.
    if (temp != null) {
      GameController.stageData.activeActor = temp;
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
