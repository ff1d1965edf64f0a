package com.solvenor.faceaging.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of the app's screens.
 */
public abstract class BaseCalligraphyActivity extends AppCompatActivity {
}
