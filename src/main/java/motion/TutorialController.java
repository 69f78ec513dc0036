/*
 * Plays scripted scenes as a lazily created singleton. Factory methods pack Command objects with
 * numeric types 601 to 620 and int args. handleEvent applies each command's one-time effect, and
 * isEventDone is then polled to drive the multi-frame ones (scroll, fade, wait, resize, screen
 * move) until they report completion. The viewport keeps a world position and a draw rect, which
 * three LinearMovers animate. In state 2, update drains the CommandQueue, updates the message box
 * and places widgets, and it always advances the line-by-line text reveal. paint draws gradient,
 * widgets and fade box inside the viewport's target rect, then the text; widget-index commands
 * assume a 601 load came first.
 */
package motion;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;
import app.geom.Point;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.base.core.ui.Dialog;
import app.text.TextBlock;
import app.text.TextFont;
import app.text.TextLayout;
import engine.core.view.MessageBox;
import engine.core.map.TileMap;

import game.GameController;
import game.SpriteCache;
import game.StageScreen;
import game.battle2.Command;
import game.item.UiManager;

import game.command.CommandQueue;

import javax.microedition.lcdui.Graphics;

public class TutorialController {
    /**
     * Replaced by a fresh TileMap on every 602 command; until then the default one from the
     * constructor supplies paint's clip rect.
     */
    private TileMap viewport;
    /**
     * One mover per widget, parallel by index to widgets, widgetIds and widgetVisible;
     * layoutWidgets copies each anchor's position into its widget.
     */
    private LinearMover[] anchors;
    /**
     * Drives the viewport's world position, for scrolls and for screen moves that set moveSource.
     */
    private LinearMover sourceMover;
    /**
     * Drives the viewport's draw position during screen moves.
     */
    private LinearMover targetMover;
    /**
     * Its x and y carry width and height, not a position.
     */
    private LinearMover sizeMover;
    /**
     * The fixed corner in world coordinates, recorded by applyResize and read by updateResize on
     * each step.
     */
    private Point sourceCorner;
    private Point targetCorner;
    /**
     * Added to screen coordinates when viewport and screen-move commands are built, not when they
     * run.
     */
    private int offsetY;
    private int offsetX;
    private int backgroundColor;
    private StageScreen stageScreen;
    private AnimatedSprite[] widgets;
    private int[] widgetIds;
    private boolean[] widgetVisible;
    private MessageBox messageBox;
    /**
     * Frames left in a 607 wait; decremented once per poll.
     */
    private int countdown;
    /**
     * True when the current fade steps over several polls; false makes it finish on the first
     * poll.
     */
    private boolean animating;
    private boolean fadeIn;
    /**
     * Fade box level from 0 to 100, passed to drawBox; fade-in runs from 100 down to 0, fade-out
     * from 0 up to 100, and 0 draws nothing.
     */
    private int progress;
    /**
     * State 1 advances to 2 on the next update; only state 2 processes the queue and widgets.
     */
    private byte state;
    /**
     * Row spacing for text: the font height plus two pixels of gap.
     */
    private static final int lineHeight = GraphicsUtil.fontHeight + 2;
    /**
     * Index of the line being revealed; it reaches textLines.length once every line is shown,
     * which stops advanceText.
     */
    private int currentLine;
    /**
     * Pixels the text has scrolled up, always a multiple of lineHeight.
     */
    private int scrollOffset;
    /**
     * Layouts for each wrapped line, handed to the matching TextBlock only when advanceText
     * reaches it.
     */
    private TextLayout[] lineTexts;
    private TextBlock[] textLines;
    private Rect textArea;
    /**
     * Created by a 611 command; while null, no gradient is painted.
     */
    private Dialog gradient;
    private boolean gradientFromLeft;
    private static TutorialController instance;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static TutorialController getInstance() {
        if (instance == null) {
            instance = new TutorialController();
        }
        return instance;
    }

