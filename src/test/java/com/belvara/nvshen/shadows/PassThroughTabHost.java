package com.belvara.nvshen.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake so that the real TabHost code runs. */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
