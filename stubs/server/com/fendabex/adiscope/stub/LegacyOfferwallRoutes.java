/*
 * Part of the stand-in server (see StubServer): the legacy offerwall endpoints.
 */
package com.fendabex.adiscope.stub;

class LegacyOfferwallRoutes {
    static void add(StubServer server) {
    }
}
