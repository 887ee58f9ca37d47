/*
 * Checked exception naming the module id that failed to load, keeping the underlying cause.
 */
package org.mule.tooling.core.module;

public class ModuleInitializationException extends Exception
{

    private static final long serialVersionUID = -2427517572817065391L;

    public ModuleInitializationException(String moduleId, Throwable cause)
    {
        super(String.format("Unable to load module [%s]", moduleId), cause);
    }
}
