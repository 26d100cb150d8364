package unnamed;

import com.appsee.AppseeBackgroundUploader;

/**
 * Stopwatch to measure performance of singular methods or pieces of code.
 * 
 */
class Stopwatch {

	private long startNanos;
	private int count;
	private double totalMs;
	private String label;

	/**
	 * Stopwatch constructor.
	 * 
	 * @param label
	 *            the label used to tag data
	 */
	public Stopwatch(String label) {
		this.label = label;
	}

	public void start() {
		startNanos = System.nanoTime();
	}

	public void stop() {
		if (startNanos == 0)
			return;

		long elapsed = (System.nanoTime() - startNanos) / 1000000L;
		startNanos = 0;
		totalMs += elapsed;
		count++;
	}

	public int average() {
		if (count == 0)
			return -1;

		return (int) (totalMs / count);
	}

	public void reset() {
		totalMs = count = 0;
	}

	public void log() {
		Log2.log(AppseeBackgroundUploader.g("") + label + AppseeBackgroundUploader.g("") + count
				+ AppseeBackgroundUploader.g("") + average() + AppseeBackgroundUploader.g(""), 1);
	}
}
