package com.fendabex.adiscope.core.support.v4.app;

/**
 * Fragment base of the form screens hosted by CommonActivity (InquiryFragment).
 */
public class SupportFragment extends Fragment {
}
