package com.belvara.nvshen.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake so that the real ActivityGroup code runs (MainTabActivity's tabs). */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends ShadowActivity {
}
