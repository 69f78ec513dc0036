/*
 * A leveled unit built from skill data. It levels through a LevelTracker capped at 9, rebuilds one
 * StatBonus per effect entry on each level-up, and hands those out in turn after startCooldown. It
 * also counts down a cooldown, plays an optional overlay, draws its sprite with a shrinking bar,
 * and saves its level, death flag and experience.
 */
package game.combat;

import app.geom.Rect;
import app.graphics.AnimatedSprite;
import game.data.DataLoader;
import game.data.SkillData;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Unit extends Actor {

   public int unitId;
   private SkillData unitData;
   public LevelTracker progress;
   private boolean dead;
   private int cooldown;
   private int maxCooldown;
   private AnimatedSprite overlay;
   private int modifierIndex;
   private StatBonus[] modifiers;
   AnimatedSprite sprite;
   int spriteFrame;
   int deadFrame;
   Rect layout;


   public boolean isDead() {
      return this.dead;
   }

   public void kill() {
      this.dead = true;
   }

   public Unit(int unitId) {
      // The level must be set before the LevelTracker is made, because the tracker sizes its first
      // bar from it. unitData must be loaded before rebuildModifiers reads it.
      this.level = 1;
      this.dead = false;
      this.unitId = unitId;
      this.unitData = DataLoader.getSkillData(unitId);
      this.progress = new LevelTracker(this);
      this.progress.setExpCurve(this.unitData.expQuadCoef, this.unitData.expLinearCoef, this.unitData.expBase);
      this.progress.setLevelCap(9);
      this.rebuildModifiers();
   }

   public void rebuildModifiers() {
      // One modifier per effect entry. Each scale percentage grows by scaleGrowth times level: entry
      // 100, scaleGrowth 5 and level 3 give 115.
      int levelBonus = this.unitData.scaleGrowth * this.level;
      // The push bonus arrays must be at least as long as hitScales.
      this.modifiers = new StatBonus[this.unitData.hitScales.length];

      for(int i = 0; i < this.modifiers.length; ++i) {
         this.modifiers[i] = new StatBonus();
         this.modifiers[i].setScale(this.unitData.hitScales[i] + levelBonus);
         this.modifiers[i].setBonuses(this.unitData.pushXBonuses[i], this.unitData.pushYBonuses[i]);
      }

   }

   public void startCooldown() {
      this.cooldown = this.unitData.cooldown;
      this.maxCooldown = this.cooldown;
      // Restarts the modifier sequence at the first entry.
      this.modifierIndex = 0;
   }

   public void tickCooldown() {
      if(this.cooldown > 0) {
         --this.cooldown;
         if(this.cooldown == 0) {
         }
      }

      if(this.overlay != null) {
         this.overlay.update();
         if(this.overlay.isFinished()) {
            this.overlay = null;
         }
      }

   }

   public boolean isReady() {
      return this.cooldown == 0;
   }

   public int getPower() {
      // Example: energyCost 10, growth 2 and level 3 give 16.
      return this.unitData.energyCost + this.level * this.unitData.energyCostGrowth;
   }

   // returns the modifiers in order, repeating the last one once all were used
   public Modifier nextModifier() {
      if(this.modifierIndex >= this.modifiers.length) {
         this.modifierIndex = this.modifiers.length - 1;
      }

      StatBonus modifier = this.modifiers[this.modifierIndex];
      ++this.modifierIndex;
      return modifier;
   }

   public void setSprite(AnimatedSprite sprite, int spriteFrame, int deadFrame) {
      this.sprite = sprite;
      this.spriteFrame = spriteFrame;
      this.deadFrame = deadFrame;
      // layout supplies the bar size used in draw, so call this before a cooldown is drawn.
      this.layout = this.sprite.getFrameBounds(spriteFrame);
   }

   public void draw(Graphics g, int x, int y, boolean showCooldown, boolean active) {
      if(this.sprite != null) {
         int frame = this.spriteFrame;
         if(!this.isDead() && !active) {
            frame = this.deadFrame;
         }

         this.sprite.drawFrame(g, frame, 0, x, y);
         if(this.cooldown != 0 && showCooldown) {
            // The bar shrinks as the cooldown runs down: 30 of 60 left on a frame 40 high draws
            // 20, growing up from y and centered on x. maxCooldown is set together with cooldown,
            // so it is nonzero here.
            int barHeight = this.cooldown * this.layout.height / this.maxCooldown;
            g.setColor(0);
            g.fillRect(x - this.layout.width / 2, y - barHeight, this.layout.width, barHeight);
         }
      }

      if(this.overlay != null) {
         this.overlay.draw(g, x, y);
      }

   }

   public void save(DataOutputStream out) throws Exception {
      out.writeShort(this.level);
      out.writeBoolean(this.dead);
      this.progress.save(out);
   }

   public void load(DataInputStream in) throws Exception {
      // Reads in the order save writes. The level must be in place before progress.load rebuilds
      // the needed experience from it.
      this.level = in.readShort();
      this.dead = in.readBoolean();
      this.progress.load(in);
   }

   public void reset() {
   }
}
