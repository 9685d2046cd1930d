/*
 * Checks the launcher and the operation select screen under Robolectric by clicking views as a
 * user would. It then reads the intents that shadowOf records, the latest dialog and the views'
 * visibility. select and rateLeadsToStoreOrMail are package-visible and reused by
 * TestPlayActivityTest, so the rate checks run on both screens. Each getNextStartedActivity call
 * takes the next recorded intent, so the order of clicks and reads matters.
 */
package com.evvilix.learnmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestSelectActivityTest {

    /** Opens the launcher and picks an operation, as a user does. */
    private static Intent pick(String category) {
        // The package's launch intent must resolve to MainActivity, so the launcher entry is
        // checked on every pick.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evvilix.learnmath");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Finds the button whose tag equals the category string and returns the intent its click
        // started.
        main.getWindow().getDecorView().findViewWithTag(category).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static TestSelectActivity select(String category) {
        // Builds the select activity from that intent and runs it through create, start and
        // resume.
        return Robolectric.buildActivity(TestSelectActivity.class, pick(category)).setup().get();
    }

    @Test
    public void launcherOpensSelectScreenOfPickedOperation() {
        Intent intent = pick("div");
        assertEquals(TestSelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("div", intent.getStringExtra("category"));
        TestSelectActivity select = Robolectric.buildActivity(TestSelectActivity.class, intent).setup().get();
        // The select screen must place an AdView as the first child of its ad container.
        FrameLayout ads = select.findViewById(R.id.adView_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void switchedOperationAndPickedLevelStartTheTest() {
        TestSelectActivity select = select("add");
        // Switching operation in the menu must change the category carried to the test screen,
        // here from add to mul.
        select.findViewById(R.id.menu_mul).performClick();
        select.findViewById(R.id.level_3).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(TestPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mul", intent.getStringExtra("category"));
        // The level extra is compared with a boxed int 3, so it must be stored as an int, not as a
        // string or long.
        assertEquals(3, intent.getExtras().get("level"));
    }

    @Test
    public void shareOffersTextAboutTheApp() {
        TestSelectActivity select = select("add");
        select.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(select.getString(R.string.share_via), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(select.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is share_body, one space, then the market prefix followed by the package name.
        assertEquals(select.getString(R.string.share_body) + " " + select.getString(R.string.market_url_details_prefix)
                + "com.evvilix.learnmath", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateLeadsToStoreOrMail() {
        rateLeadsToStoreOrMail(select("sub"));
    }

    /**
     * Presses a button on the latest dialog and idles the main looper, so any dialog or activity
     * that press opens exists before the next check.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // Reads the text of the latest dialog's standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Walks every path of the rate dialogs. Yes then yes opens the store page, and no then yes
     * opens a mail chooser. No then no, or yes then no, just closes the dialog. Each path starts
     * again with a fresh click on rate.
     */
    static void rateLeadsToStoreOrMail(AppCompatActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.rate).performClick();
        assertEquals(activity.getString(R.string.rate_like), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rate_market), message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.evvilix.learnmath", market.getDataString());

        activity.findViewById(R.id.rate).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.rate_mail), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // The mail intent is wrapped in a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body are URI-encoded into the mailto address, so a space becomes %20.
        assertEquals("mailto:" + activity.getString(R.string.mail_email)
                + "?subject=" + Uri.encode(activity.getString(R.string.mail_subject))
                + "&body=" + Uri.encode(activity.getString(R.string.mail_body)), mail.getDataString());

        activity.findViewById(R.id.rate).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.rate).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both closing paths must start nothing; earlier intents were already taken from the
        // queue, so any intent left here would come from these presses.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void backClosesTheScreen() {
        TestSelectActivity select = select("add");
        select.findViewById(R.id.back).performClick();
        assertTrue(select.isFinishing());
    }

    @Test
    public void soundSwitchLastsWhenTheAppStartsAgain() {
        TestSelectActivity select = select("add");
        assertEquals(View.VISIBLE, select.findViewById(R.id.sound_off).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.sound_on).getVisibility());
        select.findViewById(R.id.sound_off).performClick();
        assertEquals(View.GONE, select.findViewById(R.id.sound_off).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.sound_on).getVisibility());

        ((MyApplication) select.getApplication()).onCreate();
        TestSelectActivity again = select("sub");
        assertEquals(View.VISIBLE, again.findViewById(R.id.sound_on).getVisibility());
        again.findViewById(R.id.sound_on).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.sound_off).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.sound_on).getVisibility());
    }
}
