import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in an emulator of its own. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		FxBalls midlet = FxBallsTest.startMidlet();
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		FxBallsTest.press(midlet.frontPage, Canvas.UP);
		FxBallsTest.press(midlet.frontPage, Canvas.FIRE);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
