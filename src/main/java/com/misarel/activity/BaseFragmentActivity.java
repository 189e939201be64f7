/*
 * Empty abstract base over FragmentActivity; subclasses inherit only FragmentActivity's behavior.
 */
package com.misarel.activity;

import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {
}
