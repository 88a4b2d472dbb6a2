/*
 * Holds load-time configuration for video networks in two forms: a list of NetworkMeta entries,
 * each a network name with its server parameters, and a three-level map keyed first by alias, then
 * by network name, down to string parameters. Both getNetworkBundle overloads copy one network's
 * parameters into a fresh Bundle, one from the list and one from the alias map.
 * removeInvalidNetwork drops a name from both structures. getValidNetworkMetas returns only the
 * list entries whose name appears under some alias in the map.
 */
package com.fendabex.adiscope.core.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoLoadInfo {
    /**
     * The outer key is an alias, the middle key a network name and the inner map the string
     * parameters; the same network name can appear under several aliases.
     */
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>();
    private List<NetworkMeta> networks = new ArrayList<>();
    private boolean live;
    private boolean initialize;

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    public Bundle getNetworkBundle(String network) {
        Bundle bundle = new Bundle();
        // Only the first usable entry with an equal name is copied. An unknown or null name yields
        // an empty Bundle.
        if (networks != null) {
            for (NetworkMeta item : networks) {
                // An entry whose parameters map is null is skipped, and the search goes on to
                // later entries with the same name.
                if (!TextUtils.isEmpty(item.getName()) && item.getName().equals(network)
                        && item.getServerParameters() != null) {
                    for (Map.Entry<String, String> param :
                            item.getServerParameters().entrySet()) {
                        bundle.putString(param.getKey(), param.getValue());
                    }
                    break;
                }
            }
        }

        return bundle;
    }

    public Bundle getNetworkBundle(String networkName, String networkAlias) {
        Bundle bundle = new Bundle();

        // The Bundle stays empty unless the alias is present and the network name is present under
        // it. For example, alias "a" mapping to {"x": {"k": "v"}} gives a Bundle with k=v for
        // ("x", "a"), and an empty Bundle for ("y", "a").
        if (unitInfo != null && unitInfo.containsKey(networkAlias)) {
            Map<String, Map<String, String>> serverParamMap = unitInfo.get(networkAlias);

            if (serverParamMap != null) {
                if (serverParamMap.containsKey(networkName)) {
                    Map<String, String> param = serverParamMap.get(networkName);
                    if (param != null) {
                        for (Map.Entry<String, String> entry :
                                param.entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }

        return bundle;
    }

    public void removeInvalidNetwork(String name) {
        if (TextUtils.isEmpty(name)) return;

        if (networks != null) {
            // Only the first matching list entry is removed; the break also keeps the loop from
            // running on after remove(i) has shifted the indices.
            for (int i = 0; i < networks.size(); i++) {
                if (!TextUtils.isEmpty(networks.get(i).getName())
                        && networks.get(i).getName().equals(name)) {
                    networks.remove(i);
                    break;
                }
            }
        }

        if (unitInfo != null) {
            for (Map.Entry<String, Map<String, Map<String, String>>> entry :
                    unitInfo.entrySet()) {
                Map<String, Map<String, String>> serverParamMap = entry.getValue();
                if (serverParamMap != null) {
                    // The name is removed under every alias, and an alias whose map becomes empty
                    // is left in place.
                    serverParamMap.remove(name);
                }
            }
        }
    }

    public List<NetworkMeta> getValidNetworkMetas() {
        Set<String> validMetaName = new HashSet<>();
        // Collects every network name that appears under any alias. A null alias map, or a null
        // unitInfo, would throw here because this method does not check for null.
        for (Map.Entry<String, Map<String, Map<String, String>>> entry :
                unitInfo.entrySet()) {
            validMetaName.addAll(entry.getValue().keySet());
        }

        List<NetworkMeta> ret = new ArrayList<>();
        // The list order is kept. For example, networks [A, B, C] with only A and C named in the
        // map gives [A, C].
        for (NetworkMeta meta : networks) {
            if (validMetaName.contains(meta.getName())) {
                ret.add(meta);
            }
        }

        return ret;
    }

    public static class NetworkMeta {
        private String name;
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "name='" + name + '\'' +
                    ", serverParameters=" + serverParameters +
                    '}';
        }
    }
}
