package com.fendabex.adiscope.core.support.v4.app;

/**
 * The project's support Fragment: a platform Fragment that the offerwall screens extend, and the
 * type the support FragmentManager finds and lists.
 */
public class Fragment extends android.app.Fragment {
}
