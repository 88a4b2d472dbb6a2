package com.fendabex.adiscope.core.support.v4.app;

/**
 * The project's support FragmentTransaction: a thin wrapper over a platform FragmentTransaction.
 * a(int, Fragment) is replace, a(int, Fragment, String) add, a(Fragment) hide, b(Fragment) show
 * and a() commit.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction a(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction b(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int a() {
        return transaction.commit();
    }
}
