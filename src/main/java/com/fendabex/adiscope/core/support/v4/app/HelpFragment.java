package com.fendabex.adiscope.core.support.v4.app;

/**
 * Fragment base of the history help tab (HistoryHelpFragment).
 */
public class HelpFragment extends Fragment {
}
