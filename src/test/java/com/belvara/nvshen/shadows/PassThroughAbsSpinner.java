package com.belvara.nvshen.shadows;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's fake, whose setSelection reports the selection at once with no view, so that
 * the real AbsSpinner/Gallery code selects and reports after layout.
 */
@Implements(AbsSpinner.class)
public class PassThroughAbsSpinner extends org.robolectric.shadows.ShadowAdapterView {
}
