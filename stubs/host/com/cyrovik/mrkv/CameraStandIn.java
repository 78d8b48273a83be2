// Stand-in for the WiFi camera, which can't be had here. It listens on port 40005, waits for the
// app's 12-byte start command, then streams a picture as H.264 (4-byte start codes; SPS, PPS and
// an IDR frame every second, P frames between). A line typed on its input, "capture OIL WATER" or
// "cancel", makes it send the 10-byte capture request to port 40004 of the app that it streams to.
// Start: mvn -q exec:java -Dexec.mainClass=com.cyrovik.mrkv.CameraStandIn -Dexec.args=PICTURE
package com.cyrovik.mrkv;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

public class CameraStandIn implements Runnable {
    static final int FPS = 10;

    private final Picture picture;
    private final ServerSocket server;
    private volatile InetAddress app;

    public CameraStandIn(BufferedImage image, int port) throws IOException {
        int w = image.getWidth() & ~1, h = image.getHeight() & ~1;
        Picture rgb = Picture.create(w, h, ColorSpace.RGB);
        byte[] d = rgb.getPlaneData(0);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = image.getRGB(x, y), i = (y * w + x) * 3;
                d[i] = (byte) (((p >> 16) & 0xFF) - 128);
                d[i + 1] = (byte) (((p >> 8) & 0xFF) - 128);
                d[i + 2] = (byte) ((p & 0xFF) - 128);
            }
        picture = Picture.create(w, h, ColorSpace.YUV420J);
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, picture);
        server = new ServerSocket(port);
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves one app connection after another until close. */
    public void run() {
        while (!server.isClosed()) {
            try (Socket sock = server.accept()) {
                byte[] cmd = new byte[12];
                new DataInputStream(sock.getInputStream()).readFully(cmd);
                if (cmd[0] != 0x5f || cmd[1] != 0x6f)
                    continue;
                app = sock.getInetAddress();
                H264Encoder encoder = H264Encoder.createH264Encoder();
                encoder.setKeyInterval(FPS);
                OutputStream out = sock.getOutputStream();
                while (true) {
                    ByteBuffer frame = encoder.encodeFrame(picture,
                            ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
                    out.write(frame.array(), frame.arrayOffset() + frame.position(), frame.remaining());
                    out.flush();
                    Thread.sleep(1000 / FPS);
                }
            } catch (IOException | InterruptedException e) {
                // the app went away: wait for the next one
            }
        }
    }

    /** Sends a capture request (flag 1, with oil and water) or a cancel (flag 0) to the app. */
    public void request(int oil, int water, int flag) throws IOException {
        byte[] req = new byte[10];
        req[6] = (byte) oil;
        req[7] = (byte) water;
        req[8] = (byte) flag;
        try (Socket sock = new Socket(app != null ? app : InetAddress.getLoopbackAddress(), 40004)) {
            sock.getOutputStream().write(req);
        }
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        CameraStandIn camera = new CameraStandIn(ImageIO.read(new File(args[0])), 40005);
        System.out.println("camera on port 40005; type \"capture OIL WATER\" or \"cancel\"");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("capture"))
                camera.request(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 1);
            else if (words[0].equals("cancel"))
                camera.request(0, 0, 0);
        }
        camera.close();
    }
}
