package org.mule.tooling.utils.extensionpoint;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.utils.UtilsPlugin;

/**
 * <p>
 * Reports errors getting the properties for creating and initializing the object defined in the extension point.
 * 
 * <p>
 * Protected methods allows special behavior when some of the expected operations fails. This class act as an adapter,
 * relying in other debugging and logging services in order to deal with this exceptional conditions.
 * 
 * 
 */
public class FaultReporterAdapter implements IFaultReporter {

    /**
     * <p>
     * Report a debug message regarding to the faults reported.
     * 
     * <p>
     * This implementation traces the error to the <b>/debug/fault-reporter</b> trace option.
     * 
     * @param description
     */
    protected void handleGeneralFault(String description) {
        // Missing attributes and child elements go only to the debug trace, not to the error log.
        UtilsPlugin.debugTracer().trace("/debug/fault-reporter", "[extension-point] " + description); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Generic exception handler
     * 
     * @param e
     *            the generic exception to handle
     */
    protected void handleGenericException(Throwable e) {
        // Every handleExceptionCreatingObject overload ends here. It logs an error with the
        // exception class name, its message and the exception itself. A null message is formatted
        // as the text "null".
        UtilsPlugin.logError(MessageFormat.format("Exception creating object {0} message: {1}", e.getClass().getName(), //$NON-NLS-1$
                e.getMessage()), e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void optionalAttributeMissing(String attribute) {
        // Optional and required missing attributes differ only in the message prefix.
        handleGeneralFault("Missing optional attribute " + attribute);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requiredAttributeMissing(String attribute) {
        handleGeneralFault("Missing required attribute " + attribute);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requiredChildElementMissing(String elementName) {
        handleGeneralFault("Missing child element " + elementName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExceptionCreatingObject(CoreException e) {
        // Overriding handleGenericException once changes the handling of all six exception kinds.
        handleGenericException(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExceptionCreatingObject(SecurityException e) {
        handleGenericException(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExceptionCreatingObject(NoSuchMethodException e) {
        handleGenericException(e);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExceptionCreatingObject(IllegalArgumentException e) {
        handleGenericException(e);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExceptionCreatingObject(IllegalAccessException e) {
        handleGenericException(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExceptionCreatingObject(InvocationTargetException e) {
        handleGenericException(e);
    }

}
