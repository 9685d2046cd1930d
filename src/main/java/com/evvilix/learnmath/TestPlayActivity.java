/*
 * Runs a ten-question arithmetic quiz for one operation category and difficulty level taken from
 * the launching intent, then shows a result screen that lists each wrong answer. For each question
 * generateD2 and then generateD1 pick the operands so that subtraction answers stay positive and
 * division is exact, and initTest repeats the draw until the question's key is new. answerD
 * collects digits until their count equals the digit count of the correct result, then hands off
 * to submitD. submitD scores the answer and shows feedback for a fixed delay while keyboardBlocked
 * is set, then either draws the next question or calls showResultFrame. The result screen can be
 * captured and shared as an image, and the activity also handles sound toggles, rating dialogs, a
 * banner ad and an interstitial ad.
 */
package com.evvilix.learnmath;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps all quiz state in instance fields: each new question replaces currentD1 and currentD2,
 * while progress, correct, history and errors only grow during the activity's life.
 */
public class TestPlayActivity extends AppCompatActivity {

    private String category;
    private int level;
    private TextView textD1;
    private TextView textD2;
    private TextView textProgress;
    private TextView textR;
    private int currentD1;
    private int currentD2;
	/**
	 * Questions per test; it also sets the length of the progress string and is the total from
	 * which the wrong count is derived.
	 */
	private static final int QUESTIONS_NUMBER = 10;
    /**
     * Keys from historyHash for every question already asked in this test; initTest redraws while
     * the new key is already in this list.
     */
    ArrayList<String> history = new ArrayList<String>();
    private int progress = 0; 
    private int correct = 0;
    /**
     * Set while an answer is being scored or its feedback is on screen, so answerD and backspaceD
     * ignore taps; only initTest clears it.
     */
    boolean keyboardBlocked = false;
    /**
     * One entry per wrong answer, in the order given; showResultFrame turns each into a row.
     */
    ArrayList<TestError> errors = new ArrayList<TestError>();
    private AdView adView;
    private FrameLayout adContainerView;
	InterstitialAd mInterstitialAd;
    
    /**
     * Holds one wrongly answered question: both operands, the answer typed, the correct result and
     * the operation symbol shown with it.
     */
    private class TestError {
    	private int _d1; 
		private int _d2;
		private int _wrongR;
		private int _rightR;
		private String _operation;
    	public TestError(int d1, int d2, int wrongR, int rightR, String operation) {
    		this._d1 = d1;
    		this._d2 = d2;
    		this._wrongR = wrongR;
    		this._rightR = rightR;
    		this._operation = operation;
    	}
    	public int getD1() { return this._d1; }
    	public int getD2() { return this._d2; }
    	public int getRightR() { return this._rightR; }
    	public int getWrongR() { return this._wrongR; }
    	public String getOperation() { return this._operation; }
    }
    
