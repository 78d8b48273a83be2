/*
 * Tests the start screen FacedetectActivity. It covers the permission hint and the protocol dialog
 * and how their answers are kept in preferences, the work-mode radio buttons, the menu labels for
 * each saved language, and what each menu entry starts. Each launch builds a fresh activity on the
 * same preferences, so relaunching shows whether a saved answer or setting is read back.
 */
package com.cyrovik.mrkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    private static AlertDialog hintDialog() {
        // The hint is the showing AlertDialog without a tv_ok view; protocolDialog below picks the
        // one that has it.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && dialog.findViewById(R.id.tv_ok) == null)
                return (AlertDialog) dialog;
        return null;
    }

    private static Dialog protocolDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_ok) != null)
                return dialog;
        return null;
    }

    private static String menuText(FacedetectActivity main, int position) {
        GridView grid = main.findViewById(R.id.GridView_toolbar);
        // Each grid item is a map whose "itemText" entry is the label shown.
        return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("itemText");
    }

    private static void menu(FacedetectActivity main, int position) {
        GridView grid = main.findViewById(R.id.GridView_toolbar);
        // A null view is enough: the click reaches the grid's item listener with the position as
        // the id.
        grid.performItemClick(null, position, position);
    }

    /** Taps the hint's agree button and returns the permission request that it makes. */
    private static ShadowActivity.PermissionsRequest agreeToHint(FacedetectActivity main) {
        hintDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(main).getLastRequestedPermission();
    }

    @Test
    public void permissionHintRequestsAndAGrantIsKept() {
        FacedetectActivity main = launch();
        ShadowActivity.PermissionsRequest request = agreeToHint(main);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));

        // 0 is a grant and -1 a denial, one per requested permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0, 0, 0 });
        assertEquals(View.INVISIBLE, main.findViewById(R.id.login_version).getVisibility());
        ShadowDialog.reset();
        // A fresh launch after clearing the dialogs shows no hint, so the grant was stored.
        launch();
        assertNull(hintDialog());
    }

    @Test
    public void refusedPermissionIsSavedAndTheAppGoesHome() {
        FacedetectActivity main = launch();
        ShadowActivity.PermissionsRequest request = agreeToHint(main);
        // One denial among the three is enough to end the app.
        assertExits(() -> main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { 0, 0, -1 }));
        // The default of 1 makes the check meaningful: 0 can only come from the saved refusal.
        assertEquals(0, prefs("warrantconfignew").getInt("warrant", 1));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // the hint returns, and its agree button now ends the app
        ShadowDialog.reset();
        FacedetectActivity again = launch();
        hintDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal the agree click exits from posted work, so idle is what throws.
        assertExits(AppTestSupport::idle);
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void agreeingToTheProtocolIsSavedAndRestarts() {
        FacedetectActivity main = launch();
        Dialog protocol = protocolDialog();
        assertTrue(((TextView) protocol.findViewById(R.id.tv_content)).getText().toString().contains("隐私"));
        // Agreeing saves protocol 1 and restarts FacedetectActivity before exiting.
        assertExits(() -> protocol.findViewById(R.id.tv_ok).performClick());
        assertEquals(1, prefs("mlgprotocol").getInt("protocol", 0));
        assertStarted(main, FacedetectActivity.class);
        ShadowDialog.reset();
        launch();
        assertNull(protocolDialog());
    }

    @Test
    public void refusingTheProtocolIsSavedAndExits() {
        FacedetectActivity main = launch();
        // tv_cancle is the refuse button; it saves 0 and goes home.
        assertExits(() -> protocolDialog().findViewById(R.id.tv_cancle).performClick());
        assertEquals(0, prefs("mlgprotocol").getInt("protocol", 1));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void workModeIsSavedAndShownAgain() {
        prefs("MLGwifi0").edit().putInt("languagetype", 3).commit();
        FacedetectActivity main = launch();
        // With no saved work mode the tooth button is checked. Language 3 is set to see that
        // saving the mode keeps it.
        assertTrue(((RadioButton) main.findViewById(R.id.tooth)).isChecked());
        ((RadioButton) main.findViewById(R.id.skin)).performClick();
        // The skin button is saved as work mode 2, and the IP and language keys keep their values.
        assertEquals(2, prefs("MLGwifi0").getInt("workmode", 0));
        assertEquals("127.0.0.1", prefs("MLGwifi0").getString("netip", ""));
        assertEquals(3, prefs("MLGwifi0").getInt("languagetype", 0));

        // A new screen reads the mode back and checks skin.
        RadioGroup group = launch().findViewById(R.id.myworkmodeGroup);
        assertEquals(R.id.skin, group.getCheckedRadioButtonId());
    }

    @Test
    public void labelsFollowTheSavedLanguage() {
        // Menu entry 0 and the tooth label for languages 0 to 3, in order.
        String[][] expected = { { "Register", "general" }, { "存档", "通用" }, { "アカウント設定", "通用する" },
                { "등록", "통용되다" } };
        for (int language = 0; language < 4; language++) {
            prefs("MLGwifi0").edit().putInt("languagetype", language).commit();
            FacedetectActivity main = launch();
            assertEquals(expected[language][0], menuText(main, 0));
            assertEquals(expected[language][1], ((TextView) main.findViewById(R.id.tooth)).getText());
        }
        // With no saved language the labels are those of language 1.
        prefs("MLGwifi0").edit().clear().commit();
        assertEquals("存档", menuText(launch(), 0));
    }

    @Test
    public void menuOpensRegisterConfigAndTheLiveScreen() {
        FacedetectActivity main = launch();
        menu(main, 0);
        assertStarted(main, Register.class);
        menu(main, 1);
        // assertStarted takes each intent off, so the next check sees only the following start.
        assertStarted(main, Net.class);

        menu(main, 2);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(Video.class.getName(), live.getComponent().getClassName());
        assertEquals("127.0.0.1", live.getStringExtra("IP"));
        // PORT carries the user id, and that user's folder under Download exists by then.
        assertEquals("13500000000", live.getStringExtra("PORT"));
        assertTrue(new File(download, "13500000000").isDirectory());

        // With another user id in wifiusrid, the live entry shows the toast and starts nothing.
        prefs("wifiusrid").edit().putString("useid", "13911112222").commit();
        FacedetectActivity other = launch();
        menu(other, 2);
        assertToast("No User！please press ‘Register’ button");
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
