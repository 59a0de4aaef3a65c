/*
 * MIDlet entry point: startApp takes the display and shows a new FrontPage, from which the game
 * starts. Pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

public class FxBalls extends MIDlet {

	Display display;
	FrontPage frontPage;
	Form form;
	ImageItem imageitem;
	Graphics g;
	Image image;

	int screenWidth,screenHeight;

	public void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {

	}

	protected void startApp() {
		this.display = Display.getDisplay(this);
		this.frontPage = new FrontPage(this, this.display);
		this.display.setCurrent(this.frontPage);
	}

}
