/*
 * Robolectric tests that run the download task against a local stub server and check what it
 * leaves behind: files in the app's files directory and the two static delay fields. Helpers read
 * stub files, find saved files by string resource, and seed or check the delay, so each test can
 * see whether the task replaced a known value. One test launches MainActivity and waits for its
 * task, while the others call doInBackground directly with empty, missing or wrongly typed URLs.
 */
package coloring.ABC.eng.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs stubs/server served on localhost:8080, as the build does while the tests run. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static final String SERVER = "http://localhost:8080/";

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the expected body straight from the stub directory, relative to the working directory.
	 */
	static String served(String name) throws Exception {
		return read(new File("stubs/server", name));
	}

	/**
	 * The int is a string resource id whose value is the saved file name.
	 */
	static File saved(Context context, int name) {
		return new File(context.getFilesDir(), context.getString(name));
	}

	/**
	 * Both fields get the same known value, so an unchanged value shows the task left them alone.
	 */
	static void setDelay(int delay) {
		InterstitialAdSpyBuffer.downloadedInterstitialDelay = delay;
		InterstitialAdSpyBuffer.CounterLimit = delay;
	}

	static void assertDelay(int delay) {
		assertEquals(delay, InterstitialAdSpyBuffer.downloadedInterstitialDelay);
		assertEquals(delay, InterstitialAdSpyBuffer.CounterLimit);
	}

	/**
	 * Only the size and the top-left pixel are compared.
	 */
	static void assertSamePicture(String served, File saved) {
		Bitmap expected = BitmapFactory.decodeFile("stubs/server/" + served);
		Bitmap actual = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		assertEquals(expected.getPixel(0, 0), actual.getPixel(0, 0));
	}

	@Test
	public void startSavesServedContentAndDelay() throws Exception {
		setDelay(15);
		Context app = Robolectric.buildActivity(MainActivity.class).setup().get();
		CountDownLatch done = new CountDownLatch(1);
		// This runnable queues behind the task started by onCreate on the serial executor, so the
		// latch opens only after that task's background work has run.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));

		assertSamePicture("ads.png", saved(app, R.string.OffAdsBitmapFilename));
		assertSamePicture("menu.png", saved(app, R.string.OffMenuBitmapFilename));
		assertEquals(served("menu.txt"), read(saved(app, R.string.OffMenuTextFilename)));
		assertEquals(served("sales.txt"), read(saved(app, R.string.OffMenuSaleTextFilename)));
		assertDelay(Integer.parseInt(served("delay")));
	}

	@Test
	public void skipsMissingAndEmptyUrls() {
		setDelay(7);
		Context app = RuntimeEnvironment.getApplication();
		// Called synchronously on the test thread, so the assertions follow the work directly.
		new DownloadImageTask(app, SERVER + "none.png", "", SERVER + "none.txt", "", SERVER + "none").doInBackground();
		assertFalse(saved(app, R.string.OffAdsBitmapFilename).exists());
		assertFalse(saved(app, R.string.OffMenuBitmapFilename).exists());
		assertFalse(saved(app, R.string.OffMenuTextFilename).exists());
		assertFalse(saved(app, R.string.OffMenuSaleTextFilename).exists());
		assertDelay(7);
	}

	@Test
	public void savesNoPictureThatIsNoImageAndKeepsDelayThatIsNoInteger() {
		setDelay(9);
		Context app = RuntimeEnvironment.getApplication();
		// Text files stand in for both pictures and the delay, which is not an integer.
		new DownloadImageTask(app, SERVER + "menu.txt", SERVER + "sales.txt", "", "", SERVER + "menu.txt").doInBackground();
		assertFalse(saved(app, R.string.OffAdsBitmapFilename).exists());
		assertFalse(saved(app, R.string.OffMenuBitmapFilename).exists());
		assertDelay(9);
	}

	@Test
	public void pointPrintsXThenY() {
		Point point = new Point();
		point.x = 1.5f;
		point.y = 2;
		// x and y print as floats joined by a comma and a space, so 1.5 and 2 give "1.5, 2.0".
		assertEquals("1.5, 2.0", point.toString());
	}
}
