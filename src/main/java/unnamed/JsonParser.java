/*
 * Uses a new Gson with default settings on each call. A generic Type, such as one from TypeToken,
 * keeps element types.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Reads JSON into objects with Gson.
 */
public class JsonParser {

    public static <T> T fromJson(Reader reader, Type type) {
        return new Gson().fromJson(reader, type);
    }
}
