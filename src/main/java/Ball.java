/*
 * Moves one ball on its own thread. Each step adds deltaX and deltaY and has the Coordinater test
 * for paddle and brick hits. The ball bounces off the side and top limits, and a step past the
 * bottom limit ends the loop with a foul.
 */
import javax.microedition.lcdui.Graphics;

class Ball implements Runnable {

	int radius = 5;
	/**
	 * These fields are static, so every Ball shares one position, speed, delay and stop flag, and
	 * the constructor resets them.
	 */
	static double posX, posY;
	int ballColor = 0xff;
	int leftLimit, rightLimit, topLimit, bottomLimit;
	static double deltaX = 0, deltaY = -0.5;
	Coordinater c;
	static double delay = 20;
	public static boolean stop;

	public Ball(Coordinater c, int posX, int posY, int leftLimit,
			int rightLimit, int topLimit, int bottomLimit) {
		this.c = c;
		this.posX = posX;
		this.posY = posY;
		this.leftLimit = leftLimit;
		// Right and bottom limits are kept for the top-left corner, so the 10-pixel ball stays
		// inside them.
		this.rightLimit = rightLimit - 2 * radius;
		this.topLimit = topLimit;
		this.bottomLimit = bottomLimit - 2 * radius;
		this.delay = 15;
		this.deltaX = 0.5;
		this.deltaY = -0.5;
		this.stop = false;
	}

	public void changeX(int deltaX) {
		this.posX += deltaX;
	}

	public void changeY(int deltaY) {
		this.posY += deltaY;
	}

	public void revX() {
		this.deltaX = -this.deltaX;
	}

	public void revY() {
		this.deltaY = -this.deltaY;
	}

	public void hitPaddle(int x, int width) {
		// The ball centre's offset from the paddle middle sets deltaX. With the paddle at x 104
		// and width 32, a centre at 136 gives (136-104-16)/32/2.0 = 0.25, and a centred hit gives
		// 0. Each hit shortens the sleep between steps, and lifting posY by one pixel keeps the
		// next step from hitting the paddle again.
		this.deltaX = (this.posX + radius - x - width / 2) / width / 2.0;
		this.revY();

		if (this.delay > 0)
			this.delay -= 0.2;
		this.posY -= 1;
	
	}

	public void run() {
		while (!this.stop) {
			this.posX += this.deltaX;
			
			this.posY += this.deltaY;
			
			// check ball for collisions
			this.c.checknhandleCollision((int) this.posX, (int) this.posY,
					this.radius);
			
			
			// handle ball out of game area
			if (this.posX < this.leftLimit) {
				this.posX = this.leftLimit;
				this.deltaX = -this.deltaX;
			}
			if (this.posX > this.rightLimit) {
				this.posX = this.rightLimit;
				this.deltaX = -this.deltaX;
			}
			
			if (this.posY < this.topLimit) {
				this.posY = this.topLimit;
				this.deltaY = -this.deltaY;
			}
			if (this.posY > this.bottomLimit) {
				this.stop = true;
				this.c.handleFoul();
			}

			try {
				Thread.sleep((int) this.delay);
			} catch (InterruptedException e) {
				// ignore
			}
			this.c.repaint((int) this.posX - 2, (int) this.posY - 2,
					2 * this.radius + 4, 2 * this.radius + 4);
		}
	}

	public void paint(Graphics g) {
		g.setColor(this.ballColor);
		g.fillArc((int) this.posX, (int) this.posY, 2 * this.radius,
				2 * this.radius, 0, 360);
	}
}