    /**
     * Allocates the movers and corner points once so later commands reuse them instead of
     * allocating per event.
     */
    private TutorialController() {
        this.backgroundColor = 0;
        this.textArea = new Rect();
        this.sourceMover = new LinearMover();
        this.viewport = new TileMap();
        this.messageBox = new MessageBox(GameController.shakePatterns);
        this.sourceCorner = new Point();
        this.targetCorner = new Point();
        this.sizeMover = new LinearMover();
        this.targetMover = new LinearMover();
    }

    /**
     * Discards the previous viewport, so any draw position or size left by earlier moves or
     * resizes is lost.
     */
    private void initViewport(int screenX, int screenY, int worldX, int worldY, int width, int height) {
        this.viewport = new TileMap(screenX, screenY, width, height);
        this.viewport.setPosition(worldX, worldY);
    }

    /**
     * Only visible widgets are moved to their anchor and updated; hidden ones keep their last
     * position and are not updated.
     */
    private void layoutWidgets() {
        if (this.widgets == null) {
            return;
        }
        int numWidgets = this.widgets.length;
        for (int i = 0; i < numWidgets; i++) {
            if (this.widgetVisible[i]) {
                this.widgets[i].setPosition(this.anchors[i].getX(), this.anchors[i].getY());
                this.widgets[i].update();
            }
        }
    }

    /**
     * Stores the state that update reads on its next call.
     */
    public void setState(byte newState) {
        switch (newState) {
        }
        this.state = newState;
    }

    /**
     * In state 1 this call only moves to state 2, so queue processing starts one update later;
     * advanceText runs whatever the state.
     */
    public void update() {
        switch (this.state) {
            case 1:
                setState((byte) 2);
                break;
            case 2:
                CommandQueue.getInstance().processAll();
                this.messageBox.update();
                layoutWidgets();
                break;
        }
        advanceText();
    }

    /**
     * Applies a command's immediate effect and returns; unknown types are ignored. 614 sets the
     * game state to 35 and this controller to 2; 615 frees widgets and returns the game to state
     * 2.
     */
    public void handleEvent(Command command) {
        switch (command.type) {
            case 601:
                loadWidgets(command);
                return;
            case 602:
                applyViewport(command);
                return;
            case 603:
                applyScroll(command);
                return;
            case 604:
                setBackgroundColor(command);
                return;
            case 605:
                moveWidget(command);
                return;
            case 606:
                startFade(command);
                return;
            case 607:
                setCountdown(command);
                return;
            case 608:
                runMessageBox(command);
                return;
            case 609:
                setWidgetAction(command);
                return;
            case 610:
                applyResize(command);
                return;
            case 611:
                showGradient(command);
                return;
            case 612:
                applyPoint(command);
                return;
            case 613:
                loadText(command);
                return;
            case 614:
                GameController.getInstance().setState((byte) 35);
                setState((byte) 2);
                return;
            case 615:
                releaseWidgets();
                GameController.getInstance().setState((byte) 2);
                return;
            case 620:
                resetScene(command);
                return;
            default:
                return;
        }
    }

    /**
     * Types with no per-frame work report done at once; the five listed take one step per call and
     * return true only when their animation or wait has finished.
     */
    public boolean isEventDone(Command command) {
        boolean eventDone = true;
        switch (command.type) {
            case 603:
                eventDone = updateScroll(command);
                break;
            case 606:
                eventDone = updateFade(command);
                break;
            case 607:
                eventDone = updateCountdown(command);
                break;
            case 610:
                eventDone = updateResize(command);
                break;
            case 612:
                eventDone = updatePoint(command);
                break;
        }
        return eventDone;
    }

    /**
     * Previous sprites are freed first. Each arg is a sprite id; every widget starts hidden with a
     * fresh anchor, and the id batch is loaded with modes 1 and 2 before each image is fetched.
     */
    private void loadWidgets(Command command) {
        releaseWidgets();
        int numWidgets = command.args.length;
        this.widgets = new AnimatedSprite[numWidgets];
        this.widgetIds = new int[numWidgets];
        this.widgetVisible = new boolean[numWidgets];
        this.anchors = new LinearMover[numWidgets];
        for (int i = 0; i < numWidgets; i++) {
            this.widgetIds[i] = command.args[i];
            this.widgetVisible[i] = false;
            this.anchors[i] = new LinearMover();
        }
        SpriteCache.loadSpriteBatch("/r17", this.widgetIds, null, (byte) 1, false);
        SpriteCache.loadSpriteBatch("/r17", this.widgetIds, null, (byte) 2, false);
        for (int i = 0; i < numWidgets; i++) {
            this.widgets[i] = SpriteCache.loadImage(this.widgetIds[i]);
        }
    }

