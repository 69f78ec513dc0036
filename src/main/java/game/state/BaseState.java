/*
 * Abstract base for battle states that holds the acting scene, a frame table and a combat Unit for
 * subclasses, declares the prepare, init, enter, update, paint and isReady lifecycle, and supplies
 * a nearest-target search and a per-tick scene refresh.
 */
package game.state;

import app.geom.Rect;
import game.GameController;
import game.ScreenEffect;
import game.battle.Actor;
import game.battle.BattleScene;
import game.combat.Unit;
import game.popup.SpritePool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗状态基类：作为实体状态机的基础状态封装。
 */
public abstract class BaseState {
    protected BattleScene unit;
    /**
     * Null until setFrames is called; subclasses index into it directly.
     */
    protected int[] frames;
    protected Unit hud;

    public BaseState(BattleScene unit, Unit hud) {
        this.hud = hud;
        this.unit = unit;
    }

    /**
     * 执行准备工作，返回是否成功。
     */
    public abstract boolean prepare();

    /**
     * 状态帧更新。
     */
    public abstract void update();

    /**
     * 渲染状态画面。
     */
    public abstract void paint(Graphics g);

    /**
     * 状态初始化。
     */
    public abstract void init();

    /**
     * 进入状态时调用。
     */
    public abstract void enter();

    /**
     * 判断状态是否完成。
     */
    public abstract boolean isReady();

    /**
     * 绑定状态使用的帧序号。
     */
    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    /**
     * 查找最近的可攻击目标。
     */
    public static Actor findNearestTarget(Actor self) {
        Actor target = null;
        // Only units returned for the map layer's current source rect are candidates.
        Rect viewport = GameController.getInstance().mapLayer.getSourceRect();
        Vector units = GameController.stageData.selectMatching(viewport);

        for (int i = 0; i < units.size(); i++) {
            Actor u = (Actor) units.elementAt(i);
            // A candidate must face self, be inactive, be able to act, and lie within 64 pixels
            // vertically. The closest in x wins, and the strict > keeps the earlier unit on a tie.
            if (self.facesEachOther(u) && !u.isActive() && u.canAct() && Math.abs(self.getY() - u.getY()) <= 64) {
                if (target == null) {
                    target = u;
                } else if (Math.abs(self.getX() - target.getX()) > Math.abs(self.getX() - u.getX())) {
                    target = u;
                }
            }
        }
        return target;
    }

    /**
     * 刷新场景并更新各子系统。
     */
    protected void updateScene() {
        // Effects, popups, stage, menus and camera are stepped in this order, then the map source
        // rect is passed to Actor.expandRect.
        ScreenEffect.getInstance().updateOverlay();
        GameController.stageData.updateEffects();
        SpritePool.getInstance().update();
        GameController.stageData.refresh();
        GameController.getInstance().updateMenus();
        GameController.getInstance().camera.update();
        Actor.expandRect(GameController.getInstance().mapLayer.getSourceRect());
    }


}
