/*
 * Shows a teleport map with four nodes and moves a focus between them with the direction keys.
 * loadResources must run before buildMap, which centres the map image, places the nodes at its
 * frame rects and links them. update handles navigation, confirming through ButtonSet.buttonTop
 * and leaving through buttonBottom. It also handles a message that blocks input until the top
 * button completes another press. draw paints the map, the nodes, the focus effect and the buttons
 * that currently apply.
 */
package game.item;

import javax.microedition.lcdui.Graphics;

import app.graphics.AnimatedSprite;
import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;
import game.GameController;
import game.SaveManager;
import game.SpriteCache;
import game.action.SpeechAction;

public class TeleportMap {

    private AnimatedSprite mapResource;
    private ToggleSprite[] nodes;
    ToggleSprite currentNode;
    private AnimatedSprite focusEffect;

    private boolean showingMessage = false;

    public void loadResources() {
        SpriteCache.loadSpriteSheet("/r14", new int[] { 1400001, 1400002, 1400003 }, null, false);
        SpriteCache.loadSpriteSheet("/r22", new int[] { 2200002 }, null, false);
        mapResource = SpriteCache.loadImage(1400001);
    }

    public void buildMap() {
        // Centres the map: with halfWidth 120 and a map 200 wide, x is 20.
        mapResource.setPosition(ScreenSize.halfWidth - mapResource.getBounds().width/2, ScreenSize.halfHeight  - mapResource.getBounds().height/2);

        nodes = new ToggleSprite[4];

        // Nodes 0 and 3 are always active. Nodes 1 and 2 are active only when save flags 28 and 29
        // equal 1. The target values are compared with mode and subMode, and are passed on to the
        // teleport action.
        nodes[0] = new ToggleSprite(1400003, 1400002, 6, true);
        // Node positions come from rects 0, 2, 3 and 4 of frame 0 of the map sprite.
        nodes[0].setPosition(mapResource.getFrameRect(0, 0).x, mapResource.getFrameRect(0, 0).y);
        nodes[0].setTarget(1, 2, 2);

        nodes[1] = new ToggleSprite(1400003, 1400002, 0, SaveManager.playerData.isUnlocked(28) == 1);
        nodes[1].setPosition(mapResource.getFrameRect(0, 2).x, mapResource.getFrameRect(0, 2).y);
        nodes[1].setTarget(3, 12, 3);

        nodes[2] = new ToggleSprite(1400003, 1400002, 8, SaveManager.playerData.isUnlocked(29) == 1);
        nodes[2].setPosition(mapResource.getFrameRect(0, 3).x, mapResource.getFrameRect(0, 3).y);
        nodes[2].setTarget(2, 1, 1);

        nodes[3] = new ToggleSprite(1400003, 1400002, 4, true);
        nodes[3].setPosition(mapResource.getFrameRect(0, 4).x, mapResource.getFrameRect(0, 4).y);
        nodes[3].setTarget(1, 1, 1);

        //设置传送阵连接 (0上 1下 2左 3右)
        nodes[0].links[1] = nodes[2];
        nodes[0].links[2] = nodes[3];

        nodes[1].links[0] = nodes[3];
        nodes[1].links[3] = nodes[2];

        nodes[2].links[0] = nodes[0];
        nodes[2].links[2] = nodes[1];

        // Each link set here has its reverse set too, so the opposite key undoes any move;
        // directions left unset stay null, and moveTo ignores them.
        nodes[3].links[3] = nodes[0];
        nodes[3].links[1] = nodes[1];


        // Focus starts on node 0; setSecondary marks the focused node, and moveTo clears it on the
        // node left behind.
        currentNode = nodes[0];
        currentNode.setSecondary(true);
        focusEffect = SpriteCache.loadImage(2200002);
    }

    public void update() {

        // While a message is shown, nodes and keys are ignored, and only a completed press of the
        // top button closes it.
        if(showingMessage) {
            if (ButtonSet.buttonTop.isDone()) {
                showingMessage = false;
            }
            return;
        }

        for (int i = 0; i < nodes.length; ++i) {
            nodes[i].update();
        }

        // Only the first pressed direction, in the order up, down, left, right, moves the focus in
        // one update.
        if (BaseCanvas.keyState.isPressed(KeyRegistry.key2OrUpBit)) {
            moveTo(currentNode.links[0]);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key8OrDownBit)) {
            moveTo(currentNode.links[1]);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key4OrLeftBit)) {
            moveTo(currentNode.links[2]);
        } else if (BaseCanvas.keyState.isPressed(KeyRegistry.key6OrRightBit)) {
            moveTo(currentNode.links[3]);
        }

        // isDone is true for only one tick after a press ends, so each confirmation is acted on
        // once; confirm is checked before back.
        if (ButtonSet.buttonTop.isDone()) {
            // If the focused node targets the current mode and subMode, a message is shown instead
            // of teleporting, even when the node is active.
            if( currentNode.targetMode == GameController.getInstance().mode && currentNode.targetSubMode == GameController.getInstance().subMode){
                showingMessage = true;
                UiManager.getInstance().showMessage("您已经在这个地方了!");
            }else
            if(currentNode.active) {
                // Queues a speech action with id 10001 and the node's target triple, then triggers
                // it.
                SpeechAction action = new SpeechAction();
                action.spriteSpec.variant = 10001;
                action.setParams(currentNode.targetMode, currentNode.targetSubMode, currentNode.targetEntry);
                GameController.stageData.doors.addElement(action);
                action.trigger(1);
                GameController.getInstance().transport(10001);
            }else {
                showingMessage = true;
                UiManager.getInstance().showMessage("传送阵未激活!");
            }
        } else if (ButtonSet.buttonBottom.isDone()) {
            // Buttons are reset on leaving, so none carries a pressed state into the menu.
            GameController.getInstance().enterMenuState();
            ButtonSet.resetButtons();
        }
    }

    private void moveTo(ToggleSprite node) {
        if (node != null) {
            currentNode.setSecondary(false);
            currentNode = node;
            currentNode.setSecondary(true);
        }
    }

    public void draw(Graphics g) {
        mapResource.draw(g);

        for (int i = 0; i < nodes.length; ++i) {
            ToggleSprite n = nodes[i];
            n.paint(g);
            if (currentNode == n) {
                // The focus effect is advanced here, once per draw, and drawn at the focused
                // node's position.
                focusEffect.update();
                focusEffect.draw(g, n.posX, n.posY);
            }
        }

        // During a message only button 1, the top button, is drawn, since back is ignored then.
        if(showingMessage){
            UiManager.getInstance().draw(g);
            ButtonSet.drawButton(g, (byte)1);
        }else {
            ButtonSet.drawButton(g, (byte) 1);
            ButtonSet.drawButton(g, (byte) 4);
        }

    }
}
