/*
 * Runs one of three option-style screens, with the mode picked by the factory that builds it: mode
 * 1 edits the vibration and volume settings, mode 2 pages through groups of text lines, and mode 3
 * shows a single block of text. Each frame the caller calls update, which dispatches to the mode's
 * input handler, and paint, which draws the title bar and then the mode's content. In every mode a
 * cancel tap resets the buttons and returns to the main menu. Only mode 1 first copies its choices
 * into SaveManager, applies the volume and saves the options.
 */
package game.item;

import ui.SceneManager;

import app.canvas.ScreenSize;
import app.geom.Rect;
import app.sprite.ItemRenderer;
import app.text.TextLayout;

import game.GameController;
import game.GameConfig;
import game.MainMidlet;
import game.SaveManager;
import game.MainGameCanvas;
import game.battle2.SelectionGrid;
import game.widget.SelectionModel;

import javax.microedition.lcdui.Graphics;

public class OptionMenu {
	/**
	 * Shared by every menu because it is static: the horizontal distance from the area centre to
	 * each side arrow on the selected row.
	 */
	public static int arrowOffset = 50;
	/**
	 * 1 is the settings screen, 2 the paged viewer and 3 the plain text screen; any other value
	 * makes update do nothing and paint draw only the title bar.
	 */
	private byte mode;
	private ItemBase titleBar;
	private SelectionGrid selector;
	private ItemRenderer pageStyle;
	private TextLayout layout;
	private Rect area;
	private String[][] pages;
	private byte pageIndex;
	private ItemBase valueCaption;
	private ItemBase toggleCaption;
	private ItemBase valueLabel;
	private ItemBase toggleLabel;
	private boolean vibrationOn;
	/**
	 * Kept in the range 0 to 5 by setVolumeIndex, which wraps out-of-range values.
	 */
	private byte volumeIndex;
	/**
	 * One entry per settings row, in display order; the row index from the selector indexes this
	 * array.
	 */
	private byte[] optionTypes;
	private SelectionModel selectionModel;

	/**
	 * Private, so menus are built only through the three static factories, each of which sets mode
	 * and titleBar.
	 */
	private OptionMenu() {
		this.area = new Rect();
	}

	private void setArea(Rect bounds) {
		this.area.copyFrom(bounds);
		if (this.titleBar != null) {
		}
	}

	public void update() {
		switch (mode) {
			case 1:
				handleInput();
				break;
			case 2:
				updatePaged();
				break;
			case 3:
				updateText();
				break;
		}

	}

	/**
	 * titleBar must be set, since it is drawn in every mode, centred on the area at 20 px below
	 * originY.
	 */
	public void paint(Graphics g, int originX, int originY) {
		int y = originY + 20;
		int centerX = this.area.centerX();
		this.titleBar.setPosition(centerX, y);
		this.titleBar.draw(g);
		switch (mode) {
			case 1:
				paintChoices(g, originX, originY);
				break;
			case 2:
				paintPaged(g, originX, originY);
				break;
			case 3:
				paintText(g, originX, originY);
				break;
		}

	}

	public static OptionMenu createTextMenu(String[] lines, ItemBase titleBar, Rect bounds) {
		OptionMenu menu = new OptionMenu();
		// The layout is built once here and never rebuilt, so the text cannot change after
		// creation.
		menu.layout = UiManager.createByteButtonFromLines(lines, bounds, (byte) 2);
		menu.titleBar = titleBar;
		menu.setArea(bounds);
		menu.mode = 3;
		return menu;
	}

	/**
	 * Leaving this screen saves nothing; it only resets the buttons and shows the main menu.
	 */
	private void updateText() {
		UiManager.setStateOffset(layout, -2);
		if (SceneManager.isCancelTapped()) {
			ButtonSet.resetButtons();
			MainGameCanvas.getInstance().showMainMenu();
		}

	}

	private void paintText(Graphics g, int originX, int originY) {
		UiManager.drawState(g, this.layout, this.area.x, this.area.y);
	}

	public static OptionMenu createOptionMenu(Rect area, ItemBase titleBar, ItemBase valueCaption, ItemBase toggleCaption, ItemBase valueLabel, ItemBase toggleLabel) {
		OptionMenu menu = new OptionMenu();
		menu.titleBar = titleBar;
		menu.valueCaption = valueCaption;
		menu.toggleCaption = toggleCaption;
		menu.valueLabel = valueLabel;
		menu.toggleLabel = toggleLabel;
		menu.mode = 1;
		menu.initialize(area);
		return menu;
	}

	/**
	 * Converts the index back to a volume before storing it, so index 3 is stored as 48.
	 */
	private void saveSelection() {
		SaveManager.vibrationOn = this.vibrationOn;
		SaveManager.volume = (byte) this.indexToVolume(this.volumeIndex);
	}

