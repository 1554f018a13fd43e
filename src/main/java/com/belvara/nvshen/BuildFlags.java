/*
 * Declares one compile-time boolean constant, debugEnabled, fixed at false.
 */
package com.belvara.nvshen;

public final class BuildFlags {
    public static final boolean debugEnabled = false;
}
