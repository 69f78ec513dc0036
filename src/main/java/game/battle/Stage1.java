/*
 * Boss that alternates between action 6 and wave action 14. The wave's first phase spawns three
 * effects around the player, and defeat adds score, uploads it and unlocks key 19. initCommands
 * must create spawner before initActions builds the wave action that targets it.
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

public class Stage1 extends BossUnit {
   /**
    * Counts update calls, incremented after the boss's own update.
    */
   private int frameCount;
   private Command spawner;

   public Stage1() {
      state70Action = 12;
      state4Action = 5;
      state61Action = 13;
   }

   public void update() {
      super.update();
      ++this.frameCount;
   }

   public void onStart() {
      super.onStart();
      // Loads sprite 1002001, which onPhase spawns. It must be loaded before the first hit.
      SpriteCache.loadSpriteSingle("/r10", 1002001, null, false);
   }

   public void onActionReady() {
      // After actions 1, 3, 6 or 14, picks 14 once updateCount reaches 100 and resets it, and
      // otherwise picks 6; for example 99 gives 6 and 100 gives 14. Case 4 and other ids choose
      // nothing.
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

   protected void initActions() {
      super.initActions();
      this.scheduleWaves();
   }

   private void scheduleWaves() {
      game.battle.Command action = new game.battle.Command(14);
      // Action 14 targets faceCmd then spawner, and takes skill slot 1's id, level and type.
      this.setTargets(action, new Command[]{this.faceCmd, this.spawner});
      this.setParams(action, true, this.unitData.skillIds[1], this.unitData.skillLevels[1], this.unitData.skillTypes[1]);
      this.setFlag(action, false);
      this.putAction(action);
   }

   protected void initCommands() {
      super.initCommands();
      this.spawner = this.createSwitch((byte)5, new int[]{24}, new int[]{1});
   }

   protected void onPhase(int phase) {
      Entity player = BattleScene.getInstance();
      if (phase == 1) {
         HitInfo hit = this.createHitInfo(this.currentAction.damage, this.currentAction.kind);
         // All three effects use sprite 1002001, loaded in onStart. They sit at the player's y and
         // at x, x + 120 and x - 120, and share one HitInfo built from the current action's damage
         // and kind. Other phases spawn nothing.
         TimedSprite center = GameController.stageData.spawnEffect(1002001, 0, (byte)3, player.getX(), player.getY());
         TimedSprite right = GameController.stageData.spawnEffect(1002001, 0, (byte)3, player.getX() + 120, player.getY());
         TimedSprite left = GameController.stageData.spawnEffect(1002001, 0, (byte)3, player.getX() - 120, player.getY());
         center.setTarget(hit, false);
         right.setTarget(hit, false);
         left.setTarget(hit, false);
      }
   }

   public void onDefeated() {
      // 100 is added before the upload, so the uploaded value includes it. Mode 5 jumps to canvas
      // state 23 and skips countKill and the unlock.
      SaveManager.score += 100;
      ScoreUpload.confirmUpload(SaveManager.score);
      switch(GameConfig.mode) {
      case 5:
         MainGameCanvas.getInstance().setState((byte)23);
         break;
      default:
         TaskRegistry.getInstance().countKill(this);
         SaveManager.playerData.unlock(19);
      }

   }

   public int getHeight() {
      return 20;
   }
}
