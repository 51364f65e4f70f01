package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that this part of the app only opens; its content belongs to another part.
 */
public class StoreCategoryActivity extends AppCompatActivity {
}
