package org.mule.tooling.utils.extensionpoint;

import java.util.List;

import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.extensionpoint.internal.IExtensionPointReaderFactory;

public interface IExtensionPointReader<T> {

    /**
     * Requires the reader to initiate the reading of the extension point
     * 
     * @return the list of results
     */
    default List<T> readAll() {
        // Uses the shared adapter, so faults are traced or logged rather than thrown.
        return readAll(DEFAULT_FAULT_REPORTER);
    }

    /**
     * Requires the reader to initiate the reading of the extension point
     * 
     * @param faultReporter
     *            if any error occurs, this reporter will be notified
     * @return the list of results
     */
    List<T> readAll(IFaultReporter faultReporter);

    /**
     * Default fault reporter used when calling {@link IExtensionPointReader#readAll()}; it traces and logs the faults.
     */
    IFaultReporter DEFAULT_FAULT_REPORTER = new FaultReporterAdapter();

    /**
     * <p>
     * Creates a new instance of the extension point reader.
     * 
     * <p>
     * Can be called at class loading.
     * 
     * @param type
     *            the type to resolve and read configuration values
     * @return the new created instance
     */
    static <T> IExtensionPointReader<T> create(Class<T> type) {
        // ExtensionPoint is not @Inherited, so a subclass of an annotated type has no annotation
        // here and is rejected.
        ExtensionPoint extensionPointAnnotation = type.getAnnotation(ExtensionPoint.class);
        if (extensionPointAnnotation == null) {
            throw new IllegalArgumentException(
                    "The type parameter must be annotated with the " + ExtensionPoint.class.getName() + " annotation");
        }
        IExtensionPointReaderFactory factory = UtilsPlugin.getExtensionPointReaderFactory();
        // A null parent reading context marks a root read. Nested reads from JoinExtensionPoints
        // pass their own context instead.
        return factory.create(type, extensionPointAnnotation, null);
    }
}
