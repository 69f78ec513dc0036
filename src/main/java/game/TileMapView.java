package game;

import engine.core.view.MessageBox;
import engine.core.map.TileCallback;
import engine.core.map.TileCanvas;
import app.canvas.GraphicsUtil;
import game.actor.PathNode;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tile canvas that can split painting into three bands around a callback layer, and also runs A*
 * over the tile grid.
 */
public class TileMapView extends TileCanvas {

    private TileCallback callback;

    private int clipTop;

    private int clipBottom;

    public boolean showTop;

    public boolean showMiddle;

    public boolean showBottom;

    private MessageBox overlay;

    /** Pixels per frame of a camera pan started by moveTo. */
    private static final int PAN_SPEED = 4;

    /** The camera that follows the player over this view; CameraFollower sets it. */
    CameraFollower camera;

    public TileMapView(int mapWidth, int mapHeight) {
        super(mapWidth, mapHeight);
        resetFlags();
    }

    /**
     * Reads the tile types: columns and rows (shorts), then one byte per cell, row by row (0 floor,
     * 1 wall; isPassable tells which types can be walked on).
     */
    public void readTiles(DataInputStream in) throws Exception {
        int columns = in.readShort();
        int rows = in.readShort();
        byte[][] types = new byte[rows][columns];
        for (int row = 0; row < rows; row++) {
            in.readFully(types[row]);
        }
        setTiles(types);
    }

    /**
     * Pans the camera: it jumps to centre on (x, y), then glides to centre on (targetX, targetY)
     * and stays there until reset.
     */
    public void moveTo(int x, int y, int targetX, int targetY) {
        camera.moveTo(x, y, 0, true);
        camera.moveTo(targetX, targetY, PAN_SPEED, false);
    }

    /** Ends a pan: the camera follows its target again. */
    public void reset() {
        camera.resume();
    }

    public void setCallback(TileCallback callback) {
        this.callback = callback;
    }

    public void setClip(int firstRow, int lastRow) {
        // Both values are pixel offsets on the same axis as bounds.getY(). The end uses lastRow + 1,
        // so the band covers tile rows firstRow to lastRow inclusive: with tileSize 16, setClip(3, 5)
        // gives 48 and 96.
        this.clipTop = firstRow * this.tileHeight;
        this.clipBottom = (lastRow + 1) * this.tileHeight;
    }

