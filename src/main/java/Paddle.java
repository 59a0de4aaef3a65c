/*
 * Holds the paddle's rectangle, paints it green and moves it 8 pixels per call, clamped to its
 * limits. Coordinater reads its bounds to test for ball hits.
 */
import javax.microedition.lcdui.Graphics;

class Paddle {

	int posX, posY, paddleWidth, paddleHeight, leftLimit, rightLimit,paddleColor, movement = 8;

	public Paddle(int posX, int posY, int width, int height, int leftLimit, int rightLimit) {
		this.posX = posX;
		this.posY = posY;
		this.paddleWidth = width;
		this.paddleHeight = height;
		this.leftLimit = leftLimit;
		// The right limit is stored for the left edge, so with limits 0 and 240 a 32-wide paddle
		// stops at x 208.
		this.rightLimit = rightLimit - width;
		this.paddleColor = 0x00ff00;
	}

	public void paint(Graphics g) {
		g.setColor(this.paddleColor);
		g.fillRect(this.posX, this.posY, this.paddleWidth, this.paddleHeight);
	}

	public void moveLeft() {
		this.posX -= this.movement;
		if (this.posX < this.leftLimit) {
			this.posX = this.leftLimit;
		}
	}

	public void moveRight() {
		this.posX += this.movement;
		if (this.posX > this.rightLimit) {
			this.posX = this.rightLimit;
		}
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public int getWidth() {
		return paddleWidth;
	}

	public int getHeight() {
		return paddleHeight;
	}
}
