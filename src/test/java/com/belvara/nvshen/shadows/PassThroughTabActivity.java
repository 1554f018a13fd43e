package com.belvara.nvshen.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake so that the real TabActivity code runs. */
@Implements(TabActivity.class)
public class PassThroughTabActivity extends ShadowActivity {
}
