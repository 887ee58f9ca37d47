/*
 * Root identifiers of the expression language that DefaultFieldResolverFactory matches, together
 * with fully qualified class names used as resolver types.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

public interface IMelConstants {
    public static final String MESSAGE_IDENTIFIER = "message";
    public static final String MULE_IDENTIFIER = "mule";
    public static final String APP_IDENTIFIER = "app";
    public static final String SERVER_IDENTIFIER = "server";
    public static final String VALIDATOR_IDENTIFIER = "validator";
    /**
     * The class whose members DefaultFieldResolverFactory offers after the validator root; it is
     * looked up in the project's classpath.
     */
    public final static String VALIDATOR_INSTANCE_CLASS_NAME = "org.mule.extension.validation.internal.el.ValidatorElContext";
    public final static String DATE_TIME_CLASS_NAME = "org.mule.runtime.core.internal.el.datetime.DateTime";
}
