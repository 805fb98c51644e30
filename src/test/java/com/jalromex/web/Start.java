package com.jalromex.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ViewFlipper;

import com.jalromex.web.activity.MyActivity;
import com.jalromex.web.net.DHotelRestClient;
import com.ishow.web.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, against the server at DHotelRestClient.BASE_URL
 * (-Ddhotel.server), as a user would: grants its permissions, waits for the start-up call, prints
 * the splash and the dialog, answers "next time", skips the splash and prints the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        System.out.println("server: " + DHotelRestClient.BASE_URL);
        MyActivity activity = Fixture.start(true).get();
        ViewFlipper flipper = activity.findViewById(R.id.logo_viewflipper);
        Fixture.waitFor(() -> flipper.getChildCount() > 0 || Fixture.onMainPage(activity));
        System.out.println("splash pages: " + flipper.getChildCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " ["
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        if (!Fixture.onMainPage(activity))
            activity.closeLogo(null);
        System.out.println("main page shown: " + Fixture.onMainPage(activity));
        System.out.println("main page url: " + Fixture.lastUrl(activity));
    }
}
