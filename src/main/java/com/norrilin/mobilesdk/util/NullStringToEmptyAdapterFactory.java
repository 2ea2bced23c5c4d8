/*
 * A Gson factory that supplies an adapter only for String and declines every other type, so Gson
 * uses its own adapters for those. Once registered on a Gson builder, it turns a JSON null read
 * into a String into an empty string, while writing works as usual.
 */
package com.norrilin.mobilesdk.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory under which a JSON null read into a String field comes out as "".
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <U> TypeAdapter<U> create(Gson gson, TypeToken<U> type) {
        // Returning null tells Gson that this factory does not handle the type; only an exact
        // String matches.
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<U>) new TypeAdapter<String>() {
            @Override
            public void write(JsonWriter out, String value) throws IOException {
                // Writes the value unchanged; a null String goes out as JSON null.
                out.value(value);
            }

            @Override
            public String read(JsonReader in) throws IOException {
                // The null token must be consumed with nextNull, or the reader would stay on it.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return "";
                }
                // Numbers are read as their text, e.g. 42 gives "42".
                return in.nextString();
            }
        };
    }
}
