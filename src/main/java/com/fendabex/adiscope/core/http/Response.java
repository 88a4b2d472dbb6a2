package com.fendabex.adiscope.core.http;

/**
 * HTTP response data.
 * it hold parsed body data if http status code is 2xx and body deserializer exist.
 */
public final class Response<T> {
    private int code;         // http response code
    /**
     * Null on non-2xx codes, for Void types, or without a deserializer.
     */
    private T body;           // parsed body data
    /**
     * Empty for 4xx/5xx, since the success stream then throws.
     */
    private String rawBody;   // body string from server response
    /**
     * Empty when the server sent no error stream, which includes 2xx responses.
     */
    private String errorBody; // error body data if http status code is error code
    private String contentType; // contentType
    /**
     * -1 when the server gives no length.
     */
    private int contentLength; // contentLength


    public static <T> Response<T> of(int code, T body, String rawBody, String errorBody, String contentType, int contentLength) {
        return new Response<T>(code, body, rawBody, errorBody, contentType, contentLength);
    }

    private Response(int code, T body, String rawBody, String errorBody, String contentType, int contentLength) {
        this.code = code;
        this.body = body;
        this.rawBody = rawBody;
        this.errorBody = errorBody;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any 2xx code counts as success, matching the range in which the body is deserialized.
     */
    public boolean isSuccessful() {
        return this.code >= 200 && this.code < 300;
    }

    public T getBody() {
        return body;
    }

    public String getErrorBody() {
        return errorBody;
    }

    @Override
    public String toString() {
        return "Response{" +
                "isSuccessful=" + isSuccessful() +
                ", code=" + code +
                ", body=" + body +
                ", rawBody='" + rawBody + '\'' +
                ", errorBody='" + errorBody + '\'' +
                ", contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }
}
