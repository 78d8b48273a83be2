/*
 * Robolectric tests for the user registration screen, which keeps people in a JSON data file under
 * download/mrkusr and lists their phone numbers in a spinner. Before each test, languagetype is
 * set to 0 and a fresh Register is opened from toolbar position 0 of the main screen. Helpers fill
 * the phone, name and email fields, click a button and then run idle(), so dialogs, toasts and
 * started activities can be inspected. Reopening the screen with fromMain is how the tests tell
 * what was written to the data file from what was only held in memory.
 */
package com.cyrovik.mrkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {
    /**
     * Tests that reopen the screen reassign this field, so the helpers always act on the newest
     * instance.
     */
    private Register register;

    @Before
    public void openRegister() {
        // Language 0 fixes the dialog and toast texts that the assertions compare against.
        prefs("MLGwifi0").edit().putInt("languagetype", 0).commit();
        register = fromMain();
    }

    /**
     * Static so one test can open several Register instances in turn.
     */
    private static Register fromMain() {
        FacedetectActivity main = launch();
        GridView grid = main.findViewById(R.id.GridView_toolbar);
        grid.performItemClick(null, 0, 0);
        return next(main, Register.class);
    }

    private void fill(String phone, String name, String email) {
        register.phone.setText(phone);
        register.uname.setText(name);
        register.email.setText(email);
    }

    /**
     * idle() runs posted work, so a dialog, toast or started activity caused by the click exists
     * before the test looks for it.
     */
    private void click(int id) {
        register.findViewById(id).performClick();
        idle();
    }

    /**
     * Confirms the newest AlertDialog by pressing its positive button; the delete and load-default
     * prompts both rely on this.
     */
    private static void yes() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Spinner spinner() {
        return register.findViewById(R.id.Spinner);
    }

    /**
     * Reads the data file as UTF-8 text so tests can search it for JSON fragments such as
     * "count":3.
     */
    private String dataFile() throws Exception {
        return new String(Files.readAllBytes(new File(download, "mrkusr/mrkjason0.txt").toPath()), "UTF-8");
    }

    @Test
    public void registeringAddsPeopleToTheFileAndTheSpinner() throws Exception {
        // The spinner starts with one seeded person. Three registrations bring it to 3, not 4, and
        // Bob sits at position 2. So the entry with an empty name is not added, while an empty
        // email is accepted.
        assertEquals(1, spinner().getCount());
        fill("13811112222", "Ann", "ann@example.com");
        click(R.id.registerbtn);
        fill("13833334444", "Bob", "");
        click(R.id.registerbtn);
        fill("13855556666", "", "");
        click(R.id.registerbtn);

        assertEquals(3, spinner().getCount());
        assertEquals("13833334444", spinner().getItemAtPosition(2));
        assertTrue(dataFile().contains("\"name\":\"Ann\""));
        assertTrue(dataFile().contains("\"count\":3"));
        // A new screen reads the file again, so seeing 3 entries shows the people were written to
        // disk.
        register = fromMain();
        assertEquals(3, spinner().getCount());
    }

    @Test
    public void pickingAndSearchingShowAPerson() {
        fill("13811112222", "Ann", "ann@example.com");
        click(R.id.registerbtn);
        // Position 0 is the seeded person, whose name is "test"; picking it fills the form.
        spinner().setSelection(0);
        idle();
        assertEquals("test", register.uname.getText().toString());

        register.phone.setText("13811112222");
        // Search looks up the typed phone and fills name and email. An unknown number raises the
        // "No user!" toast instead.
        click(R.id.searchbtn);
        assertEquals("Ann", register.uname.getText().toString());
        assertEquals("ann@example.com", register.email.getText().toString());

        register.phone.setText("999");
        click(R.id.searchbtn);
        assertToast("No user!");
    }

    @Test
    public void deleteRemovesALoggedInPersonOnly() throws Exception {
        fill("13811112222", "Ann", "");
        click(R.id.registerbtn);
        // Creates the user's folder, named by phone, so the test can show that deleting the user
        // removes it.
        new File(download, "13811112222/a.jpg").getParentFile().mkdirs();
        click(R.id.delbtn);
        assertEquals("Delete User?", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        yes();
        assertToast("delete user successful");
        assertFalse(new File(download, "13811112222").exists());
        assertEquals(1, spinner().getCount());
        assertFalse(dataFile().contains("13811112222"));

        // 13500000000 is the seeded number and is refused with "delete user invalid!". A number
        // that was never registered gives "no user".
        register.phone.setText("13500000000");
        click(R.id.delbtn);
        yes();
        assertToast("delete user invalid!");
        register.phone.setText("13877778888");
        click(R.id.delbtn);
        yes();
        assertToast("no user");
    }

    @Test
    public void loadDefaultReseedsAndABrokenFileMovesOn() throws Exception {
        fill("13811112222", "Ann", "");
        click(R.id.registerbtn);
        // Once confirmed, load default resets the data to the single seeded person and returns to
        // the main screen.
        click(R.id.loaddefaultbtn);
        assertEquals("loaddefault?", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        yes();
        assertStarted(register, FacedetectActivity.class);
        register = fromMain();
        assertEquals(1, spinner().getCount());
        assertEquals("test", register.uname.getText().toString());

        // Overwrites the data file with text that is not JSON.
        try (FileWriter broken = new FileWriter(new File(download, "mrkusr/mrkjason0.txt"))) {
            broken.write("not json");
        }
        register = fromMain();
        // After a broken file, the screen uses the file numbered by fileno in the mrkfileno
        // preferences. That file exists and holds the seeded number at position 0.
        int fileno = prefs("mrkfileno").getInt("fileno", 0);
        assertTrue(new File(download, "mrkusr/mrkjason" + fileno + ".txt").exists());
        assertEquals("13500000000", spinner().getItemAtPosition(0));

        // storage where no data file can be made: the seed user is kept in memory
        File folder = new File(download, "mrkusr");
        for (File file : folder.listFiles())
            file.delete();
        folder.delete();
        // A plain file named mrkusr stands where the folder should be, so no data file can be
        // created there.
        folder.createNewFile();
        register = fromMain();
        assertEquals("13500000000", spinner().getItemAtPosition(0));
    }

    @Test
    public void anEmptyPhoneLogsInAndDeletesNobody() {
        register.phone.setText("");
        click(R.id.loginbtn);
        assertNull(shadowOf(register).getNextStartedActivity());
        click(R.id.delbtn);
        yes();
        // new File(download, "") names download itself. This checks that deleting with an empty
        // phone does not remove the whole download folder.
        assertTrue(download.isDirectory());
    }

    @Test
    public void loginSavesTheUserAndOpensTheLiveScreen() {
        fill("13811112222", "Ann", "");
        click(R.id.loginbtn);
        // Login stores the phone as useid in the wifiusrid preferences and creates the user's
        // folder. It then starts Video with the phone in PORT and an address in IP.
        assertEquals("13811112222", prefs("wifiusrid").getString("useid", ""));
        assertTrue(new File(download, "13811112222").isDirectory());
        Intent live = shadowOf(register).getNextStartedActivity();
        assertEquals(Video.class.getName(), live.getComponent().getClassName());
        assertEquals("13811112222", live.getStringExtra("PORT"));
        // No netip is stored in this test, so IP carries the address the screen uses when none is
        // set.
        assertEquals("127.0.0.1", live.getStringExtra("IP"));
    }

    @Test
    public void callAndEmailHandOnThePersonsDetails() {
        fill("13811112222", "Ann", "ann@example.com");
        // Call builds an ACTION_CALL intent from a tel: URI of the phone field.
        click(R.id.callbtn);
        Intent call = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13811112222", call.getDataString());

        click(R.id.emailbtn);
        // Email goes through EmailActivity, which sends the mailto SENDTO intent, starts Register
        // again and finishes itself.
        EmailActivity email = next(register, EmailActivity.class);
        Intent mail = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.com", mail.getDataString());
        assertStarted(email, Register.class);
        assertTrue(email.isFinishing());
    }

    @Test
    public void userProtocolShowsThePrivacyTextAndCanBeAgreedTo() {
        click(R.id.usrprotocolbtn);
        Dialog protocol = latestDialog();
        // YinSi opens the text dialog; agreeing closes it and stores isfer false in the "is"
        // preferences.
        protocol.findViewById(R.id.YinSi).performClick();
        Dialog privacy = latestDialog();
        assertTrue(((TextView) privacy.findViewById(R.id.tv_content)).getText().toString().contains("隐私"));
        privacy.findViewById(R.id.but_agree).performClick();
        assertFalse(privacy.isShowing());
        assertFalse(prefs("is").getBoolean("isfer", true));

        protocol.findViewById(R.id.YongHu).performClick();
        // Disagreeing on the YongHu text finishes Register itself.
        latestDialog().findViewById(R.id.but_disagree).performClick();
        assertTrue(register.isFinishing());

        Register again = fromMain();
        again.findViewById(R.id.usrprotocolbtn).performClick();
        // but_ok goes back to the main screen, while but_return below only finishes the screen.
        latestDialog().findViewById(R.id.but_ok).performClick();
        assertStarted(again, FacedetectActivity.class);
        Register other = fromMain();
        other.findViewById(R.id.usrprotocolbtn).performClick();
        latestDialog().findViewById(R.id.but_return).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void backReturnsToTheMainScreen() {
        back(register);
        assertStarted(register, FacedetectActivity.class);
        assertTrue(register.isFinishing());
    }
}
