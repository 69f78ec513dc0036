package app.graphics;

import java.util.Vector;

import app.geom.Rect;
import app.resource.Resource;

/**
 * The frames and actions of a sprite, read from a .sprite text entry (docs/sprite-format.md).
 * One line per frame, "frame sx sy w h ox oy" then any number of boxes "bx by bw bh": the image
 * clip (sx, sy, w, h) is drawn with its top-left corner at (ox, oy) from the sprite's point, and
 * boxes are rects relative to that point. One line per action, "action" then pairs "frame ticks".
 * Frames and actions are numbered from 0 in file order; blank lines and lines starting with '#'
 * are skipped.
 */
public class SpriteView {
    /** Per frame: sx, sy, w, h, ox, oy, then 4 ints per box. */
    final int[][] clips;
    /** Per action: frame id and ticks for each step. */
    final int[][] actions;

    public SpriteView(Resource resource) {
        Vector frameLines = new Vector();
        Vector actionLines = new Vector();
        String text = new String(resource.getBytes());
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            Vector words = words(text.substring(start, end));
            start = end + 1;
            if (words.isEmpty() || ((String) words.elementAt(0)).startsWith("#")) {
                continue;
            }
            int[] numbers = new int[words.size() - 1];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt((String) words.elementAt(i + 1));
            }
            if (words.elementAt(0).equals("frame")) {
                frameLines.addElement(numbers);
            } else {
                actionLines.addElement(numbers);
            }
        }
        clips = new int[frameLines.size()][];
        frameLines.copyInto(clips);
        actions = new int[actionLines.size()][];
        actionLines.copyInto(actions);
    }

    private static Vector words(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int begin = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > begin) {
                words.addElement(line.substring(begin, i));
            }
        }
        return words;
    }

    /**
     * The frame's image rect relative to the sprite's point (a new Rect).
     */
    public Rect getRect(int frame) {
        int[] f = clips[frame];
        return new Rect(f[4], f[5], f[2], f[3]);
    }

    /**
     * Box number box of the frame relative to the sprite's point (a new Rect), or null when the
     * frame has fewer boxes.
     */
    public Rect getHitBox(int frame, int box) {
        int[] f = clips[frame];
        int i = 6 + box * 4;
        if (i + 4 > f.length) {
            return null;
        }
        return new Rect(f[i], f[i + 1], f[i + 2], f[i + 3]);
    }
}
