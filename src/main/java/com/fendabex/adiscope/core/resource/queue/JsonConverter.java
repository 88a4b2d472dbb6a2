/*
 * Converts queue entries of one fixed class to and from UTF-8 JSON for a tape2 ObjectQueue.
 * toStream writes the shared serializer's JSON bytes, and from decodes them back into the class
 * given to the constructor.
 */
package com.fendabex.adiscope.core.resource.queue;

import com.fendabex.adiscope.core.resource.AppUtils;
import com.squareup.tape2.ObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stores queue entries as UTF-8 JSON through the project's JsonSerializer.
 */
public class JsonConverter<T> implements ObjectQueue.Converter<T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Class<T> type;

    public JsonConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T from(byte[] source) throws IOException {
        T value = AppUtils.getJson().fromJson(new String(source, UTF_8), type);
        // A null result from the serializer becomes an IOException, so the queue gets a read
        // failure instead of a null element.
        if (value == null) {
            throw new IOException("unreadable queue entry");
        }
        return value;
    }

    @Override
    public void toStream(T value, OutputStream sink) throws IOException {
        sink.write(AppUtils.getJson().toJson(value).getBytes(UTF_8));
    }
}
