/*
 * Runs a scripted attack cutscene as an eight-phase state machine. prepare picks the nearest
 * target and records both starting positions, init loads the panel sprites, and enter clears ready
 * and starts phase 1. Each update refreshes the scene, advances animations and calls setPhase when
 * the current one finishes; paint draws the layout for the current phase. finishAttack restores
 * the positions, resolves the hit through attackOne, returns to the menu and sets ready again.
 * prepare must have returned true before update or paint run, because both use target, and
 * setFrames must supply at least four entries.
 */
package game.state;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import game.GameController;
import game.SpriteCache;
import game.battle.Actor;
import game.battle.BattleScene;
import game.combat.Unit;
import game.popup.SpritePool;
import game.item.UiManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 攻击流程状态，负责对战交锋及结果展示。
 */
public class AttackState extends BaseState {

    /** 当前攻击目标。 */
    public Actor target;


    /**
     * Values 1 to 8 advance in order through setPhase; the initial 0 matches no case, so paint
     * draws nothing and update only refreshes.
     */
    private byte phase;
    // 开始的x,y
    private int startX, startY;
    // 敌人的x,y
    private int targetX, targetY;
    //面板效果
    private AnimatedSprite bannerPanel;
    //闪烁效果
    private AnimatedSprite flashPanel;
    //左侧面板
    private AnimatedSprite leftPanel;
    //右侧面板
    private AnimatedSprite rightPanel;
    private AnimatedSprite resultPanel; //用于攻防结果显示
    private AnimatedSprite finishPanel; // 结束动画
    //判断是否完成
    private boolean ready = true;
    /**
     * The y at which the target and the result and finish panels are drawn in phases 5 to 8; it
     * slides from 30 below the screen to 30 below the centre.
     */
    private int moveY;
    /**
     * Progress from 0 to 100 in phase 8, used as the white overlay level; at 5 per tick it reaches
     * 100 after 20 updates.
     */
    private int gauge;

    public AttackState(BattleScene unit, Unit hud) {
        super(unit, hud);
    }

    public boolean prepare() {
        // 附近没有可攻击的目标
        target = findNearestTarget(unit);
        if (target == null) {
            SpritePool.getInstance().showText("没有目标", unit.getX(), unit.getY() - unit.getBounds().height - 20, 0xFFFF00, 0, 2);
            return false;
        }

        startX = unit.getX();
        startY = unit.getY();
        targetX = target.getX();
        targetY = target.getY();
        // True only when the unit starts strictly right of the target; equal x gives false.
        facingRight = startX > targetX;
        return true;
    }

    public void init() {
        // Both side panels use image 1900004, placed at the bottom edge, one at x 30 and one at
        // screenWidth minus 90.
        SpriteCache.loadSpriteSheet("/r19", new int[]{1900001, 1900002, 1900003, 1900004, 1900005}, null, false);
        bannerPanel = SpriteCache.loadImage(1900002);
        flashPanel = SpriteCache.loadImage(1900001);
        leftPanel = SpriteCache.loadImage(1900004); //左侧面板
        leftPanel.setPosition(30, ScreenSize.screenHeight);
        rightPanel = SpriteCache.loadImage(1900004); //右侧面板
        rightPanel.setPosition(ScreenSize.screenWidth - 90, ScreenSize.screenHeight);
        resultPanel = SpriteCache.loadImage(1900003);
        finishPanel = SpriteCache.loadImage(1900005);
    }

    /**
     * Each phase restarts the animation it waits on, and faceTarget runs after every change to
     * re-apply mode 2 when facingRight is set.
     */
    private void setPhase(byte phase) {
        this.phase = phase;
        switch (this.phase) {
            case 1:
                unit.setStateFromKey((byte) 127);
                // Phases 1 to 4 use frames[0] to frames[3].
                unit.sprite.setAction(frames[0]);
                bannerPanel.setAction(0);
                bannerPanel.setPosition(ScreenSize.halfWidth, ScreenSize.halfHeight + bannerPanel.getBounds().height / 2);
                break;
            case 2:
                unit.sprite.setAction(frames[1]);
                break;
            case 3:
                unit.sprite.setAction(frames[2]);
                // The target's speed and acceleration are zeroed, then the unit snaps to the
                // target's x and moveXInMap gets +25 if the unit started right of the target, or
                // -25 otherwise.
                target.setSpeeds(0, 0);
                target.setAccelX(0);
                target.setAccelY(0);
                unit.setX(target.getX());
                if (facingRight) {
                    unit.moveXInMap(25);
                } else {
                    unit.moveXInMap(-25);
                }
                break;
            case 4:
                unit.sprite.setAction(frames[3]);
                rightPanel.setAction(0);
                leftPanel.setAction(0);
                break;
            case 5: //位移
                // Starts 30 pixels below the bottom of the screen.
                moveY = ScreenSize.screenHeight + 30;
                break;
            case 6:
                resultPanel.setAction(0);
                break;
            case 7:
                flashPanel.setAction(0);
                break;
            case 8:
                gauge = 0;
                break;
        }


        faceTarget();
    }

