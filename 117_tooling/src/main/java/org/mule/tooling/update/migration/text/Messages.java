/*
 * Holds the text for three migration steps, each with the same five strings: short and long
 * description, progress task name, result error and error-log message. NLS fills all of them once,
 * when the class loads.
 */
package org.mule.tooling.update.migration.text;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("unused")
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "org.mule.tooling.update.migration.text.messages";

    /**
     * NLS sets each public static String from the bundle key with the same name, so renaming a
     * field needs the same change in the properties file.
     */
    public static String PACKAGER_ERROR_LOG_MESSAGE;
    public static String PACKAGER_LONG_DESCRIPTION;
    public static String PACKAGER_PROGRESS_TASK_NAME;
    public static String PACKAGER_RESULT_ERROR_MESSAGE;
    public static String PACKAGER_SHORT_DESCRIPTION;

    public static String EXCHANGE_REPOSITORY_ERROR_LOG_MESSAGE;
    public static String EXCHANGE_REPOSITORY_LONG_DESCRIPTION;
    public static String EXCHANGE_REPOSITORY_PROGRESS_TASK_NAME;
    public static String EXCHANGE_REPOSITORY_RESULT_ERROR_MESSAGE;
    public static String EXCHANGE_REPOSITORY_SHORT_DESCRIPTION;

    public static String MULE_ARTIFACT_ERROR_LOG_MESSAGE;
    public static String MULE_ARTIFACT_LONG_DESCRIPTION;
    public static String MULE_ARTIFACT_PROGRESS_TASK_NAME;
    public static String MULE_ARTIFACT_RESULT_ERROR_MESSAGE;
    public static String MULE_ARTIFACT_SHORT_DESCRIPTION;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor blocks instances, because the strings are only read statically.
     */
    private Messages()
    {
    }
}
