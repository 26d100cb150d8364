package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.Dimension;

import java.io.File;

/**
 * Singleton that renders a short test video from color patterns.
 */
class FrameRenderer {

	private final int[] colorsA = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };

	private final int[] colorsB = { Color.WHITE, Color.BLUE, Color.GREEN, Color.RED };

	private static FrameRenderer instance = null;

	public static String getBasePath() {
		return "";
	}

	public static synchronized FrameRenderer getInstance() {
		if (null == instance)
			instance = new FrameRenderer();

		return instance;
	}

	public FrameRenderer() {

	}

	private boolean running;

	/**
	 * Encodes the test pattern frames into a video file. Does nothing if already running.
	 */
	public void run() throws Exception {
		if (running)
			return;

		running = true;

		try {
			Dimension videoSize = new Dimension(SessionConfig.getInstance().getMaxEvents(),
					SessionConfig.getInstance().getSessionLimit());
			int maxFileSize = 1024 * SessionConfig.getInstance().getBatchSize();
			int frameRate = (int) SessionConfig.getInstance().getRatio();
			long elapsed = Clock.now();
			File ouputFile = FileUtils.getFile(getBasePath());
			String finalPath = ouputFile.getAbsolutePath();

			Log2.log(AppseeBackgroundUploader.g("") + videoSize.getWidth() + AppseeBackgroundUploader.g("")
					+ videoSize.getHeight() + AppseeBackgroundUploader.g("") + frameRate
					+ AppseeBackgroundUploader.g("") + finalPath, 1);

			boolean debug = SessionConfig.getInstance().getFeatureFlags().contains(FeatureFlag.VERBOSE_VIDEO_LOGGING);
			VideoRecorder2 MyRecoder = new VideoRecorder2();
			MyRecoder.start(videoSize.getWidth(), videoSize.getHeight(), maxFileSize, frameRate, finalPath, debug);

			CanvasHolder canvasHolder = new CanvasHolder(videoSize.getWidth(), videoSize.getHeight());

			long presentationTimeUs = 0;
			Paint paint = new Paint();
			paint.setStrokeWidth(0);
			drawTestPattern(canvasHolder, videoSize, paint, colorsA);

			for (int frameNumber = 0; frameNumber <= 4 * frameRate; frameNumber++) {
				if (frameNumber == frameRate || frameNumber == 3 * frameRate) {
					drawTestPattern(canvasHolder, videoSize, paint, colorsB);
				}
				if (frameNumber == 2 * frameRate) {
					drawTestPattern(canvasHolder, videoSize, paint, colorsA);
				}

				Log2.log(AppseeBackgroundUploader.g("") + frameNumber + AppseeBackgroundUploader.g("")
						+ presentationTimeUs, 1);
				MyRecoder.encodeFrame(canvasHolder, presentationTimeUs);

				presentationTimeUs += 1000000 / frameRate;
			}

			Log2.log(AppseeBackgroundUploader.g(""), 1);
			MyRecoder.finish();

			elapsed = Clock.now() - elapsed;
			Log2.log(AppseeBackgroundUploader.g("") + elapsed + AppseeBackgroundUploader.g(""), 1);
		} catch (Exception e) {
			// do not propagate the exception, remove the output file instead
			SdkLogger.logError(e, AppseeBackgroundUploader.g(""));
			FileUtils.delete(FileUtils.getFile(getBasePath()));
		} finally {
			running = false;
		}
	}

	/**
	 * Fills the frame with 4 equally wide vertical bars of the given colors.
	 * 
	 * @param canvas
	 *            holder of the canvas to draw on
	 * @param videoSize
	 *            the frame size in pixels
	 * @param paint
	 *            paint used for drawing
	 * @param colors
	 *            the 4 bar colors
	 */
	private void drawTestPattern(CanvasHolder canvas, Dimension videoSize, Paint paint, int[] colors) {
		int firstQuarter = (int) (videoSize.getWidth() * 0.25f);
		int middle = (int) (videoSize.getWidth() * 0.5f);
		int lastQuarter = (int) (videoSize.getWidth() * 0.75f);

		// black out everything first
		canvas.getCanvas().drawColor(Color.BLACK);

		paint.setColor(colors[0]);
		canvas.getCanvas().drawRect(0, 0, firstQuarter, videoSize.getHeight(), paint);
		paint.setColor(colors[1]);
		canvas.getCanvas().drawRect(firstQuarter, 0, middle, videoSize.getHeight(), paint);
		paint.setColor(colors[2]);
		canvas.getCanvas().drawRect(middle, 0, lastQuarter, videoSize.getHeight(), paint);
		paint.setColor(colors[3]);
		canvas.getCanvas().drawRect(lastQuarter, 0, videoSize.getWidth(), videoSize.getHeight(), paint);
	}
}
