/*
 * Checks the H.264 helpers with streams made by the jcodec encoder: the SPS size reader, the
 * recorder that groups live-screen NAL units into MP4 samples, and the bitmap encoder. The MP4
 * results are read back through the jcodec demuxer for frame count and size.
 */
package com.cyrovik.mrkv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    /** NAL units of a 100x60 stream, each behind a 4-byte start code, as the live screen cuts them. */
    private static List<byte[]> nals(int frames) {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture picture = Picture.create(100, 60, ColorSpace.YUV420J);
        List<byte[]> nals = new ArrayList<byte[]>();
        for (int i = 0; i < frames; i++) {
            ByteBuffer frame = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)))
                    .getData();
            for (ByteBuffer nal : H264Utils.splitFrame(frame)) {
                // Four extra bytes hold the start code 00 00 00 01, which H264SpsParser and
                // Mp4FILE expect before each unit.
                byte[] unit = new byte[nal.remaining() + 4];
                unit[3] = 1;
                nal.get(unit, 4, nal.remaining());
                nals.add(unit);
            }
        }
        return nals;
    }

    /**
     * Each call opens the file anew; the meta gives the frame count and the codec size.
     */
    private static DemuxerTrackMeta meta(File mp4) throws Exception {
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta();
    }

    @Test
    public void spsGivesTheCroppedPictureSize() {
        List<byte[]> nals = nals(1);
        // the stream's bytes follow the SPS in the live screen's buffer
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (byte[] nal : nals)
            buffer.write(nal, 0, nal.length);
        // The first unit is the SPS. The parser ends it at the next unit's start code, so the
        // following bytes do not reach the SPS reader.
        assertArrayEquals(new int[] { 100, 60 }, H264SpsParser.getSizeFromSps(buffer.toByteArray()));
        // The second unit is not an SPS, so its type byte fails the check and null comes back.
        assertNull(H264SpsParser.getSizeFromSps(nals.get(1)));
    }

    @Test
    public void recordingPacksOneSamplePerPicture() throws Exception {
        File mp4 = File.createTempFile("record", "");
        Mp4FILE.mp4init(mp4.getPath(), 100, 60, 1);
        // SPS and PPS wait in pending until the slice of their picture, so three pictures give
        // three samples.
        for (byte[] nal : nals(3))
            Mp4FILE.mp4packVideo(nal, nal.length, 0);
        Mp4FILE.mp4close();
        assertEquals(3, meta(mp4).getTotalFrames());
        assertEquals(100, meta(mp4).getVideoCodecMeta().getSize().getWidth());
    }

    @Test
    public void jpegCameraPicturesAreEncodedAsMp4() throws Exception {
        File mp4 = File.createTempFile("record", "");
        SequenceEncoderMp4 encoder = new SequenceEncoderMp4(mp4);
        // Odd sizes are cut to 64x48 for YUV 4:2:0, as the size asserts below check.
        Bitmap picture = Bitmap.createBitmap(65, 49, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // Greys 0x000000, 0x404040 and 0x808080 make each frame differ.
            picture.eraseColor(0xFF000000 | i * 0x404040);
            encoder.encodeImage(picture);
        }
        encoder.finish();
        assertEquals(3, meta(mp4).getTotalFrames());
        assertEquals(64, meta(mp4).getVideoCodecMeta().getSize().getWidth());
        assertEquals(48, meta(mp4).getVideoCodecMeta().getSize().getHeight());
    }
}