    /**
     * Frees the cached sprites by id and drops the widget and text arrays, so nothing of them is
     * laid out or painted until the next load.
     */
    public void releaseWidgets() {
        if (this.widgetIds != null) {
            SpriteCache.releaseAll(this.widgetIds);
        }
        this.textLines = null;
        this.lineTexts = null;
        this.widgets = null;
        this.widgetIds = null;
        this.widgetVisible = null;
    }

    /**
     * The screen position gets offsetX/offsetY added when the command is built, not when it runs.
     * World values pass through unchanged.
     */
    public Command newViewportEvent(int viewportX, int viewportY, int worldX, int worldY, int width, int height) {
        // Args follow the order initViewport takes them: screen x, screen y, world x, world y,
        // width, height.
        Command command = new Command(602);
        command.args = new int[6];
        command.args[0] = viewportX + this.offsetX;
        command.args[1] = viewportY + this.offsetY;
        command.args[2] = worldX;
        command.args[3] = worldY;
        command.args[4] = width;
        command.args[5] = height;
        return command;
    }

    private void applyViewport(Command command) {
        initViewport(command.args[0], command.args[1], command.args[2], command.args[3], command.args[4], command.args[5]);
    }

    /**
     * corner uses the codes listed for applyResize; speed and accel go straight to the size
     * mover's setSpeed.
     */
    public Command newViewportSizeEvent(int corner, int speed, int accel, int width, int height) {
        Command command = new Command(610);
        command.args = new int[5];
        command.args[0] = corner;
        command.args[1] = speed;
        command.args[2] = accel;
        command.args[3] = width;
        command.args[4] = height;
        return command;
    }

    /**
     * sizeMover interpolates from the current target width/height to the requested size. The
     * markers record which corner stays fixed: 1 top-left, 2 top-right, 3 bottom-right, 4
     * bottom-left, 5 centre. Any other corner still sets the route but leaves the markers
     * unchanged.
     */
    private void applyResize(Command command) {
        Rect src = this.viewport.getSourceRect();
        Rect dst = this.viewport.getTargetRect();
        this.sizeMover.setSpeed(command.args[1], command.args[2]);
        this.sizeMover.setRoute(dst.width, dst.height, command.args[3], command.args[4]);
        // The markers come from the rects before any resize step, so updateResize keeps measuring
        // from the same fixed corner throughout.
        switch (command.args[0]) {
            case 1:
                this.sourceCorner.x = src.x;
                this.sourceCorner.y = src.y;
                this.targetCorner.x = dst.x;
                this.targetCorner.y = dst.y;
                return;
            case 2:
                this.sourceCorner.x = src.x + src.width;
                this.sourceCorner.y = src.y;
                this.targetCorner.x = dst.x + dst.width;
                this.targetCorner.y = dst.y;
                return;
            case 3:
                this.sourceCorner.x = src.x + src.width;
                this.sourceCorner.y = src.y + src.height;
                this.targetCorner.x = dst.x + dst.width;
                this.targetCorner.y = dst.y + dst.height;
                return;
            case 4:
                this.sourceCorner.x = src.x;
                this.sourceCorner.y = src.y + src.height;
                this.targetCorner.x = dst.x;
                this.targetCorner.y = dst.y + dst.height;
                return;
            case 5:
                this.sourceCorner.x = src.centerX();
                this.sourceCorner.y = src.centerY();
                this.targetCorner.x = dst.centerX();
                this.targetCorner.y = dst.centerY();
                return;
            default:
                return;
        }
    }

