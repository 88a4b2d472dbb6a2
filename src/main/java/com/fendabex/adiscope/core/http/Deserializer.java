package com.fendabex.adiscope.core.http;

/**
 * body data deserializer hook.
 */
public interface Deserializer {
    /**
     * Called only for 2xx responses with the raw UTF-8 body; the result is cast to the requested
     * type.
     */
    Object deserialize(Class type, String json);
}
