/*
 * Drives a small prompt screen as a state machine: showPrompt enters the exit confirmation, update
 * reads keys through MainGameCanvas once per frame, and paint draws the screen of the current
 * state. The menu key in the exit prompt leads to the more-games prompt, whose action key, like
 * the visit prompt's, asks the MIDlet to open url and then closes the game. The message column is
 * centered in the canvas rect, while width and height from setLayout place the logo and the two
 * soft-key labels.
 */
package app.prompt;

import app.resource.ResourceLoader;
import app.geom.Rect;
import app.graphics.Image2;
import app.canvas.GraphicsUtil;
import game.GameConfig;
import game.MainGameCanvas;
import game.MainMidlet;
import game.item.ButtonSet;

import javax.microedition.lcdui.Graphics;

/*二级退出提示*/
public class ExitPromptScreen implements Runnable {

	/**
	 * State codes for setState; any other value makes update and paint do nothing.
	 */
	public static final byte VISIT_PROMPT = 5;

	public static final byte EXIT_PROMPT = 6;

	public static final byte MORE_GAMES_PROMPT = 7;

	private static final String[] visitMessages = new String[] {
			"你确定要访问", "游戏频道", "并退出游戏吗？" };

	private static final String[] exitMessages = new String[] { "确认退出" };

	private static final String[] moreGamesMessages = new String[] {
			"更多精彩游戏", "尽在游戏频道", "wap.games.example" };

	private String url;

	private boolean openInThread;

	private byte state;

	private Image2 logoImage;

	private Rect canvas;

	private int width;

	/** 宽一半 */
	private int halfWidth;

	/** 高 */
	private int height;

	/** 高一半 */
	private int halfHeight;

	/** 左按键是否为第一个按键 */
	private boolean leftButtonFirst;

	public ExitPromptScreen(Rect canvas, String url) {
		setCanvas(canvas);
		this.url = url;

		// The logo is loaded only for platformType 2; otherwise drawLogo skips it.
		if (GameConfig.platformType == 2) {
			loadLogo();
		}
	}

	public void setLayout(int width, int height, boolean openInThread,
			boolean leftButtonFirst) {
		this.width = width;
		this.height = height;
		// The halves center the logo in drawLogo; width and height place the soft-key labels in
		// drawButtons.
		this.halfWidth = this.width / 2;
		this.halfHeight = this.height / 2;
		this.openInThread = openInThread;
		this.leftButtonFirst = leftButtonFirst;
	}

	private void setCanvas(Rect source) {
		this.canvas = new Rect(source);
	}

	public void showPrompt() {
		setState(EXIT_PROMPT);
	}

	private void updateVisitPrompt() {
		if (MainGameCanvas.isActionPressed()) {
			openLink();
		} else if (MainGameCanvas.isBackPressed()) {
			MainGameCanvas.getInstance().showMainMenu();
		}

		// resetButtons runs every frame in this state, whether or not a key matched.
		ButtonSet.resetButtons();
	}

	private void drawVisitPrompt(Graphics g) {
		GraphicsUtil.clearScreenBlack(g);
		drawLogo(g);
		drawOptions(g, visitMessages);
		drawButtons(g, "确认", "返回");
	}

	/**
	 * The soft key goes back to the main menu. The menu key does not quit at once; it moves to the
	 * more-games prompt, whose back key closes the game.
	 */
	private void updateExitPrompt() {
		if (MainGameCanvas.isSoftKeyPressed()) {
			MainGameCanvas.getInstance().showMainMenu();
		} else if (MainGameCanvas.isMenuKeyPressed()) {
			setState(MORE_GAMES_PROMPT);
		}

		ButtonSet.resetButtons();
	}

	private void drawExitPrompt(Graphics g) {
		GraphicsUtil.clearScreenBlack(g);
		drawOptions(g, exitMessages);
		drawButtons(g, "否", "是");
	}

	/**
	 * Unlike the other two states, no ButtonSet.resetButtons call follows here.
	 */
	private void updateMoreGamesPrompt() {
		if (MainGameCanvas.isActionPressed()) {
			openLink();
		} else if (MainGameCanvas.isBackPressed()) {
			MainGameCanvas.getInstance().stopAndClose();
		}
	}