    /**
     * The viewport size follows sizeMover, and the edges are pulled back from the recorded
     * markers so the chosen corner stays put. For example, a marker x of 100 with a current width
     * of 40 gives 60. Case 1 needs no correction. Case 5 subtracts half the size: a marker of 50
     * with width 40 gives 30.
     */
    private boolean updateResize(Command command) {
        boolean result = this.sizeMover.step();
        // Size is applied first so the edges below are derived from this step's size. For case 3,
        // a marker of (100, 80) and a size of (40, 30) put the origin at (60, 50).
        this.viewport.setSize(this.sizeMover.getX(), this.sizeMover.getY());
        switch (command.args[0]) {
            case 1:
                break;
            case 2:
                this.viewport.setX(this.sourceCorner.x - this.sizeMover.getX());
                this.viewport.setDrawX(this.targetCorner.x - this.sizeMover.getX());
                break;
            case 3:
                this.viewport.setPosition(this.sourceCorner.x - this.sizeMover.getX(), this.sourceCorner.y - this.sizeMover.getY());
                this.viewport.setDrawPosition(this.targetCorner.x - this.sizeMover.getX(), this.targetCorner.y - this.sizeMover.getY());
                break;
            case 4:
                this.viewport.setY(this.sourceCorner.y - this.sizeMover.getY());
                this.viewport.setDrawY(this.targetCorner.y - this.sizeMover.getY());
                break;
            case 5:
                this.viewport.setPosition(this.sourceCorner.x - (this.sizeMover.getX() / 2), this.sourceCorner.y - (this.sizeMover.getY() / 2));
                this.viewport.setDrawPosition(this.targetCorner.x - (this.sizeMover.getX() / 2), this.targetCorner.y - (this.sizeMover.getY() / 2));
                break;
        }
        return result;
    }

    /**
     * The destination is in screen coordinates plus the offsets; moveSource is packed as 1 or 0.
     */
    public Command newScreenMoveEvent(int destX, int destY, int speed, int accel, boolean moveSource) {
        Command command = new Command(612);
        command.args = new int[5];
        command.args[0] = destX + this.offsetX;
        command.args[1] = destY + this.offsetY;
        command.args[2] = speed;
        command.args[3] = accel;
        command.args[4] = toInt(moveSource);
        return command;
    }

    /**
     * targetMover runs from the viewport origin to the raw destination. sourceMover's goal goes
     * through toWorldX/Y first. When moveSource is false, sourceMover keeps whatever route it had
     * before.
     */
    private void applyPoint(Command command) {
        // The screen move starts from the viewport's current draw position.
        int ox = this.viewport.getDrawX();
        int oy = this.viewport.getDrawY();
        this.targetMover.setSpeed(command.args[2], command.args[3]);
        this.targetMover.setRoute(ox, oy, command.args[0], command.args[1]);
        if (toBool(command.args[4])) {
            this.sourceMover.setSpeed(command.args[2], command.args[3]);
            int sx = this.viewport.getX();
            int sy = this.viewport.getY();
            // The screen destination is converted to world coordinates once, through the viewport
            // as it stands now, not re-converted on each step.
            int dx = this.viewport.toWorldX(command.args[0]);
            int dy = this.viewport.toWorldY(command.args[1]);
            this.sourceMover.setRoute(sx, sy, dx, dy);
        }
    }

    /**
     * Completion depends on targetMover alone. If sourceMover has the longer route, it can still be
     * short of its goal when this returns true.
     */
    private boolean updatePoint(Command command) {
        boolean result = this.targetMover.step();
        // The draw position follows targetMover on every poll, including the last one.
        this.viewport.setDrawPosition(this.targetMover.getX(), this.targetMover.getY());
        if (toBool(command.args[4])) {
            this.sourceMover.step();
            this.viewport.setPosition(this.sourceMover.getX(), this.sourceMover.getY());
        }
        return result;
    }

    /**
     * World coordinates are stored as given; no screen offset is added.
     */
    public Command newWorldMoveEvent(int worldX, int worldY, int speed, int accel) {
        Command command = new Command(603);
        command.args = new int[4];
        command.args[0] = worldX;
        command.args[1] = worldY;
        command.args[2] = speed;
        command.args[3] = accel;
        return command;
    }

