/*
 * objectToString and stringToObject are inverses over the same Base64 NO_WRAP format, so the
 * stored text has no line breaks; both methods catch their own errors, print the stack trace and
 * return a fallback value instead of throwing.
 */
package com.taldavel.android.auctions.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a string that a preference can hold (Java serialization in Base64)
 * and back. An empty or unreadable string gives null.
 */
public class Serializer {

    public static String objectToString(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try closes the stream, which flushes its buffered data into bytes, before
        // toByteArray is read after the block.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object stringToObject(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        // IllegalArgumentException is what Base64.decode throws for text that is not valid Base64.
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
