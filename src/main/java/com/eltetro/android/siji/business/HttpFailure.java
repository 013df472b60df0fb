/*
 * Holds the hook each business request calls on HTTP failure.
 */
package com.eltetro.android.siji.business;

import android.content.Context;

public abstract class HttpFailure {
    public static void showFailureMessage(final Context context, final int statusCode, final String log_tag) {
    }
}
