/*
 * Hosts one mediation network's offerwall view inside a fragment, keeping one cached fragment per
 * network name. The name is the adapter class name used as the key into OfferwallAdImpl's shared
 * adapter cache. The fragment places the adapter's view in its layout, loads it, and forwards
 * pause, resume and destroy to the same adapter.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;

import java.util.HashMap;
import java.util.Map;

public class OfferwallFragment extends Fragment {

    /**
     * Static, so getInstance returns the same fragment object for a given network for as long as
     * the process lives.
     */
    private static final Map<String, OfferwallFragment> fragmentCache = new HashMap<>();
    private String networkName;

    public static OfferwallFragment getInstance(String network) {
        OfferwallFragment fragment;
        if (fragmentCache.containsKey(network)) {
            fragment = fragmentCache.get(network);
        } else {
            fragment = new OfferwallFragment();
            fragment.setNetworkName(network);
            fragmentCache.put(network, fragment);
        }
        return fragment;
    }

    public void setNetworkName(String name) {
        this.networkName = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = AdiscopeManager.getInstance().getActivity();

        // Returns no view when the manager has no current activity.
        if (activity == null) {
            return null;
        }
        View v;

        // A fragment recreated by the system does not come through getInstance, so the network
        // name is restored from saved state.
        if (savedInstanceState != null) {
            networkName = savedInstanceState.getString("NETWORK");
        }

        // The layout and the frame ID are looked up by name in the app's package at runtime, so
        // these resource names must exist there.
        v = inflater.inflate(getResources()
                        .getIdentifier("nps_v1_fragment_offerwall", "layout", getActivity().getApplicationContext().getPackageName()),
                container, false);

        ViewGroup viewGroup = (ViewGroup) v.findViewById(getResources()
                .getIdentifier("offerwallFrame", "id", getActivity().getApplicationContext().getPackageName()));

        MediationOfferwallAdAdapter adapter = OfferwallAdImpl.getOrCreateAdapter(networkName);
        if (adapter == null) {
            DebugLog.logError("OfferwallAdapter is null while trying to onCreateView of fragment: " + networkName);
            return null;
        }

        viewGroup.addView(adapter.getOfferWallView(getActivity()));

        adapter.loadOfferWallView(getActivity());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips forwarding pause and resume while the fragment is hidden; destroy is forwarded in
        // every case.
        if (!isHidden()) {
            MediationOfferwallAdAdapter adapter = OfferwallAdImpl.getOrCreateAdapter(networkName);
            if (adapter != null) {
                adapter.onPause();
            } else {
                DebugLog.logError("OfferwallAdapter is null when onPause: " + networkName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            MediationOfferwallAdAdapter adapter = OfferwallAdImpl.getOrCreateAdapter(networkName);
            if (adapter != null) {
                adapter.onResume();
            } else {
                DebugLog.logError("OfferwallAdapter is null when onResume: " + networkName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediationOfferwallAdAdapter adapter = OfferwallAdImpl.getOrCreateAdapter(networkName);
        if (adapter != null) {
            adapter.onDestroy();
        } else {
            DebugLog.logError("OfferwallAdapter is null when onDestroy: " + networkName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("NETWORK", networkName);
    }

}