    /**
     * Writes the bitmap as a PNG into the app cache, exposes it through FileProvider and opens the
     * share chooser with fileBody as the accompanying text.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String fileBody) {
        try{
            File file = new File(getCacheDir() + "/images" , "");
            file.mkdirs();
            // The PNG goes into cache/images, the same path imageFile rebuilds below, and a file
            // of the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file + "/" + fileName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            File imageFile = new File(new File(getCacheDir(), "images"), fileName + ".png");
            // FileProvider needs a provider declared with the authority package name plus
            // ".fileprovider" whose paths cover the cache images folder, otherwise it throws.
            Uri uri = FileProvider.getUriForFile(TestPlayActivity.this, getPackageName() + ".fileprovider", imageFile);
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Lets the app that receives the share read the content URI without holding its
                // own file permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, fileBody);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }    
        
    /**
     * Turns the view's drawing cache on, builds a bitmap from it, then turns the cache off again,
     * so the view must already be laid out.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }    

	/**
	 * Routes the volume keys to the music stream and syncs both pairs of sound buttons with the
	 * stored setting.
	 */
	private void initSound() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initSoundButtons();
		initSoundButtons1();
	}
	
	/**
	 * Shows the "sound off" button when sound is enabled and the "sound on" button when it is not,
	 * so the visible button always offers the opposite state; initSoundButtons1 does the same for
	 * the second pair.
	 */
	public void initSoundButtons() {
		boolean enabled = ((MyApplication) getApplication()).getSoundEnabled();
		if (enabled) {
			findViewById(R.id.sound_off).setVisibility(View.VISIBLE);
			findViewById(R.id.sound_on).setVisibility(View.GONE);
		} else {
			findViewById(R.id.sound_off).setVisibility(View.GONE);
			findViewById(R.id.sound_on).setVisibility(View.VISIBLE);
		}
	}

	public void initSoundButtons1() {
		boolean enabled = ((MyApplication) getApplication()).getSoundEnabled();
		if (enabled) {
			findViewById(R.id.sound_off1).setVisibility(View.VISIBLE);
			findViewById(R.id.sound_on1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.sound_off1).setVisibility(View.GONE);
			findViewById(R.id.sound_on1).setVisibility(View.VISIBLE);
		}
	}

    /**
     * Example: with stars = 3 the result is three filled circles followed by seven hollow ones; a
     * count above QUESTIONS_NUMBER gives only filled circles.
     */
    private String starsString(int stars) {
    	String stars_string = "";
    	for (int i = 1; i <= stars; i++) {
    		stars_string = stars_string + "\u25CF";
    	}
    	for (int i = stars+1; i <= QUESTIONS_NUMBER; i++) {
    		stars_string = stars_string + "\u25CB";
    	}
    	return stars_string;
    }
    
    private String progressString() {
    	return starsString(this.progress);
    }

    /**
     * Maps the category to the symbol shown between the operands; an unknown category gives an
     * empty string.
     */
    private String operationString() {
    	String operation = "";
    	switch (this.category) {
	    	case "add":
	    		operation = "+";
	    		break;
	    	case "sub":
	    		operation = "-";
	    		break;
	    	case "mul":
	    		operation = "×";
	    		break;
	    	case "div":
	    		operation = "÷";
	    		break;
	    }
    	return operation;
    }
    
    private String currentD1String() {
    	return Integer.toString(this.currentD1);
    }

    private String currentD2String() {
    	return Integer.toString(this.currentD2);
    }

    /**
     * The key is the product of the operands, so any two questions with the same product count as
     * the same, e.g. 3 and 8 against 4 and 6 (both 24).
     */
    private String historyHash() {
    	return Integer.toString(this.currentD1 * this.currentD2);
    }
    
    /**
     * Computes the expected answer from the current operands; an unknown category gives 0.
     */
    private int currentResult() {
    	int result = 0;
    	switch (this.category) {
	    	case "add":
	    		result = this.currentD1 + this.currentD2;
	    		break;
	    	case "sub":
	    		result = this.currentD1 - this.currentD2;
	    		break;
	    	case "mul":
	    		result = this.currentD1 * this.currentD2;
	    		break;
	    	case "div":
	    		// Integer division is exact here because generateD1 builds the dividend as a
	    		// multiple of the divisor.
	    		result = this.currentD1 / this.currentD2;
	    		break;
	    }
    	return result;
    }
    
    private String currentResultString() {
    	return Integer.toString(this.currentResult());
    }
    
    /**
     * Must be called with the d2 already chosen by generateD2, because subtraction adds it to d1
     * and division multiplies d1 by it.
     */
    private int generateD1(Random random, int d2) {
    	int d1 = 0;
    	switch (this.category) {
	    	case "add":
	    		switch (this.level) {
	    		case 1:
	    			d1 = random.nextInt(9) + 2;
		            break;
	    		case 2:
	    			// Example: the raw range is 20..89, and multiples of ten step down by one, so
	    			// 20 becomes 19 and 50 becomes 49; no operand ends in 0.
	    			d1 = random.nextInt(70) + 20;
	    			if (d1 % 10 == 0) d1 = d1 - 1;
		            break;
	    		case 3:
	    			d1 = random.nextInt(40) + 11;
	    			if (d1 % 10 == 0) d1 = d1 - 1;
		            break;
	    		case 4:
	    			// Range 51..100, with 60 becoming 59 and 100 becoming 99.
	    			d1 = random.nextInt(50) + 51;
	    			if (d1 % 10 == 0) d1 = d1 - 1;
		            break;
	    		}
	            break;
	    	// The ranges below pick the difference, not the minuend; e.g. at level 2 a base of 15
	    	// with d2 = 7 gives d1 = 22, and 22 - 7 = 15.
	    	case "sub":
	    		switch (this.level) {
	    		case 1:
	    			d1 = random.nextInt(9) + 2;
		            break;
	    		case 2:
	    			d1 = random.nextInt(80) + 11;
		            break;
	    		case 3:
	    			d1 = random.nextInt(40) + 11;
		            break;
	    		case 4:
	    			d1 = random.nextInt(50) + 51;
		            break;
	    		// An unknown level returns 0 straight away, without adding d2.
	    		default:
	    			return d1;
	    		}
	    		// minuend is built on top of the subtrahend so the result stays positive
	    		d1 = d1 + d2; 
	            break;
	    	case "mul":
	    		switch (this.level) {
	    		case 1:
	    			d1 = random.nextInt(8) + 2;
		            break;
	    		case 2:
	    			// Values 8..12 with 10 turned into 11, so the possible values are 8, 9, 11, 11
	    			// and 12, and 11 comes up twice as often.
	    			d1 = random.nextInt(5) + 8;
	    			if (d1 % 10 == 0) d1 = d1 + 1;
		            break;
	    		case 3:
	    			// Range 21..90 with every multiple of ten stepped down by one, e.g. 90 becomes
	    			// 89.
	    			d1 = random.nextInt(70) + 21;
	    			if (d1 % 10 == 0) d1 = d1 - 1;
		            break;
	    		case 4:
	    			d1 = random.nextInt(21) + 13;
		            break;
	    		}
	            break;
	    	// The ranges below pick the quotient; e.g. at level 3 a base of 34 with d2 = 7 gives
	    	// d1 = 238, and 238 / 7 = 34.
	    	case "div":
	    		switch (this.level) {
	    		case 1:
	    			d1 = random.nextInt(8) + 2;
		            break;
	    		case 2:
	    			d1 = random.nextInt(5) + 8;
	    			if (d1 % 10 == 0) d1 = d1 + 1;
		            break;
	    		case 3:
	    			d1 = random.nextInt(70) + 21;
	    			if (d1 % 10 == 0) d1 = d1 - 1;
		            break;
	    		case 4:
	    			d1 = random.nextInt(21) + 13;
		            break;
	    		}
	    		// dividend is a multiple of the divisor so the division is exact
	    		d1 = d1 * d2;
	            break;
	    }
    	return d1;
    }
    
    /**
     * Picks the second operand, or the divisor for division; an unknown category or level leaves
     * it at 0.
     */
    private int generateD2(Random random) {
    	int d2 = 0;
    	switch (this.category) {
	    	case "add":
	    		switch (this.level) {
	    		case 1:
	    			d2 = random.nextInt(9) + 2;
		            break;
	    		case 2:
	    			d2 = random.nextInt(8) + 2;
		            break;
	    		case 3:
	    			d2 = random.nextInt(40) + 11;
	    			if (d2 % 10 == 0) d2 = d2 - 1;
		            break;
	    		case 4:
	    			d2 = random.nextInt(50) + 51;
	    			if (d2 % 10 == 0) d2 = d2 - 1;
		            break;
	    		}
	            break;
	    	case "sub":
	    		switch (this.level) {
	    		case 1:
	    			d2 = random.nextInt(9) + 2;
		            break;
	    		case 2:
	    			d2 = random.nextInt(8) + 2;
		            break;
	    		case 3:
	    			d2 = random.nextInt(40) + 11;
	    			if (d2 % 10 == 0) d2 = d2 - 1;
		            break;
	    		case 4:
	    			d2 = random.nextInt(50) + 51;
	    			if (d2 % 10 == 0) d2 = d2 - 1;
		            break;
	    		}
	            break;
	    	case "mul":
	    		switch (this.level) {
	    		case 1:
	    			d2 = random.nextInt(8) + 2;
		            break;
	    		case 2:
		    		// Values 2..12 with 10 turned into 9.
		    		d2 = random.nextInt(11) + 2;
	    			if (d2 % 10 == 0) d2 = d2 - 1;
		            break;
	    		case 3:
	    			d2 = random.nextInt(8) + 2;
		            break;
	    		case 4:
	    			// Values 11..31.
	    			d2 = random.nextInt(21) + 11;
		            break;
	    		}
	            break;
	    	case "div":
	    		switch (this.level) {
	    		case 1:
	    			d2 = random.nextInt(8) + 2;
		            break;
	    		case 2:
		    		d2 = random.nextInt(11) + 2;
	    			if (d2 % 10 == 0) d2 = d2 - 1;
		            break;
	    		case 3:
	    			d2 = random.nextInt(8) + 2;
		            break;
	    		case 4:
	    			d2 = random.nextInt(21) + 11;
		            break;
	    		}
	            break;
	    }
    	return d2;
    }
    
    /**
     * Draws a question whose key is not in history, records it, resets the answer field to the "?"
     * placeholder and unlocks input.
     */
    private void initTest() {
    	Random random = new Random();
    	// A single Random serves both draws, and d2 is drawn first because generateD1 depends on
    	// it.
    	do {
    		this.currentD2 = generateD2(random);
    		this.currentD1 = generateD1(random, this.currentD2);
    	} while (history.contains(this.historyHash()));
    	
    	history.add(this.historyHash());
    	textD1.setText(this.currentD1String());
    	textD2.setText(this.currentD2String());
    	textR.setText("?");
    	keyboardBlocked = false;
    }
    
 
    /**
     * Scores the typed answer, counts it toward progress, plays feedback and after a delay moves
     * on; the keyboard stays blocked until initTest runs.
     */
    private void submitD() {
    	keyboardBlocked = true;
    	TextView textR = findViewById(R.id.textR);
    	TextView textC = findViewById(R.id.textC);
    	this.progress = this.progress + 1;
    	textProgress.setText(this.progressString());
    	// The text holds only digits at this point, because answerD replaces the "?" placeholder
    	// before it calls here.
    	int r = Integer.parseInt(textR.getText().toString());
    	// A wrong answer keeps its feedback on screen for 1500 ms; a correct one shortens this to
    	// 750 ms.
    	int timeout = 1500;
    	if (r == this.currentResult()) {
    		this.correct++;
    		((MyApplication) getApplication()).playSound("correct");
    		textR.setPaintFlags(textR.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			timeout = 750;
    	} else {
    		// The wrong answer is kept with the correct result for the result screen's list.
    		this.errors.add(new TestError(this.currentD1, this.currentD2, r, this.currentResult(), this.operationString()));
    		((MyApplication) getApplication()).playSound("wrong");
    		textR.setPaintFlags(textR.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			textC.setText(this.currentResultString());
			textC.setVisibility(View.VISIBLE);
    	}
    	
		// When the delay ends, the feedback is cleared and the quiz either continues or finishes.
		new Handler().postDelayed(new Runnable() { 
			@Override
	         public void run() {
				// Removes the underline or strike-through added above and keeps the view's other
				// paint flags.
				textR.setPaintFlags(textR.getPaintFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
				textC.setVisibility(View.INVISIBLE);
				// progress was raised before this check, so after the tenth answer it equals
				// QUESTIONS_NUMBER and the result screen opens.
				if (progress < QUESTIONS_NUMBER) {
					initTest();
				} else {
			    	showResultFrame();
	    			((MyApplication) getApplication()).playSound("finish");
				}
			}
		}, timeout);            
    }
   
    /**
     * Fills the result frame with the level name, the correct and wrong counts and one row per
     * recorded error, then makes it visible.
     */
    private void showResultFrame() {
        RelativeLayout resultFrame = this.findViewById(R.id.resultFrame);
        TextView resultLevel = this.findViewById(R.id.resultLevel);
        // The level name comes from the string resource named "level_" plus the level number, e.g.
        // level_3.
        resultLevel.setText(getResources().getIdentifier("level_"+Integer.toString(this.level), "string", getPackageName()));
        TextView resultCorrect = this.findViewById(R.id.resultCorrect);
        TextView resultWrong = this.findViewById(R.id.resultWrong);
        resultCorrect.setText(Integer.toString(this.correct));
        // The wrong count is derived rather than counted, e.g. 7 correct gives 10 - 7 = 3.
        resultWrong.setText(Integer.toString(QUESTIONS_NUMBER - this.correct));
        LinearLayout errorsLayout = this.findViewById(R.id.errorsLayout);
	    LayoutInflater inflater = (LayoutInflater)TestPlayActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
	    for (TestError e : this.errors) {
        	// Each row is inflated without a parent and added to errorsLayout before its fields
        	// are filled.
        	LinearLayout errorLayout = (LinearLayout) inflater.inflate(R.layout.pattern_error, null);
        	errorsLayout.addView(errorLayout);
        	((TextView) errorLayout.findViewById(R.id.errorTextD1)).setText(Integer.toString(e.getD1()));
        	((TextView) errorLayout.findViewById(R.id.errorTextO)).setText(e.getOperation());
        	((TextView) errorLayout.findViewById(R.id.errorTextD2)).setText(Integer.toString(e.getD2()));
        	TextView errorTextR = errorLayout.findViewById(R.id.errorTextR);
        	errorTextR.setText(Integer.toString(e.getWrongR()));
        	errorTextR.setPaintFlags(errorTextR.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	((TextView) errorLayout.findViewById(R.id.errorTextC)).setText(Integer.toString(e.getRightR()));
        }
        resultFrame.setVisibility(View.VISIBLE);
		// Called again so both sound button pairs match the current setting when the result frame
		// appears.
		initSound();
    }

    
    /**
     * Reads category and level before anything that uses them, then finds the views and draws the
     * first question before setting up the ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_play);
		initSound();
 
        // Expects the launching intent to carry a "category" string (add, sub, mul or div) and an
        // int "level" from 1 to 4.
        Bundle extras = getIntent().getExtras();
        this.category = extras.getString("category");
        this.level = extras.getInt("level");
    	textD1 = findViewById(R.id.textD1);
    	textD2 = findViewById(R.id.textD2);
    	textR = findViewById(R.id.textR);
    	textProgress = findViewById(R.id.textProgress);
    	// With progress at 0 this shows ten hollow circles.
    	textProgress.setText(this.progressString());
    	TextView textO = findViewById(R.id.textO);
    	textO.setText(this.operationString());
    	initTest();
    	
        adContainerView = findViewById(R.id.adView_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        adContainerView.addView(adView);
        // The ad unit ID is set before loadBanner requests an ad.
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        loadBanner();
    	
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		
		// Requests a new interstitial each time one is closed, so one is ready for the next
		// toMenu.
		mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
				mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

        });
		
        
    }
    
	/**
	 * Applies immersive mode again whenever the window regains focus, e.g. after a dialog closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	    if (hasFocus) {
	    	hideSystemUI();
	    }
	}
	
	/**
	 * Hides the status and navigation bars; with the sticky immersive flag a swipe shows them only
	 * for a moment.
	 */
	private void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_FULLSCREEN
		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}   
	
	@Override
    protected void onResume() {
      super.onResume();
 
      hideSystemUI();
    }    

    /**
     * Appends the tapped digit; e.g. for a correct result of 42 the second digit triggers
     * submission whether the entry is 42 or 47.
     */
    public void answerD(View view) {
	    if (!keyboardBlocked) {
	    	((MyApplication) getApplication()).playSound("click");
	    	Button button = (Button) view;
	    	TextView resultText = findViewById(R.id.textR);
	    	// The "?" placeholder is replaced by the first digit rather than kept in front of it.
	    	if (resultText.getText().equals("?")) {
	    		resultText.setText(button.getText());
	    	} else {
		    	resultText.setText(resultText.getText().toString() + button.getText().toString());
	    	}
	    	// The keyboard is blocked at once, and the 75 ms delay lets the last digit show before
	    	// submitD runs.
	    	if (this.currentResultString().length() == resultText.getText().length()) {
	    		keyboardBlocked = true;
    			new Handler().postDelayed(new Runnable() { 
    				@Override
    		         public void run() {
    					submitD();
    				}
    			}, 75);            
	    	}
	    }
    }
    
    /**
     * Removes the last digit, and goes back to "?" once one character or fewer is left; e.g. "47"
     * becomes "4", then "?".
     */
    public void backspaceD(View view) {
	    if (!keyboardBlocked) {
	    	((MyApplication) getApplication()).playSound("click");
	    	TextView resultText = findViewById(R.id.textR);
	    	if (resultText.getText().length() < 2) {
	    		resultText.setText("?");
	    	} else {
		    	resultText.setText(resultText.getText().toString().substring(0, resultText.getText().length() - 1));
	    	}
	    }
    }

    /**
     * Closes this activity and returns to the one that opened it.
     */
    public void toBack(View view) {
    	((MyApplication) getApplication()).playSound("click");
        finish();
    }

    /**
     * Opens MainActivity without finishing this activity, and shows the interstitial only if one
     * has finished loading.
     */
    public void toMenu(View view) {
    	((MyApplication) getApplication()).playSound("click");
    	Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
	        // Replaces the listener set in onCreate, so closing this ad does not request another.
	        mInterstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	                super.onAdClosed();
	            }
	        });
		}    	
    }

    /**
     * toSoundOff and toSoundOn each update only the first button pair, and the methods ending in 1
     * update only the second pair, although the setting they change is shared.
     */
    public void toSoundOff(View view) {
    	((MyApplication) getApplication()).playSound("click");
    	((MyApplication) getApplication()).disableSound();
		initSoundButtons();
    }

    public void toSoundOff1(View view) {
    	((MyApplication) getApplication()).playSound("click");
    	((MyApplication) getApplication()).disableSound();
		initSoundButtons1();
    }
    
    public void toSoundOn(View view) {
    	((MyApplication) getApplication()).playSound("click");
    	((MyApplication) getApplication()).enableSound();
		initSoundButtons();
    }

    public void toSoundOn1(View view) {
    	((MyApplication) getApplication()).playSound("click");
    	((MyApplication) getApplication()).enableSound();
		initSoundButtons1();
    }
	
    /**
     * Captures the resultContent view as a bitmap and shares it with a comment that includes a
     * store link for this package.
     */
    public void toShare(View view) {
    	((MyApplication) getApplication()).playSound("click");
    	
		String title = "Mathematics";
		String comments = getString(R.string.share_result_comment) + " https://play.google.com/store/apps/details?id=" + this.getPackageName();
		
		View content_layout = this.findViewById(R.id.resultContent);
		Bitmap shareBitmap = loadBitmapFromView(content_layout);
		 
		this.shareBitmap(shareBitmap, title, comments);
		
	}
    
    /**
     * Asks whether the user likes the app: yes leads to a dialog offering the store page, no leads
     * to a dialog offering to send an email, and the first dialog is dismissed once the second is
     * shown.
     */
    public void toRate(View view) {
    	((MyApplication) getApplication()).playSound("click");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like);
        builder.setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	AlertDialog.Builder builder1 = new AlertDialog.Builder(TestPlayActivity.this);
            	builder1.setMessage(R.string.rate_mail);
            	builder1.setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog1, int id1) {
	            		dialog1.dismiss();
					}
            	});
            	builder1.setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog1, int id1) {
	            		showMail();
	            		dialog1.dismiss();
					}
            	});
            	builder1.create().show();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	AlertDialog.Builder builder1 = new AlertDialog.Builder(TestPlayActivity.this);
            	builder1.setMessage(R.string.rate_market);
            	builder1.setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog1, int id1) {
	            		dialog1.dismiss();
					}
            	});
            	builder1.setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog1, int id1) {
	            		showMarket();
	            		dialog1.dismiss();
					}
            	});
            	builder1.create().show();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        

    }
    
    /**
     * Builds a mailto URI with the subject and body URI-encoded and lets the user pick a mail app.
     */
    private void showMail() {
		Uri uri = Uri.parse("mailto:" + getString(R.string.mail_email) + 
				"?subject=" + Uri.encode(getString(R.string.mail_subject)) + 
				"&body=" + Uri.encode(getString(R.string.mail_body)));
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(uri);
		startActivity(Intent.createChooser(intent, "Send email"));
    }

    /**
     * Tries the market scheme first; if no app can handle it, opens the web page built from a
     * string resource prefix and the package name.
     */
    private void showMarket() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url_details_prefix) + this.getPackageName())));
		}
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    
    

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive banner;
     * e.g. 1080 pixels at density 3.0 gives 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();        
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(TestPlayActivity.this, adWidth);
    } 

}
