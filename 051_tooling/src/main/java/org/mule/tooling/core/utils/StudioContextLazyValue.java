package org.mule.tooling.core.utils;

import org.mule.tooling.utils.LazyValue;

/**
 * This class should be used in order to lazily get a value
 * from the eclipse context.
 */
public class StudioContextLazyValue<T> {

    private final LazyValue<T> lazyValue;

    public StudioContextLazyValue(Class<T> type) {
        // The Studio context is queried on the first getOrCompute, not at construction.
        lazyValue = new LazyValue<>(() -> EclipseContextHelper.getFromStudioContext(type));
    }

    public T getOrCompute() {
        return lazyValue.getOrCompute();
    }

}
