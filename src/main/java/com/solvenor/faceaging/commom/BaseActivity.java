package com.solvenor.faceaging.commom;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of the share screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
