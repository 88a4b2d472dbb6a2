/*
 * Lets the owner adjust each connection just before the request is sent.
 */
package com.fendabex.adiscope.core.http;

import java.net.HttpURLConnection;

public interface ConnectionConfigurator {
    void configure(HttpURLConnection connection);
}
