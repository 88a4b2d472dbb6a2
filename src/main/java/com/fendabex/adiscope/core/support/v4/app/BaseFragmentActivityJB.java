/*
 * Applies the same 16-bit request code check to the Bundle-taking overloads of
 * startActivityForResult and startIntentSenderForResult. Each check is skipped when its flag is
 * set, and -1 is always exempt.
 */
package com.fendabex.adiscope.core.support.v4.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

abstract class BaseFragmentActivityJB extends BaseFragmentActivityHoneycomb {
	/**
	 * Governs only startActivityForResult; the intent-sender overload below reads the inherited
	 * mStartedFromFragment instead.
	 */
	boolean mStartedActivityFromFragment;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!mStartedActivityFromFragment) {
            if (requestCode != -1) {
                checkRequestCode(requestCode);
            }
        }
		super.startActivityForResult(intent, requestCode, options);
	}

    @Override public void startIntentSenderForResult(IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags,
            Bundle options) throws IntentSender.SendIntentException {
        if (!mStartedFromFragment) {
            if (requestCode != -1) {
                checkRequestCode(requestCode);
            }
        }
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
                flagsValues, extraFlags, options);
    }
}
