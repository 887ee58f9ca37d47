/*
 * Process-wide map from value-provider keys to the value sets fetched for them. It is a lazily
 * created singleton using the holder idiom and is backed by a ConcurrentHashMap so threads can
 * read and write it concurrently.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.tooling.client.api.value.Value;

public class ValueProviderCache {

    /**
     * Initial capacity 16, load factor 0.75 and a concurrency-level hint of 1.
     */
    private Map<ValueProviderKey, Set<Value>> values = new ConcurrentHashMap<>(16, 0.75f, 1);

    private ValueProviderCache() {
    }

    private static class ValueProviderCacheHolder {

        private static final ValueProviderCache INSTANCE = new ValueProviderCache();
    }

    public static ValueProviderCache getInstance() {
        return ValueProviderCacheHolder.INSTANCE;
    }

    /**
     * Returns the set previously stored under the key, or null; ConcurrentHashMap rejects null
     * keys and values with NullPointerException.
     */
    public Set<Value> put(final ValueProviderKey key, final Set<Value> values) {
        return this.values.put(key, values);
    }

    public Set<Value> get(final ValueProviderKey key) {
        return values.get(key);
    }

    public void clear() {
        this.values.clear();
    }

}