	private void drawMoreGamesPrompt(Graphics g) {
		GraphicsUtil.clearScreenBlack(g);
		drawLogo(g);
		drawOptions(g, moreGamesMessages);
		drawButtons(g, "确认", "退出");
	}

	private void drawLogo(Graphics g) {
		if (this.logoImage != null) {
			// Centered on halfWidth and halfHeight from setLayout, not on the canvas rect.
			GraphicsUtil.drawSprite(g, this.logoImage, this.halfWidth,
					this.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
		}

	}

	private void drawOptions(Graphics g, String[] lines) {
		// Lines are 2 pixels apart and centered on the canvas rect's center x.
		drawButtonColumn(g, lines, this.canvas, GraphicsUtil.fontHeight, 2);
	}

	private static void drawButtonColumn(Graphics g, String[] buttons,
			Rect area, int lineHeight, int spacing) {
		int count = buttons.length;
		int step = lineHeight + spacing;

		// Shift binds looser than minus, so this halves the height left over by the block: three
		// lines of 16 with spacing 2 make a 52-pixel block, and a height of 320 gives top 134.
		int top = area.height - (step * count - spacing) >> 1;
		int centerX = area.centerX();
		int y = top;

		for (int i = 0; i < count; ++i) {
			GraphicsUtil.drawOutlinedText(g, buttons[i], centerX, y,
					15790136, 8402984, Graphics.TOP | Graphics.HCENTER);
			y += step;
		}

	}

	public void setState(byte state) {
		this.state = state;
		switch (this.state) {
		}

	}

	public void update() {
		switch (this.state) {
		case VISIT_PROMPT:
			updateVisitPrompt();
			break;
		case EXIT_PROMPT:
			updateExitPrompt();
			break;
		case MORE_GAMES_PROMPT:
			updateMoreGamesPrompt();
		}

	}

	public void paint(Graphics g) {
		switch (this.state) {
		case VISIT_PROMPT:
			drawVisitPrompt(g);
			break;
		case EXIT_PROMPT:
			drawExitPrompt(g);
			break;
		case MORE_GAMES_PROMPT:
			drawMoreGamesPrompt(g);
		}

	}

	private void loadLogo() {
		if (this.logoImage == null) {
			ResourceLoader loader = new ResourceLoader("/r0");
			this.logoImage = loader.load("last.png").getImage();
		}

	}

	public void openLink() {
		openLinkOrExit();
	}

	private void openLinkOrExit() {
		// With openInThread, launchUrl runs on a new thread through run instead of inside the
		// caller.
		if (openInThread) {
			new Thread(this).start();
		} else {
			launchUrl();
		}

	}

	public void run() {
		launchUrl();
	}

	private void launchUrl() {
		try {
			// A null url skips the request, and a failing request is only printed; either way the
			// game is closed next.
			if (this.url != null) {
				MainMidlet.getInstance().platformRequest(this.url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MainGameCanvas.getInstance().stopAndClose();
	}

	/**
	 * 绘制按钮
	 * 
	 * @param g
	 * @param left
	 *            左按键
	 * @param right
	 *            右按键
	 */
	private void drawButtons(Graphics g, String left, String right) {

		int leftX;
		int rightX;
		int leftAnchor;
		int rightAnchor;

		// leftButtonFirst swaps sides. The label at width - 2 always gets the bottom-right anchor
		// and the one at 2 the bottom-left one, so the anchor follows the x, not the label.
		if (leftButtonFirst) {
			leftX = width - 2;
			leftAnchor = Graphics.BOTTOM | Graphics.RIGHT;
			rightX = 2;
			rightAnchor = Graphics.BOTTOM | Graphics.LEFT;
		} else {
			rightX = width - 2;
			rightAnchor = Graphics.BOTTOM | Graphics.RIGHT;
			leftX = 2;
			leftAnchor = Graphics.BOTTOM | Graphics.LEFT;
		}

		// Both labels have their bottom edge 2 pixels above height.
		int ty = height - 2;

		GraphicsUtil.drawOutlinedText(g, right, rightX, ty,
				15790136, 8402984, rightAnchor);

		// 绘制左按键
		GraphicsUtil.drawOutlinedText(g, left, leftX, ty,
				15790136, 8402984, leftAnchor);

	}

}
