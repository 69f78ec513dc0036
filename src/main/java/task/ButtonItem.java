/*
 * A task-list entry that draws as frame 9 with its label raised half a font height, and when run
 * closes the task manager before starting its stored script step.
 */
package task;

import app.canvas.GraphicsUtil;
import game.GameController;

import javax.microedition.lcdui.Graphics;

public class ButtonItem extends TaskItem {
    private int scriptId;

    ButtonItem(String s, int id) {
        label = s;
        scriptId = id;
        type = 2;
    }

    void draw(Graphics g, int x, int y) {
        TaskManager.drawFrame(g, x, y, 9);
        GraphicsUtil.drawOutlinedText(g, label, x, y - GraphicsUtil.fontHeight / 2, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
    }

    void run() {
        TaskManager.getInstance().hide();
        GameController.getInstance().runScriptStep(scriptId);
    }
}
