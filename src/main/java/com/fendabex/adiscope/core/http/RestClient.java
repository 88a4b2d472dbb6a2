/*
 * Turns annotated interface methods into HTTP calls through a dynamic proxy. Each invocation reads
 * the method's HTTP annotation for verb and path, applies every parameter's first annotation to
 * the path, query, headers or body, and records the return type's first type argument as the
 * response type. The result is an unsent HttpCall that reads this client's base URL, headers,
 * configurator, deserializer and debug flag when it runs, so changes made after create still
 * affect calls not yet executed.
 */
package com.fendabex.adiscope.core.http;

import android.text.TextUtils;

import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RestClient {
    private static String TAG = "AdiscopeSdk.NRest";

    /**
     * Checked as non-empty when a call is created, but read again when it runs.
     */
    private String baseUrl;
    /**
     * Applied to every request before per-request headers, which win on equal keys.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private ConnectionConfigurator configurator = null;
    private Deserializer deserializer = null;
    private boolean debug = false;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        headers.put(key, value);
    }

    public void setConfigurator(ConnectionConfigurator configurator) {
        this.configurator = configurator;
    }

    ConnectionConfigurator getConfigurator() {
        return this.configurator;
    }

    public void setDeserializer(Deserializer deserializer) {
        this.deserializer = deserializer;
    }

    Deserializer getDeserializer() {
        return this.deserializer;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean isDebug() {
        return debug;
    }

    /**
     * The proxy implements only the given interface, and each call of one of its methods builds a
     * new, unsent HttpCall.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // toString, hashCode and equals are answered here, not taken as requests.
                        if (method.getDeclaringClass() == Object.class) {
                            // These are invoked on the handler object itself, not on the proxy.
                            return method.invoke(this, args);
                        }
                        return createCall(method, args);
                    }
                });
    }

    private Object createCall(Method method, Object[] args) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("BaseUrl is required.");
        }

        RequestInfo requestInfo = buildRequest(method, args);
        if (requestInfo == null) {
            throw new IllegalStateException("Invalid api specification.");
        }

        // The return type must be parameterized, such as HttpCall<Foo>; a raw return type is
        // rejected, and Foo becomes the response type.
        Type genericType = method.getGenericReturnType();
        if (!(genericType instanceof ParameterizedType)) {
            throw new IllegalStateException("Invalid api specification.");
        }

        // generic type information containing response type
        Type responseType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        requestInfo.setResponseType(responseType);

        return new HttpCall(this, requestInfo);
    }

    private RequestInfo buildRequest(Method method, Object[] args) {
        RequestInfo requestInfo = new RequestInfo();
        String path;
        String httpMethod;

        // The checks run in this order, so a method carrying both Get and Post is sent as GET.
        if (method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Get.class) != null) {
            path = method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Get.class).value();
            httpMethod = "GET";
        } else if (method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Post.class) != null) {
            path = method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Post.class).value();
            httpMethod = "POST";
        } else if (method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Put.class) != null) {
            path = method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Put.class).value();
            httpMethod = "PUT";
        } else if (method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Delete.class) != null) {
            path = method.getAnnotation(com.fendabex.adiscope.core.c.annotation.Delete.class).value();
            httpMethod = "DELETE";
        } else {
            throw new IllegalStateException("Invalid api specification.");
        }

        requestInfo.setMethod(httpMethod);
        requestInfo.setPath(path);

        Annotation[][] arrOfAnnotations = method.getParameterAnnotations();

        // Proxy passes null args for methods without parameters, in which case the request keeps
        // the annotation's path unchanged.
        if (!(arrOfAnnotations != null && args != null)) {
            return requestInfo;
        }

        // Parameters are applied in declaration order, which fixes the order of query items and
        // form fields.
        for (int i = 0; i < args.length; i++) {
            parseParameter(requestInfo, arrOfAnnotations[i], args[i]);
        }

        return requestInfo;
    }

    private void parseParameter(RequestInfo requestInfo, Annotation[] annotations, Object value) {
        // Only annotations[0] is used below, so a parameter's further annotations are ignored,
        // while a parameter with none is rejected.
        if (annotations.length == 0) {
            throw new IllegalStateException("Invalid api specification.");
        }

        String stringValue;
        // A null argument becomes an empty string, so a null query value still adds "name=".
        if (value == null) {
            stringValue = "";
        } else {
            stringValue = value.toString();
        }

        if (annotations[0] instanceof com.fendabex.adiscope.core.c.annotation.Path) {
            String annotationVal = ((com.fendabex.adiscope.core.c.annotation.Path) annotations[0]).value();
            String path = replacePath(requestInfo.getPath(), annotationVal, stringValue);
            requestInfo.setPath(path);
        } else if (annotations[0] instanceof com.fendabex.adiscope.core.c.annotation.Query) {
            String annotationVal = ((com.fendabex.adiscope.core.c.annotation.Query) annotations[0]).value();
            String path = appendQuery(requestInfo.getPath(), annotationVal, stringValue);
            requestInfo.setPath(path);
        } else if (annotations[0] instanceof com.fendabex.adiscope.core.c.annotation.Header) {
            String annotationVal = ((com.fendabex.adiscope.core.c.annotation.Header) annotations[0]).value();
            putHeader(requestInfo, annotationVal, stringValue);
        } else if (annotations[0] instanceof com.fendabex.adiscope.core.c.annotation.Field) {
            String annotationVal = ((com.fendabex.adiscope.core.c.annotation.Field) annotations[0]).value();
            String body = appendField(requestInfo.getBody(), annotationVal, stringValue);
            requestInfo.setBody(body);
        } else if (annotations[0] instanceof com.fendabex.adiscope.core.c.annotation.ParameterAnnotation) {
            // Passes the raw value rather than its string form, so the object is serialized whole.
            setBody(requestInfo, value);
        } else {
            throw new IllegalStateException("Invalid api specification.");
        }
    }

    /**
     * Messages are dropped unless debug is on, while logError always logs.
     */
    void logDebug(String msg) {
        if (debug) {
            DebugLog.logDebug(TAG, msg);
        }
    }

    void logError(String msg) {
        DebugLog.logError(TAG, msg);
    }

    private String replacePath(String path, String annotationVal, String value) {
        // Every occurrence is replaced with the value as given, without encoding, so "/users/{id}"
        // with 42 gives "/users/42"; without a placeholder the path is unchanged.
        return path.replace("{" + annotationVal + "}", value);
    }

    /**
     * Traced: "/items" with page=2 gives "/items?page=2", then size=10 gives
     * "/items?page=2&size=10"; query names and values are not URL-encoded.
     */
    private String appendQuery(String path, String query, String value) {
        if (path.indexOf('?') == -1) {
            path += "?";
        }

        if (!path.endsWith("?") && !path.endsWith("&")) {
            path += "&";
        }

        return path.concat(query).concat("=").concat(value);
    }

    private void putHeader(RequestInfo requestInfo, String key, String value) {
        // A later parameter with the same header name overwrites an earlier one.
        requestInfo.getHeaders().put(key, value);
    }

    /**
     * Traced: a null body with name="a b" gives "name=a+b", since URLEncoder turns spaces into
     * "+", and then x=1 gives "name=a+b&x=1".
     */
    private String appendField(String body, String key, String value) {
        if (body == null) {
            body = "";
        } else if (!body.endsWith("&")) {
            body += "&";
        }

        String encodedKey = "";
        String encodedValue = "";
        try {
            encodedKey = URLEncoder.encode(key, "UTF-8");
            encodedValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logError(e.toString());
        }

        return body.concat(encodedKey).concat("=").concat(encodedValue);
    }

    /**
     * Replaces any body built so far from fields, and a null value leaves an empty body, which
     * HttpCall does not send.
     */
    private void setBody(RequestInfo requestInfo, Object value) {
        if (value == null) {
            requestInfo.setBody("");
        } else {
            requestInfo.setBody(AppUtils.getJson().toJson(value));
        }

        // Stored as a per-request header, so it overrides a Content-Type set on the client.
        requestInfo.getHeaders().put("Content-Type", "application/json; charset=UTF-8");
    }
}
