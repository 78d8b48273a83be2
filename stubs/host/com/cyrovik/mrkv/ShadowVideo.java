// Stand-in for the camera maker's native library, which can't be had here: a Robolectric shadow
// of Video (registered in robolectric.properties) that implements the native methods an H.264
// camera reaches. DecoderNal decodes with jcodec and hands the picture back as JPEG bytes.
// Given -Dcamera.jpeg=PICTURE (a JPEG file under 100 KB), it stands in for a JPEG camera (type 3)
// showing that picture: JPG7231uGetJPGData and JPG7231uGetJPGVideo hand out the file's bytes, the
// latter about ten times a second. The natives not written here (JPG7231uStartDecoder,
// JPGStopDecoder, JPG7231uKeyPress) answer 0, as Robolectric makes them.
package com.cyrovik.mrkv;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Video.class)
public class ShadowVideo extends ShadowActivity {
    private final ByteArrayOutputStream nals = new ByteArrayOutputStream();
    private int width, height;
    private long nextPicture;

    /** A JPEG camera (type 3) when a picture is given, else an H.264 camera (type 1). */
    @Implementation
    protected int GetVersion(byte[] ver) {
        if (System.getProperty("camera.jpeg") != null)
            return 3;
        // a camera's frames outgrow the 512-byte input buffers of Robolectric's default decoder
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        return 1;
    }

    @Implementation
    protected int InitDecoder(int width, int height) {
        this.width = width;
        this.height = height;
        nals.reset();
        return 0;
    }

    /** Collects SPS and PPS; at a slice decodes the picture into out as JPEG, else returns 0. */
    @Implementation
    protected int DecoderNal(byte[] in, int insize, byte[] out) {
        nals.write(in, 0, insize);
        int type = in[4] & 0x1F;
        if (out == null || (type != 1 && type != 5))
            return 0;
        ByteBuffer annexB = ByteBuffer.wrap(nals.toByteArray());
        nals.reset();
        Picture yuv = new H264Decoder().decodeFrame(annexB,
                Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J).getData());
        if (yuv == null)
            return 0;
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(ColorSpace.YUV420J, ColorSpace.RGB).transform(yuv, rgb);
        byte[] d = rgb.getPlaneData(0);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = (y * rgb.getWidth() + x) * 3;
                argb[y * width + x] = 0xFF000000 | (d[i] + 128) << 16 | (d[i + 1] + 128) << 8 | (d[i + 2] + 128);
            }
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpg);
        if (jpg.size() > out.length)
            return 0;
        System.arraycopy(jpg.toByteArray(), 0, out, 0, jpg.size());
        return jpg.size();
    }

    @Implementation
    protected int UninitDecoder() {
        return 0;
    }

    /** The JPEG camera's picture; 0 when it does not fit into buf. */
    @Implementation
    protected int JPG7231uGetJPGData(byte[] buf) {
        try {
            byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("camera.jpeg")));
            if (picture.length > buf.length)
                return 0;
            System.arraycopy(picture, 0, buf, 0, picture.length);
            return picture.length;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next picture of the JPEG camera's video, a tenth of a second after the last one. */
    @Implementation
    protected int JPG7231uGetJPGVideo(byte[] buf) throws InterruptedException {
        long now = System.nanoTime();
        if (now < nextPicture)
            Thread.sleep((nextPicture - now) / 1000000);
        nextPicture = Math.max(now, nextPicture) + 100000000L;
        return JPG7231uGetJPGData(buf);
    }

    /** No key pressed. */
    @Implementation
    protected int JPG7231uGetKeyValue() {
        return 0;
    }
}
