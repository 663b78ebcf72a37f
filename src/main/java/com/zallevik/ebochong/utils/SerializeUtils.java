package com.zallevik.ebochong.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Copies through Java serialization.
 */
public class SerializeUtils {

    /**
     * A deep copy of the list: the list and every element are serialized and read back, so the
     * copy shares nothing with the source. The list and its elements must be Serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> source) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(source);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            return (List<T>) in.readObject();
        } finally {
            in.close();
        }
    }
}
