/*
 * Carries one request from RestClient, which fills it from a method's annotations and arguments,
 * to HttpCall, which sends it. The method, path and response type are set once, while the body and
 * headers grow as parameters are parsed.
 */
package com.fendabex.adiscope.core.http;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RequestInfo {

    private String method;
    private String path;
    /**
     * Returned live by getHeaders, so callers add headers by writing into this map.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Stays null until a field or body parameter sets it, which HttpCall treats as no body.
     */
    private String body;
    private Type responseType;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Type getResponseType() {
        return responseType;
    }

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public String toString() {
        return "RequestInfo{" +
                "method='" + method + '\'' +
                ", path='" + path + '\'' +
                ", header=" + headers +
                ", body='" + body + '\'' +
                ", responseType=" + responseType +
                '}';
    }
}