    /**
     * Moves the viewport's world position from where it is to the given target.
     */
    private void applyScroll(Command command) {
        this.sourceMover.setSpeed(command.args[2], command.args[3]);
        this.sourceMover.setRoute(this.viewport.getX(), this.viewport.getY(), command.args[0], command.args[1]);
    }

    /**
     * One mover step per poll; the world position is updated every time and the scroll ends when
     * the mover reports arrival.
     */
    private boolean updateScroll(Command command) {
        boolean result = this.sourceMover.step();
        this.viewport.setPosition(this.sourceMover.getX(), this.sourceMover.getY());
        return result;
    }

    /**
     * The new colour takes effect at the next paint, which clears the whole screen with it.
     */
    private void setBackgroundColor(Command command) {
        this.backgroundColor = command.args[0];
    }

    /**
     * fromLeft is packed as 1 or 0; the two colours pass through unchanged.
     */
    public Command newGradientEvent(boolean fromLeft, int fromColor, int toColor) {
        Command command = new Command(611);
        command.args = new int[3];
        command.args[0] = toInt(fromLeft);
        command.args[1] = fromColor;
        command.args[2] = toColor;
        return command;
    }

    /**
     * A left-origin gradient is sized by screen width and later drawn vertically; otherwise it is
     * sized by screen height and drawn horizontally. Each call replaces the previous gradient.
     */
    private void showGradient(Command command) {
        this.gradientFromLeft = toBool(command.args[0]);
        if (this.gradientFromLeft) {
            this.gradient = new Dialog(ScreenSize.screenWidth, true);
        } else {
            this.gradient = new Dialog(ScreenSize.screenHeight, true);
        }
        this.gradient.setColors(command.args[1], command.args[2]);
    }

    /**
     * Only the anchor moves; the widget catches up at the next layoutWidgets in state 2, and only
     * while it is visible.
     */
    private void moveWidget(Command command) {
        this.anchors[command.args[0]].setPosition(command.args[1], command.args[2]);
    }

    /**
     * Any non-zero arg reads as true, matching toInt's 1 and 0 packing.
     */
    private boolean toBool(int val) {
        return val != 0;
    }

    private int toInt(boolean val) {
        return val ? 1 : 0;
    }

    /**
     * The animate flag only takes effect when fastDevice is set. Otherwise the fade finishes
     * on the first poll.
     */
    public Command newWidgetEvent(int widgetIndex, boolean fadeIn, boolean animate) {
        Command command = new Command(606);
        command.args = new int[3];
        command.args[0] = widgetIndex;
        command.args[1] = toInt(fadeIn);
        if (ScreenSize.fastDevice) {
            command.args[2] = toInt(animate);
        } else {
            command.args[2] = toInt(false);
        }
        return command;
    }

    /**
     * Fade-in shows the widget at once with progress 100 so the box covers it; fade-out keeps the
     * widget visible and starts at 0.
     */
    private void startFade(Command command) {
        this.fadeIn = toBool(command.args[1]);
        if (this.fadeIn) {
            this.widgetVisible[command.args[0]] = this.fadeIn;
            this.progress = 100;
        } else {
            this.progress = 0;
        }
        this.animating = toBool(command.args[2]);
    }

    /**
     * Animated fades move 10 per poll, so a full run from 100 to 0 ends on the tenth poll. On
     * completion visibility is set to fadeIn, so a fade-out hides its widget only at the end.
     */
    private boolean updateFade(Command command) {
        boolean result = false;
        if (this.animating) {
            if (this.fadeIn) {
                this.progress -= 10;
                if (this.progress <= 0) {
                    this.progress = 0;
                    result = true;
                }
            } else {
                this.progress += 10;
                if (this.progress >= 100) {
                    this.progress = 100;
                    result = true;
                }
            }
        } else {
            result = true;
            if (this.fadeIn) {
                this.progress = 0;
            } else {
                this.progress = 100;
            }
        }
        if (result) {
            this.widgetVisible[command.args[0]] = this.fadeIn;
        }
        return result;
    }

    /**
     * The delay counts polls of isEventDone, not time.
     */
    public Command newWaitEvent(int delayFrames) {
        Command command = new Command(607);
        command.args = new int[1];
        command.args[0] = delayFrames;
        return command;
    }

