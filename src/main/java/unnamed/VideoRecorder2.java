package unnamed;

import android.os.Build;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.AppseeNativeExtensions;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Manages the compressed video encoding.
 */
public class VideoRecorder2 {

	private ActionHandler encoder;
	private EncoderType encoderType = EncoderType.NONE;

	/**
	 * Selects the type of encoder to use, based on the Android SDK level and the configured custom codecs.
	 */
	private void selectEncoder() {
		if (Build.VERSION.SDK_INT >= 9) {
			if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {
				// byte buffer encoder for API 9 to 10
				encoderType = EncoderType.BYTE_BUFFER;
			} else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14) {
				// no encoder is selected for API 11 to 13
			} else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
				// byte buffer encoder for API 14 to 15
				encoderType = EncoderType.BYTE_BUFFER;
			} else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 18) {
				// media codec for API 16 to 17
				encoderType = EncoderType.MEDIA_CODEC;
			} else {
				// surface
				encoderType = EncoderType.SURFACE;

				// video encoder for API 21 and above when media capture is off
				if (Build.VERSION.SDK_INT >= 21 && !SessionConfig.getInstance().isMediaCapture())
					encoderType = EncoderType.VIDEO_ENCODER;

				// media codec when custom codecs are configured
				List<CodecInfo> customCodecs = SessionConfig.getInstance().getCustomProperties();

				if (null != customCodecs && !customCodecs.isEmpty())
					encoderType = EncoderType.MEDIA_CODEC;
			}

			Log2.log(AppseeBackgroundUploader.g("") + encoderType, 1);

			switch (encoderType) {
			case MEDIA_CODEC:
				encoder = new MediaCodecEncoder();
				break;
			case VIDEO_ENCODER:
				encoder = new VideoEncoder();
				break;
			case SURFACE:
				encoder = new SurfaceEncoder();
				break;
			case BYTE_BUFFER:
				encoder = new ByteBufferEncoder();
				break;
			}
		}
	}

	/**
	 * Passes a frame to the encoder.
	 * 
	 * @param canvasHolder
	 *            the frame to be appended to the video stream
	 * @param presentationTimeUs
	 *            presentation time of the frame in microseconds
	 * @throws InvalidParameterException
	 *             if the frame or the time is not valid
	 */
	public void encodeFrame(CanvasHolder canvasHolder, long presentationTimeUs) throws Exception {
		if (null == encoder)
			throw new Exception(AppseeBackgroundUploader.g(""));

		if (null == canvasHolder)
			throw new InvalidParameterException(AppseeBackgroundUploader.g(""));

		if (presentationTimeUs < 0)
			throw new InvalidParameterException(AppseeBackgroundUploader.g(""));

		encoder.submit(canvasHolder, presentationTimeUs);
	}

	/**
	 * Selects an encoder and starts it with the given output settings.
	 */
	public void start(int width, int height, int frameRate, int bitRate, String tempPath, boolean debug) throws Exception {
		// select the best available encoder
		selectEncoder();

		// check the selected encoder type with the native extensions
		boolean isAvailable = AppseeNativeExtensions.a(encoderType);

		if (null == encoder || !isAvailable)
			throw new Exception(AppseeBackgroundUploader.g(""));

		a_dispatch(width, height, frameRate, bitRate, tempPath, debug);
		Log2.flush();
	}

	private void a_dispatch(int width, int height, int frameRate, int bitRate, String tempPath, boolean debug)
			throws Exception {
		encoder.dispatch(width, height, frameRate, bitRate, tempPath, debug);
	}

	/**
	 * Encoders available on the device.
	 * 
	 * @return a list of encoders, or null below API 16
	 */
	public static List<String> listCodecs() {
		return Build.VERSION.SDK_INT >= 16 ? MediaCodecEncoder.listEncoders() : null;
	}

	VideoRecorder2() {

	}

	/**
	 * @return the state reported by the current encoder
	 * @throws Exception
	 *             if there is no encoder
	 */
	public boolean isRecording() throws Exception {
		if (null == encoder)
			throw new Exception(AppseeBackgroundUploader.g(""));

		return encoder.isReady();
	}

	/**
	 * Finishes the encoding and releases the encoder.
	 * 
	 * @throws Exception
	 *             if there is no encoder
	 */
	public void finish() throws Exception {
		if (null == encoder)
			throw new Exception(AppseeBackgroundUploader.g(""));

		encoder.execute();
		encoder = null;
	}
}
