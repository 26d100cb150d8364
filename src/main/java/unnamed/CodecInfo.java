package unnamed;

/**
 * Codec name and color format used to configure the encoder.
 */
class CodecInfo {
	public String name;
	public Integer colorFormat;
}
