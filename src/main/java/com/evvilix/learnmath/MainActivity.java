/*
 * Launcher screen where a pressed operation button plays the click sound, then opens
 * TestSelectActivity with the button's tag string as the category extra.
 */
package com.evvilix.learnmath;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: each button's tag is a category, which opens TestSelectActivity for it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void selectC(View view) {
        ((MyApplication) this.getApplication()).playSound("click");
        Intent selectIntent = new Intent(this, TestSelectActivity.class);
        // A button tagged "div" gives category "div"; getTag() must not be null for any button
        // wired to selectC.
        selectIntent.putExtra("category", view.getTag().toString());
        startActivity(selectIntent);
    }
}
