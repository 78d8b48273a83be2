package com.cyrovik.mrkv;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.Size;

import java.nio.ByteBuffer;

/**
 * Reads the picture size from an SPS NAL unit that follows a 4-byte start code.
 */
public class H264SpsParser {

	/**
	 * Returns {width, height} with the SPS cropping applied, or null when the buffer does not
	 * hold an SPS that parses.
	 */
	public static int[] getSizeFromSps(byte[] buf) {
		if (buf == null || buf.length < 6 || (buf[4] & 0x1F) != 0x07)
			return null;
		// the SPS ends where the next start code (00 00 00 or 00 00 01) begins
		int end = 5;
		while (end + 2 < buf.length && !(buf[end] == 0 && buf[end + 1] == 0 && (buf[end + 2] & 0xFF) <= 1))
			end++;
		if (end + 2 >= buf.length)
			end = buf.length;
		try {
			Size size = H264Utils.getPicSize(H264Utils.readSPS(ByteBuffer.wrap(buf, 5, end - 5)));
			return new int[] { size.getWidth(), size.getHeight() };
		} catch (RuntimeException e) {
			return null;
		}
	}
}
