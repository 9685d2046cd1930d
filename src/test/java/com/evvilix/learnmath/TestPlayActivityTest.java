/*
 * Drives the test screen under Robolectric from the launcher onward. play walks through the select
 * screen first. Helpers then read the operands and operator off the screen, compute the expected
 * answer, press the digit keys and advance main-looper time so the activity can submit and move
 * on. The tests check scoring, the marks on right and wrong answers, the error list, backspace,
 * the operand rules per operation, picture sharing, the result frame's buttons and the sound
 * switches. Each loop here runs ten questions, one full test.
 */
package com.evvilix.learnmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestPlayActivityTest {

    /** Picks the operation and the level on the select screen, as selectL starts the test. */
    private static TestPlayActivity play(String category, int level) {
        TestSelectActivity select = TestSelectActivityTest.select(category);
        // The level button is looked up by resource name, so level 3 clicks R.id.level_3; the
        // intent that click starts is then used to build and fully set up the test activity.
        select.findViewById(select.getResources().getIdentifier("level_" + level, "id", select.getPackageName())).performClick();
        return Robolectric.buildActivity(TestPlayActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    private static View screen(TestPlayActivity play) {
        return play.getWindow().getDecorView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth-first, checking each node before its children, and returns the
     * first Button whose text equals label, or null when none matches.
     */
    private static Button key(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = key(((ViewGroup) view).getChildAt(i), label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** The answer to the question on screen, worked out from its operands. */
    private static int rightAnswer(TestPlayActivity play) {
        // Operands are parsed from the screen text, and division falls to the default case as
        // integer division. The division test asserts d1 % d2 == 0, so this is exact. For example,
        // 7, 6 and "×" give 42.
        int d1 = Integer.parseInt(text(screen(play), R.id.textD1));
        int d2 = Integer.parseInt(text(screen(play), R.id.textD2));
        switch (text(screen(play), R.id.textO)) {
            case "+": return d1 + d2;
            case "-": return d1 - d2;
            case "×": return d1 * d2;
            default: return d1 / d2;
        }
    }

    /** Types the answer with the digit keys and waits until it is submitted. */
    private static void type(TestPlayActivity play, String answer) {
        for (char digit : answer.toCharArray()) {
            key(screen(play), String.valueOf(digit)).performClick();
        }
        // 100 ms of main-looper time lets the typed answer be submitted and marked; the assertions
        // right after each type call rely on that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void next() {
        // 1.6 s of looper time carries the screen past the marked answer to the next question, or
        // after the tenth answer to the result frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static void answerAll(TestPlayActivity play) {
        // Always answers correctly, so every caller reaches the result frame with ten right
        // answers.
        for (int question = 0; question < 10; question++) {
            type(play, Integer.toString(rightAnswer(play)));
            next();
        }
    }

    /**
     * Questions 0, 3, 6 and 9 get a wrong answer, so the result must show 6 right and 4 wrong and
     * list four error rows.
     */
    @Test
    public void wholeTestCountsAnswersAndListsErrors() {
        TestPlayActivity play = play("add", 2);
        TextView textR = play.findViewById(R.id.textR);
        TextView textC = play.findViewById(R.id.textC);
        for (int question = 0; question < 10; question++) {
            String right = Integer.toString(rightAnswer(play));
            if (question % 3 == 0) {
                char last = right.charAt(right.length() - 1);
                // The wrong answer bumps the last digit modulo 10, so "17" becomes "18" and "9"
                // becomes "0". It keeps the same length and always differs from the right answer.
                String wrong = right.substring(0, right.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
                type(play, wrong);
                // A wrong answer is struck through and the correct one appears in textC. A right
                // answer is underlined, and textC goes INVISIBLE, not GONE.
                assertTrue((textR.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
                assertEquals(View.VISIBLE, textC.getVisibility());
                assertEquals(right, textC.getText().toString());
            } else {
                type(play, right);
                assertTrue((textR.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
                assertEquals(View.INVISIBLE, textC.getVisibility());
            }
            // Removing every U+25CB circle from the progress line leaves one mark per answered
            // question, for example two marks after the second answer.
            assertEquals(question + 1, text(screen(play), R.id.textProgress).replace("\u25CB", "").length());
            next();
        }
        assertEquals(View.VISIBLE, play.findViewById(R.id.resultFrame).getVisibility());
        assertEquals(play.getString(R.string.level_2), text(screen(play), R.id.resultLevel));
        assertEquals("6", text(screen(play), R.id.resultCorrect));
        assertEquals("4", text(screen(play), R.id.resultWrong));
        LinearLayout errors = play.findViewById(R.id.errorsLayout);
        assertEquals(4, errors.getChildCount());
        // The first error row comes from question 0, an addition. Its shown correct answer must
        // equal the sum of its operands and differ from the struck-through wrong answer.
        View row = errors.getChildAt(0);
        assertEquals("+", text(row, R.id.errorTextO));
        TextView wrong = row.findViewById(R.id.errorTextR);
        assertTrue((wrong.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(Integer.parseInt(text(row, R.id.errorTextD1)) + Integer.parseInt(text(row, R.id.errorTextD2)),
                Integer.parseInt(text(row, R.id.errorTextC)));
        assertFalse(text(row, R.id.errorTextC).equals(wrong.getText().toString()));
    }

    @Test
    public void backspaceDeletesDigitsDownToThePlaceholder() {
        TestPlayActivity play = play("mul", 4);
        TextView textR = play.findViewById(R.id.textR);
        View backspace = key(screen(play), play.getString(R.string.backspace));
        key(screen(play), "1").performClick();
        key(screen(play), "2").performClick();
        assertEquals("12", textR.getText().toString());
        backspace.performClick();
        assertEquals("1", textR.getText().toString());
        backspace.performClick();
        assertEquals("?", textR.getText().toString());
        backspace.performClick();
        assertEquals("?", textR.getText().toString());
        key(screen(play), "3").performClick();
        assertEquals("3", textR.getText().toString());
    }

    @Test
    public void everyQuestionsAnswerIsWhatItsOperationGives() {
        for (String category : new String[] {"add", "sub", "mul", "div"}) {
            for (int level = 1; level <= 4; level++) {
                TestPlayActivity play = play(category, level);
                for (int question = 0; question < 10; question++) {
                    int d1 = Integer.parseInt(text(screen(play), R.id.textD1));
                    int d2 = Integer.parseInt(text(screen(play), R.id.textD2));
                    if (category.equals("sub")) {
                        assertTrue(d1 >= d2);
                    } else if (category.equals("div")) {
                        assertEquals(0, d1 % d2);
                    }
                    type(play, Integer.toString(rightAnswer(play)));
                    next();
                }
                // Category and level form the failure message, for example "div3", so a failing
                // pair can be told apart.
                assertEquals(category + level, "10", text(screen(play), R.id.resultCorrect));
            }
        }
    }

    @Test
    public void resultIsSharedAsPicture() throws IOException {
        TestPlayActivity play = play("sub", 1);
        answerAll(play);
        play.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.evvilix.learnmath.fileprovider", uri.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(play.getString(R.string.share_result_comment)));
        File image = new File(new File(play.getCacheDir(), "images"), uri.getLastPathSegment());
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(image)) {
            assertEquals(4, in.read(header));
        }
        // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // are compared.
        assertEquals("PNG", new String(header, 1, 3, "US-ASCII"));
    }

    @Test
    public void resultFrameRatesOpensMenuAndBackCloses() {
        TestPlayActivity play = play("div", 1);
        answerAll(play);
        TestSelectActivityTest.rateLeadsToStoreOrMail(play);
        play.findViewById(R.id.menu).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        play.findViewById(R.id.back).performClick();
        assertTrue(play.isFinishing());
    }

    /** Turns sound off and on again with one pair of switches; each shows only while it can act. */
    private static void switchSoundOffAndOn(TestPlayActivity play, int offId, int onId) {
        MyApplication app = (MyApplication) play.getApplication();
        // Sound must be on when this is called; the helper ends with it on again, so one test can
        // call it twice.
        assertEquals(View.VISIBLE, play.findViewById(offId).getVisibility());
        assertEquals(View.GONE, play.findViewById(onId).getVisibility());
        play.findViewById(offId).performClick();
        assertFalse(app.getSoundEnabled());
        assertEquals(View.GONE, play.findViewById(offId).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(onId).getVisibility());
        play.findViewById(onId).performClick();
        assertTrue(app.getSoundEnabled());
        assertEquals(View.VISIBLE, play.findViewById(offId).getVisibility());
    }

    @Test
    public void soundSwitchesOnTestScreenAndResultFrame() {
        TestPlayActivity play = play("add", 1);
        switchSoundOffAndOn(play, R.id.sound_off, R.id.sound_on);
        answerAll(play);
        switchSoundOffAndOn(play, R.id.sound_off1, R.id.sound_on1);
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOn() {
        TestPlayActivity play = play("add", 1);
        ShadowSoundPool pool = shadowOf(((MyApplication) play.getApplication()).soundPool);
        type(play, Integer.toString(rightAnswer(play)));
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        assertTrue(pool.wasResourcePlayed(R.raw.correct));
        assertFalse(pool.wasResourcePlayed(R.raw.wrong));
        next();
        type(play, Integer.toString(rightAnswer(play) + 10));
        assertTrue(pool.wasResourcePlayed(R.raw.wrong));
        next();
        assertFalse(pool.wasResourcePlayed(R.raw.finish));
        for (int question = 2; question < 10; question++) {
            type(play, Integer.toString(rightAnswer(play)));
            next();
        }
        assertTrue(pool.wasResourcePlayed(R.raw.finish));

        play.findViewById(R.id.sound_off1).performClick();
        // Played sounds are cleared after switching off, so the check covers only the menu click
        // and the sound_on1 click that follow.
        pool.clearPlayed();
        play.findViewById(R.id.menu).performClick();
        play.findViewById(R.id.sound_on1).performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.click));
    }
}