    private boolean facingRight;

    private void faceTarget() {
        if (facingRight) {
            unit.sprite.setMode(2);
        }
    }

    public void update() {
        // The frame is read before unit.update, so the sound checks below test the frame shown on
        // the previous tick.
        int frame = unit.sprite.getFrame();
        rightPanel.update();
        leftPanel.update();
        updateScene();
        target.update();
        unit.update();
        switch (phase) {
            case 1:
                bannerPanel.update();
                if (bannerPanel.isFinished()) {
                    setPhase((byte) 2);
                }
                break;

            case 2:
                if (frame == 2) {
                    GameController.playSfx("1.wav", 1);
                }
                if (unit.sprite.isFinished()) {
                    setPhase((byte) 3);
                }

                break;
            case 3:
                //开始攻击
                if (frame == 4 || frame == 26 || frame == 40) {
                    GameController.playSfx("1.wav", 1);
                } else if (frame == 10 || frame == 19 || frame == 44) {
                    GameController.playSfx("3.wav", 1);
                } else if (frame == 33) {
                    GameController.playSfx("2.wav", 1);
                }

                // Called with true on every tick of phase 3; phases 6 and 7 call it with false
                // only on result frames 2, 5 and 8.
                unit.tryAttackTarget(target, true);
                if (unit.sprite.isFinished()) {
                    setPhase((byte) 4);
                }

                break;
            case 4:
                // Only rightPanel decides when both side panels switch to frame 1.
                if (rightPanel.isFinished()) {
                    rightPanel.setAction(1);
                    leftPanel.setAction(1);
                    setPhase((byte) 5);
                }
                break;
            case 5:
                //移动
                moveY -= 15;
                if (moveY <= ScreenSize.halfHeight + 30) {
                    //回到中心
                    moveY = ScreenSize.halfHeight + 30;
                    setPhase((byte) 6);
                }
                break;
            case 6:
                // Target state 24 is re-applied on every tick of phases 6 to 8.
                target.setStateFromKey((byte) 24);
                resultPanel.update();
                if (resultPanel.getFrame() == 2 || resultPanel.getFrame() == 5 || resultPanel.getFrame() == 8) {
                    unit.tryAttackTarget(target, false);
                }
                if (resultPanel.getFrame() == 2) {
                    GameController.playSfx("2.wav", 1);
                }
                if (resultPanel.isFinished()) {
                    setPhase((byte) 7);
                }
                break;
            case 7:
                // resultPanel keeps updating in phase 7, so its hit frames can still fire attacks
                // and the sound, but the phase ends only when flashPanel finishes.
                resultPanel.update();
                if (resultPanel.getFrame() == 2 || resultPanel.getFrame() == 5 || resultPanel.getFrame() == 8) {
                    unit.tryAttackTarget(target, false);
                }
                if (resultPanel.getFrame() == 2) {
                    GameController.playSfx("2.wav", 1);
                }
                target.setStateFromKey((byte) 24);
                flashPanel.update();
                if (flashPanel.isFinished()) {
                    setPhase((byte) 8);
                }
                break;
            case 8:
                target.setStateFromKey((byte) 24);
                finishPanel.update(); // 结束动画
                // The finish animation restarts whenever it ends, looping until gauge reaches 100.
                if (finishPanel.isFinished()) {
                    finishPanel.setAction(0);
                }
                gauge += 5;
                if (gauge >= 100) {
                    gauge = 100;
                    finishAttack();
                }
                break;
        }
    }

    /**
     * 攻击结束后复位位置并触发后续动作。
     */
    private void finishAttack() {
        // Positions are restored before attackOne, so the hit uses the pre-cutscene spots and
        // target bounds; the unit then returns to state 1.
        ready = true;
        GameController.getInstance().enterMenuState();
        unit.setPosition(startX, startY);
        target.setPosition(targetX, targetY);
        Vector events = new Vector();
        // The events vector carries a single entry, the next modifier taken from hud.
        events.addElement(hud.nextModifier());
        unit.attackOne(target, target.getBounds(), unit.createHitInfo(0, 0), events);
        unit.setStateFromKey((byte) 1);

    }

