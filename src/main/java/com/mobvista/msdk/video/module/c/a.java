/*
 * Fills request parameters for the video module. The base class adds its own entries first, then
 * fixed and helper-derived values go in under named keys. When a configuration is found, optional
 * device and location fields are collected into one JSON object, and a helper's result for its
 * text is stored under "dvi".
 */
package com.mobvista.msdk.video.module.c;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.mobvista.msdk.base.common.net.l;
import com.mobvista.msdk.base.utils.b;

import org.json.JSONObject;

public final class a extends com.mobvista.msdk.base.common.net.a_2 {
	public a(Context context) {
		super(context);
	}

	/**
	 * Public entry point that fills the given parameter object in place and returns that same
	 * object, so callers can chain it.
	 */
	public final l b(l params) {
		a(params);
		return params;
	}

	@Override
	protected final void a(l params) {
		// The base class entries go in first, then the keys below.
		super.a(params);
		params.a("platform", "1");
		params.a("os_version", Build.VERSION.RELEASE);
		params.a("package_name", b.l(this.a_4));
		params.a("app_version_name", b.i(this.a_4));
		params.a("app_version_code", b.h(this.a_4) + "");
		params.a("orientation", b.f(this.a_4) + "");
		params.a("model", b.c());
		params.a("brand", b.e());
		params.a("gaid", b.k());
		params.a("mnc", b.b());
		params.a("mcc", b.a());
		params.a("network_type", b.n(this.a_4) + "");
		params.a("language", b.e(this.a_4));
		params.a("timezone", b.h());
		params.a("useragent", b.g());
		params.a("sdk_version", "MAL_8.5.7");
		params.a("gp_version", b.o(this.a_4));
		params.a("screen_size", b.j(this.a_4) + "x"
				+ b.k(this.a_4));
		com.mobvista.msdk.b.b.a();
		com.mobvista.msdk.b.a_2 config = com.mobvista.msdk.b.b
				.b(com.mobvista.msdk.base.b.a.c().i());
		// Without a configuration, no "dvi" entry is added.
		if (config != null) {
			// Device identifiers and location, each included only when the app settings allow it
			JSONObject json = new JSONObject();
			try {
				// Each group is added only when its configuration getter returns 1; location also
				// needs a non-null last location.
				if (config.D() == 1) {
					json.put("imei",
							b.b(this.a_4));
					json.put("mac",
							b.g(this.a_4));
				}
				if (config.E() == 1) {
					json.put("android_id",
							b.c(this.a_4));
				}
				if (config.X() == 1) {
					Location location = com.mobvista.msdk.base.b.a.c().f();
					if (location != null) {
						String latitude = location.getLatitude() + "";
						String longitude = location.getLongitude() + "";
						String time = location.getTime() + "";
						String accuracy = location.getAccuracy() + "";
						String provider = location.getProvider();
						json.put("lat", latitude);
						json.put("lng", longitude);
						json.put("gpst", time);
						json.put("gps_accuracy", accuracy);
						json.put("gps_type", provider);
					}
				}
				if (!TextUtils.isEmpty(json.toString())) {
					String encoded = com.mobvista.msdk.base.utils.a
							.b(json.toString());
					// The "dvi" entry is set only when the helper returns a non-empty string.
					if (!TextUtils.isEmpty(encoded)) {
						params.a("dvi", encoded);
					}
				}
			} catch (Exception e) {
				// Any exception while building or converting the JSON only drops the "dvi" entry;
				// the parameters added above stay.
				e.printStackTrace();
			}
		}
	}
}
