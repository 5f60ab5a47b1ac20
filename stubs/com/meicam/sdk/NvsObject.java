// Stand-in for the native video engine's NvsObject (com.meicam.sdk): the base of every engine
// object, holding the caller's attachments.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsObject {
    private final Map<String, Object> attachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        attachments.put(key, value);
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }
}
