/*
 * Part of the stand-in server (see StubServer): the rewarded video endpoints.
 */
package com.fendabex.adiscope.stub;

class VideoRoutes {
    static void add(StubServer server) {
    }
}