    private void setCountdown(Command command) {
        this.countdown = command.args[0];
    }

    /**
     * Done when the count reaches zero: a delay of 3 finishes on the third poll, and 0 or a
     * negative delay on the first.
     */
    private boolean updateCountdown(Command command) {
        this.countdown--;
        if (this.countdown <= 0) {
            return true;
        }
        return false;
    }

    /**
     * The arg becomes the message box mode; the box then updates inside update while in state 2.
     */
    private void runMessageBox(Command command) {
        this.messageBox.setMode(command.args[0]);
        this.messageBox.show();
    }

    /**
     * The index must refer to a loaded widget; the action value is passed to the sprite as is.
     */
    private void setWidgetAction(Command command) {
        this.widgets[command.args[0]].setAction(command.args[1]);
    }

    public Command newResetEvent(int levelId, int flag) {
        Command command = new Command(620);
        command.args = new int[2];
        command.args[0] = levelId;
        command.args[1] = flag;
        return command;
    }

    /**
     * Frees widgets and text, drops the dialogue panel reference and asks the game controller for
     * the shop.
     */
    private void resetScene(Command command) {
        releaseWidgets();
        this.stageScreen = null;
        GameController.getInstance().requestShop();
    }

    public Command newLoadTextEvent(int textId) {
        Command command = new Command(613);
        command.args = new int[1];
        command.args[0] = textId;
        return command;
    }

    // Places the text area below the last visible widget, or at the default top if none is shown.
    private void positionText() {
        int lastVisible = -1;
        for (int i = 0; i < this.widgetVisible.length; i++) {
            if (this.widgetVisible[i]) {
                lastVisible = i;
            }
        }
        if (lastVisible >= 0) {
            // With a last visible widget 60 pixels tall, the text starts at y 100 and gets
            // screenHeight minus 120 in height.
            int textTop = 40 + this.widgets[lastVisible].getBounds().height;
            this.textArea.set(10, textTop, ScreenSize.screenWidth - 20, (ScreenSize.screenHeight - textTop) - 20);
            return;
        }
        // Default area: 10-pixel side margins, top at 40 and 20 pixels kept free at the bottom.
        this.textArea.set(10, 40, ScreenSize.screenWidth - 20, (ScreenSize.screenHeight - 20) - 40);
    }

    private void loadText(Command command) {
        // Positioned first, so the text area is up to date even when the panel or text is missing.
        positionText();
        this.stageScreen = GameController.getInstance().dialoguePanel;
        if (this.stageScreen == null) {
            return;
        }
        // A missing text id clears any previous text, so nothing is revealed or painted.
        if (this.stageScreen.getTexts().findEntry(command.args[0]) == null) {
            this.textLines = null;
            this.lineTexts = null;
            return;
        }
        // Wrapped to the text area's width, which is why positionText must run first.
        String[] lines = TextFont.wrapText(this.stageScreen.getTexts().getText(command.args[0], 0), this.textArea.width, GraphicsUtil.getFont(), 0, UiManager.stringTable);
        int numLines = lines.length;
        this.textLines = new TextBlock[numLines];
        this.lineTexts = new TextLayout[numLines];
        byte[] styles = {-1, -2};
        for (int i = 0; i < numLines; i++) {
            this.lineTexts[i] = UiManager.textRenderer.layoutText(lines[i], this.textArea.width);
            this.textLines[i] = new TextBlock();
            this.textLines[i].setData(styles);
        }
        // Only the first line gets its layout now; advanceText hands out the rest one by one as
        // each finishes.
        this.textLines[0].setLayout(this.lineTexts[0]);
        this.currentLine = 0;
        this.scrollOffset = 0;
    }

    private void advanceText() {
        if (this.textLines == null || this.currentLine >= this.textLines.length) {
            return;
        }
        if (this.textLines[this.currentLine].isFinished()) {
            this.currentLine++;
            if (((this.currentLine + 1) * lineHeight) - this.scrollOffset > this.textArea.height) {
                this.scrollOffset += lineHeight;
            }
            if (this.currentLine < this.textLines.length) {
                this.textLines[this.currentLine].setLayout(this.lineTexts[this.currentLine]);
            }
        }
    }

