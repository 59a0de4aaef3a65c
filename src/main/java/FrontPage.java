/*
 * Shows the start menu (New Game, a vibration toggle and Exit), moved through with up and down and
 * chosen with fire. New Game sets loading, which makes paint show a wait message and makes keys be
 * ignored, then runs a Coordinater on a new thread. The Coordinater's Back command calls
 * stopLoading to bring the menu back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class FrontPage extends Canvas

{
	int backgroundColor = 0x000000;
	int highlightColor = 0xff0000;
	int normalColor = 0x8000ff;
	int screenWidth = getWidth();
	int screenHeight = getHeight();
	int height = 3;
	String[] menu;
	int choice = 0;
	FxBalls midlet;
	Display display;
	boolean vibrate = true;
	boolean loading = false;

	public FrontPage(FxBalls midlet, Display display) {
		super();
		this.midlet = midlet;
		this.display = display;
		}
	public void stopLoading()
	{	this.loading= false;}

	public void paint(Graphics g) {
		this.backgroundColor = 0x80FF80;
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		Font f = g.getFont();
		if (!this.loading) {
			this.menu = new String[3];
			this.menu[0] = "New Game";
			// The label names the change that choosing it makes, so it reads off while vibration
			// is on.
			if (this.vibrate) {
				this.menu[1] = "Vibrator: off";
			} else {
				this.menu[1] = "Vibrator: on";
			}
			this.menu[2] = "Exit";
			
			g.setColor(this.normalColor);
			for (int i = 0; i < 3; i++) {
				if (i == this.choice) {
					g.setColor(this.highlightColor);
				} else {
					g.setColor(this.normalColor);
				}
				// Rows are centred and spaced half a font height plus 25 pixels apart. At height
				// 320 with a 16-pixel font, they land at y 123, 156 and 189.
				g.drawString(this.menu[i], (this.screenWidth - f
						.stringWidth(this.menu[i])) / 2,
						(int) ((this.screenHeight - (1.5 - i) * f.getHeight()) / 2.0 - (1 - i) * 25),
						0);
				
			}
		} else {
			g.setColor(this.normalColor);
			g.drawString("Please Wait", (this.screenWidth - f.stringWidth("Please Wait")) / 2, (this.screenHeight - f.getHeight())/2,
					0);
		
		}

	}

	protected void keyPressed(int keycode) {
		if (!this.loading) {
			int gameAction = this.getGameAction(keycode);
			switch (gameAction) {
			case Canvas.UP:
				// choice wraps, so up from New Game goes to Exit and down from Exit goes back to
				// New Game.
				this.choice--;
				if (this.choice < 0) {
					this.choice = 2;
				}
				break;
			case Canvas.DOWN:
				this.choice++;
				if (this.choice > 2) {
					this.choice = 0;
				}
				break;
			case Canvas.FIRE:
				switch (this.choice) {
				case 0:
				{	this.loading = true;
					
				Coordinater c = new Coordinater(this.midlet, this.display, this, this.vibrate);
					Thread t = new Thread(c);
					t.start();}
					break;
				case 1:
					if (this.vibrate) {
						this.vibrate = false;
						

					} else {
						this.vibrate = true;

					}
					break;
				case 2:
					this.midlet.destroyApp(false);
					this.midlet.notifyDestroyed();

				}
				break;

			}
			this.repaint();
		}
	}
}
