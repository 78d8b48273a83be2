/*
 * Robolectric tests for the network-settings, comparison and playback screens, each driven through
 * its real views. Every screen is opened one of two ways: by clicking a cell in the main screen's
 * toolbar grid, or by building the activity from a hand-made extras bundle like the one its caller
 * would send. The tests then check stored preferences, the drawables shown, list contents and the
 * next activity started. Files are written under download and sd before the screen is built,
 * because each screen reads them during setup.
 */
package com.cyrovik.mrkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetComparePlayTest extends AppTestSupport {

    /**
     * Clicks toolbar position 1 on a freshly launched main screen and returns the Net activity
     * that click starts.
     */
    private static Net openNet() {
        FacedetectActivity main = launch();
        ((GridView) main.findViewById(R.id.GridView_toolbar)).performItemClick(null, 1, 1);
        return next(main, Net.class);
    }

    @Test
    public void configSavesAddressLanguageAndFormatKeepingTheRest() {
        // Seeds the unrelated keys workmode and videotype, so the test can show that saving the
        // network form leaves them untouched. commit() writes at once, so the values are there
        // when the screen reads them.
        prefs("MLGwifi0").edit().putString("netip", "10.1.1.1").putInt("workmode", 2).putInt("videotype", 3)
                .commit();
        Net net = openNet();
        EditText ip = net.findViewById(R.id.net_ip);
        assertEquals("10.1.1.1", ip.getText().toString());
        // With no languagetype stored, the spinner starts at position 1, so choosing 0 below is a
        // real change that has to be written.
        assertEquals(1, ((Spinner) net.findViewById(R.id.net_language)).getSelectedItemPosition());
        ip.setText("127.0.0.1");
        ((Spinner) net.findViewById(R.id.net_language)).setSelection(0);
        ((RadioGroup) net.findViewById(R.id.net_format)).check(R.id.format720);
        // Saving stores languagetype 0 and formattype 0 for the 720 button, then returns to the
        // main screen.
        net.findViewById(R.id.net_save).performClick();

        assertEquals("127.0.0.1", prefs("MLGwifi0").getString("netip", ""));
        assertEquals(0, prefs("MLGwifi0").getInt("languagetype", 1));
        assertEquals(0, prefs("MLGwifi0").getInt("formattype", 1));
        assertEquals(2, prefs("MLGwifi0").getInt("workmode", 0));
        assertEquals(3, prefs("MLGwifi0").getInt("videotype", 0));
        FacedetectActivity main = next(net, FacedetectActivity.class);
        GridView grid = main.findViewById(R.id.GridView_toolbar);
        assertEquals("Register", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("itemText"));

        Net again = openNet();
        ((EditText) again.findViewById(R.id.net_ip)).setText("127.0.0.2");
        // Leaving with back instead of save must drop the edited address, so netip still holds the
        // value saved earlier.
        back(again);
        assertStarted(again, FacedetectActivity.class);
        assertEquals("127.0.0.1", prefs("MLGwifi0").getString("netip", ""));
    }

    /**
     * Writes a solid 64x48 JPEG of the given ARGB colour into download. JPEG is lossy, so callers
     * check colour channels against thresholds, not exact values.
     */
    private File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(download, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void compareShowsTheGivenPicturesSideBySide() throws Exception {
        // the extras that the live screen's Compare button hands on
        Bundle bundle = new Bundle();
        // file1 is red and file2 is blue, so the test can tell which picture lands in which view.
        bundle.putString("file1", picture("a.jpg", 0xFFFF0000).getPath());
        bundle.putString("file2", picture("b.jpg", 0xFF0000FF).getPath());
        // Unused slots carry empty strings; filenum 2 says how many of file1 to file4 are real.
        bundle.putString("file3", "");
        bundle.putString("file4", "");
        bundle.putInt("filenum", 2);
        Compare compare = Robolectric.buildActivity(Compare.class,
                new Intent(launch(), Compare.class).putExtras(bundle)).setup().get();

        Bitmap second = ((BitmapDrawable) ((ImageView) compare.findViewById(R.id.compare2)).getDrawable()).getBitmap();
        assertEquals(64, second.getWidth());
        // The low byte of an ARGB pixel is blue. A value above 200 shows compare2 holds b.jpg and
        // not the red picture, with room for JPEG rounding.
        assertTrue((second.getPixel(10, 10) & 0xFF) > 200);
        assertNotNull(((ImageView) compare.findViewById(R.id.compare1)).getDrawable());
        // With filenum 2 the third view is hidden, not left empty.
        assertEquals(View.GONE, compare.findViewById(R.id.compare3).getVisibility());
        back(compare);
        assertStarted(compare, FacedetectActivity.class);
    }

    /**
     * dellabel picks what a tap does: 1 opens the recording for viewing and 0 deletes it, as the
     * test below shows.
     */
    private Play openPlay(int dellabel) {
        // the intent that the main screen's menu code builds for its play and delete entries
        Bundle bundle = new Bundle();
        bundle.putInt("Video", 0);
        // 13500000000 is above the int range, so userid has to go in as a long.
        bundle.putLong("userid", 13500000000L);
        bundle.putInt("dellabel", dellabel);
        return Robolectric.buildActivity(Play.class, new Intent(launch(), Play.class).putExtras(bundle)).setup()
                .get();
    }

    @Test
    public void playListsRecordingsAndPlaysOrDeletesThem() throws Exception {
        // Only the file named by 14 digits appears in the list; IMG_0001.jpg sits in the same
        // folder but is left out, giving the count of 1.
        File record = new File(sd, "DCIM/20261217101500");
        new FileOutputStream(record).close();
        new FileOutputStream(new File(sd, "DCIM/IMG_0001.jpg")).close();

        Play play = openPlay(1);
        ListView list = play.findViewById(R.id.play_list);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // In view mode a tap starts ACTION_VIEW with the recording's own path as data.
        Intent view = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(record.getPath(), view.getData().getPath());

        Play delete = openPlay(0);
        ListView deleteList = delete.findViewById(R.id.play_list);
        // In delete mode the same tap removes the file, empties the list and starts no activity.
        deleteList.performItemClick(null, 0, 0);
        assertFalse(record.exists());
        assertEquals(0, deleteList.getCount());
        assertNull(shadowOf(delete).getNextStartedActivity());
        back(delete);
        assertStarted(delete, FacedetectActivity.class);
    }
}
