/*
 * Drives Main through its string command entry point under Robolectric and checks what each
 * command visibly does: the reply string, the keep-screen-on window flag, started view intents and
 * the quit dialog. Some effects appear only after command returns, so tests wait and drain the
 * main looper before asserting. Every test starts from a freshly set-up Main made in launch.
 */
package com.jalnomex.grannysmithfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main main;

    @Before
    public void launch() {
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Sleeps so that work queued after command returns has time to arrive, then runs every task
     * pending on the main looper; flag and dialog assertions depend on this order.
     */
    private void tick() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the FLAG_KEEP_SCREEN_ON bit of the window flags is tested, so other flags do not affect
     * the result.
     */
    private boolean keepsScreenOn() {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Returns the latest dialog Robolectric recorded, which can be null when quit showed none.
     */
    private AlertDialog quit() throws InterruptedException {
        main.command("quit");
        tick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anotherLaunchTicksAndDestroyEndsTicker() throws InterruptedException {
        // Keeps the second activity's controller so it can be destroyed directly, leaving the
        // launch instance untouched.
        ActivityController<Main> another = Robolectric.buildActivity(Main.class).setup();
        main = another.get();
        assertNotNull(quit());
        // The ticker is read before destroy, so the assertion checks the same task that destroy is
        // expected to end.
        AsyncTask<?, ?, ?> ticker = main.mThread;
        another.destroy();
        tick();
        assertEquals(AsyncTask.Status.FINISHED, ticker.getStatus());
    }

    @Test
    public void setAlwaysOnSetsAndClearsKeepScreenOn() throws InterruptedException {
        main.command("setalwayson true");
        tick();
        assertTrue(keepsScreenOn());
        // A bare command with no argument leaves the flag as it was.
        main.command("setalwayson");
        tick();
        assertTrue(keepsScreenOn());
        // Case matters: True is not treated as true, so the flag is cleared.
        main.command("setalwayson True");
        tick();
        assertFalse(keepsScreenOn());
    }

    @Test
    public void getOsNameAndModelName() {
        assertEquals(Build.VERSION.RELEASE, main.command("getosname"));
        assertEquals(Build.MODEL, main.command("getmodelname"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void getDensityAnswersTheScreensDpi() {
        // The hdpi qualifier gives a density of 240 dpi, which command replies with as a decimal
        // string.
        assertEquals("240", main.command("getdensity"));
    }

    @Test
    public void visitUrlStartsViewActivityOnlyWithUrl() {
        main.command("visiturl http://localhost/a");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/a", intent.getDataString());
        // Without a URL no activity is started.
        main.command("visiturl");
        assertNull(shadowOf(main).getNextStartedActivity());
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // command must not let that escape and still replies empty.
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals("", main.command("visiturl http://localhost/a"));
    }

    @Test
    public void quitAsksAndQuitFinishes() throws InterruptedException {
        AlertDialog dialog = quit();
        assertEquals("Quit the game?", shadowOf(dialog).getTitle());
        assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage());
        assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The click reaches the dialog's listener through a posted message, so the looper is idled
        // before checking that Main is finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitShowsOneDialogARequestAndCancelKeepsRunning() throws InterruptedException {
        quit();
        tick();
        AlertDialog dialog = quit();
        // Each quit request shows its own dialog rather than reusing the first one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Cancel dismisses the dialog and leaves Main running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void unknownOrEmptyCommandDoesNothing() throws InterruptedException {
        // Unknown and empty commands both reply with an empty string.
        assertEquals("", main.command("nothing"));
        assertEquals("", main.command(""));
        tick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
