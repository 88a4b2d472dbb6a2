package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/**
 * The project's support Fragment: a platform Fragment that also answers to the short member names
 * some screens use. i(), j(), n() and a(int) return getActivity(), getResources(), getView() and
 * getString(int).
 */
public class Fragment extends android.app.Fragment {

    public Activity i() {
        return getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public View n() {
        return getView();
    }

    public String a(int resId) {
        return getString(resId);
    }
}
