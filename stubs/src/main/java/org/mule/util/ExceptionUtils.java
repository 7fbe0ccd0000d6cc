package org.mule.util;

import java.util.IdentityHashMap;
import java.util.Map;

/** Stand-in for the Mule 3.6 host API: looks through an exception's causes. */
public class ExceptionUtils {

    /** The deepest throwable in the cause chain (throwable itself included) that is an instance of type, or null. */
    public static <T extends Throwable> Throwable getDeepestOccurenceOfType(Throwable throwable, Class<T> type) {
        Throwable deepest = null;
        Map<Throwable, Boolean> seen = new IdentityHashMap<>();
        for (Throwable t = throwable; t != null && seen.put(t, Boolean.TRUE) == null; t = t.getCause()) {
            if (type.isInstance(t)) {
                deepest = t;
            }
        }
        return deepest;
    }
}
