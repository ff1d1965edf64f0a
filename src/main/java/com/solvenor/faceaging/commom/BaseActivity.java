package com.solvenor.faceaging.commom;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of the share screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Called when the menu's home item is chosen, before the screen leaves for the main screen.
     */
    protected void onHomeSelected() {
    }
}
