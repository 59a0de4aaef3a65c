/*
 * Drives the FxBalls MIDlet inside MicroEmulator's headless emulator through key presses and
 * command actions, and checks its menu, picture download, paddle, ball, bricks, pause, save and
 * back behaviour. One MIDlet is started once for the class and shared by every test through static
 * fields. A proxied Device records vibrate calls and a Message listener records message texts into
 * lists that home clears before each test. Picture downloads are steered through the
 * http.proxyHost and http.proxyPort properties: a just-closed port leaves the gallery unreachable,
 * and serveGallery starts GalleryServer on such a port. Tests wait on the emulator's threads with
 * await.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import com.sun.net.httpserver.HttpServer;

/** Drives the real MIDlet in MicroEmulator's headless phone, as its keys and soft buttons do. */
public class FxBallsTest {

	static FxBalls midlet;
	/**
	 * Vector is synchronized, so adds made from the emulator's threads and reads made by tests
	 * don't race on the lists themselves.
	 */
	static List<Integer> vibrations = new Vector<Integer>();
	static List<String> messages = new Vector<String>();

	/** Starts FxBalls in the headless emulator, with the gallery out of reach. */
	static FxBalls startMidlet() throws Exception {
		// Every HTTP request goes through this proxy, which refuses connections until a test calls
		// serveGallery.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		Headless.main(new String[] { "--appclassloader", "system", "FxBalls" });
		// The cast only works if the running MIDlet is the same FxBalls class the test code sees.
		return (FxBalls) MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Binding port 0 lets the system pick a free port, and the socket closes when the try ends, so
	 * the port is returned with nothing listening on it.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Points the phone's proxy at a gallery stand-in serving picture as 1.jpg to 26.jpg. */
	static void serveGallery(BufferedImage picture) throws Exception {
		File folder = Files.createTempDirectory("gallery").toFile();
		// Files 1.jpg to 26.jpg match the address pattern that newGameShowsTheGalleryPicture
		// expects.
		for (int n = 1; n <= 26; n++) {
			ImageIO.write(picture, "jpg", new File(folder, n + ".jpg"));
		}
		serveGallery(folder);
	}

	/** Points the phone's proxy at a gallery stand-in serving folder. */
	static void serveGallery(File folder) throws Exception {
		String port = String.valueOf(closedPort());
		GalleryServer.main(new String[] { port, folder.getPath() });
		// The proxy is moved only after GalleryServer.main has started the server on that port.
		System.setProperty("http.proxyPort", port);
	}

	@BeforeClass
	public static void start() throws Exception {
		midlet = startMidlet();
		// The device captured here receives every forwarded call, so the emulator keeps its
		// behaviour while vibrate's first argument is also recorded.
		final Device device = DeviceFactory.getDevice();
		// the emulator's vibrator does nothing; this records what the game asks of it
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations.add((Integer) args[0]);
					}
					return method.invoke(device, args);
				}));
		Message.addListener((level, title, text, throwable) -> messages.add(text));
	}

	/** Each test begins on the front page, "New Game" chosen and the vibrator on. */
	@Before
	public void home() throws Exception {
		Displayable current = midlet.display.getCurrent();
		// Only a game screen needs leaving; its back command returns the display to the front
		// page.
		if (current instanceof Coordinater) {
			((Coordinater) current).commandAction(((Coordinater) current).backCmd, current);
		}
		// Tests move the highlight and toggle the vibrator, so both are reset here.
		midlet.frontPage.choice = 0;
		midlet.frontPage.vibrate = true;
		vibrations.clear();
		messages.clear();
	}

	static void press(FrontPage page, int action) {
		// Converts the game action to this canvas's key code and calls keyPressed directly on the
		// test thread.
		page.keyPressed(page.getKeyCode(action));
	}

	static void press(Coordinater game, int action) {
		game.keyPressed(game.getKeyCode(action));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for at most 500 tries, about five seconds, then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Chooses New Game and waits for the game screen to be shown and painted. */
	static Coordinater newGame() throws Exception {
		FrontPage page = midlet.frontPage;
		await(() -> midlet.display.getCurrent() == page);
		// FIRE picks the highlighted item, which home set to New Game; loading is expected to be
		// set straight away, before the game screen appears.
		press(page, Canvas.FIRE);
		assertTrue(page.loading);
		await(() -> midlet.display.getCurrent() instanceof Coordinater);
		Coordinater game = (Coordinater) midlet.display.getCurrent();
		await(() -> game.scaledImage != null);
		return game;
	}

	/** The labels of the commands the canvas offers now. */
	static List<String> commands(Displayable d) {
		List<String> labels = new ArrayList<String>();
		try {
			// The command list is read through reflection with access forced, and any reflection
			// failure becomes a test failure.
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			for (Object c : (Vector<?>) m.invoke(d)) {
				labels.add(((Command) c).getLabel());
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return labels;
	}

	/** The first key launches the ball; Pause then ends its thread. */
	static void launchAndPause(Coordinater game) throws Exception {
		press(game, Canvas.FIRE);
		// The thread is captured before pausing so the test can join that very thread.
		Thread t = game.t;
		assertTrue(t.isAlive());
		game.commandAction(game.pauseCmd, game);
		t.join(1000);
		assertFalse(t.isAlive());
	}

	/** Puts the ball at x, y and runs the game's own collision check on it, as the ball's step does. */
	static void hit(Coordinater game, int x, int y) {
		// The ball's static position is set first, so the collision check sees the same place it
		// is given.
		Ball.posX = x;
		Ball.posY = y;
		game.checknhandleCollision(x, y, game.ball.radius);
	}

	/** The ball's bottom meets the paddle, offset px right of its middle. */
	static void hitPaddle(Coordinater game, int offset) {
		Paddle p = game.paddle;
		// With the paddle at x 100, width 40 and a radius of 5, offset 0 gives x 115, so the ball
		// spans 115 to 125 and is centred on 120; y sits two radii above the paddle, so the ball's
		// bottom touches the paddle's top.
		hit(game, p.getX() + p.getWidth() / 2 - game.ball.radius + offset, p.getY() - 2 * game.ball.radius);
	}

	/** The ball's top meets the bottom edge of brick i. */
	static void hitBrick(Coordinater game, int i) {
		Brick b = game.bricks[i];
		// x lies 5 px inside the brick's left edge, and y is the brick's bottom, so the ball's top
		// meets it.
		hit(game, b.getX() + 5, b.getY() + b.getHeight());
	}

	@Test
	public void startShowsTheMenuAndWrapsTheHighlight() {
		FrontPage page = midlet.frontPage;
		Image shot = Image.createImage(page.getWidth(), page.getHeight());
		page.paint(shot.getGraphics());
		// The menu is checked after painting; with vibrate on, the second label reads "Vibrator:
		// off".
		assertArrayEquals(new String[] { "New Game", "Vibrator: off", "Exit" }, page.menu);
		int[] pixels = new int[page.getWidth() * page.getHeight()];
		shot.getRGB(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
		// pixels[0] is the top-left pixel; the alpha byte is masked off before comparing.
		assertEquals(0x80FF80, pixels[0] & 0xFFFFFF);
		assertTrue(Arrays.stream(pixels).anyMatch(p -> (p & 0xFFFFFF) == 0xFF0000));
		// UP from item 0 wraps to the last item, and DOWN from 2 wraps back to 0.
		press(page, Canvas.UP);
		assertEquals(2, page.choice);
		press(page, Canvas.DOWN);
		assertEquals(0, page.choice);
	}

	@Test
	public void newGameShowsTheGalleryPicture() throws Exception {
		serveGallery(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB));
		Coordinater game = newGame();
		assertEquals(300, game.image.getWidth());
		assertEquals(400, game.image.getHeight());
		assertTrue(game.address.matches("http://www.gallery.example/pictures/([1-9]|1[0-9]|2[0-6]).jpg"));
		game.commandAction(game.backCmd, game);

		// a picture narrower than the screen, red on the left and blue on the right, is stretched across it
		BufferedImage narrow = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = narrow.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 30, 80);
		g.setColor(Color.BLUE);
		g.fillRect(30, 0, 30, 80);
		serveGallery(narrow);
		game = newGame();
		int width = game.screenWidth;
		int[] row = new int[width];
		game.scaledImage.getRGB(row, 0, width, 0, 40, width, 1);
		// JPEG is lossy, so each edge is tested with thresholds, strong red on the left and strong
		// blue on the right, rather than exact colours.
		assertTrue((row[10] >> 16 & 0xFF) > 0xC0 && (row[10] & 0xFF) < 0x40);
		assertTrue((row[width - 10] >> 16 & 0xFF) < 0x40 && (row[width - 10] & 0xFF) > 0xC0);
	}

	@Test
	public void newGameFallsBackToThePlaceholder() throws Exception {
		// An empty folder makes every picture a 404, and a 240-pixel-wide image is expected
		// instead.
		serveGallery(Files.createTempDirectory("empty").toFile());
		Coordinater game = newGame();
		assertEquals(240, game.image.getWidth());
		game.commandAction(game.backCmd, game);

		// A closed port makes the download fail to connect, and the same fallback width is
		// expected.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		game = newGame();
		assertEquals(240, game.image.getWidth());
		game.commandAction(game.backCmd, game);

		// a picture sent without its type
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// Status 200 with three zero bytes and no Content-Type header; the port comes from
			// getAddress because the server was bound to port 0.
			x.sendResponseHeaders(200, 3);
			x.getResponseBody().write(new byte[3]);
			x.close();
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		assertEquals(240, newGame().image.getWidth());
		server.stop(0);
	}

	@Test
	public void vibratorSettingReachesTheNextGame() throws Exception {
		Coordinater game = newGame();
		// Pausing ends the ball's thread, so the direct hits below aren't raced by the ball's own
		// movement.
		launchAndPause(game);
		hitPaddle(game, 0);
		hitBrick(game, 0);
		// The paddle hit records 50 and then the brick hit records 25, in that order.
		assertEquals(Arrays.asList(50, 25), vibrations);

		game.commandAction(game.backCmd, game);
		FrontPage page = midlet.frontPage;
		press(page, Canvas.DOWN);
		press(page, Canvas.FIRE);
		assertFalse(page.vibrate);
		// The label is read after painting; with vibrate now off it offers "Vibrator: on".
		page.paint(Image.createImage(1, 1).getGraphics());
		assertEquals("Vibrator: on", page.menu[1]);
		// Moves back to New Game, since newGame presses FIRE on the current choice.
		press(page, Canvas.UP);
		vibrations.clear();
		game = newGame();
		launchAndPause(game);
		hitPaddle(game, 0);
		hitBrick(game, 0);
		assertTrue(vibrations.isEmpty());
	}

	@Test
	public void playMovesThePaddleBouncesAndCostsLives() throws Exception {
		Coordinater game = newGame();
		assertEquals(3, game.lives);
		Paddle paddle = game.paddle;
		int x = paddle.getX();
		press(game, Canvas.LEFT);
		// The first key creates the ball, and LEFT moves the paddle 8 px.
		assertNotNull(game.ball);
		assertEquals(x - 8, paddle.getX());
		for (int i = 0; i < 40; i++) {
			press(game, Canvas.RIGHT);
		}
		// Repeated RIGHT presses leave the paddle resting at screenWidth minus its width.
		assertEquals(game.screenWidth - paddle.getWidth(), paddle.getX());

		game.commandAction(game.pauseCmd, game);
		game.t.join(1000);
		// the paddle's right half sends the ball up and to the right, a little faster
		Ball.deltaY = 0.5;
		double delay = Ball.delay;
		hitPaddle(game, 10);
		assertTrue(Ball.deltaX > 0);
		assertEquals(-0.5, Ball.deltaY, 0);
		assertTrue(Ball.delay < delay);

		// a ball that falls past the bottom costs a life; the next key launches another, until none is left
		for (int lives = 2; lives >= 0; lives--) {
			if (lives == 2) {
				// The game was paused, so Go resumes the first ball; later balls are launched by
				// FIRE.
				game.commandAction(game.goCmd, game);
			} else {
				press(game, Canvas.FIRE);
			}
			// Placing the ball at the screen's bottom lets its own thread see it fall out; kick is
			// expected true while lives remain and false at 0.
			Ball.posY = game.screenHeight;
			final int left = lives;
			await(() -> game.lives == left && game.kick == left > 0 && game.ball == null);
		}
		// With no lives left, FIRE launches no ball.
		press(game, Canvas.FIRE);
		assertNull(game.ball);
	}

	@Test
	public void pauseStopsBallAndPaddleAndGoResumes() throws Exception {
		Coordinater game = newGame();
		launchAndPause(game);
		assertTrue(commands(game).contains("Go"));
		assertFalse(commands(game).contains("Pause"));
		int x = game.paddle.getX();
		press(game, Canvas.LEFT);
		// While paused, the paddle ignores LEFT.
		assertEquals(x, game.paddle.getX());

		game.commandAction(game.goCmd, game);
		assertTrue(game.t.isAlive());
		assertTrue(commands(game).contains("Pause"));
		press(game, Canvas.LEFT);
		assertEquals(x - 8, game.paddle.getX());
	}

	@Test
	public void clearingTheBricksStopsTheBallAndOffersSave() throws Exception {
		Coordinater game = newGame();
		launchAndPause(game);
		// Clearing the flag first shows that removing the last brick is what sets it.
		Ball.stop = false;
		for (int i = 0; i < 64; i++) {
			hitBrick(game, i);
			assertEquals(null, game.bricks[i]);
			// Each hit removes exactly brick i, so 63 - i bricks remain.
			assertEquals(63 - i, Arrays.stream(game.bricks).filter(b -> b != null).count());
		}
		assertTrue(Ball.stop);
		// Save appears asynchronously, and neither Go nor Pause is offered any longer.
		await(() -> commands(game).contains("Save"));
		assertFalse(commands(game).contains("Go") || commands(game).contains("Pause"));
	}

	@Test
	public void saveHandsThePictureAddressToThePhone() throws Exception {
		Coordinater game = newGame();
		game.commandAction(game.saveCmd, game);
		// The message arrives asynchronously; its text must end with the picture's address.
		await(() -> messages.stream().anyMatch(m -> m.endsWith(": " + game.address)));
	}

	@Test
	public void backShowsTheFrontPageAndStopsTheBall() throws Exception {
		Coordinater game = newGame();
		press(game, Canvas.FIRE);
		Thread t = game.t;
		assertTrue(t.isAlive());
		game.commandAction(game.backCmd, game);
		FrontPage page = midlet.frontPage;
		await(() -> midlet.display.getCurrent() == page);
		assertFalse(page.loading);
		// DOWN moving the highlight to 1 shows the front page is receiving keys again.
		press(page, Canvas.DOWN);
		assertEquals(1, page.choice);
		// The ball's thread is expected to end within one second of leaving the game.
		t.join(1000);
		assertFalse(t.isAlive());
	}
}
