package com.belvara.nvshen.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake so that the real TabHost.TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