	/**
	 * The label shows frame 0 for on and frame 1 for off, so the level label's frames start at 2.
	 */
	private void setVibration(boolean on) {
		if (on) {
			this.toggleLabel.setFrame(0);
			MainMidlet.getInstance().vibrate(500);
		} else {
			this.toggleLabel.setFrame(1);
		}

		this.vibrationOn = on;
	}

	/**
	 * Wraps rather than clamps: index -1 becomes 5 and 6 becomes 0, so holding one direction
	 * cycles through all six levels.
	 */
	private void setVolumeIndex(int index) {
		this.volumeIndex = (byte) index;
		if (this.volumeIndex < 0) {
			this.volumeIndex = 5;
		} else if (this.volumeIndex > 5) {
			this.volumeIndex = 0;
		}

		// Frame is index plus 2, so levels 0 to 5 use frames 2 to 7 of the shared label sprite.
		this.valueLabel.setFrame(this.volumeIndex + 2);
		// The volume is applied at once, so the player hears each step before anything is saved.
		GameController.setVolumeLevel(this.indexToVolume(this.volumeIndex));
	}

	/**
	 * This is the inverse of indexToVolume. Integer division rounds down, so 48 gives 3 and 50 also
	 * gives 3.
	 */
	private int volumeToIndex(int volume) {
		return volume * 5 / 80;
	}

	/**
	 * Maps the indices 0 to 5 to the volumes 0, 16, 32, 48, 64 and 80.
	 */
	private static int indexToVolume(int index) {
		return index * 80 / 5;
	}

	private void initialize(Rect area) {
		this.setArea(area);
		// If the saved flag is on, setVibration vibrates as the menu opens.
		this.setVibration(SaveManager.vibrationOn);
		// A saved volume of 64 gives index 64*5/80 = 4, and that index is applied again through
		// setVolumeIndex.
		this.setVolumeIndex(this.volumeToIndex(SaveManager.volume));
		// Type 0 is the vibration toggle row and type 1 is the level row. At least one of the two
		// flags must be set, or optionTypes stays null before its length is read below.
		if (ScreenSize.canVibrate && GameConfig.showVolumeRow) {
			this.optionTypes = new byte[]{0, 1};
		} else if (ScreenSize.canVibrate && !GameConfig.showVolumeRow) {
			this.optionTypes = new byte[]{0};
		} else if (!ScreenSize.canVibrate && GameConfig.showVolumeRow) {
			this.optionTypes = new byte[]{1};
		}

		// The row height is the value label height plus the caption height.
		int rowHeight =
			this.valueLabel.getBounds().height + this.valueCaption.getBounds().height;
		// The row count comes from optionTypes, so the grid has one or two rows.
		this.selectionModel =
			new SelectionModel(this.area, this.optionTypes.length, rowHeight, 20);
		this.selector = this.selectionModel.buildGrid();
	}

	private void commit() {
		// saveSelection must run first so that volume holds the current index before it is
		// applied and written out.
		this.saveSelection();
		GameController.setVolumeLevel(SaveManager.volume);
		SaveManager.saveOptions();
		MainGameCanvas.getInstance().showMainMenu();
	}

	/**
	 * Acts on the row the selector currently points at.
	 */
	protected void increaseOption() {
		// Left and right both flip the vibration toggle; only the level row moves in a direction.
		switch (this.optionTypes[this.selector.getIndex()]) {
			case 0:
				this.setVibration(!this.vibrationOn);
				break;
			case 1:
				this.setVolumeIndex(this.volumeIndex + 1);
				break;
		}

	}

	/**
	 * Mirrors increaseOption, except that the level row steps down, wrapping from 0 to 5.
	 */
	protected void decreaseOption() {
		switch (this.optionTypes[this.selector.getIndex()]) {
			case 0:
				this.setVibration(!this.vibrationOn);
				break;
			case 1:
				this.setVolumeIndex(this.volumeIndex - 1);
				break;
		}

	}

	/**
	 * Only one of right, left or cancel is handled per call, checked in that order, so a cancel in
	 * the same frame as a side press is ignored.
	 */
	private void handleInput() {
		if (MainGameCanvas.isDownPressed()) {
			this.selector.moveBack(1);
		} else if (MainGameCanvas.isUpPressed()) {
			this.selector.moveForward(1);
		}

		if (ButtonSet.navRight.isDone()) {
			this.increaseOption();
		} else if (ButtonSet.navLeft.isDone()) {
			this.decreaseOption();
		} else if (SceneManager.isCancelTapped()) {
			ButtonSet.resetButtons();
			this.commit();
		}

		// The four sprites are updated every call so that their animations keep running while this
		// screen is open.
		this.toggleCaption.update();
		this.toggleLabel.update();
		this.valueLabel.update();
		this.valueCaption.update();
	}

