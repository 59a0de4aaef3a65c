/*
 * Runs one game. run loads a picture, builds the paddle and an 8 by 8 brick wall, then shows the
 * canvas. The first key press launches a Ball thread, which calls checknhandleCollision each step
 * and handleFoul when the ball drops out. Bricks are removed by nulling array slots, and paint
 * draws the remaining bricks over the picture, so clearing them all reveals it. kick, lives and
 * ball carry state between key presses, the ball thread and paint.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Coordinater extends Canvas implements CommandListener, Runnable {

	FxBalls midlet;
	Image image, scaledImage;
	/**
	 * start appends the chosen file name to this base, and Save later opens the full address.
	 */
	String address = "http://www.gallery.example/pictures/";
	int screenWidth = getWidth(), screenHeight = getHeight();
	Display display;
	Paddle paddle;
	Brick bricks[];
	Ball ball;
	/**
	 * True when the next key press should launch a ball. handleFoul sets it again while lives
	 * remain.
	 */
	boolean kick;
	/**
	 * Counts the ball in play as well, so paint shows lives - 1 as remaining, and 0 means game
	 * over.
	 */
	int lives;
	Thread t;
	int limit = 26;// number of images in the server
	FrontPage frontPage;
	static Random r = new Random();
	Command pauseCmd, backCmd, goCmd, saveCmd;
	HttpConnection c = null;
	DataInputStream is = null;
	boolean vibrate;

	public Coordinater(FxBalls midlet, Display display, FrontPage frontPage, boolean vibrate) {
		
		this.midlet = midlet;
		this.display = display;
		this.frontPage = frontPage;
		this.vibrate = vibrate;

		this.kick = true;
		this.lives = 3;
		
		// create the commands used by the application
		this.pauseCmd = new Command("Pause", Command.SCREEN, 1);
		this.goCmd = new Command("Go", Command.SCREEN, 1);
		this.saveCmd = new Command("Save", Command.SCREEN, 1);
		this.backCmd = new Command("Back", Command.SCREEN, 1);
		// add the commands
		this.addCommand(pauseCmd);
		this.addCommand(backCmd);
		// register the command listener to be yourself
		this.setCommandListener(this);

	}

	public void run() {
		// Loading finishes before setCurrent, so the front page keeps showing its wait message
		// until the picture is ready.
		start();
		this.display.setCurrent(this);
		this.repaint();
	}

	public void paint(Graphics g) {
		Font f = g.getFont();
		if (this.lives > 0) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.screenWidth, f.getHeight());
			g.setColor(0);
			g.drawString("Lives remaining: " + (this.lives - 1), 1, 1, 0);
			// The picture is scaled once, on the first paint, to fill the area below the status
			// strip, which is one font height tall.
			if (this.scaledImage == null) {
				this.scaledImage = this.createScaledImage(this.image,
						this.screenWidth, this.screenHeight - f.getHeight());
				g.drawImage(this.scaledImage, 0, f.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.scaledImage, 0, f.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			if (this.paddle != null) {
				this.paddle.paint(g);
			}

			for (int i = 0; i < 64; i++) {
				if (this.bricks != null && this.bricks[i] != null)
					this.bricks[i].paint(g);
			}

			if (this.ball != null)
				this.ball.paint(g);

			int i; 
			for (i = 0; i < 64; i++) {
				if (this.bricks[i] != null)
					break;
			}

			// i reaches 64 only when every slot is null. The game then offers Save in place of
			// Pause and Go.
			if (i == 64) {
				g.setColor(0);
				String goodjob = "Good job!";
				g.drawString(goodjob, (this.screenWidth - f.stringWidth(goodjob)) / 2,
						this.screenHeight / 2 - f.getHeight(), 0);
				String enjoy = "Enjoy your Image";
				g.drawString(enjoy, (this.screenWidth - f.stringWidth(enjoy)) / 2,
						this.screenHeight / 2, 0);
				this.removeCommand(this.pauseCmd);
				this.removeCommand(this.goCmd);
				this.addCommand(this.saveCmd);

			}
		} else {
			g.setColor(0);
			String bye = "Good bye!";
			g.drawString(bye, (this.screenWidth - f.stringWidth(bye)) / 2,
					this.screenHeight / 2 - f.getHeight(), 0);
			String over = "Game over";
			g.drawString(over, (this.screenWidth - f.stringWidth(over)) / 2,
					this.screenHeight / 2, 0);

		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == this.pauseCmd) {
			// stop is static on Ball, so the running loop ends after its current step. Go starts a
			// fresh thread on the same ball.
			ball.stop = true;
			this.removeCommand(this.pauseCmd);
			this.addCommand(this.goCmd);
		} else if (c == this.goCmd) {
			ball.stop = false;
			this.t = new Thread(this.ball);
			this.t.start();
			this.removeCommand(this.goCmd);
			this.addCommand(this.pauseCmd);
		} else if (c == this.backCmd) {
			ball.stop = true;
			// Clearing loading lets the front page take keys and show its menu again, and lives =
			// 0 makes any later paint show game over.
			frontPage.stopLoading();
			lives=0;
			display.setCurrent(frontPage);
		} else if (c == this.saveCmd) {
			try {
				this.midlet.platformRequest(this.address);
			} catch (ConnectionNotFoundException ex) {
				// ignore
			}
		}

	}

	public void start() {
		// Picks a file number from 1 to limit. For example, nextInt -53 gives -53 % 26 = -1, abs
		// 1, plus 1, so 2.jpg.
		this.address += Math.abs(r.nextInt() % this.limit) + 1 + ".jpg";
		try {

			this.c = (HttpConnection) Connector.open(this.address);

			if (this.c == null) {
				throw new IOException("Connection Error");
			}
			int rc = this.c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP Response Code = " + rc);
			}
			int len = (int) this.c.getLength();
			String type = this.c.getType();
			// Only PNG or JPEG is accepted. Any failure here or while reading falls back to the
			// bundled picture.
			if ("image/png".equals(type) == false
					&& "image/jpeg".equals(type) == false)
			{
				throw new IOException("Expecting image, received " + type);
			}
			// now we can download the image to a byte array
			if (len > 0) {
				this.is = this.c.openDataInputStream();
				byte image_data[] = new byte[len];
				this.is.readFully(image_data);
				this.image = Image.createImage(image_data, 0, len);

			} else {
				throw new IOException("Content length is missing");
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
			// fall back to the bundled image
			try {
				this.image = Image.createImage("/1.jpg");
			} catch (IOException e1) {
				// do nothing
			}
		} finally {
			try {
				if (this.is != null) {
					this.is.close();
				}
				if (this.c != null) {
					this.c.close();
				}
			} catch (IOException ioe) {
				// ignore
			}
		}

		// The paddle is 32 by 2 pixels, starts centred on the bottom two rows and is limited to
		// the screen width.
		this.paddle = new Paddle((this.screenWidth - 32) / 2,
				this.screenHeight - 2, 32, 2, 0, this.screenWidth);
		this.bricks = new Brick[64];
		// Lays out 8 columns by 8 rows, each screenWidth/8 wide and screenWidth/12 tall, starting
		// at y 25. At width 240, brick 10 sits at x 60, y 45 and is 30 by 20.
		for (int i = 0; i < 64; i++) {
			this.bricks[i] = new Brick(this.screenWidth / 8 * (i % 8),
					this.screenWidth / 12 * (i / 8) + 25,
					this.screenWidth / 8, this.screenWidth / 12);
			
		}
	}

	public void handleFoul() {
		if (this.lives > 0) {
			this.lives--;
			this.kick = this.lives > 0;
			// With kick set and ball null, the next key press launches a fresh ball. After the last
			// life none is launched.
			this.ball = null;
		}

	
		this.repaint();
	}

	public void checknhandleCollision(int ballX, int ballY, int radius) {
		int x = this.paddle.getX();
		int y = this.paddle.getY();
		int width = this.paddle.getWidth();
		int height = this.paddle.getHeight();
		// A paddle hit needs the ball's centre column inside the paddle span and its bottom edge
		// inside the paddle's rows.
		if (ballX + radius >= x && ballX + radius <= x + width
				&& ballY + 2 * radius >= y
				&& ballY + 2 * radius <= y + height) {
			this.ball.hitPaddle(x, width);
			if (this.vibrate) {
				this.display.vibrate(50);
			}
		}

		// Brick sides are matched by exact equality on truncated positions. Each step moves the
		// ball at most half a pixel per axis, so the truncated position does not skip past an
		// edge.
		for (int i = 0; i < 64; i++) {
			// check each remaining brick
			if (this.bricks[i] != null) {
				x = this.bricks[i].getX();
				y = this.bricks[i].getY();
				width = this.bricks[i].getWidth();
				height = this.bricks[i].getHeight();
				if (ballX + 2 * radius == x && ballY + 2 * radius > y
						&& ballY < y + height) {
					// Left side hit: the ball moves one pixel back out and its horizontal speed
					// reverses. The break means only the first brick hit in a step is removed.
					this.ball.changeX(-1);
					this.ball.revX();
					this.bricks[i] = null;
					this.repaint(x, y, width, height);
					if (this.vibrate) {
						this.display.vibrate(25);
					}
					break;
				} else if (ballX == x + width && ballY + 2 * radius > y
						&& ballY < y + height) {

					this.ball.changeX(1);
					this.ball.revX();
					this.bricks[i] = null;
					this.repaint(x, y, width, height + 1);
					if (this.vibrate) {
						this.display.vibrate(25);
					}
					break;
				} else if (ballY + 2 * radius == y && ballX + 2 * radius > x
						&& ballX < x + width) {

					// Top and bottom hits do the same on the vertical axis.
					this.ball.changeY(-1);
					this.ball.revY();
					this.bricks[i] = null;
					this.repaint(x, y, width, height + 1);
					if (this.vibrate) {
						this.display.vibrate(25);
					}
					break;
				} else if (ballY == y + height && ballX + 2 * radius > x
						&& ballX < x + width) {
					this.ball.changeY(1);
					this.ball.revY();
					this.bricks[i] = null;
					this.repaint(x, y, width * 2, height * 2 + 1);
					if (this.vibrate) {
						this.display.vibrate(25);
					}
					break;
				}
			}
		}

		// When no brick remains, the ball is stopped and a full repaint shows the finish message.
		int i; 
		for (i = 0; i < 64; i++) {
			if (this.bricks[i] != null)
				break;
		}

		if (i == 64) {
			ball.stop = true;
			this.repaint();

		}
	

	}

	protected void keyPressed(int keycode) {
		int gameAction = this.getGameAction(keycode);
		if (this.kick) {
			this.kick = false;
			// The new ball starts at the paddle's centre column, 15 pixels above the bottom. It is
			// bounded by the screen sides, the top of the brick area at 25 and the bottom edge.
			this.ball = new Ball(this, this.paddle.getX()
					+ this.paddle.getWidth() / 2, this.screenHeight - 15, 0,
					this.screenWidth, 25, this.screenHeight);
		
			ball.stop = false;
			this.t = new Thread(this.ball);
			this.t.start();
		}

		switch (gameAction) {

		case Canvas.RIGHT:
			// The paddle moves only while the ball runs, so a paused or finished game ignores left
			// and right. Only the paddle's row is repainted.
			if (this.paddle != null && !this.ball.stop) {
				this.paddle.moveRight();
				this.repaint(0, this.paddle.getY(), this.screenWidth, this.paddle
						.getHeight());
			}
			break;
		case Canvas.LEFT:
			if (this.paddle != null && !this.ball.stop) {
				this.paddle.moveLeft();
				this.repaint(0, this.paddle.getY(), this.screenWidth, this.paddle
						.getHeight());
			}
			break;

		}
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected Image createScaledImage(Image src, int newWidth, int newHeight) {
		// new is a reserved word, so call it newImage instead
		int width = src.getWidth();
		int height = src.getHeight();
		Image newImage = Image.createImage(newWidth, newHeight);
		Graphics g = newImage.getGraphics();

		int[] pixelData = new int[width];
		int[] rowData = new int[newWidth];
		int[] xVals = new int[newWidth];
		int outX = 0;
		// Builds a table mapping each output column to a source column. Scaling 480 to 240 gives
		// xVals = 0, 1, 3, 5, ... (2k-1 for k >= 1), and 120 to 240 gives 0, 0, 0, 1, 1, 2, 2, ...
		// xVals[0] stays 0.
		int delta = -(width >> 1);
		// bresenham's algorithm
		for (int x = 0; x < width; x++) {
			delta += newWidth;
			// Each time the doubled error reaches width, the output column advances, stopping at
			// newWidth.
			while (delta << 1 >= width) {
				if (++outX == newWidth) {
					break;
				}
				xVals[outX] = x;
				delta -= width;
			}
		}
		// Each output row copies source row y2*height/newHeight, so scaling 320 rows to 300 makes
		// row 150 read row 160.
		for (int y2 = 0; y2 < newHeight; y2++) {
			// pull the matching source line and scale the X
			// side
			src.getRGB(pixelData, 0, width, 0, (y2 * height) / newHeight,
					width, 1);
			for (int x2 = 0; x2 < newWidth; x2++) {
				rowData[x2] = pixelData[xVals[x2]];
			}
			g.drawRGB(rowData, 0, newWidth, 0, y2, newWidth, 1, false);
		}

		return newImage;
	}

}