    /**
     * Phase 1 draws the normal stage with a purple band behind the banner. Phases 2 to 8 clear to
     * black and draw inside a pushed clip, and phases 5 to 8 draw the target at the screen centre
     * x and moveY instead of its own position.
     */
    public void paint(Graphics g) {
        switch (phase) {
            case 1:
                GameController.getInstance().drawStage(g);
                g.setColor(0x8D1BF7);
                // The band spans the full screen width at the banner's y and height.
                g.fillRect(0, bannerPanel.getBounds().y, ScreenSize.screenWidth, bannerPanel.getBounds().height);
                bannerPanel.draw(g);
                break;
            case 2:
            case 3:
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clearScreenBlack(g);
                GameController.stageData.drawUnits(g);
                target.draw(g);
                unit.draw(g);
                GameController.stageData.drawEffects(g);
                SpritePool.getInstance().paint(g);
                GraphicsUtil.popClip(g);
                break;
            case 4:
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clearScreenBlack(g);
                GameController.stageData.drawUnits(g);
                paintPanels(g);
                rightPanel.draw(g);
                leftPanel.draw(g);
                target.draw(g);
                unit.draw(g);
                GameController.stageData.drawEffects(g);
                SpritePool.getInstance().paint(g);
                GraphicsUtil.popClip(g);
                break;
            case 5:
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clearScreenBlack(g);
                GameController.stageData.drawUnits(g);
                paintPanels(g);
                //中心位移
                target.drawAt(g, ScreenSize.halfWidth, moveY);
                unit.draw(g);
                GameController.stageData.drawEffects(g);
                SpritePool.getInstance().paint(g);
                GraphicsUtil.popClip(g);
                break;
            case 6:
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clearScreenBlack(g);
                GameController.stageData.drawUnits(g);
                paintPanels(g);
                //中心位移
                target.drawAt(g, ScreenSize.halfWidth, moveY);
                unit.draw(g);
                GameController.stageData.drawEffects(g);
                SpritePool.getInstance().paint(g);
                GraphicsUtil.popClip(g);
                resultPanel.draw(g, ScreenSize.halfWidth, moveY);
                break;
            case 7:
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clearScreenBlack(g);
                GameController.stageData.drawUnits(g);
                paintPanels(g);
                //中心位移
                target.drawAt(g, ScreenSize.halfWidth, moveY);
                unit.draw(g);
                GameController.stageData.drawEffects(g);
                SpritePool.getInstance().paint(g);
                GraphicsUtil.popClip(g);
                resultPanel.draw(g, ScreenSize.halfWidth, moveY);
                flashPanel.draw(g, ScreenSize.halfWidth, ScreenSize.halfHeight);
                break;
            case 8:
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clearScreenBlack(g);
                GameController.stageData.drawUnits(g);
                paintPanels(g);
                //中心位移
                target.drawAt(g, ScreenSize.halfWidth, moveY);
                unit.draw(g);
                GameController.stageData.drawEffects(g);
                SpritePool.getInstance().paint(g);
                GraphicsUtil.popClip(g);
                // The finish panel and then the white overlay are drawn after the clip is
                // restored, so at gauge 100 the overlay covers the whole frame.
                finishPanel.draw(g, ScreenSize.halfWidth, moveY); // 结束动画
                // 按进度叠加白色
                UiManager.fillBackground(g, 0xFFFFFF, gauge);
                break;
        }
    }

    /**
     * 绘制攻防面板及底色背景。
     */
    private void paintPanels(Graphics g) {
        // Each panel's first hit rect is filled with the banner purple and the panel image is
        // drawn over it.
        Rect right = rightPanel.getHitRect(0);
        Rect left = leftPanel.getHitRect(0);
        g.setColor(0x8D1BF7);
        // getHitRect may return null. Then that panel's backing fill is skipped, but its image is
        // still drawn.
        if (right != null) {
            g.fillRect(right.x, right.y, right.width, right.height);
        }
        if (left != null) {
            g.fillRect(left.x, left.y, left.width, left.height);
        }
        rightPanel.draw(g);
        leftPanel.draw(g);
    }

    /**
     * ready stays false from here until finishAttack, and phase 1 also puts the unit into state
     * 127.
     */
    public void enter() {
        ready = false;
        setPhase((byte) 1);
    }

    public boolean isReady() {
        return ready;
    }
}
