/*
 * The start, in the engine's and the device's place: sends Main each ';'-separated command of -Dcommands and
 * prints each reply and what then shows. Not in the test suite.
 */
package com.jalnomex.grannysmithfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineStart {

    @Test
    public void run() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (String command : System.getProperty("commands", "").split(";")) {
            String reply = main.command(command);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("> " + command + "\n  reply: \"" + reply + "\"\n  keep screen on: "
                    + ((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                        + " / [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            }
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started: " + started.getAction() + " " + started.getData());
            }
        }
    }
}
