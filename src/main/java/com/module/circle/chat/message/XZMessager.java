/*
 * Holds a private map from strings to XZMessage values; the constructor is package-private.
 */
package com.module.circle.chat.message;

import java.util.HashMap;
import java.util.Map;

public class XZMessager {

    private final Map<String, XZMessage> messages = new HashMap<>();

    XZMessager() {

    }
}
