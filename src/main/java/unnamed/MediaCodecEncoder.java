/*
 * Wraps an Android MediaCodec encoder behind the ActionHandler calls and writes its raw output to
 * a temporary file that is later muxed into an MP4. dispatch must come first: it stores the frame
 * settings and calls configureCodec, which starts the first custom codec from SessionConfig and
 * opens the output channel. Each submit converts one bitmap into inputFrame, queues it, and writes
 * whatever encoded data is ready, recording presentation times in timestamps. execute queues an
 * end-of-stream buffer, drains until the codec reports end of stream, stops and releases the
 * codec, closes the file, and muxes the raw stream with the recorded timestamps into the path
 * given to dispatch.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.AppseeNativeExtensions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;

/**
 * MediaCodec logic wrapper for a clearer implementation.
 */
@TargetApi(16)
class MediaCodecEncoder implements ActionHandler {

	/**
	 * Created in configureCodec and null until dispatch runs; execute throws when it is still
	 * null.
	 */
	private MediaCodec codec;
	/**
	 * True only while execute is muxing, and reset in a finally block even if muxing fails;
	 * isReady returns it.
	 */
	private boolean stopping;
	private String tempPath;
	/**
	 * Holds the caller's path from dispatch, which becomes the muxer's destination, while tempPath
	 * names the raw stream file.
	 */
	private String label;
	private Stopwatch frameTimer, totalTimer, queueTimer;

	private int width;
	private int height;
	private int frameRate;
	private int bitRate;
	private boolean debug;
	/**
	 * Presentation time of the last queued frame, reused as the time of the end-of-stream buffer
	 * in queueInput.
	 */
	private long frameTimeUs;
	private MediaCodec.BufferInfo bufferInfo;
	private FileChannel output;

	private MediaFormat format;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	/**
	 * Presentation times of output buffers that carry frame data, in output order; it is cleared
	 * in dispatch so a reused encoder does not mux stale times.
	 */
	private List<Long> timestamps = new ArrayList<Long>();
	/**
	 * Allocated on the first frame and reused for every later frame.
	 */
	private ByteBuffer inputFrame;
	private int colorFormat;
	private boolean semiPlanar = false;

	public MediaCodecEncoder() {
		totalTimer = ProfilerFactory.getInstance().getStopwatch(AppseeBackgroundUploader.g(""));
		frameTimer = ProfilerFactory.getInstance().getStopwatch(AppseeBackgroundUploader.g(""));
		queueTimer = ProfilerFactory.getInstance().getStopwatch(AppseeBackgroundUploader.g(""));
		// Stays -1 until configureCodec copies the custom codec's color format.
		colorFormat = -1;
	}

	@Override
	public void submit(CanvasHolder image, long presentationTimeUs) throws Exception {
		// totalTimer spans the whole call, while queueTimer spans both queueing and draining.
		totalTimer.start();

		if (debug)
			Log2.log(AppseeBackgroundUploader.g(""), 1);

		// copy bitmap frame to inputFrame
		copyFrame(image);

		// queue a frame for encoding and drain encoder output
		queueTimer.start();
		queueFrame(presentationTimeUs);

		if (debug)
			Log2.log(AppseeBackgroundUploader.g(""), 1);

		// Passing false makes the drain return at the first empty poll, so encoded output can
		// trail the frames submitted.
		drainOutput(false);

		queueTimer.stop();
		totalTimer.stop();
	}

	private void copyFrame(CanvasHolder image) {
		frameTimer.start();

		// if needed, allocate a direct memory byte buffer to hold the video
		// frame
		// in the format the MediaCodec needs
		if (null == inputFrame) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			// Holds 1.5 bytes per pixel; for example, 640x480 gives 640*480*3/2 = 460,800 bytes.
			inputFrame = ByteBuffer.allocateDirect(width * height * 3 / 2);
		}

		// convert the frame into the byte buffer in native code
		inputFrame.clear();
		AppseeNativeExtensions.a(width, height, image.getBitmap(), inputFrame, semiPlanar,
				SessionConfig.getInstance().getConversionOption(), debug);

