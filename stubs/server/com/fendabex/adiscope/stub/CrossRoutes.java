/*
 * Part of the stand-in server (see StubServer): the cross promotion endpoints.
 */
package com.fendabex.adiscope.stub;

class CrossRoutes {
    static void add(StubServer server) {
    }
}
