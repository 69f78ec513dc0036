/*
 * Runs the auction house screen: twenty offer slots shown five per page over four pages, with the
 * cursor picked by page and row. load fills records from a data list, createSlot builds a random
 * offer from them, and updateSlots ticks each offer and refills any slot that has been emptied.
 * state selects the mode: 0 browses, 1 shows the ActionMenu for the selected slot, 2 shows item
 * info, and 3 shows a bid result. onAction receives the menu choices through ItemListener, and
 * read and write save the slots in order through AuctionItem.
 */
package ui;

import game.GameController;
import game.Level;
import game.MainGameCanvas;
import game.SpriteCache;
import game.actor2.ItemRecord;
import game.actor2.SalesroomScene;
import game.battle.BattleScene;
import game.battle.Upgrade;
import game.data.DataLoader;
import game.item.ButtonSet;

import app.util.ArrayUtil;
import app.geom.Rect;
import app.graphics.AnimatedSprite;
import app.sprite.ItemRenderer;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AuctionScreen implements ItemListener {
    private AuctionItem[] slots;
    private ActionMenu menu;
    private AnimatedSprite slotFrame;
    private AnimatedSprite arrow;
    private ItemRenderer priceFont;
    private Vector records;
    private int page;
    private int row;
    byte state;

    public AuctionScreen() {
        this.records = new Vector();
        // Twenty entries make four pages of five rows, reached through selectedIndex as page * 5 +
        // row.
        this.slots = new AuctionItem[20];
    }

    public void load() {
        SceneManager.loadSprites();
        // The pool of offers that createSlot and createOffer draw from.
        DataLoader.loadList("/r15", "AHPropData.std", this.records, new ItemRecord());
        this.slotFrame = SpriteCache.loadImage(2200001);
        this.arrow = SpriteCache.loadImage(2200002);
        this.priceFont = ItemRenderer.create(SpriteCache.loadFrame(2200003), 1, 10);
    }

    /**
     * Command 0 is set on every menu; the bid commands 11, 12 and 13 are added only while the
     * player does not already hold the bid on this offer.
     */
    private void openMenu(AuctionItem item) {
        this.menu = new ActionMenu(this);
        this.menu.setFlag((byte)0);
        if (!item.bidPlaced) {
            this.menu.setFlag((byte)11);
            this.menu.setFlag((byte)12);
            this.menu.setFlag((byte)13);
        }
    }

    public void createSlot(int index) {
        this.slots[index] = new AuctionItem(this);
        // Each new offer gets a random duration between 3000 and 6000 ticks and starts with a full
        // timer.
        int duration = ArrayUtil.randomRange(3000, 6000);
        this.slots[index].setTimer(duration, duration);
        ItemRecord record = (ItemRecord)this.records.elementAt(ArrayUtil.random(this.records.size()));
        this.slots[index].itemId = (short)record.id;
        this.slots[index].setItem(ItemActionManager.newEntry(Level.createItem(record.propId), record.count));
        // The starting bid is 80 to 120 percent of record.basePrice with integer division, so basePrice
        // 500 gives 400 to 600.
        this.slots[index].setBid(ArrayUtil.randomRange(record.basePrice * 8 / 10, record.basePrice * 12 / 10));
    }

    /**
     * Clears the entry holding this exact object; updateSlots then sees the null after tick and
     * refills that slot.
     */
    void removeSlot(AuctionItem item) {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] == null || this.slots[i] != item) continue;
            this.slots[i] = null;
            break;
        }
    }

    /**
     * Builds an offer from the record with this id but sets no timer or bid, which readState
     * applies afterward; returns null when no record has that id.
     */
    AuctionItem createOffer(int id) {
        for (int i = 0; i < this.records.size(); ++i) {
            ItemRecord record = (ItemRecord)this.records.elementAt(i);
            if (record.id != id) continue;
            AuctionItem auction = new AuctionItem(this);
            auction.itemId = (short)record.id;
            auction.setItem(ItemActionManager.newEntry(Level.createItem(record.propId), record.count));
            return auction;
        }
        return null;
    }

    /**
     * Reads slots.length offers in order, so the stream must have been written by write with the
     * same slot count.
     */
    public void read(DataInputStream stream) throws Exception {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = AuctionItem.readState(stream);
        }
    }

    public void write(DataOutputStream stream) throws Exception {
        for (int i = 0; i < this.slots.length; ++i) {
            AuctionItem.writeState(stream, this.slots[i]);
        }
    }

    public void resetSlots() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.createSlot(i);
        }
    }

    /**
     * Only state 1 does setup here: it clears the info panel, builds the menu for the selected
     * slot at that row's y, and sets the soft keys; other states are just stored.
     */
    public void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 1: {
                ItemInfoPanel.getInstance().reset();
                ItemInfoPanel.getInstance().hideInfo();
                AuctionItem auctionItem = this.selectedSlot();
                this.openMenu(auctionItem);
                this.menu.buildMenu(auctionItem.item.getItem(), SceneManager.getInstance().baseX + 20, this.slotY(this.row));
                SceneManager.setSoftKeys((byte)1, (byte)4);
                break;
            }
        }
    }

    private AuctionItem selectedSlot() {
        return this.slots[this.selectedIndex()];
    }

    // expired slots are refilled with new offers
    public void updateSlots() {
        // A slot that is empty, or that tick removes, is refilled in the same pass, so after this
        // loop no entry is null.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] == null) {
                this.createSlot(i);
                continue;
            }
            this.slots[i].tick();
            if (this.slots[i] != null) continue;
            this.createSlot(i);
        }
    }

    public void updateInput() {
        // States 2 and 3 both wait for a key and then return to browsing; state 2 accepts OK or
        // cancel, while state 3 takes only OK and also hides the info message.
        switch (this.state) {
            case 0: {
                this.moveCursor();
                break;
            }
            case 2: 
            case 3: {
                if (this.state == 2) {
                    if (!SceneManager.isCancelTapped() && !SceneManager.isOkTapped()) break;
                    this.setState((byte)0);
                    ItemInfoPanel.getInstance().reset();
                    break;
                }
                if (!SceneManager.isOkTapped()) break;
                ItemInfoPanel.getInstance().hideInfo();
                ItemInfoPanel.getInstance().reset();
                this.setState((byte)0);
                break;
            }
            case 1: {
                this.menu.handleInput();
                // Cancel closes the menu only after the menu has handled this frame's input.
                if (!SceneManager.isCancelTapped()) break;
                this.setState((byte)0);
            }
        }
    }

    /**
     * Left and right cycle pages 0 to 3, and down and up cycle rows 0 to 4, wrapping at each end;
     * down lowers the row index and up raises it.
     */
    private void moveCursor() {
        if (SceneManager.isOkTapped()) {
            this.setState((byte)1);
        } else if (SceneManager.isCancelTapped()) {
            this.exit();
        } else if (MainGameCanvas.isLeftPressed()) {
            --this.page;
            if (this.page < 0) {
                this.page = 3;
            }
        } else if (MainGameCanvas.isRightPressed()) {
            ++this.page;
            if (this.page > 3) {
                this.page = 0;
            }
        } else if (MainGameCanvas.isDownPressed()) {
            --this.row;
            if (this.row < 0) {
                this.row = 4;
            }
        } else if (MainGameCanvas.isUpPressed()) {
            ++this.row;
            if (this.row > 4) {
                this.row = 0;
            }
        }
    }

    public void paint(Graphics graphics) {
        int x = SceneManager.getInstance().baseX;
        int y = SceneManager.getInstance().baseY;
        SceneManager.paintRow(graphics, x, y, 12);
        // The page indicator sits 198 pixels below baseY: four marks 16 pixels apart starting 24
        // left of centre, with frame 5 for the current page and frame 6 for the others, flanked by
        // arrow frames 3 and 4 at 30 pixels on either side.
        int rowY = y + 198;
        int arrowX = ScreenSize.halfWidth - 24;
        for (int pageIndex = 0; pageIndex <= 3; ++pageIndex) {
            this.slotFrame.drawFrame(graphics, pageIndex == this.page ? 5 : 6, 0, arrowX, rowY);
            arrowX += 16;
        }
        this.arrow.drawFrame(graphics, 3, 0, ScreenSize.halfWidth - 30, rowY);
        this.arrow.drawFrame(graphics, 4, 0, ScreenSize.halfWidth + 30, rowY);
        this.drawSlots(graphics);
        switch (this.state) {
            case 1: {
                this.menu.paint(graphics);
                break;
            }
        }
        ItemInfoPanel.getInstance().render(graphics, x, y + 20);
    }

    /**
     * Draws the current page's five slots from last to first, each placed by its row within the
     * page, so page 2 covers slots 10 to 14; the selection arrow goes on the slot matching
     * selectedIndex.
     */
    private void drawSlots(Graphics graphics) {
        int first = this.page * 5;
        int x = SceneManager.getInstance().baseX + 4;
        int i = first + 5;
        while (--i >= first) {
            int y = this.slotY(i - first);
            this.drawSlot(graphics, this.slots[i], x, y);
            if (i != this.selectedIndex()) continue;
            this.arrow.update();
            this.arrow.draw(graphics, x + 13, y + 18);
        }
    }

    private int selectedIndex() {
        return this.page * 5 + this.row;
    }

    /**
     * Rows are 29 pixels apart starting 37 below baseY, so row 4 is drawn at baseY + 153.
     */
    private int slotY(int index) {
        return SceneManager.getInstance().baseY + 37 + index * 29;
    }

    private void drawSlot(Graphics graphics, AuctionItem slot, int x, int y) {
        this.slotFrame.setPosition(x, y);
        this.slotFrame.drawFrame(graphics, 0, 0, x, y);
        this.slotFrame.drawFrame(graphics, 2, 0, x, y);
        if (slot.bidPlaced) {
            this.slotFrame.drawFrame(graphics, 3, 0, x, y);
        }
        slot.paint(graphics, x + 13, y + 23);
        Upgrade item = slot.item.getItem();
        graphics.setColor(ItemInfoPanel.getRarityColor(item));
        graphics.drawString(item.data.name, x + 39, y + 23, Graphics.BOTTOM | Graphics.LEFT);
        this.priceFont.drawDigits(graphics, ArrayUtil.toDigits(slot.bidPrice), x + 116, y + 14, 0, Graphics.TOP | Graphics.LEFT);
        // clip the timer bar to the remaining time, shrinking from the left
        Rect bar = this.slotFrame.getFrameRect(1, 0);
        // A bar 60 wide with 1500 of 3000 ticks left keeps 30 pixels, and shifting x by the lost
        // 30 keeps the right edge fixed.
        int width = bar.width * slot.timer.getValue() / slot.timer.getMax();
        bar.x += bar.width - width;
        bar.width = width;
        if (width > 0) {
            // The clip is saved and restored around the draw so that later drawing is not confined
            // to the bar.
            GraphicsUtil.pushClip(graphics);
            GraphicsUtil.setClipRect(graphics, bar);
            this.slotFrame.drawFrame(graphics, 1, 0, x, y);
            GraphicsUtil.popClip(graphics);
        }
    }

    /**
     * Handles ActionMenu commands for the selected slot: 0 opens item info in state 2, and 11 to
     * 13 try to place a bid, ending in state 3 with a message either way.
     */
    public void onAction(int option) {
        int newPrice;
        int multiplier;
        int money = BattleScene.getInstance().goldBar.getValue();
        AuctionItem auctionItem = this.selectedSlot();
        switch (option) {
            case 0: {
                this.setState((byte)2);
                ItemInfoPanel.getInstance().setItem(auctionItem.item.getItem(), true);
                break;
            }
            case 11: 
            case 12: 
            case 13: {
                // The command picks a multiplier of 1, 2 or 3, which SalesroomScene.computePrice
                // applies to the current bid.
                multiplier = 1;
                if (option == 12) {
                    multiplier = 2;
                } else if (option == 13) {
                    multiplier = 3;
                }
                // Gold must be strictly greater than the new price. On success the gold is taken
                // at once and the bid is marked as held; AuctionItem.tick refunds it if the player
                // is later outbid.
                if (money > (newPrice = SalesroomScene.computePrice(auctionItem.bidPrice, multiplier))) {
                    BattleScene.getInstance().goldBar.decrease(newPrice);
                    auctionItem.bidPlaced = true;
                    auctionItem.bidPrice = newPrice;
                    ItemInfoPanel.getInstance().showInfo("\u51fa\u4ef7\u6210\u529f\uff01");
                    this.setState((byte)3);
                    break;
                }
                ItemInfoPanel.getInstance().showInfo("\u91d1\u94b1\u4e0d\u8db3\uff01");
                this.setState((byte)3);
            }
        }
    }

    public void exit() {
        ButtonSet.resetButtons();
        GameController.getInstance().enterMenuState();
    }
}