	private void paintChoices(Graphics g, int originX, int originY) {
		int centerX = this.area.centerX();
		// Only the rows from first to last inclusive are drawn; rows scrolled out of the grid are
		// skipped.
		int first = this.selector.getFirstVisible();
		int last = this.selector.getLastVisible();

		// Each row draws its caption 5 px above rowY and its value one value-height plus 5 below.
		// The selected row gets arrows at centerX minus and plus arrowOffset (50).
		for (int i = first; i <= last; ++i) {
			int rowY = this.selectionModel.rowY(i);
			if (this.optionTypes[i] == 0) {
				this.toggleCaption.setPosition(centerX, rowY - 5);
				this.toggleCaption.draw(g);
				rowY += this.toggleLabel.getBounds().height + 5;
				this.toggleLabel.setPosition(centerX, rowY);
				this.toggleLabel.draw(g);
				if (this.selector.getIndex() == i) {
					ButtonSet.drawNav(g, (byte) 3, centerX - arrowOffset, rowY -
									   this.toggleLabel.getBounds().height / 2);
					ButtonSet.drawNav(g, (byte) 4, centerX + arrowOffset, rowY -
									   this.toggleLabel.getBounds().height / 2);
				}
			} else {
				this.valueCaption.setPosition(centerX, rowY - 5);
				this.valueCaption.draw(g);
				rowY += this.valueLabel.getBounds().height + 5;
				this.valueLabel.setPosition(centerX, rowY);
				this.valueLabel.draw(g);
				if (this.selector.getIndex() == i) {
					ButtonSet.drawNav(g, (byte) 3, centerX - arrowOffset, rowY -
									   this.valueLabel.getBounds().height / 2);
					ButtonSet.drawNav(g, (byte) 4, centerX + arrowOffset, rowY -
									   this.valueLabel.getBounds().height / 2);
				}
			}
		}

	}

	/**
	 * pageStyle is assigned after loadPage, which does not use it; paint needs it for the page
	 * meter.
	 */
	public static OptionMenu createPagedMenu(String[][] pages, ItemBase titleBar, Rect bounds, ItemRenderer pageStyle) {
		OptionMenu menu = new OptionMenu();
		menu.pages = pages;
		menu.titleBar = titleBar;
		menu.setArea(bounds);
		menu.pageIndex = 0;
		// loadPage needs pages, pageIndex and area already set.
		menu.loadPage();
		menu.pageStyle = pageStyle;
		menu.mode = 2;
		return menu;
	}

	/**
	 * Page changes are clamped at both ends rather than wrapping, and each change rebuilds the
	 * layout through loadPage.
	 */
	private void updatePaged() {
		UiManager.adjustState(this.layout);
		if (MainGameCanvas.isLeftPressed()) {
			if (this.pageIndex > 0) {
				--this.pageIndex;
				this.loadPage();
			}
		} else if (MainGameCanvas.isRightPressed()) {
			if (this.pageIndex < this.pages.length - 1) {
				++this.pageIndex;
				this.loadPage();
			}
		}

		if (SceneManager.isCancelTapped()) {
			ButtonSet.resetButtons();
			MainGameCanvas.getInstance().showMainMenu();
		}

	}

	/**
	 * Builds a fresh layout for the current page and resets its view, so each page is laid out
	 * anew on arrival.
	 */
	private void loadPage() {
		this.layout =
			UiManager.createButtonFromLines(this.pages[this.pageIndex], this.area, false);
		UiManager.getView(this.layout).reset();
	}

	private void paintPaged(Graphics g, int originX, int originY) {
		UiManager.drawState(g, this.layout, this.area.x, this.area.y);
		// The left arrow appears only when an earlier page exists, and the right arrow only when a
		// later one exists.
		if (this.pageIndex > 0) {
			ButtonSet.drawNav(g, (byte) 3, this.area.x, this.area.centerY());
		}

		if (this.pageIndex < this.pages.length - 1) {
			ButtonSet.drawNav(g, (byte) 4, this.area.x + this.area.width,
							   this.area.centerY());
		}

		// The up and down arrows appear only when the page's text overflows the area, one for each
		// direction that still has hidden text.
		if (UiManager.canScroll(this.layout)) {
			if (UiManager.hasTextAbove(this.layout)) {
				ButtonSet.drawNav(g, (byte) 1, this.area.centerX(), this.area.y - 2);
			}

			if (UiManager.hasTextBelow(this.layout)) {
				ButtonSet.drawNav(g, (byte) 2, this.area.centerX(),
								   this.area.y + this.area.height);
			}
		}

		// The meter is given a 1-based page number, so the first of three pages is drawn as 1 of
		// 3, 10 px below the area.
		UiManager.drawMeter(g, this.pageStyle, this.pageIndex + 1, this.pages.length,
							 this.area.centerX(), this.area.y + this.area.height +
							 10);
	}
}
