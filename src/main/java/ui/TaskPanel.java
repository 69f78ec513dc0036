/*
 * Lists the open tasks from TaskRegistry, showing up to five rows at a time, and opens a
 * ResultScreen for the chosen one. refresh builds the items and the SelectionGrid, which update
 * and paint use, so it must run before them. The mode moves between home, list and detail: in the
 * list, OK opens detail, and cancel or down on the first row goes home and resets the
 * SceneManager. In detail, input depends on the ResultScreen's phase.
 */
package ui;

import game.MainGameCanvas;
import game.battle2.SelectionGrid;
import task.ResultScreen;
import task.TaskProgress;
import task.TaskRegistry;
import app.canvas.BaseCanvas;
import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.input.KeyRegistry;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TaskPanel extends Panel
{
    private final byte modeHome = 0;
    private final byte modeList = 1;
    private final byte modeDetail = 2;
    private byte mode;
    /**
     * Y offsets of the five visible rows relative to the panel: 22, 52, 82, 112, 142.
     */
    private int[] rowOffsets;
    private SelectionGrid selection;
    private TaskProgress[] items;
    private ResultScreen detailPanel;
    private boolean loaded;

    public TaskPanel()
    {
        initRowOffsets();
        detailPanel = new ResultScreen(true);
        ResultScreen.loadAssets(); // for the task screens too: the menus are built at each game start
    }

    void enter()
    {
        setMode(modeList);
        SceneManager.setSoftKeys((byte)1, (byte)4);
    }

    void setMode(byte newMode)
    {
        mode = newMode;
        switch (mode) {
            // Home mode hides both soft keys; detail keeps only the right one.
            case modeHome -> SceneManager.setSoftKeys((byte)-1, (byte)-1);
            case modeList -> SceneManager.setSoftKeys((byte)1, (byte)4);
            case modeDetail -> SceneManager.setSoftKeys((byte)-1, (byte)4);
        }
    }

    void initRowOffsets()
    {
        rowOffsets = new int[5];
        int y = 22;
        for (int i = 0; i < rowOffsets.length; i++) {
            rowOffsets[i] = y;
            y += 30;
        }
    }

    void update()
    {
        switch (mode) {
            case modeHome:
                break;
            case modeList:
                // Down calls moveBack and up calls moveForward; down on index 0 leaves the list
                // instead of moving.
                if (MainGameCanvas.isDownPressed()) {
                    if (selection.getIndex() == 0) {
                        returnHome();
                    } else {
                        selection.moveBack(1);
                    }
                } else if (MainGameCanvas.isUpPressed()) {
                    selection.moveForward(1);
                } else if (SceneManager.isCancelTapped()) {
                    returnHome();
                } else if (SceneManager.isOkTapped()) {
                    openDetail();
                }
                break;
            case modeDetail:
                // Phase 1 checks for confirmation and returns to the list on cancel; phase 2 goes
                // back to phase 1 on cancel or the right soft key. Any other phase takes no input
                // here.
                switch (detailPanel.getPhase()) {
                    case 1:
                        detailPanel.checkConfirm();
                        if (SceneManager.isCancelTapped()) {
                            ItemInfoPanel.getInstance().reset();
                            setMode(modeList);
                        }
                        break;
                    case 2:
                        if (SceneManager.isCancelTapped() || BaseCanvas.keyState.isPressed(KeyRegistry.softRightBit)) {
                            ItemInfoPanel.getInstance().reset();
                            detailPanel.setPhase((byte)1);
                        }
                        break;
                }
                break;
        }
    }

    void openDetail()
    {
        // The index is within bounds because the selection was built with items.length entries.
        detailPanel.setup(items[selection.getIndex()]);
        setMode(modeDetail);
    }

    void paint(Graphics g, int x, int y)
    {
        // loaded is false when refresh found no tasks, so nothing is drawn and isInteractive
        // reports false.
        if (!loaded) {
            return;
        }
        int startIdx = selection.getFirstVisible();
        int endIdx = selection.getLastVisible();
        int sel = selection.getIndex();
        for (int i = startIdx; i <= endIdx; i++) {
            // Offsets are taken relative to the first visible row, so scrolling reuses the same
            // five slots; with first visible 3, item 4 lands at y + 52.
            int itemY = rowOffsets[i - startIdx] + y;
            // Subtracting half the font height centres the top-anchored text on itemY.
            GraphicsUtil.drawOutlinedText(g, items[i].data.title, ScreenSize.halfWidth - 10, itemY - GraphicsUtil.fontHeight / 2, 0xFFFECF, 0, Graphics.TOP | Graphics.HCENTER);
            // Tasks in the READY state get an extra marker string to the right of the title.
            if (items[i].getState() == TaskProgress.READY) {
                GraphicsUtil.drawOutlinedText(g, "\u5b8c", ScreenSize.halfWidth + 62, itemY - GraphicsUtil.fontHeight / 2, 16711680, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The cursor is shown only in list mode, so it is hidden while the detail screen is
            // open.
            if (mode == modeList && i == sel) {
                SceneManager.cursorIcon.update();
                SceneManager.cursorIcon.draw(g, ScreenSize.halfWidth + 50, itemY);
            }
        }
        if (mode == modeDetail) {
            detailPanel.render(g);
        }
    }

    void returnHome()
    {
        setMode(modeHome);
        SceneManager.getInstance().reset();
    }

    public void refresh()
    {
        // The arrays are still built when there are no tasks, so selection exists even at zero
        // length.
        loaded = true;
        Vector tasks = TaskRegistry.getInstance().getOpenTasks();
        int count = tasks.size();
        if (count == 0) {
            loaded = false;
        }
        items = new TaskProgress[count];
        for (int j = 0; j < count; j++) {
            items[j] = (TaskProgress)tasks.elementAt(j);
        }
        // The 5 matches the five entries of rowOffsets that paint uses for the visible rows.
        selection = new SelectionGrid(items.length, 5);
    }

    boolean isInteractive()
    {
        return loaded;
    }
}
