package com.fendabex.adiscope.mediation;

/**
 * Base of every network adapter: the host activity's lifecycle is handed on to it.
 */
public interface MediationAdapter {
    void onPause();

    void onResume();

    void onDestroy();
}
