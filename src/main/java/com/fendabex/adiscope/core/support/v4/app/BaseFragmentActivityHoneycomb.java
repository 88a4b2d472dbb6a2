/*
 * Adds the parent-aware inflation callback. The subclass's createView gets the first chance, then
 * the platform from Honeycomb on; otherwise it returns null and the inflater creates the view
 * itself.
 */
package com.fendabex.adiscope.core.support.v4.app;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

abstract class BaseFragmentActivityHoneycomb extends BaseFragmentActivityGingerbread {
	@Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View v = createView(parent, name, context, attrs);
		if (v != null)
			return v;
			
		// The four-argument Activity.onCreateView exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			return super.onCreateView(parent, name, context, attrs);
		
		return null;
	}
}
