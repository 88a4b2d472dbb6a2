package com.fendabex.adiscope.core.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's support FragmentManager: a thin wrapper over the host activity's platform
 * FragmentManager.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    /**
     * Platform dialogs share the manager, so only the fragments of this Fragment type are listed.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