		frameTimer.stop();
	}

	@Override
	@TargetApi(16)
	public void dispatch(int width, int height, int frameRate, int bitRate, String tempPath, boolean debug) throws Exception {
		Log2.log(AppseeBackgroundUploader.g(""), 1);

		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
		this.bitRate = bitRate;
		this.label = tempPath;
		// The raw output path is built from the server URL plus a fixed suffix, not from the
		// caller's path.
		this.tempPath = SessionConfig.getInstance().getServerUrl() + AppseeBackgroundUploader.g("") + "";
		this.debug = debug;

		bufferInfo = new MediaCodec.BufferInfo();
		timestamps.clear();

		configureCodec();
	}

	/**
	 * Configures the encoder.
	 */
	@TargetApi(16)
	private void configureCodec() throws Exception {
		List<CodecInfo> customCodecs = SessionConfig.getInstance().getCustomProperties();

		// Without at least one custom codec there is nothing to create, so setup fails here.
		if (null == customCodecs || customCodecs.isEmpty())
			throw new Exception(AppseeBackgroundUploader.g(""));

		// Only the first configured codec is used, and any others are ignored.
		codec = MediaCodec.createByCodecName(customCodecs.get(0).name);
		colorFormat = customCodecs.get(0).colorFormat;
		// The semiPlanar flag is set only for color formats 19 and 20, and it is passed to the
		// frame conversion in copyFrame.
		semiPlanar = colorFormat == 19 || colorFormat == 20;

		format = MediaFormat.createVideoFormat("",
				width, height);
		format.setInteger(AppseeBackgroundUploader.g(""), colorFormat);
		format.setInteger(AppseeBackgroundUploader.g(""), frameRate);
		format.setInteger(AppseeBackgroundUploader.g(""), bitRate);
		format.setInteger(AppseeBackgroundUploader.g(""), 1);

		// No surface or crypto is attached, so frames must arrive through the input byte buffers;
		// the buffer arrays are fetched only after start.
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();

		File outputFile = FileUtils.getFile(this.tempPath);
		Log2.log(AppseeBackgroundUploader.g("") + outputFile.getAbsolutePath(), 1);
		// This channel stays open across all frames and is closed in execute before muxing.
		output = new FileOutputStream(outputFile).getChannel();
	}

	/**
	 * Queues a frame for encoding.
	 */
	@TargetApi(16)
	private void queueFrame(long presentationTimeUs) throws Exception {
		// Waits up to 1,000,000 microseconds (one second) for a free input buffer; if none is
		// free, the frame is not queued and an exception is thrown.
		int inputBufIndex = codec.dequeueInputBuffer(1000000L);

		if (inputBufIndex < 0)
			throw new Exception(AppseeBackgroundUploader.g(""));

		// fill input buffer with the converted frame
		ByteBuffer inputBuf = inputBuffers[inputBufIndex];
		inputBuf.clear();
		inputBuf.put(inputFrame);

		// The assignment inside the call also records this time in frameTimeUs for the later
		// end-of-stream buffer.
		codec.queueInputBuffer(inputBufIndex, 0, inputFrame.capacity(), frameTimeUs = presentationTimeUs, 0);
	}

	/**
	 * Extracts all available pending encoder output data.
	 */
	@TargetApi(16)
	private void drainOutput(boolean endOfStream) throws Exception {
		// A zero timeout makes each poll non-blocking.
		int encodedBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		if (debug)
			Log2.log(AppseeBackgroundUploader.g("") + encodedBufIndex, 1);

		while (true) {
			// When not ending, an empty poll ends the drain; at end of stream the loop keeps
			// polling until the end-of-stream flag arrives.
			if (encodedBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				if (!endOfStream)
					return;
			} else if (encodedBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// the output format is not needed
			} else if (encodedBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// Refreshes the array so later indices refer to the codec's current output
				// buffers.
				outputBuffers = codec.getOutputBuffers();
			} else if (encodedBufIndex >= 0) {
				// Duplicating lets position and limit change without touching the codec's own
				// buffer.
				ByteBuffer encodedData = outputBuffers[encodedBufIndex].duplicate();

				if (encodedData.position() != bufferInfo.offset)
					Log2.log(AppseeBackgroundUploader.g("") + encodedData.position(), 1);

				encodedData.position(bufferInfo.offset);
				// For offset 0 and size 1200, the slice covers bytes 0 to 1199, exactly the
				// encoded payload.
				encodedData.limit(bufferInfo.offset + bufferInfo.size);
				output.write(encodedData.slice());

				// Codec config data is still written to the file, but no timestamp is recorded for
				// it.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					if (debug)
						Log2.log(AppseeBackgroundUploader.g("") + bufferInfo.size, 1);
					bufferInfo.size = 0;
				} else if (bufferInfo.size > 0)
					timestamps.add(bufferInfo.presentationTimeUs);

				// Each output buffer must be released so the codec can reuse it.
				codec.releaseOutputBuffer(encodedBufIndex, false);

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (debug)
						Log2.log(AppseeBackgroundUploader.g(""), 1);
					break;
				}
			}

			encodedBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

			if (debug)
				Log2.log(AppseeBackgroundUploader.g("") + encodedBufIndex, 1);
		}
	}

	@Override
	public void execute() throws Exception {
		if (null == codec)
			throw new Exception(AppseeBackgroundUploader.g(""));

		// process output data fully to release resources in MediaCodec
		queueInput();

		frameTimer.log();
		queueTimer.log();
		totalTimer.log();
		Log2.log(AppseeBackgroundUploader.g(""), 1);

		codec.stop();
		codec.release();

		if (null != output) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			output.close();
		}

		try {
			stopping = true;

			Stopwatch muxerTimer = ProfilerFactory.getInstance().getStopwatch(AppseeBackgroundUploader.g(""));
			muxerTimer.start();
			// Muxing runs only after the channel is closed, so it reads the complete raw file.
			muxOutput();
			muxerTimer.stop();
			muxerTimer.log();
		} finally {
			stopping = false;
		}
	}

	/**
	 * Keeps encoders that pass isExcluded and report a supported type matching the required one;
	 * the inner break adds each codec at most once.
	 */
	public static List<String> listEncoders() {
		int codecCount = MediaCodecList.getCodecCount();
		List<String> codecs = new ArrayList<String>(codecCount);

		for (int i = 0; i < codecCount; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder() || isExcluded(info.getName()))
				continue;

			String[] formats = info.getSupportedTypes();

			// ensure that the codec supports the required type
			for (int k = 0; k < formats.length; k++)
				if (formats[k].equalsIgnoreCase("")) {
					codecs.add(info.getName());
					break;
				}
		}

		return codecs;
	}

	/**
	 * Checks a codec name against the excluded and required name prefixes.
	 * 
	 * @param name
	 *            codec name
	 * @return true if the codec should be skipped
	 */
	private static boolean isExcluded(String name) {
		// Both prefix checks use the lowercased name, so matching ignores case; a name is excluded
		// if it has the first prefix or lacks the second.
		return name.toLowerCase().startsWith(AppseeBackgroundUploader.g(""))
				|| !name.toLowerCase().startsWith(AppseeBackgroundUploader.g(""));
	}

	/**
	 * Queues an empty end of stream buffer and drains the remaining output.
	 * 
	 * @throws Exception
	 */
	@TargetApi(16)
	private void queueInput() throws Exception {
		int inputBufIndex = codec.dequeueInputBuffer(1000000L);

		if (inputBufIndex < 0)
			throw new Exception(AppseeBackgroundUploader.g(""));

		inputBuffers[inputBufIndex].clear();
		// The zero-length buffer carries only the end-of-stream flag and the last frame's time.
		codec.queueInputBuffer(inputBufIndex, 0, 0, frameTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

		if (debug)
			Log2.log(AppseeBackgroundUploader.g(""), 1);

		drainOutput(true);
	}

	@Override
	public boolean isReady() {
		return stopping;
	}

	/**
	 * Muxes the raw encoder output into the final file and deletes the raw output.
	 */
	private void muxOutput() throws Exception {
		File temp = FileUtils.getFile(this.tempPath);
		// The temporary file is deleted only if muxing returns without throwing.
		new AVCMP4Mux().muxH264File(temp, label, timestamps);
		FileUtils.delete(temp);
	}
}
