package org.mule.tooling.utils.extensionpoint;

import java.util.List;

/**
 * <p>
 * Allows reading the content of an extension point, one by one
 * 
 * @param <T>
 *            the type of the extension point to read
 * 
 */
@Deprecated
public class ExtensionPointReader<T> {

    private final IExtensionPointReader<T> decorated;
    private List<T> results;
    private int index;

    @Deprecated
    public static <P> ExtensionPointReader<P> create(Class<P> type) {
        return new ExtensionPointReader<>(IExtensionPointReader.create(type));
    }

    /**
     * Creates a new instance
     * 
     * @param decorated
     *            the reader that provides all the results
     */
    private ExtensionPointReader(IExtensionPointReader<T> decorated) {
        this.decorated = decorated;
    }

    @Deprecated
    public T read(IFaultReporter reporter) {
        // Results are read on the first call and kept. Later calls only advance the index, and the
        // reporter passed to them is not used.
        if (results == null) {
            results = decorated.readAll(reporter);
        }
        T object = null;
        // Past the last result, every further call returns null.
        if (index < results.size()) {
            object = results.get(index);
            index++;
        }
        return object;
    }
}
