/*
 * Moves a BaseActor one step per stepMove call along a tile path from the map's findPath. It takes
 * the next node from the end of the vector and heads for the pixel centre of that node's tile.
 * setTargetTile turns a pixel target into tiles, and plotPath replaces the whole path. Each
 * stepMove then reports through flags whether the walk goes on, has ended or needs a new facing,
 * and the owner's updateMovement turns these into states.
 */
package game.actor;

import engine.core.map.TileCanvas;

import game.TileMapView;
import game.battle.Actor;

import java.util.Vector;

public class MovementController {
    private BaseActor owner;
    protected Vector path;
    private short stepCount;
    private boolean moving;
    protected short targetX;
    protected short targetY;

    public MovementController(BaseActor owner) {
        this.path = new Vector();
        this.stepCount = 0;
        this.moving = false;
        this.owner = owner;
    }

    public void setMoving(boolean value) {
        this.moving = value;
        this.stepCount = 0;
    }

    // Result flags: 32 = still moving, 16 = path finished, 1/2/4/8 = facing has to change
    public byte stepMove() {
        // Starts as 32 and facing flags are added to it, so 32+2+8 = 42 asks for direction 4 and
        // direction 2 at once.
        byte outputState = 32;
        int currentX = this.owner.getX();
        int currentY = this.owner.getY();
        TileCanvas map = Actor.tileMap;
        if (this.path.size() > 0) {
            // The path's next node is its last element, so nodes are consumed from the end.
            PathNode nextNode = (PathNode) this.path.lastElement();
            int targetX = map.tileColToPixel(nextNode.x) + map.getTileWidth() / 2;
            int targetY = map.tileRowToPixel(nextNode.y) + map.getTileHeight() / 2;
            int stepX = this.owner.getStepX();
            int stepY = this.owner.getStepY();
            // Being within one step of the node centre on both axes counts as reached.
            if (isWithin(currentX, currentY, targetX, targetY, stepX, stepY)) {
                this.path.removeElement(nextNode);
                if (this.path.size() == 0) {
                    // The last node ends the walk at the current position, which is already within
                    // a step of the centre.
                    this.owner.setPosition(currentX, currentY);
                    setMoving(false);
                    outputState = 16;
                    return outputState;
                }
                nextNode = (PathNode) this.path.lastElement();
                targetX = map.tileColToPixel(nextNode.x) + map.getTileWidth() / 2;
                targetY = map.tileRowToPixel(nextNode.y) + map.getTileHeight() / 2;
                int tileX = this.owner.getTileX();
                int tileY = this.owner.getTileY();
                byte state = this.owner.getState();
                // Facing flags compare the owner's tile with the next node and are added only when
                // the current state differs: 1 for a smaller column, 2 for a larger one, 4 for a
                // smaller row, 8 for a larger one.
                if (tileX < nextNode.x) {
                    if (this.owner.getState() != 4) {
                        outputState += 2;
                    }
                } else if (tileX > nextNode.x) {
                    if (state != 3) {
                        outputState += 1;
                    }
                }
                if (tileY < nextNode.y) {
                    if (state != 2) {
                        outputState += 8;
                    }
                } else if (tileY > nextNode.y) {
                    if (state != 1) {
                        outputState += 4;
                    }
                }
            }
            // Each axis moves by its step, or snaps when closer than a step: with step 5 at x 100,
            // a target of 112 gives 105 and a target of 103 gives 103.
            if (Math.abs(currentX - targetX) < stepX) {
                currentX = (short) targetX;
            } else if (currentX > targetX) {
                currentX -= stepX;
            } else if (currentX < targetX) {
                currentX += stepX;
            }
            if (Math.abs(currentY - targetY) < stepY) {
                currentY = (short) targetY;
            } else if (currentY > targetY) {
                currentY -= stepY;
            } else if (currentY < targetY) {
                currentY += stepY;
            }
            this.owner.setPosition(currentX, currentY);
            this.stepCount++;
        } else {
            // An empty path ends the walk at once.
            outputState = 16;
            setMoving(false);
        }
        return outputState;
    }

    private boolean isWithin(int x1, int y1, int x2, int y2, int stepX, int stepY) {
        boolean result = false;
        // Strict bounds: with step 5, a gap of exactly 5 is not yet within.
        if (Math.abs(x1 - x2) < stepX && Math.abs(y1 - y2) < stepY) {
            result = true;
        }
        return result;
    }

    /**
     * x and y are pixels; nothing happens without a map.
     */
    public void setTargetTile(int x, int y) {
        TileCanvas map = Actor.tileMap;
        if (map != null) {
            int tileX = map.toTileX(x);
            int tileY = map.toTileY(y);
            plotPath(tileX, tileY);
        }
    }

    public void plotPath(int targetX, int targetY) {
        TileMapView map = Actor.tileMap;
        // When the owner already stands on the target tile, the old path and target are left as
        // they were.
        if (map != null && (this.owner.getTileX() != targetX || this.owner.getTileY() != targetY)) {
            this.targetX = (short) targetX;
            this.targetY = (short) targetY;
            this.path = map.findPath(this.owner.getTileX(), this.owner.getTileY(), this.targetX, this.targetY, false, false);
        }
    }
}
