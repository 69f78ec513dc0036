package motion;

import app.engine.core.math.BitUtil;

/**
 * Coordinates and speeds are fixed point scaled by 1000.
 */
public class LinearMover {
	private long startX; // x1
	private long startY; // y1
	private long endX; // x2
	private long endY; // y2
	private long curX; // x1
	private long curY; // y1
	private boolean finished; // 是否完成运动
	private long length; // 运动的总距离
	private long speed; // 初速度
	private long accel; // 加速度
	private byte direction; // 1下 2上 3右 4左

	public void setSpeed(int v0, int acc) {
		speed = v0 * 1000;
		accel = acc * 1000;
	}

	// 0 x1,y1 1 x2,y2
	public void setRoute(int x1, int y1, int x2, int y2) {
		int x1L = x1 * 1000;
		int x2L = x2 * 1000;
		int y1L = y1 * 1000;
		int y2L = y2 * 1000;
		// Equal endpoints place the mover there and mark the route finished, so step never divides
		// by a zero length.
		if (x1L == x2L && y1L == y2L) {
			curX = x2L;
			curY = y2L;
			finished = true;
			return;
		}
		startX = x1L;
		startY = y1L;
		endX = x2L;
		endY = y2L;
		curX = x1L;
		curY = y1L;
		finished = false;
		long dx = endX - startX;
		long dy = endY - startY;
		
		// 判断距离
		length = BitUtil.sqrt(dx * dx + dy * dy);

		// 判断方向
		if (Math.abs(endY - startY) > Math.abs(endX - startX)) {
			direction = startY > endY ? (byte) 2 : (byte) 1;
		} else {
			direction = startX > endX ? (byte) 4 : (byte) 3;
		}
	}

	public void setPosition(int x, int y) {
		curX = x * 1000;
		curY = y * 1000;
	}

	public boolean step() {
		if (finished) {
			return finished;
		}
		// Moves speed along the unit vector. For speed 2 on (0,0)-(3,4), length is 5000 and x
		// gains 2000*3000/5000 = 1200.
		this.curX += speed * (endX - startX) / length;
		curY += speed * (endY - startY) / length;
		speed += accel;
		switch (direction) {
			case 1:
				finished = curY >= endY;break;
			case 2:
				finished = curY <= endY;break;
			case 3:
				finished = curX >= endX;break;
			case 4:
				finished = curX <= endX;break;
		}
		// Snaps to the end so an overshoot on the last step never shows.
		if (finished) {
			curX = endX;
			curY = endY;
		}
		return finished;
	}

	public int getX() {
		return (int) curX / 1000;
	}

	public int getY() {
		return (int) curY / 1000;
	}
}
