/*
 * Records the app's own screen into a video file: it draws the root views onto pooled canvases and
 * hands them to an encoder on a dedicated thread. start reads the size, bitrate and frame rate
 * from SessionConfig and prepares the encoder on the recording thread. It waits for that to
 * succeed or fail, then starts a timer whose ticks capture frames into a bounded queue. Each frame
 * interval, the recording thread drains the queue, blacks out the masked rectangles and writes
 * each frame with a timestamp relative to the first. stop clears running, then waits a bounded
 * time for the thread to pad the video and finish.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.Dimension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Singleton whose state is shared by the callers of start and stop, the timer ticks and the
 * recording thread; only pendingFrames is accessed under a lock.
 */
class VideoRecorder {
	
	/**
	 * Blocks until the recording thread has tried to prepare the encoder, and rethrows that
	 * failure to the caller.
	 */
	public void start() throws Exception {
		// A second start while running only logs and returns, so the current recording carries on.
		if (running){
			SdkLogger.logMessage(AppseeBackgroundUploader.g(""));
			return;
		}
		recordSize = new Dimension(SessionConfig.getInstance().getMaxEvents(), SessionConfig.getInstance().getSessionLimit());
		bitrate = SessionConfig.getInstance().getBatchSize() * 1024;
		// After truncation this must be at least 1, because 1000 / frameRate is both the timer
		// period and the loop period; for example, 15 gives 66 ms.
		frameRate = (int) SessionConfig.getInstance().getRatio();

		// Stops any previous timer and recycles and clears any buffer left from an earlier run
		// before the new one is built.
		reset();

		// flushFrames can grow this pool through addBuffer when obtain returns null.
		frameBuffer = new FrameBuffer(2, recordSize.getWidth(), recordSize.getHeight());
		synchronized (pendingFrames) {
			pendingFrames.clear();
		}

		outputPath = FileUtils.getFile(SessionConfig.getInstance().getServerUrl() + AppseeBackgroundUploader.g("") + "").getAbsolutePath();
		Log2.log(AppseeBackgroundUploader.g("") + outputPath, 1);

		// countDown sits in finally, so start is released whether prepare succeeds or throws.
		CountDownLatch initLatch = new CountDownLatch(1);

		error = null;
		recordingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					encoder = new VideoRecorder2();
					encoder.prepare(recordSize.getWidth(), recordSize.getHeight(), bitrate, frameRate, outputPath, SessionConfig.getInstance().getFeatureFlags().contains(FeatureFlag.ALTERNATE_ENCODER));
				} catch (Exception ex) {
					// The partial output is deleted and the exception is left in error for start
					// to rethrow once the latch opens; recordLoop is not entered.
					deleteOutputFile();
					error = ex;
					return;
				}
				finally {
					initLatch.countDown();
				}
				recordLoop();
			}
		}, AppseeBackgroundUploader.g(""));

		// Set before the thread starts, so recordLoop's first while(running) check sees true; it
		// is cleared again if preparation failed.
		running = true;
		finished = false;

		recordingThread.start();

		initLatch.await();

		if (error != null) {
			running = false;
			throw error;
		}

		// Ticks begin only after preparation has succeeded, firing every 1000 / frameRate ms.
		frameTimer = new RepeatingTask(new Action() {

			@Override
			public void execute() throws Exception {
				onTick();
			}
		}, 1000 / frameRate);
		frameTimer.start();
	}

	/**
	 * Blocks the caller until the recording thread sets finished or the wait limit runs out.
	 */
	public void stop() throws Exception {
		if (!running){
			SdkLogger.logMessage(AppseeBackgroundUploader.g(""));
			return;
		}
		// The timer reports run first; the shutdown in finally runs even if a report throws.
		try {
			drawTimer.report();
			encodeTimer.report();
			writeTimer.report();
			overlayTimer.report();
		} finally {
			if (frameTimer != null) {
				frameTimer.stop();
				frameTimer = null;
			}
			// stalled stays true during the shutdown wait and is cleared once the wait ends.
			stalled = true;
			// Clearing running ends recordLoop's loop; the thread then drains the queue, pads the
			// video, finishes the encoder and sets finished.
			running = false;
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			// Polls finished every 100 ms: up to 100 attempts (about 10 s), raised to 300 (about
			// 30 s) once the encoder reports that it is still encoding.
			int attempts = 0;
			int maxAttempts = 100;
			while (!finished && attempts < maxAttempts) {
				attempts++;
				Log2.log(AppseeBackgroundUploader.g(""), 1);
				Thread.sleep(100);
				// Wait longer while the encoder is still busy
				if (encoder != null && encoder.isEncoding()) {
					maxAttempts = 300;
				}
			}
			clearStalled();
			reset();

			// On timeout it interrupts the thread, which makes flushFrames skip the remaining
			// padding and finishing. It then deletes the file and passes an error to
			// SdkLogger.logErrorAndThrow.
			if (attempts >= maxAttempts) {
				recordingThread.interrupt();
				deleteOutputFile();
				SdkLogger.logErrorAndThrow(new Exception(), AppseeBackgroundUploader.g(""));
			}
		}
	}

	public void reset() {
		running = false;

		// Zero means the next encoded frame becomes the time origin.
		baseTimestamp = 0;
		// Zero lets the first frame pass encodeFrame's increasing-time check.
		lastFrameTime = 0;
		frameCount = 0;
		needsRedraw = true;

		if (frameTimer != null) {
			frameTimer.stop();
		}

		drawTimer.reset();
		encodeTimer.reset();
		writeTimer.reset();
		overlayTimer.reset();

		if (frameBuffer != null) {
			frameBuffer.recycle();
		}

		if (frameBuffer != null) {
			frameBuffer.clear();
			pendingCanvas = null;
		}
	}

	/**
	 * Each pass encodes every queued frame, then sleeps for the rest of the frame interval. For
	 * example, at 15 fps the interval is 66 ms: a 20 ms pass sleeps 46 ms, and a pass longer than
	 * 66 ms does not sleep.
	 */
	private void recordLoop() {
		try {
			while (running) {
				long cycleStart = Clock.now();

				logProgress();
				drainQueue();

				long elapsed = Clock.now() - cycleStart;
				long waitTime = (1000 / frameRate) - elapsed;
				if (waitTime > 0) {
					Thread.sleep(waitTime);
				}
			}
			// Frames queued just before running cleared are still encoded before padding and
			// finishing.
			drainQueue();
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			flushFrames();
		} catch (Exception ex) {
			SdkLogger.logError(ex, AppseeBackgroundUploader.g(""));
		}
	}

	/**
	 * Refreshes the masked areas, then acts only when getEventNames is null or empty, because
	 * isBlocked returns false. It either draws the views, or, while paused or in an excluded
	 * activity, queues a pooled canvas with no views drawn.
	 */
	private void onTick() throws Exception {
		SensitiveViewMasker.getInstance().refreshMaskedAreas();

		if (SessionConfig.getInstance().getEventNames() == null || SessionConfig.getInstance().getEventNames().isEmpty() || isBlocked()) {
			// With data collection off, a recent tap skips the whole tick.
			if (!SessionConfig.getInstance().isDataCollection()) {
				if (TouchTracker.getInstance().hasRecentTap()) {
					return;
				}
			}

			if (!paused && !SensitiveViewMasker.getInstance().isExcludedActivity()) {
				if (hasVideoSurface()) {
					Log2.log(AppseeBackgroundUploader.g(""), 1);
					return;
				}
				captureFrame();
			} else {
				encodeCurrentFrame();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean hasVideoSurface() throws Exception {
		Object[] roots = ViewRegistry.getInstance().getRootViews();
		if (roots == null || roots.length == 0) {
			return false;
		}
		boolean videoFound = false;
		for (Object root : roots) {
			View view = (View) root;
			if (ViewUtils2.containsViewOfType(view, SurfaceView.class)) {
				videoFound = true;
				break;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& ViewUtils2.containsViewOfType(view, TextureView.class)) {
				videoFound = true;
				break;
			}
		}
		if (videoFound) {
			if (noSurfaceSince == 0) {
				noSurfaceSince = Clock.now();
			}
			long elapsed = Clock.now() - noSurfaceSince;
			if (elapsed < 750) {
				return true;
			}
		} else {
			noSurfaceSince = 0;
		}
		return false;
	}

	/**
	 * Always false, so onTick's gate rests on the event-name check alone.
	 */
	private boolean isBlocked() {
		return false;
	}

	public boolean isStalled() {
		return stalled;
	}

	/**
	 * Blacks out the mask rects, then writes the canvas with a presentation time in microseconds
	 * relative to the first frame. For example, a base of 10000 ms and a sample at 10066 ms give
	 * 66000. A frame whose time is not after the last written one is skipped.
	 */
	private void encodeFrame(FrameSample sample) {
		encodeTimer.start();
		drawMaskRects(sample);
		encodeTimer.stop();

		writeTimer.start();
		if (baseTimestamp == 0) {
			baseTimestamp = sample.getTimestamp();
		}
		long relativeTime = sample.getTimestamp() - baseTimestamp;
		long presentationTimeUs = relativeTime * 1000;
		CanvasHolder canvas = sample.getCanvasHolder();

		// lastFrameTime == 0 admits the very first frame, whose relative time is 0.
		if (presentationTimeUs > lastFrameTime || lastFrameTime == 0) {
			try {
				encoder.writeFrame(canvas, presentationTimeUs);
				frameCount++;
				lastFrameTime = presentationTimeUs;
			} catch (Exception ex) {
				SdkLogger.logError(ex, AppseeBackgroundUploader.g(""));
			}
		}

		// The canvas goes back to the pool whether the frame was written, skipped or failed.
		sample.setCanvasHolder((CanvasHolder) null);
		frameBuffer.release(canvas);
		writeTimer.stop();
	}

	/**
	 * Stamps a sample with the time and rotation, picks a canvas, draws the root views onto it and
	 * queues it. It returns with no frame when there are no root views, when several windows are
	 * shown while multi-window capture is off, or when the pool has no free canvas.
	 */
	private void captureFrame() throws Exception {
		drawTimer.start();

		FrameSample sample = new FrameSample();
		sample.setTimestamp(Clock.now());
		sample.setRotation(Clock.getRotation());

		Object[] rootViews = ViewRegistry.getInstance().getRootViews();
		if (rootViews == null || rootViews.length == 0) {
			return;
		}

		if (!SessionConfig.getInstance().isMultiWindow() && ViewUtils2.hasMultipleWindows(rootViews)) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			return;
		}

		boolean drawOverlay = false;
		// A pending canvas already holds its content, so the views are not drawn onto it again
		boolean drawViews;

		if (pendingCanvas != null) {
			sample.setCanvasHolder(pendingCanvas);
			pendingCanvas = null;
			drawViews = false;
		} else {
			sample.setCanvasHolder(frameBuffer.obtain());
			drawViews = true;
		}

		if (sample.getCanvasHolder() == null) {
			return;
		}

		boolean drawSuccess = true;
		try {
			Canvas canvas = sample.getCanvasHolder().getCanvas();

			// Roots are drawn in list order onto one canvas, so later roots paint over earlier
			// ones.
			for (View rootView : ViewUtils2.toViewList(rootViews)) {
				if (drawOverlay) {
					if (needsRedraw) {
						overlayTimer.start();
						drawSiblings(sample, canvas, null);
						overlayTimer.stop();
					}
					drawViews = true;
					continue;
				}
				if (drawViews) {
					drawView(sample, canvas, rootView);
				}
			}
		} catch (Exception ex) {
			// After a drawing failure, the canvas goes back to the pool and nothing is queued for
			// this tick.
			if (sample.getCanvasHolder() != null) {
				frameBuffer.release(sample.getCanvasHolder());
			}
			SdkLogger.logError(ex, AppseeBackgroundUploader.g(""));
			drawSuccess = false;
		}

		if (drawSuccess) {
			enqueueFrame(sample);
		}

		drawTimer.stop();
	}

	/**
	 * Sets the transform so content drawn at the origin lands at targetRect in the recording. It
	 * scales from the screen size to the recording size, for example 1080 to 540 wide gives scaleX
	 * 0.5. Then it rotates about half the rect's width and height and shifts by the rect's edges.
	 * A rotation outside the three listed cases leaves degrees at 0 and only translates to the
	 * rect's top-left.
	 */
	private void applyRotation(Rect targetRect, Rotation rotationType, Canvas canvas) {
		int degrees = 0;
		switch (rotationType) {
			case DEGREES_90: degrees = 90; break;
			case DEGREES_180: degrees = 180; break;
			case DEGREES_270: degrees = 270; break;
		}
		float scaleX = (float) recordSize.getWidth() / sourceSize.getWidth();
		float scaleY = (float) recordSize.getHeight() / sourceSize.getHeight();
		canvas.scale(scaleX, scaleY);

		if (degrees > 0) {
			canvas.rotate(degrees, targetRect.width() / 2.0f, targetRect.height() / 2.0f);
			if (degrees == 90) {
				// Shifts both axes by half the width-height difference, so a 200 by 100 rect
				// shifts by 50 here and by -50 in the 270 case.
				float compensation = (targetRect.width() - targetRect.height()) / 2.0f;
				canvas.translate(compensation, compensation);
				canvas.translate(targetRect.left, targetRect.bottom - sourceSize.getWidth());
			}
			if (degrees == 270) {
				float compensation = (targetRect.width() - targetRect.height()) / -2.0f;
				canvas.translate(compensation, compensation);
				canvas.translate(targetRect.right - sourceSize.getHeight(), targetRect.top);
			}
			if (degrees == 180) {
				canvas.translate(targetRect.right - sourceSize.getWidth(), targetRect.bottom - sourceSize.getHeight());
			}
		} else {
			canvas.translate(targetRect.left, targetRect.top);
		}
	}

	/**
	 * Each rect is drawn from the origin at its own size through applyRotation, and restoreToCount
	 * keeps one rect's transform from leaking into the next.
	 */
	private void drawMaskRects(FrameSample sample) {
		if (!sample.getMaskRects().isEmpty()) {
			Canvas canvas = sample.getCanvasHolder().getCanvas();

			for (Rect maskRect : sample.getMaskRects()) {
				int saveCount = canvas.save();
				try {
					applyRotation(maskRect, sample.getRotation(), canvas);
					canvas.drawRect(new Rect(0, 0, maskRect.width(), maskRect.height()), blackPaint);
				} finally {
					canvas.restoreToCount(saveCount);
				}
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls get the same object.
	 */
	public static synchronized VideoRecorder getInstance() {
		if (instance == null) {
			instance = new VideoRecorder();
		}
		return instance;
	}

	private VideoRecorder() {
		blackPaint.setColor(Color.BLACK);
	}
	/**
	 * When the pool is empty, createFrame returns null and enqueueFrame ignores it.
	 */
	private void encodeCurrentFrame() throws Exception {
		enqueueFrame(createFrame());
	}

	private FrameSample createFrame() throws Exception {
		FrameSample sample = new FrameSample();
		sample.setTimestamp(Clock.now());
		sample.setRotation(Clock.getRotation());
		sample.setCanvasHolder(frameBuffer.obtain());
		if (sample.getCanvasHolder() == null) {
			return null;
		}
		return sample;
	}

	/**
	 * Writes one frame an interval after the last one written, then keeps adding frames an
	 * interval apart until more than frameRate * 2 have been written, and then finishes the
	 * encoder. For example, at 15 fps with 12 frames written, it adds frames until frameCount
	 * reaches 31.
	 */
	private void flushFrames() throws Exception {
		FrameSample sample = createFrame();
		// Turns the last presentation time back into an absolute clock time: 2000000 microseconds
		// on a base of 10000 gives 12000, so at 15 fps the next frame is stamped 12066.
		long currentMillis = lastFrameTime / 1000L + baseTimestamp;

		currentMillis += 1000 / frameRate;
		if (sample != null) {
			sample.setTimestamp(currentMillis);
			encodeFrame(sample);
		}

		int warmupFrames = frameRate * 2;
		while (frameCount <= warmupFrames) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			sample = createFrame();
			if (sample != null) {
				currentMillis += (1000 / frameRate);
				sample.setTimestamp(currentMillis);
				Log2.log(AppseeBackgroundUploader.g("") + sample.getTimestamp(), 1);
				encodeFrame(sample);
				continue;
			}
			Log2.log(AppseeBackgroundUploader.g(""), 2);
			// An empty pool gets a new canvas and the loop tries again.
			frameBuffer.addBuffer(recordSize.getWidth(), recordSize.getHeight());
		}

		// An interrupt from stop's timeout skips both finishing the encoder and setting finished.
		if (!Thread.currentThread().isInterrupted()) {
			try {
				// A failed finish deletes the output but still reaches finish, so stop stops
				// waiting.
				encoder.finish();
			} catch (Exception ex) {
				SdkLogger.logError(ex, AppseeBackgroundUploader.g(""));
				deleteOutputFile();
			}
			if (!Thread.currentThread().isInterrupted()) {
				finish();
			}
		}
	}

	/**
	 * finished is set last, after reset, because stop's wait loop polls it.
	 */
	private void finish() {
		encoder = null;
		error = null;
		Log2.log(AppseeBackgroundUploader.g(""), 1);
		reset();
		finished = true;
	}

	private void deleteOutputFile() {
		Log2.log(AppseeBackgroundUploader.g(""), 2);
		FileUtils.deleteFile(new File(outputPath));
	}

	/**
	 * save and restoreToCount keep each view's scale, rotation and translation from leaking into
	 * the next view.
	 */
	private void drawView(FrameSample sample, Canvas canvas, View view) {
		int saveCount = canvas.save();
		try {
			Rect bounds = ViewUtils2.getScreenRect(view);
			applyRotation(bounds, sample.getRotation(), canvas);
			view.draw(canvas);
		} finally {
			canvas.restoreToCount(saveCount);
		}
	}

	/**
	 * Draws each shown sibling of parentView that is larger than 2 by 2 pixels; a null view, or a
	 * parent that is missing or not a ViewGroup, draws nothing.
	 */
	private void drawSiblings(FrameSample sample, Canvas canvas, View parentView) {
		if (parentView == null) {
			return;
		}
		ViewParent parent = parentView.getParent();
		if (parent == null || !(parent instanceof ViewGroup)) {
			return;
		}

		ViewGroup viewGroup = (ViewGroup) parent;
		int index = 0;

		while (index < viewGroup.getChildCount()) {
			View child = viewGroup.getChildAt(index);
			if (child != null && child.isShown() && !child.equals(parentView) && child.getWidth() > 2 && child.getHeight() > 2) {
				drawView(sample, canvas, child);
			}
			index = index + 1;
		}
	}

	/**
	 * A frame is refused once the queue holds more than 10, so the twelfth frame with 11 waiting
	 * is only logged.
	 */
	private void enqueueFrame(FrameSample sample) {
		if (sample != null) {
			sample.setMaskRects(SensitiveViewMasker.getInstance().getMaskedRects());
			synchronized (pendingFrames) {
				int queueMax = 10;
				if (pendingFrames.size() > queueMax) {
					SdkLogger.logMessage(AppseeBackgroundUploader.g(""));
				} else {
					pendingFrames.add(sample);
				}
			}
		}
	}

	/**
	 * Frames are removed one at a time under the lock but encoded outside it, so enqueueFrame is
	 * not held up while a frame encodes.
	 */
	private void drainQueue() {
		FrameSample sample;
		while (true) {
			synchronized (pendingFrames) {
				if (pendingFrames.isEmpty()) {
					break;
				}
				sample = pendingFrames.remove(0);
			}
			encodeFrame(sample);
		}
		return;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Logs CPU usage at most once every 2000 ms; exceptions are swallowed so that logging cannot
	 * end the recording loop.
	 */
	private void logProgress() {
		try {
			long now = Clock.now();
			if (now - lastLogTime > 2000) {
				Log2.log(String.format(AppseeBackgroundUploader.g(""), Clock.getCpuUsage()), 1);
				lastLogTime = now;
			}
		} catch (Exception ex) {
		}
	}

	public void clearStalled() {
		stalled = false;
	}

	/**
	 * While paused, onTick queues canvases with no views drawn instead of capturing the views.
	 */
	public void setPaused(boolean pause) {
		paused = pause;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Clock time of the first encoded frame, or 0 before any frame is written or after reset.
	 */
	public long getBaseTimestamp() {
		return baseTimestamp;
	}

	private Thread recordingThread;
	private Paint blackPaint = new Paint();
	private boolean running = false;
	private VideoRecorder2 encoder;
	private FrameBuffer frameBuffer;
	/**
	 * Handoff queue from capture to the recording thread; every access synchronizes on it.
	 */
	private List<FrameSample> pendingFrames = new ArrayList<>();
	private boolean stalled;
	private Exception error;
	private Dimension recordSize;
	/**
	 * Read once when the singleton is built; applyRotation scales from this size to recordSize.
	 */
	private Dimension sourceSize = Clock.getScreenSize();
	private int bitrate;
	private int frameRate;
	private String outputPath;
	private boolean paused;
	private long lastLogTime;
	private long baseTimestamp;
	private long lastFrameTime;
	private int frameCount;
	/**
	 * Set by finish on the recording thread and polled by stop.
	 */
	private boolean finished;
	private boolean needsRedraw;
	private RepeatingTask frameTimer;
	private CanvasHolder pendingCanvas;
	private Stopwatch drawTimer = Profiler.getInstance().createStopwatch(AppseeBackgroundUploader.g(""));
	private Stopwatch encodeTimer = Profiler.getInstance().createStopwatch(AppseeBackgroundUploader.g(""));
	private Stopwatch writeTimer = Profiler.getInstance().createStopwatch(AppseeBackgroundUploader.g(""));
	private Stopwatch overlayTimer = Profiler.getInstance().createStopwatch(AppseeBackgroundUploader.g(""));
	private static VideoRecorder instance;

	/**
	 * Time a video view was first seen in the current run of sightings, or 0 when none is present.
	 */
	private long noSurfaceSince = 0;

}
