package com.cyrovik.mrkv;

import android.util.Log;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the camera's H.264 stream into an MP4 file: the NAL units that the live screen hands
 * on (each behind its 4-byte start code) are grouped into one sample per picture.
 */
public class Mp4FILE {
	private static final int FPS = 25;

	private static SeekableByteChannel channel;
	private static MP4Muxer muxer;
	private static MuxerTrack track;
	/** SPS, PPS and SEI units waiting for the picture that they go with. */
	private static ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private static int frameNo;

	public static void loadMP4File() {
		mp4close();
	}

	public static synchronized void mp4init(String path, int width, int height, int n) {
		mp4close();
		try {
			channel = NIOUtils.writableChannel(new File(path));
			muxer = MP4Muxer.createMP4MuxerToChannel(channel);
			track = muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
			pending.reset();
			frameNo = 0;
		} catch (IOException e) {
			Log.e("", "mp4init: " + e);
			mp4close();
		}
	}

	public static synchronized void mp4packVideo(byte[] nal, int length, int n) {
		if (track == null || length < 5)
			return;
		pending.write(nal, 0, length);
		int type = nal[4] & 0x1F;
		if (type != 1 && type != 5)
			return;
		try {
			track.addFrame(Packet.createPacket(ByteBuffer.wrap(pending.toByteArray()), frameNo, FPS, 1,
					frameNo, type == 5 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			frameNo++;
		} catch (IOException e) {
			Log.e("", "mp4packVideo: " + e);
		}
		pending.reset();
	}

	public static synchronized void mp4close() {
		try {
			if (muxer != null && frameNo > 0)
				muxer.finish();
			if (channel != null)
				channel.close();
		} catch (IOException e) {
			Log.e("", "mp4close: " + e);
		}
		channel = null;
		muxer = null;
		track = null;
	}
}
