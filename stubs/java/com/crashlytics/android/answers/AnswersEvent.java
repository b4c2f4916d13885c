/* Stand-in for the Answers analytics service (not rebuilt): an event's attributes, for the log. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, String> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
