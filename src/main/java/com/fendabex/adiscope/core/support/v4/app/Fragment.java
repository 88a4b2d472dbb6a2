package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The project's support Fragment: a platform Fragment that also answers to the short member names
 * some screens use. a(Bundle), a(LayoutInflater, ViewGroup, Bundle) and b(Bundle) are called from
 * onCreate, onCreateView and onActivityCreated; i(), j(), n() and a(int) return getActivity(),
 * getResources(), getView() and getString(int).
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(savedInstanceState);
    }

    public void b(Bundle savedInstanceState) {
    }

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
