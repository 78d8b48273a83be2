package com.cyrovik.mrkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import org.jcodec.api.FrameGrab;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestSupport {
    private CameraStandIn camera;
    private Video video;
    /**
     * Folder named by the seeded phone 13500000000; captures for the live screen are looked for
     * here.
     */
    private File user;
    private BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);

    /** A 160x120 picture: red on the left half, white on the right. */
    @Before
    public void camera() throws Exception {
        // Red where x < 80, white elsewhere. assertRedAndWhite samples x 20 and x 140, well inside
        // each half, so blurring at the border from compression does not matter.
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                image.setRGB(x, y, x < 80 ? 0xFF0000 : 0xFFFFFF);
        camera = new CameraStandIn(image, 40005);
        // Static fields outlive a single test in the same JVM, so each test starts with both at 0.
        Video.MYCAP = 0;
        Video.MANUALCAP = 0;
        user = new File(download, "13500000000");
        prefs("MLGwifi0").edit().putInt("languagetype", 0).commit();
    }

    @After
    public void stop() throws Exception {
        camera.close();
        // Only a screen still running is backed out; tests that already left it are skipped.
        if (video != null && !video.isFinishing())
            back(video);
    }

    /** Opens the live screen from the main screen's menu and waits for the stream. */
    private void openLive() throws InterruptedException {
        enterLive();
        // The screen counts as ready once a frame is counted or jpgdevice is 3, the value the JPEG
        // camera test expects.
        waitFor(() -> video.mCount > 0 || video.jpgdevice == 3);
    }

    private void enterLive() {
        FacedetectActivity main = launch();
        ((GridView) main.findViewById(R.id.GridView_toolbar)).performItemClick(null, 2, 2);
        video = next(main, Video.class);
    }

    /** Opens the live screen on a local H.264 file and waits for its end. */
    private void play(File file) throws InterruptedException {
        // type 0 with a file path makes the screen read that file instead of the stream.
        Intent intent = new Intent(launch(), Video.class).putExtra("type", 0).putExtra("file", file.getPath());
        video = Robolectric.buildActivity(Video.class, intent).setup().get();
        // readFileThread may still be null when polling starts, so it is checked before its state
        // is read.
        waitFor(() -> video.readFileThread != null && video.readFileThread.getState() == Thread.State.TERMINATED);
    }

    /**
     * Checks the condition up to 302 times with 50 ms sleeps, about 15 s in all, and fails on
     * timeout. idle() between checks lets work posted to the main looper finish.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 300)
                fail("timed out");
            Thread.sleep(50);
            idle();
        }
    }

    private File[] captures() {
        // listFiles returns null when the folder is missing, which the JPEG test causes on
        // purpose; an empty array keeps callers simple.
        File[] files = user.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /**
     * Returns the last 6 bytes of a file; capture tests compare these against expected trailers.
     */
    private static byte[] trailer(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[6];
            in.seek(in.length() - 6);
            in.readFully(bytes);
            return bytes;
        }
    }

    private static void assertRedAndWhite(Bitmap bitmap) {
        assertEquals(160, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        int red = bitmap.getPixel(20, 60), white = bitmap.getPixel(140, 60);
        // Red at (20,60) needs a red channel above 200 and green below 60. White at (140,60) needs
        // blue and green above 200. The hex string is the failure message.
        assertTrue(Integer.toHexString(red), (red >> 16 & 0xFF) > 200 && (red >> 8 & 0xFF) < 60);
        assertTrue(Integer.toHexString(white), (white & 0xFF) > 200 && (white >> 8 & 0xFF) > 200);
    }

    private void pictures(int count) throws Exception {
        user.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        for (int i = 0; i < count; i++)
            try (FileOutputStream out = new FileOutputStream(new File(user, "2026010112000" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
    }

    private ListView list() {
        return video.findViewById(R.id.ListView_catalog);
    }

    private void tick(int position) {
        ListView list = list();
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb)).setChecked(true);
    }

    private void click(int id) {
        video.findViewById(id).performClick();
        idle();
    }

    @Test
    public void liveStreamIsReceivedAndFedToTheDecoder() throws Exception {
        openLive();
        // More than 10 counted frames shows the stream keeps arriving, not just a first frame.
        waitFor(() -> video.mCount > 10);
    }

    @Test
    public void captureButtonSavesTheNextPictureAsJpeg() throws Exception {
        openLive();
        click(R.id.face_capturebtn);
        waitFor(() -> Video.imagePaths.size() == 1);
        File[] files = captures();
        assertEquals(1, files.length);
        // A capture is named by 14 digits followed by .jpg.
        assertTrue(files[0].getName().matches("\\d{14}\\.jpg"));
        assertRedAndWhite(BitmapFactory.decodeFile(files[0].getPath()));
        // A capture made with the button ends in six zero bytes, unlike one requested by the
        // camera.
        assertTrue(Arrays.equals(new byte[6], trailer(files[0])));
        assertEquals(1, list().getCount());
        // a manual capture goes on showing the stream
        int shown = video.mCount;
        // mCount rising again shows the stream keeps being counted after a manual capture.
        waitFor(() -> video.mCount > shown);
    }

    @Test
    public void captureBeforeTheStreamSavesItsFirstPicture() throws Exception {
        // The capture is clicked before any frame is counted, so the screen must save the first
        // picture that arrives.
        enterLive();
        click(R.id.face_capturebtn);
        waitFor(() -> Video.imagePaths.size() == 1);
        assertRedAndWhite(BitmapFactory.decodeFile(captures()[0].getPath()));
    }

    @Test
    public void aLocalFilePlaysThroughTheDecoderToItsEnd() throws Exception {
        File file = new File(sd, "clip.h264");
        H264Encoder encoder = H264Encoder.createH264Encoder();
        // Six frames of a blank 32x32 picture with a key frame every 2 frames make a short stream
        // the decoder can play to its end.
        encoder.setKeyInterval(2);
        Picture picture = Picture.create(32, 32, ColorSpace.YUV420J);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 6; i++)
                out.write(NIOUtils.toArray(encoder.encodeFrame(picture,
                        ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData()));
        }
        play(file);
        assertTrue(video.mCount > 0);
        // a file that can't be opened ends at once
        back(video);
        // play only returns once the reader thread ends, so this passes only if a missing file
        // ends the reader instead of hanging.
        play(new File(sd, "missing.h264"));
    }

    @Test
    public void cameraRequestCapturesWithOilAndWaterAndCancelResumes() throws Exception {
        openLive();
        camera.request(30, 40, 1);
        waitFor(() -> Video.imagePaths.size() == 1);
        File capture = captures()[0];
        assertTrue(Arrays.equals(new byte[] { 0x11, 0x12, 0x13, 0x14, 30, 40 }, trailer(capture)));
        assertRedAndWhite(BitmapFactory.decodeFile(capture.getPath()));

        // After such a capture MYCAP is 2; a request with zeros puts it back to 0, and the stream
        // is counted again.
        assertEquals(2, Video.MYCAP);
        camera.request(0, 0, 0);
        waitFor(() -> Video.MYCAP == 0);
        int shown = video.mCount;
        waitFor(() -> video.mCount > shown);
    }

    /** Records 2.5 s and checks that the recording's first frame shows the picture; returns its track. */
    private DemuxerTrackMeta record() throws Exception {
        // Recording shows alarmrec, and stopping hides it. The 500 ms wait after stopping gives
        // time for the file to be finished before it is read.
        click(R.id.face_recordtbtn);
        assertEquals(View.VISIBLE, video.findViewById(R.id.alarmrec).getVisibility());
        Thread.sleep(2500);
        click(R.id.face_recordtbtn);
        assertEquals(View.INVISIBLE, video.findViewById(R.id.alarmrec).getVisibility());
        Thread.sleep(500);

        File[] records = new File(sd, "DCIM").listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].getName().matches("\\d{14}"));
        Picture frame = FrameGrab.getFrameFromFile(records[0], 0);
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        byte[] data = rgb.getPlaneData(0);
        // Byte offset of pixel (20,60) in 3-byte RGB rows, e.g. (60*160+20)*3 = 28860 for a
        // 160-wide frame. JCodec keeps samples as signed bytes, so +128 moves them back to 0..255.
        int left = (60 * rgb.getWidth() + 20) * 3;
        assertTrue(data[left] + 128 > 200 && data[left + 1] + 128 < 60);
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(records[0])).getVideoTrack().getMeta();
    }

    @Test
    public void recordWritesTheStreamToAnMp4() throws Exception {
        openLive();
        // At least 10 frames must be written in the 2.5 s of recording.
        assertTrue(record().getTotalFrames() >= 10);
    }

    @Test
    public void jpegCameraCapturesAndRecordsItsPicture() throws Exception {
        File picture = new File(sd, "camera.jpg");
        ImageIO.write(image, "jpg", picture);
        // The property is set before the screen opens and cleared in finally, so later tests run
        // without it.
        System.setProperty("camera.jpeg", picture.getPath());
        try {
            openLive();
            assertEquals(3, video.jpgdevice);
            click(R.id.face_capturebtn);
            // With jpgdevice 3 the capture is in the list right after the click, with no waiting.
            assertEquals(1, list().getCount());
            assertRedAndWhite(BitmapFactory.decodeFile(captures()[0].getPath()));
            // with the user's folder gone the capture is not saved, and the screen goes on
            captures()[0].delete();
            // The folder is empty after the capture is deleted, so the folder itself can be
            // deleted; the next capture then saves nothing.
            user.delete();
            click(R.id.face_capturebtn);
            assertEquals(0, captures().length);
            // about ten pictures a second, played at the same rate
            DemuxerTrackMeta track = record();
            // Allows as few as 15 frames over 2.5 s, with the track's duration within 0.6 s of the
            // time actually recorded.
            assertTrue(track.getTotalFrames() + " frames", track.getTotalFrames() >= 15);
            assertEquals(2.5, track.getTotalDuration(), 0.6);
        } finally {
            System.clearProperty("camera.jpeg");
        }
    }

    @Test
    public void pictureListShowsAPictureLargeUntilTapped() throws Exception {
        pictures(2);
        openLive();
        assertEquals(2, list().getCount());
        // Tapping row 1 shows the large picture, and tapping the large picture hides it again.
        list().performItemClick(null, 1, 1);
        View large = video.findViewById(R.id.mypicture);
        assertEquals(View.VISIBLE, large.getVisibility());
        large.performClick();
        assertEquals(View.INVISIBLE, large.getVisibility());
    }

    @Test
    public void deleteRemovesTheTickedPictures() throws Exception {
        pictures(2);
        openLive();
        tick(0);
        click(R.id.face_delbtn);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Delete file?", shadowOf(dialog).getMessage().toString());
        // Confirming removes the ticked first picture from disk and from the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, captures().length);
        assertEquals(1, list().getCount());
    }

    @Test
    public void compareNeedsOneToFourTickedPictures() throws Exception {
        pictures(2);
        openLive();
        click(R.id.face_Comparebtn);
        // With nothing ticked the toast is shown. With two ticked, Compare starts with filenum 2
        // and file2 set to the second path in imagePaths.
        assertToast("please select 1-4 pictures!");
        tick(0);
        tick(1);
        click(R.id.face_Comparebtn);
        Intent compare = shadowOf(video).getNextStartedActivity();
        assertEquals(Compare.class.getName(), compare.getComponent().getClassName());
        assertEquals(2, compare.getIntExtra("filenum", 0));
        assertEquals(Video.imagePaths.get(1), compare.getStringExtra("file2"));
    }

    @Test
    public void analysisOpensForTheShownPictureInSkinMode() throws Exception {
        // workmode 2 makes the button read Analysis; without it the button reads Return and goes
        // back to the main screen.
        prefs("MLGwifi0").edit().putInt("workmode", 2).commit();
        pictures(2);
        openLive();
        assertEquals("Analysis", ((Button) video.findViewById(R.id.face_analysisbtn)).getText());
        click(R.id.face_analysisbtn);
        assertToast("please select one picture!");
        tick(1);
        // Row 1 is both ticked and tapped before the second click. Analysis then receives that
        // path as file1, along with addp 1.
        list().performItemClick(null, 1, 1);
        click(R.id.face_analysisbtn);
        Intent analysis = shadowOf(video).getNextStartedActivity();
        assertEquals(Analysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals(Video.imagePaths.get(1), analysis.getStringExtra("file1"));
        assertEquals(1, analysis.getIntExtra("addp", 0));
    }

    @Test
    public void otherModesReturnToTheMainScreen() throws Exception {
        openLive();
        assertEquals("Return", ((Button) video.findViewById(R.id.face_analysisbtn)).getText());
        click(R.id.face_analysisbtn);
        assertStarted(video, FacedetectActivity.class);
    }

    @Test
    public void touchTogglesTheControlsAndBackReturns() throws Exception {
        openLive();
        // Each ACTION_UP toggles the buttons and list between visible and invisible.
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.INVISIBLE, video.findViewById(R.id.face_capturebtn).getVisibility());
        assertEquals(View.INVISIBLE, list().getVisibility());
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, video.findViewById(R.id.face_capturebtn).getVisibility());
        back(video);
        assertStarted(video, FacedetectActivity.class);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void labelsFollowTheLanguageAndLayoutTheWidth() throws Exception {
        // Under this 800-dp-wide landscape mdpi setup the screen sets g_width to 500. Language 2
        // selects the capture label compared below.
        prefs("MLGwifi0").edit().putInt("languagetype", 2).commit();
        openLive();
        assertEquals(500, video.g_width);
        assertEquals("\u30b9\u30ca\u30c3\u30d7\u5199\u771f",
                ((Button) video.findViewById(R.id.face_capturebtn)).getText());
    }
}
