/*
 * Draws a character status panel: refresh reads level, hp, energy, experience and the stat array
 * from BattleScene and turns each value into an array of glyph ids, and paint draws those arrays
 * beside icons plus an experience bar. paint relies on the arrays refresh fills. buildSlotData and
 * concatIds are static, so other code can build the same digit layout without a panel.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import app.util.ArrayUtil;
import app.graphics.AnimatedSprite;
import app.sprite.ItemRenderer;
import game.SpriteCache;
import game.battle.BattleScene;
import game.combat.CombatStats;

// Character status panel: stat columns and a progress bar

class StatusBar extends Panel
{
    private AnimatedSprite iconSheet;
    /**
     * Each entry is an icon frame number plus one, and -1 leaves a blank; position i goes to
     * column i % 2 and row i / 2, and slotData[i] supplies its digits. For example, position 3
     * draws frame 10 at column 1, row 1.
     */
    private static final int[] SLOT_ORDER = { 5, -1, 6, 11, 7, 10, 8, 12, 9, 13, -1, -1 };
    int[][] slotData = new int[12][];
    /**
     * paint draws this column with spacingX 0, so every entry shares one x; the -1 entries only
     * skip rows, which leaves three icons 16 px apart.
     */
    int[] leftColumn = { 1, -1, 2, -1, 3, -1 };
    int[][] leftColumnData = new int[6][];
    int[] barIds;
    int barCurrent;
    int barMax;
    private ItemRenderer labelFont;
    public static ItemRenderer digitFont;
    private ItemRenderer valueFont;

    StatusBar()
    {
        loadSprites();
    }

    void enter()
    {
    }

    void loadSprites()
    {
        iconSheet = SpriteCache.loadImage(5004003);
        labelFont = ItemRenderer.create(SpriteCache.loadFrame(5004005), 1, 12);
        digitFont = ItemRenderer.create(SpriteCache.loadFrame(310008), 1, 12);
        valueFont = ItemRenderer.create(SpriteCache.loadFrame(5004009), 1, 13);
    }

    void update()
    {
    }

    public void refresh()
    {
        CombatStats stats;
        // Modifiers are rebuilt first so that the stats read below already include them.
        BattleScene.getInstance().stats.rebuildModifiers();
        stats = BattleScene.getInstance().stats;
        leftColumnData[0] = concatIds(ArrayUtil.toDigits(stats.level), null, null);
        leftColumnData[1] = new int[] {-1};
        // With hp 45 and max 120, the result is the max digits, then glyph 11, then the hp digits,
        // because concatIds puts its last argument first.
        leftColumnData[2] = concatIds(ArrayUtil.toDigits(BattleScene.getInstance().hpBar.getValue()), new int[] {11}, ArrayUtil.toDigits(stats.getStat(8)));
        leftColumnData[3] = new int[] {-1};
        leftColumnData[4] = concatIds(ArrayUtil.toDigits(BattleScene.getInstance().energyBar.getValue()), new int[] {11}, ArrayUtil.toDigits(stats.getStat(9)));
        leftColumnData[5] = new int[] {-1};
        // The same two values feed both the digits and the fill width in paintBar.
        barCurrent = BattleScene.getInstance().levelTracker.getExpGained();
        barMax = BattleScene.getInstance().levelTracker.getExpNeeded();
        barIds = concatIds(ArrayUtil.toDigits(barCurrent), new int[] {10}, ArrayUtil.toDigits(barMax));
        slotData = buildSlotData(stats.getStats());
    }

    public static int[][] buildSlotData(int[] stats)
    {
        // Each position matches the same index in SLOT_ORDER; positions whose order entry is -1
        // are never drawn.
        int[][] data = new int[12][];
        data[0] = concatIds(ArrayUtil.toDigits(stats[4]), new int[] {11}, ArrayUtil.toDigits(stats[3]));
        data[1] = new int[] {-1};
        data[2] = concatIds(ArrayUtil.toDigits(stats[5]), null, null);
        // This entry is derived from stats[5] through defenseToDamageCut, not read directly.
        data[3] = concatIds(ArrayUtil.toDigits(CombatStats.defenseToDamageCut(stats[5])), new int[] {10}, null);
        data[4] = concatIds(ArrayUtil.toDigits(stats[6]), new int[] {10}, null);
        data[5] = concatIds(ArrayUtil.toDigits(stats[12]), null, null);
        data[6] = concatIds(ArrayUtil.toDigits(stats[11]), new int[] {10}, null);
        data[7] = concatIds(ArrayUtil.toDigits(stats[13]), new int[] {10}, null);
        data[8] = concatIds(ArrayUtil.toDigits(stats[10]), new int[] {10}, null);
        data[9] = concatIds(ArrayUtil.toDigits(stats[7]), new int[] {10}, null);
        data[10] = concatIds(ArrayUtil.toDigits(stats[8]), null, null);
        data[11] = concatIds(ArrayUtil.toDigits(stats[9]), null, null);
        return data;
    }

    // Joins the arrays as tail, middle, head (in that order); null parts are skipped
    public static int[] concatIds(int[] head, int[] middle, int[] tail)
    {
        int hLen = head == null ? 0 : head.length;
        int mLen = middle == null ? 0 : middle.length;
        int tLen = tail == null ? 0 : tail.length;
        int[] result = new int[hLen + mLen + tLen];
        if (tail != null) {
            System.arraycopy(tail, 0, result, 0, tLen);
        }
        if (middle != null) {
            System.arraycopy(middle, 0, result, tLen, mLen);
        }
        if (head != null) {
            System.arraycopy(head, 0, result, tLen + mLen, hLen);
        }
        return result;
    }

    void paint(Graphics g, int x, int y)
    {
        // The left column goes 90 px right of the panel, the bar below it, and the two-column stat
        // grid 99 px wide at the bottom.
        paintSlots(g, x + 90, y + 17, leftColumn, leftColumnData, iconSheet, labelFont, 0, 16);
        paintBar(g, x + 35, y + 64, barIds, barCurrent, barMax);
        paintSlots(g, x + 35, y + 83, SLOT_ORDER, slotData, iconSheet, valueFont, 99, 18);
    }

    void paintBar(Graphics g, int x, int y, int[] ids, int current, int max)
    {
        int barWidth = 130;
        // Integer scaling: current 50 of max 200 gives 6500 / 200 = 32 px of the 130.
        int filled = current * barWidth / max;
        iconSheet.drawFrame(g, 3, 0, x, y);
        g.setColor(0);
        // The dark track is drawn first and the fill is drawn over it; both are 3 px tall and sit
        // just above y.
        g.fillRect(x + 2, y - 3, barWidth, 3);
        g.setColor(16745728);
        g.fillRect(x + 2, y - 3, filled, 3);
        // The numbers are centred over the bar's midpoint, with their bottom on the bar's top
        // edge.
        digitFont.drawDigits(g, ids, x + barWidth / 2, y - 3, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    void paintSlots(Graphics g, int x, int y, int[] order, int[][] data, AnimatedSprite icons, ItemRenderer font, int spacingX, int spacingY)
    {
        for (int i = 0; i < order.length; i++) {
            int px = x + spacingX * (i % 2);
            int py = y + spacingY * (i / 2);
            int idx = order[i];
            if (idx != -1) {
                // Frames are stored as index minus one, so an order value of 5 draws frame 4.
                icons.drawFrame(g, idx - 1, 0, px, py);
                // The digits start 2 px right of the icon origin and are anchored bottom-left.
                font.drawDigits(g, data[i], px + 2, py, 0, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    boolean isInteractive()
    {
        return false;
    }
}
