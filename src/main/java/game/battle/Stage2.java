/*
 * Boss that alternates between action 6 and wave action 14. Its phases spawn sprite 1002002
 * effects that spread outward from where the player stood at phase 1. Defeat adds score, uploads
 * it and unlocks key 11 outside mode 5.
 */
package game.battle;

import game.GameConfig;
import game.GameController;
import game.MainGameCanvas;
import game.SaveManager;
import game.SpriteCache;
import game.combat.HitInfo;
import game.battle2.Command;

import score.ScoreUpload;
import task.TaskRegistry;

public class Stage2 extends BossUnit {
   private Command spawner;
   /**
    * Player x at phase 1; later phases spread from this fixed x, not from where the player has
    * moved.
    */
   private int baseX;
   /**
    * Distance from baseX, growing by 60 on each later phase.
    */
   private int offset;

   public void onActionReady() {
      // Same rule as Stage1: 14 whenever updateCount reaches 100, otherwise 6.
      switch(this.currentAction.id) {
      case 1:
      case 3:
      case 6:
      case 14:
         if (this.updateCount >= 100) {
            this.updateCount = 0;
            this.selectAction(14);
         } else {
            this.selectAction(6);
         }
      default:
         break;
      case 4:
         return;
      }

   }

   public void onStart() {
      super.onStart();
      SpriteCache.loadSpriteSingle("/r10", 1002002, null, false);
   }

   protected void initActions() {
      super.initActions();
      this.scheduleWaves();
   }

   private void scheduleWaves() {
      game.battle.Command action = new game.battle.Command(14);
      this.setTargets(action, new Command[]{this.faceCmd, this.spawner});
      this.setParams(action, true, this.unitData.skillIds[1], this.unitData.skillLevels[1], this.unitData.skillTypes[1]);
      this.setFlag(action, false);
      this.putAction(action);
   }

   protected void initCommands() {
      super.initCommands();
      // Both arrays have four entries; spawner must exist before scheduleWaves places it in action
      // 14's targets.
      this.spawner = this.createSwitch((byte)5, new int[]{22, 28, 34, 40}, new int[]{1, 2, 3, 4});
   }

   protected void onPhase(int phase) {
      Entity player = BattleScene.getInstance();
      if (phase == 1) {
         this.offset = 0;
         this.baseX = player.getX();
         HitInfo hit = this.createHitInfo(this.currentAction.damage, this.currentAction.kind);
         GameController.stageData.spawnEffect(1002002, 0, (byte)3, this.baseX, player.getY()).setTarget(hit, false);
      } else {
         // With baseX 200, the phases after phase 1 spawn at 260 and 140, then 320 and 80, then
         // 380 and 20; y is read fresh on each phase.
         this.offset += 60;
         HitInfo hit = this.createHitInfo(this.currentAction.damage, this.currentAction.kind);
         TimedSprite right = GameController.stageData.spawnEffect(1002002, 0, (byte)3, this.baseX + this.offset, player.getY());
         TimedSprite left = GameController.stageData.spawnEffect(1002002, 0, (byte)3, this.baseX - this.offset, player.getY());
         right.setTarget(hit, false);
         left.setTarget(hit, false);
      }

   }

   public void onDefeated() {
      // 100 is added before the upload. Mode 5 jumps to canvas state 23 and skips countKill and
      // unlock 11.
      SaveManager.score += 100;
      ScoreUpload.confirmUpload(SaveManager.score);
      switch(GameConfig.mode) {
      case 5:
         MainGameCanvas.getInstance().setState((byte)23);
         break;
      default:
         TaskRegistry.getInstance().countKill(this);
         SaveManager.playerData.unlock(11);
      }

   }

   public int getHeight() {
      return 18;
   }
}
