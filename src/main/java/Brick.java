/*
 * Holds one brick's rectangle and paints it as a red outline with a fixed fill inset by one pixel.
 * Coordinater reads its bounds to test for hits and removes a brick by nulling its array slot.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class Brick {

	int posX, posY, brickWidth, brickHeight, brickColor, borderColor = 0xff0000;
	static Random r = new Random();

	public Brick(int posX, int posY, int width, int height) {
		this.posX = posX;
		this.posY = posY;
		this.brickWidth = width;
		this.brickHeight = height;
		int redish = r.nextInt()%256;
		int greennish = r.nextInt()%256;
		int bluaish = r.nextInt()%256;
		
		this.brickColor = 0xaa3300;
		
	}

	public void paint(Graphics g) {
		g.setColor(this.borderColor);
		g.drawRect(this.posX, this.posY, this.brickWidth, this.brickHeight);
		g.setColor(this.brickColor);
		g.fillRect(this.posX + 1, this.posY + 1, this.brickWidth - 1,
				this.brickHeight - 1);

	}

	public int getX() {
		return this.posX;
	}

	public int getY() {
		return this.posY;
	}

	public int getWidth() {
		return this.brickWidth;
	}

	public int getHeight() {
		return this.brickHeight;
	}
}