    /**
     * Clipped to the text area. Lines without text still take a row, so later lines keep their
     * positions.
     */
    private void paintText(Graphics g) {
        if (this.textLines == null) {
            return;
        }
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, this.textArea);
        // Starting above the area by the scroll offset pushes scrolled-off lines outside the clip.
        int y = this.textArea.y - this.scrollOffset;
        int x = this.textArea.x;
        for (int i = 0; i < this.textLines.length; i++) {
            if (this.textLines[i].getText() != null) {
                this.textLines[i].draw(g, x, y, Graphics.TOP | Graphics.LEFT, null);
            }
            y += lineHeight;
        }
        GraphicsUtil.popClip(g);
    }

    /**
     * The arg becomes the message box mode used by runMessageBox.
     */
    public Command newShakeEvent(int type) {
        Command command = new Command(608);
        command.args = new int[1];
        command.args[0] = type;
        return command;
    }

    /**
     * Both values are used as is: the index into widgets and the action given to that sprite.
     */
    public Command newWidgetActionEvent(int widgetIndex, int action) {
        Command command = new Command(609);
        command.args = new int[2];
        command.args[0] = widgetIndex;
        command.args[1] = action;
        return command;
    }

    public Command newBackgroundColorEvent(int color) {
        Command command = new Command(604);
        command.args = new int[1];
        command.args[0] = color;
        return command;
    }

    /**
     * The caller's array becomes args directly, so changing it before the command runs changes
     * which sprites load.
     */
    public Command newLoadWidgetsEvent(int[] widgetIds) {
        Command command = new Command(601);
        command.args = widgetIds;
        return command;
    }

    /**
     * The index selects an anchor; x and y become its position as given.
     */
    public Command newMoveWidgetEvent(int anchorIndex, int x, int y) {
        Command command = new Command(605);
        command.args = new int[3];
        command.args[0] = anchorIndex;
        command.args[1] = x;
        command.args[2] = y;
        return command;
    }

    /**
     * The gradient spans the full screen height or width from the origin; paint's viewport clip
     * trims it.
     */
    private void paintGradient(Graphics g) {
        if (this.gradient == null) {
            return;
        }
        if (this.gradientFromLeft) {
            this.gradient.drawVertical(g, 0, 0, ScreenSize.screenHeight, false);
        } else {
            this.gradient.drawHorizontal(g, 0, 0, ScreenSize.screenWidth, false);
        }
    }

    /**
     * The fade box covers the whole viewport rect and is skipped entirely at progress 0.
     */
    private void paintProgress(Graphics g, Rect viewportBounds) {
        if (this.progress > 0) {
            UiManager.drawBox(g, viewportBounds, 0, this.progress, true);
        }
    }

    /**
     * Widgets are drawn at their own world positions, converted through the viewport, so they
     * follow its movement.
     */
    private void paintWidgets(Graphics g) {
        if (this.widgets == null) {
            return;
        }
        int numWidgets = this.widgets.length;
        for (int i = 0; i < numWidgets; i++) {
            if (this.widgetVisible[i]) {
                AnimatedSprite widget = this.widgets[i];
                widget.draw(g, this.viewport.toScreenX(widget.getX()), this.viewport.toScreenY(widget.getY()));
            }
        }
    }

    /**
     * Order matters. The gradient, widgets and the fade box on top are all clipped to the viewport
     * target rect. Text is drawn last, under its own clip.
     */
    public void paint(Graphics g) {
        // Cleared before the viewport clip is pushed, so the background colour is not limited to
        // the viewport.
        GraphicsUtil.clearScreen(g, this.backgroundColor);
        GraphicsUtil.pushClip(g);
        Rect screenBounds = this.viewport.getTargetRect();
        GraphicsUtil.setClipRect(g, screenBounds);
        paintGradient(g);
        paintWidgets(g);
        paintProgress(g, screenBounds);
        GraphicsUtil.popClip(g);
        paintText(g);
    }
}
