/*
 * Drives the Analysis screen end to end. Each test writes a banded grey picture into a user folder
 * under Download, opens Analysis as the live screen would, taps the kind buttons and compares the
 * result texts and the step images. Which band a kind marks follows from the asserted shares of
 * the 64 rows.
 */
package com.cyrovik.mrkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends AppTestSupport {
    private File user;

    @Before
    public void user() {
        // Analysis reads the picture from this user folder and writes tmpbmp into it.
        user = new File(download, "13500000000");
        user.mkdirs();
        // Language 0 gives the English labels that the texts below expect.
        prefs("MLGwifi0").edit().putInt("languagetype", 0).commit();
    }

    /** 80x64: rows 0-15 white, 16-31 brightness 178, 32-63 brightness 140. */
    private static Bitmap skin() {
        Bitmap bitmap = Bitmap.createBitmap(80, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 80; x++)
                bitmap.setPixel(x, y, y < 16 ? Color.WHITE : y < 32 ? Color.rgb(178, 178, 178) : Color.rgb(140, 140, 140));
        return bitmap;
    }

    /** Opens Analysis with the extras that the live screen's Analysis button hands on. */
    private Analysis open(String picture, int addp) {
        Intent intent = new Intent(launch(), Analysis.class).putExtra("file1", picture).putExtra("addp", addp);
        return Robolectric.buildActivity(Analysis.class, intent).setup().get();
    }

    /**
     * Idling after the click runs the queued analysis steps, so the text read is the final one.
     */
    private static String run(Analysis analysis, int button, int result) {
        analysis.findViewById(button).performClick();
        idle();
        return ((TextView) analysis.findViewById(result)).getText().toString();
    }

    @Test
    public void eachKindStepsThroughThePictureAndEndsWithItsShare() {
        File picture = new File(user, "20260101120000.bmp");
        Video.saveBmp(skin(), picture.getPath());
        Analysis analysis = open(picture.getPath(), 0);

        // 25% is the 16 white rows of 64, since oil marks the brightest pixels. The oil steps grow
        // by 8 rows, from 8 to 64.
        assertEquals("Oil:  25%    (7-15)%", run(analysis, R.id.analysis_btn, R.id.analysis_oil));
        for (int rows = 8; rows <= 64; rows += 8)
            assertTrue(new File(user, "tmpbmp/tmpoil" + rows + ".bmp").exists());
        Bitmap step = BitmapFactory.decodeFile(new File(user, "tmpbmp/tmpoil8.bmp").getPath());
        // In the 8-row step only rows 0-7 are marked, so white row 12 stays white.
        assertEquals(Color.YELLOW, step.getPixel(5, 2));
        assertEquals(Color.WHITE, step.getPixel(5, 12));

        assertEquals("Moisture:  50%    (10-15)%", run(analysis, R.id.water_btn, R.id.analysis_water));
        // Pigment marks the darkest pixels, so its 50% can only be the 32 rows at brightness 140.
        assertEquals("Pigment: 50%    (20-30)%", run(analysis, R.id.pigment_btn, R.id.analysis_color));
        assertEquals("elasticity:50%    (50-70)%", run(analysis, R.id.elasticity_btn, R.id.analysis_tanxin));
        Bitmap marked = BitmapFactory.decodeFile(new File(user, "tmpbmp/tmptanxin64.bmp").getPath());
        // Red at row 40 puts 140 between the two upper bounds, and the unmarked 178 at row 20 lies
        // above the second. So only the 140 band counts, giving 50% again.
        assertEquals(Color.RED, marked.getPixel(5, 40));
        assertEquals(Color.rgb(178, 178, 178), marked.getPixel(5, 20));
    }

    @Test
    public void oilAndWaterComeFromTheCapturesTrailer() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        skin().compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        File picture = new File(user, "20260101120000.jpg");
        // The last two arguments are the oil and moisture shares that the texts below report.
        Video.saveToJPG(jpeg.toByteArray(), jpeg.size(), picture.getPath(), 12, 13);
        Analysis analysis = open(picture.getPath(), 0);
        assertEquals("Oil:  12%    (7-15)%", run(analysis, R.id.analysis_btn, R.id.analysis_oil));
        assertEquals("Moisture:  13%    (10-15)%", run(analysis, R.id.water_btn, R.id.analysis_water));
    }

    /** 80x60 pictures step by 7 rows; a small screen takes the smallest layout. */
    @Test
    @Config(qualifiers = "w640dp-h480dp-land-mdpi")
    public void stepsReachAnyHeightAndAnotherButtonDropsTheQueuedOnes() {
        File picture = new File(user, "20260101120000.bmp");
        // 60 rows step by 7, from 7 to 56, then a last step at the full 60.
        Video.saveBmp(Bitmap.createBitmap(skin(), 0, 0, 80, 60), picture.getPath());
        Analysis analysis = open(picture.getPath(), 0);
        // This oil run is only queued; tapping pigment without idling drops it.
        analysis.findViewById(R.id.analysis_btn).performClick();
        // 46% is the 28 dark rows (32-59) of 60, with 46.7 cut down.
        assertEquals("Pigment: 46%    (20-30)%", run(analysis, R.id.pigment_btn, R.id.analysis_color));
        for (int rows = 7; rows <= 56; rows += 7)
            assertTrue(new File(user, "tmpbmp/tmppigment" + rows + ".bmp").exists());
        assertTrue(new File(user, "tmpbmp/tmppigment60.bmp").exists());
    }

    @Test
    public void languageLayoutSecondThresholdsAndBack() {
        prefs("MLGwifi0").edit().putInt("languagetype", 1).commit();
        File picture = new File(user, "20260101120000.bmp");
        Video.saveBmp(skin(), picture.getPath());
        // addp 1 selects the second thresholds, and oil's share rises to 50%: the white and 178
        // rows together.
        Analysis analysis = open(picture.getPath(), 1);
        assertEquals("油份", ((Button) analysis.findViewById(R.id.analysis_btn)).getText());
        Bitmap shown = ((BitmapDrawable) ((ImageView) analysis.findViewById(R.id.mypicture1)).getDrawable()).getBitmap();
        assertEquals(880, shown.getWidth());

        assertEquals("油份:  50%    (7-15)%", run(analysis, R.id.analysis_btn, R.id.analysis_oil));
        back(analysis);
        assertStarted(analysis, FacedetectActivity.class);
    }
}
