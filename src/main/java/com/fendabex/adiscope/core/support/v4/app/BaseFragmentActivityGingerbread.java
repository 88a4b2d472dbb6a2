/*
 * Base activity for older platform levels. It puts itself in front of layout inflation, so the
 * subclass's createView can supply a view before the platform does. It also checks the request
 * codes passed to startIntentSenderForResult unless mStartedFromFragment is set.
 */
package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

abstract class BaseFragmentActivityGingerbread extends Activity {
	/**
	 * While true, startIntentSenderForResult skips the 16-bit request code check.
	 */
	boolean mStartedFromFragment;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is installed only below Honeycomb and only if none is set, because a
        // LayoutInflater accepts a factory once. It comes before super.onCreate so views inflated
        // during creation already go through it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB &&
    			getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // This older callback has no parent, so createView gets null for it.
        final View v = createView(null, name, context, attrs);
    	if (v != null)
    		return v;
    	
        return super.onCreateView(name, context, attrs);
    }

    abstract View createView(View parent, String name, Context context, AttributeSet attrs);

    @Override public void startIntentSenderForResult(IntentSender intent, int requestCode,
    		Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
    				throws IntentSender.SendIntentException {
    	if (!mStartedFromFragment) {
    		// -1 means no result is wanted, so it is exempt from the check.
    		if (requestCode != -1) {
    			checkRequestCode(requestCode);
    		}
    	}
    	super.startIntentSenderForResult(intent, requestCode,
    			fillInIntent, flagsMask, flagsValues, extraFlags);
    }
    
    static void checkRequestCode(int requestCode) {
        // 65535 (0xFFFF) passes; 65536 (0x10000) sets bit 16 and throws. Negative codes other than
        // -1, such as -2, have high bits set and also throw.
        if ((requestCode&0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }
}
