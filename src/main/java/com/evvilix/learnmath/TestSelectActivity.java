/*
 * Screen for choosing a test's category and level before starting play. The starting category
 * comes from the launching intent's extras and is kept in a field. selectC can change that field,
 * and selectL sends it with the numeric level to TestPlayActivity. Every public click handler
 * first plays a click sound through MyApplication, which also holds the sound on/off state that
 * the two sound buttons mirror. A width-sized adaptive banner loads at creation, an interstitial
 * is offered after a level starts, and immersive full screen is reapplied on resume and on focus
 * gain.
 */
package com.evvilix.learnmath;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TestSelectActivity extends AppCompatActivity {

    private AdView adView;
    /**
     * Current category name, assigned only in initCategory and read by selectL when building the
     * play intent.
     */
    private String category;

    InterstitialAd mInterstitialAd;
    private int showAdCounter = 0;

    /**
     * Precondition: the layout must contain a view whose id is named "menu_" plus the category.
     * Otherwise getIdentifier returns 0, findViewById returns null and getLayoutParams throws
     * NullPointerException.
     */
    private void initCategory (String category) {
        int levelId;
        this.category = category;

        // For example, a category "x" resolves the id named "menu_x" by name at runtime, not
        // through a generated R constant.
        String menuId = "menu_"+this.category;
        ImageButton menuButton = findViewById(getResources().getIdentifier(menuId,"id",getPackageName()));
        ViewGroup.LayoutParams menuButtonLayoutParams = menuButton.getLayoutParams();
        menuButton.setLayoutParams(menuButtonLayoutParams);

        for(int level = 1; level <= 4; level++) {
            levelId = getResources().getIdentifier("level_" + Integer.toString(level), "id", getPackageName());
            Button levelButton = findViewById(levelId);
        }
    }

    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_select);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // getExtras returns null when the launcher put no extras, so the caller must supply a
        // "category" string.
        Bundle extras = getIntent().getExtras();
        String category = extras.getString("category");

        initCategory(category);
        initSound();

        // Loading starts at creation so an ad can be ready by the time a level is tapped. The
        // listener below starts a fresh load whenever an ad is closed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The banner view is created in code and attached to the container. Its ad unit is set
        // before loadBanner, which needs both unit and size before loadAd.
        adContainerView = findViewById(R.id.adView_container);
        adView = new AdView(this);
        adContainerView.addView(adView);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        loadBanner();
    }

    /**
     * Dialogs or a swipe that reveals the system bars can take focus away. Reapplying the flags
     * when focus returns restores full screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // IMMERSIVE_STICKY lets bars appear briefly after a swipe and hide again. The LAYOUT flags
        // keep content laid out as if the bars were absent, so it does not jump when they show.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    /**
     * The clicked view's tag holds the category name. It goes through initCategory, so the same
     * menu id precondition applies.
     */
    public void selectC(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        String category = view.getTag().toString();
        initCategory(category);
    }

    /**
     * The tag must parse as an int, or Integer.parseInt throws NumberFormatException. The play
     * activity is started first, and then the interstitial, if already loaded, is shown on top of
     * it.
     */
    public void selectL(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        String level = view.getTag().toString();
        Intent playIntent = new Intent(TestSelectActivity.this, TestPlayActivity.class);
        playIntent.putExtra("category",category);
        playIntent.putExtra("level",Integer.parseInt(level));

        this.startActivity(playIntent);

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

            // This replaces the onCreate listener, which reloaded on close, with one that only
            // calls super. Reloading comes from the new instance created below.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }

        // On every level tap a fresh instance is created and starts loading, whether or not the
        // previous one was shown, so the next tap has its own ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    public void toShare(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareSubject = getString(R.string.share_subject);
        // The body is the share text, a space, then the store URL prefix followed by the package
        // name, forming a link to this app's store page.
        String shareBody = getString(R.string.share_body) + " "  + getString(R.string.market_url_details_prefix) +
                this.getPackageName();

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The chooser asks the user to pick a target app every time instead of using a default.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    /**
     * The click is played before sound is turned off, and the buttons are then refreshed to show
     * the opposite action.
     */
    public void toSoundOff(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        ((MyApplication) this.getApplication()).disableSound();
        initSoundButtons();
    }

    /**
     * Mirror of toSoundOff: the click plays before sound is enabled, then the buttons swap.
     */
    public void toSoundOn(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        ((MyApplication) this.getApplication()).enableSound();
        initSoundButtons();
    }

    /**
     * Setting the volume stream here repeats what onCreate does, so the hardware volume keys
     * control music volume on this screen.
     */
    private void initSound() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initSoundButtons();
    }

    /**
     * Exactly one of the two buttons is visible. While sound is enabled the "sound_off" button is
     * shown as the available action, and the reverse when it is disabled.
     */
    private void initSoundButtons() {
        if (((MyApplication) this.getApplication()).getSoundEnabled()) {
            findViewById(R.id.sound_off).setVisibility(View.VISIBLE);
            findViewById(R.id.sound_on).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.sound_off).setVisibility(View.GONE);
            findViewById(R.id.sound_on).setVisibility(View.VISIBLE);
        }
    }

    private void showMail() {
        // Subject and body pass through Uri.encode so spaces, "&" or "?" in the strings cannot
        // break the query part. The address itself is inserted as is.
        Uri uri = Uri.parse("mailto:"+this.getString(R.string.mail_email)+"?subject="+Uri.encode(this.getString(R.string.mail_subject))+"&body="+Uri.encode(this.getString(R.string.mail_body)) );
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setData(uri);
        startActivity(Intent.createChooser(mailIntent, "Send email"));
    }

    private void showMarket() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme needs an app that handles it. If none is installed, the store's web
        // page opens instead.
        marketIntent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // The web fallback uses the same URL prefix and package name as the share text.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url_details_prefix) + this.getPackageName())));
        }
    }

    /**
     * Two-step dialog. If the user likes the app, a second dialog offers rating in the store
     * (showMarket). If not, it offers sending feedback mail (showMail). Declining the second
     * dialog just closes it.
     */
    public void toRate(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like)
                .setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestSelectActivity.this);
                        builder.setMessage(R.string.rate_mail)
                                .setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        showMail();
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                        // The first dialog is dismissed after the follow-up is shown, so only the
                        // follow-up stays on screen.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestSelectActivity.this);
                        builder.setMessage(R.string.rate_market)
                                .setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        showMarket();
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void toBack(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        // finish closes this screen and returns to whichever activity launched it.
        finish();
    }

    /**
     * Called once from onCreate. setAdSize must come before loadAd, and the size is computed from
     * the current screen width.
     */
    private void loadBanner() {

        AdRequest adRequest =
                new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Determine the adaptive ad size
     * This helper method determines the width of the ad based on the current device's width
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width, truncating. For example, 1080 px at
        // density 2.75 gives 392.7, which becomes 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
