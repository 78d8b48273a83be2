/*
 * Each encodeImage call turns a bitmap into a YUV picture, encodes it as one H.264 frame and adds
 * it to a single video track. The track's size is taken from the first bitmap. finish writes the
 * MP4 header and closes the file, so it must come after the last frame.
 */
package com.cyrovik.mrkv;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the pictures of a JPEG camera as H.264 into an MP4 file, one frame per picture.
 */
public class SequenceEncoderMp4 {
	private static final int FPS = 10;  // a JPEG camera hands out about ten pictures a second

	private final SeekableByteChannel channel;
	private final MP4Muxer muxer;
	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	/**
	 * Created on the first frame, since only then is the picture size known.
	 */
	private MuxerTrack track;
	private int frameNo;

	public SequenceEncoderMp4(File out) throws IOException {
		channel = NIOUtils.writableChannel(out);
		muxer = MP4Muxer.createMP4MuxerToChannel(channel);
	}

	public void encodeImage(Bitmap bitmap) throws IOException {
		if (bitmap == null)
			return;
		// YUV 4:2:0 needs even sizes
		int w = bitmap.getWidth() & ~1, h = bitmap.getHeight() & ~1;
		// A 65x49 bitmap gives 64x48; getPixels with stride w reads only that top-left region.
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		Picture rgb = Picture.create(w, h, ColorSpace.RGB);
		byte[] data = rgb.getPlaneData(0);
		for (int i = 0; i < argb.length; i++) {
			// Channels are stored interleaved R, G, B and shifted by -128 into signed bytes, so
			// 255 is stored as 127 and 0 as -128.
			data[3 * i] = (byte) (((argb[i] >> 16) & 0xFF) - 128);
			data[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xFF) - 128);
			data[3 * i + 2] = (byte) ((argb[i] & 0xFF) - 128);
		}
		Picture yuv = Picture.create(w, h, ColorSpace.YUV420J);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
		if (track == null)
			track = muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(w, h), ColorSpace.YUV420J));
		VideoEncoder.EncodedFrame frame = encoder.encodeFrame(yuv,
				ByteBuffer.allocate(encoder.estimateBufferSize(yuv)));
		// The time stamp is frameNo over time scale FPS with duration 1, so frame 25 starts at 2.5
		// s.
		track.addFrame(Packet.createPacket(frame.getData(), frameNo, FPS, 1, frameNo,
				frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
		frameNo++;
	}

	public void finish() throws IOException {
		// With no frame there is no track, so no header is written; the channel is still closed.
		if (track != null)
			muxer.finish();
		channel.close();
	}
}
