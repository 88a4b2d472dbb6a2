/*
 * Part of the stand-in server (see StubServer): the advanced offerwall endpoints.
 */
package com.fendabex.adiscope.stub;

class OfferwallRoutes {
    static void add(StubServer server) {
    }
}
