package com.prirevio.ictc.activity;

import android.app.Activity;

/**
 * Base of every screen. Each screen draws its own title row, so the theme has no action bar.
 */
public class BaseActivity extends Activity {
}