    private void resetFlags() {
        showTop = true;
        showMiddle = true;
        showBottom = true;
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onNotify();
        }
    }

    public void setOverlay(MessageBox msgBox) {
        this.overlay = msgBox;
    }
    public void paint(Graphics g) {
        int sx = viewport.getX();
        int sy = viewport.getY();
        int sw = viewport.getWidth();
        int sh = viewport.getHeight();
        int dx = viewport.getDrawX();
        int dy = viewport.getDrawY();
        int ox = 0;
        int oy = 0;

        // The overlay offset moves the whole map. The callback layer gets the same shift through
        // translate.
        if (overlay != null && overlay.isShown()) {
            ox = overlay.getOffsetX();
            oy = overlay.getOffsetY();
            dx += ox;
            dy += oy;

        }

        if (callback != null) {
            // Three bands: above clipTop, the callback layer between clipTop and clipBottom, below
            // clipBottom.
            int drawY;
            // Height of the top band in pixels. It is zero or negative when the view starts at or
            // below clipTop, and then the top band is skipped.
            int offset = clipTop - sy;
            drawY = dy;
            if (showTop && offset > 0) {
                drawSection(g, sx, sy, sw, offset, dx, drawY);
            }

            int midX = sx;
            // Clamped so the callback is never asked for rows above the view.
            int midY = Math.max(sy, clipTop);
            int midH = clipBottom - clipTop;
            drawY = dy + offset;
            if (showMiddle) {
                // The translate is undone before popClip restores the clip, so the bottom band
                // draws with the same origin and clip as the top one.
                GraphicsUtil.pushClip(g);
                g.clipRect(dx, drawY, sw, midH);
                g.translate(ox, oy);
                callback.drawLayer(g, this, midX, midY);
                g.translate(-ox, -oy);
                GraphicsUtil.popClip(g);
            }

            offset = clipBottom - sy;
            drawY = dy + offset;
            // Drawn only when the view extends past clipBottom.
            if (showBottom && (sh - offset) > 0) {
                drawSection(g, sx, sy + offset, sw, sh - offset, dx, drawY);
            }
        } else {
            drawSection(g, sx, sy, sw, sh, dx, dy);
        }
    }

    public void dispose() {
        super.dispose();
        this.callback = null;
    }

    public boolean isPassable(int tx, int ty) {
        // Mask 25 is 0x01 | 0x08 | 0x10, so tile types 0, 3 and 4 count as passable.
        return getDirectionMask(tx, ty, 25) != 0;
    }

    // Returns the first bit of mask whose tile type matches the tile at (tx, ty), or 0.
    public int getDirectionMask(int tx, int ty, int mask) {
        // Each test compares against a different tile type, so at most one can match and the order
        // does not change the result.
        int tileType = getTileAt(tx, ty);

        if ((mask & 0x01) != 0 && tileType == 0) {
            return 0x01;
        }
        if ((mask & 0x04) != 0 && tileType == 2) {
            return 0x04;
        }
        if ((mask & 0x02) != 0 && tileType == 1) {
            return 0x02;
        }
        if ((mask & 0x20) != 0 && tileType == 5) {
            return 0x20;
        }
        if ((mask & 0x10) != 0 && tileType == 4) {
            return 0x10;
        }
        if ((mask & 0x08) != 0 && tileType == 3) {
            return 0x08;
        }
        if ((mask & 0x40) != 0 && tileType == 7) {
            return 0x40;
        }
        if ((mask & 0x80) != 0 && tileType == 6) {
            return 0x80;
        }

        return 0;
    }

	/**
	 * A* search. The result lists the end node first and the start node last. It is empty when
	 * either end is out of bounds, the target is impassable, the ends coincide, or no route
	 * exists. When coordinatePath is set, all four inputs are first passed through
	 * toTileX/toTileY.
	 */
	public Vector findPath(int ax, int ay, int bx, int by, boolean diagonal, boolean coordinatePath) {
		Vector openList = new Vector();
		Vector closedList = new Vector();
		Vector resultPath = new Vector();
		int tx, ty;
		int endIndex;
		PathNode startNode;
		PathNode endNode;
		PathNode currentNode;
		PathNode adjacentNode;
		PathNode closedNode;
		PathNode existingNode;
		boolean canStep;
		int dx, dy;

		if (coordinatePath) {
			ax = toTileX(ax);
			ay = toTileY(ay);
			bx = toTileX(bx);
			by = toTileY(by);
		}

		if (!isInBounds(ax, ay)) {
			return resultPath;
		}

		if (!isInBounds(bx, by)) {
			return resultPath;
		}

		// Only the target is tested; an impassable start tile is still searched from.
		if (!isPassable(bx, by)) {
			return resultPath;
		}

		if (ax == bx && ay == by) {
			return resultPath;
		}

		startNode = new PathNode(ax, ay);
		startNode.computeIndex(mapWidth);
		startNode.parent = null;
		startNode.computeG();
		startNode.computeH(bx, by);
		startNode.computeF();
		openList.addElement(startNode);

		endNode = new PathNode(bx, by);
		endNode.computeIndex(mapWidth);
		endIndex = endNode.index;

		boolean pathFound = false;

		while (openList.size() > 0) {
			// Get node with lowest f
			currentNode = lowestCostNode(openList);

            // Remove from open list, add to closed list
            openList.removeElement(currentNode);
            // Closing the node before its neighbours are scanned makes the centre cell of the 3x3
            // loop fail the closed-list check.
            closedList.addElement(currentNode);

			// Process 8 adjacent neighbors
			for (ty = currentNode.y - 1; ty <= currentNode.y + 1; ty++) {
				for (tx = currentNode.x - 1; tx <= currentNode.x + 1; tx++) {
					// Skip diagonal if not allowed
					canStep = true;
					// Without diagonal moves, the four corner cells are skipped and only
					// orthogonal steps remain.
					if (!diagonal) {
						if (tx == (currentNode.x - 1)) {
							if (ty == (currentNode.y - 1)
							|| ty == (currentNode.y + 1)) {
								canStep = false;
							}
						} else if (tx == (currentNode.x + 1)) {
							if (ty == (currentNode.y - 1)
							|| ty == (currentNode.y + 1)) {
								canStep = false;
							}
						}
					}

					if (!canStep) {
						continue;
					}

					if (!isInBounds(tx, ty)) {
						continue;
					}

					// Check passability
					if (!isPassable(tx, ty)) {
						continue;
					}

					adjacentNode = new PathNode(tx, ty);
					adjacentNode.computeIndex(mapWidth);

					// If in closed list, skip
					closedNode = findNodeInList(closedList, adjacentNode.index);
					if (closedNode != null) {
						continue;
					}

                    // Diagonal corner check
                    canStep = true;
                    // A diagonal step is allowed only when both orthogonal cells beside it are
                    // passable, so paths never cut a wall corner.
                    if (tx == (currentNode.x - 1)) {
                        if (ty == (currentNode.y - 1)) {
                            if (!isPassable(
                                currentNode.x - 1,
                                currentNode.y)) {
                                canStep = false;
                            } else if (!isPassable(
                                        currentNode.x,
                                        currentNode.y - 1)) {
                                canStep = false;
                            }
                        } else if (ty == (currentNode.y + 1)) {
                            if (!isPassable(
                                currentNode.x - 1,
                                currentNode.y)) {
                                canStep = false;
                            } else if (!isPassable(
                                        currentNode.x,
                                        currentNode.y + 1)) {
                                canStep = false;
                            }
                        }
                    } else if (tx == (currentNode.x + 1)) {
                        if (ty == (currentNode.y - 1)) {
                            if (!isPassable(
                                currentNode.x + 1,
                                currentNode.y)) {
                                canStep = false;
                            } else if (!isPassable(
                                        currentNode.x,
                                        currentNode.y - 1)) {
                                canStep = false;
                            }
                        } else if (ty == (currentNode.y + 1)) {
                            if (!isPassable(
                                currentNode.x + 1,
                                currentNode.y)) {
                                canStep = false;
                            } else if (!isPassable(
                                        currentNode.x,
                                        currentNode.y + 1)) {
                                canStep = false;
                            }
                        }
                    }

                    if (!canStep) {
                        continue;
                    }

                    // Check if already in open list
                    existingNode = findNodeById(openList, adjacentNode.index);
                    if (existingNode == null) {
                        // Not in open list, add it
                        openList.addElement(adjacentNode);
                        adjacentNode.parent = currentNode;
                        adjacentNode.computeG();
                        adjacentNode.computeH(bx, by);
                        adjacentNode.computeF();
					} else {
						// Already in open list, check if new path is better
						dx = tx;
						dy = ty;

						adjacentNode = existingNode;
						existingNode = new PathNode(dx, dy);
						existingNode.parent = currentNode;
						existingNode.computeG();

						if (existingNode.g < adjacentNode.g) {
							adjacentNode.parent = currentNode;
							adjacentNode.computeG();
							adjacentNode.computeF();
						}
					}
				}
			}

			// Check if target reached
			endNode = findNodeById(openList, endIndex);
			if (endNode != null) {
				pathFound = true;
				break;
			}
		}

		if (pathFound) {
			// Reconstruct path from end to start
			for (currentNode = endNode;
                currentNode != null;
                currentNode = currentNode.parent) {
                // Follows parent links until the start node, whose parent is null.
                resultPath.addElement(currentNode);
			}
		}

		return resultPath;
	}

	// Helper: find node by ID in a list
	private PathNode findNodeById(Vector list, int id) {
		PathNode result = null;
		PathNode n;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			n = (PathNode) list.elementAt(i);
			if (n.index == id) {
				result = n;
				break;
			}
		}
		return result;
	}

	// Helper: find node in a list
	private PathNode findNodeInList(Vector list, int id) {
		return findNodeById(list, id);
	}

	// Helper: find node with lowest f in open list
	private PathNode lowestCostNode(Vector list) {
		// The list must not be empty. With strict <, ties keep the earliest-added node.
		PathNode lowest = (PathNode) list.elementAt(0);
		PathNode node;
		int count = list.size();

		for (int i = 1; i < count; i++) {
			node = (PathNode) list.elementAt(i);
			if (node.f < lowest.f) {
				lowest = node;
			}
		}
		return lowest;
	}
}
