/*
 * Moves an actor through a list of waypoints, each row holding x, y and the ticks to wait there,
 * using a LinearMover for the travel. update alternates between two phases. Phase 1 steps the
 * mover and copies its position to the actor. Phase 2 counts down the wait and then picks the next
 * waypoint by loopMode.
 */
package game.actor;

import game.battle.Actor;

import motion.LinearMover;

public class PatrolRoute {
    private Actor owner;
    private short[][] waypoints;
    private short index;
    private boolean ascending;
    private byte loopMode;
    private LinearMover mover;
    private byte phase;
    private int waitTicks;

    public PatrolRoute(Actor actor) {
        owner = actor;
        mover = new LinearMover();
        // Starting in the wait phase with zero ticks makes the first update pick a waypoint at
        // once, so the actor heads for the one after startIndex, not startIndex itself.
        phase = 2;
        mover.setPosition(actor.getX(), actor.getY());
    }

    public void setSpeedAndMode(int speed, byte mode) {
        mover.setSpeed(speed, 0);
        loopMode = mode;
    }

    public void setRoute(short[][] path, int startIndex, boolean ascending) {
        waypoints = path;
        index = (short) startIndex;
        this.ascending = ascending;
    }

    public void update() {
        // A route of fewer than two waypoints is never walked.
        if (waypoints.length <= 1)
            return;

        switch (phase) {
            case 1:
                boolean atTarget = mover.step();
                owner.setPosition(mover.getX(), mover.getY());
                if (atTarget) {
                    startWait();
                }
                break;
            case 2:
                if (--waitTicks <= 0) {
                    phase = 1;
                    advanceIndex();
                }
                break;
        }
    }

    private void snapToWaypoint() {
        owner.setPosition(waypoints[index][0], waypoints[index][1]);
    }

    private void startWait() {
        phase = 2;
        // The third column of the waypoint row is its wait, in updates.
        waitTicks = waypoints[index][2];
    }

    private void beginMove() {
        // The move always starts from where the actor stands now.
        mover.setRoute(owner.getX(), owner.getY(), waypoints[index][0], waypoints[index][1]);
    }

    private void advanceIndex() {
        switch (loopMode) {
            // Mode 1 goes back and forth; with 4 waypoints, moving upward the visits run 0,
            // 1, 2, 3, 2, 1, 0, 1.
            case 1:
                if (ascending) {
                    if (index < waypoints.length - 1) {
                        index++;
                        beginMove();
                    } else {
                        ascending = false;
                        index = (short) (waypoints.length - 2);
                        beginMove();
                    }
                } else {
                    // Going down, the step from index 1 to 0 also flips the direction, so the next
                    // pick climbs again.
                    if (index > 1) {
                        index--;
                        beginMove();
                    } else {
                        index = 0;
                        ascending = true;
                        beginMove();
                    }
                }
                break;
            case 2:
                if (ascending) {
                    if (index < waypoints.length - 1) {
                        index++;
                        beginMove();
                    } else {
                        // Mode 2 jumps from one end straight to the other instead of walking
                        // back.
                        index = 0;
                        snapToWaypoint();
                        startWait();
                    }
                } else {
                    if (index > 0) {
                        index--;
                        beginMove();
                    } else {
                        index = (short) (waypoints.length - 1);
                        snapToWaypoint();
                        startWait();
                    }
                }
                break;
        }
    }
}
