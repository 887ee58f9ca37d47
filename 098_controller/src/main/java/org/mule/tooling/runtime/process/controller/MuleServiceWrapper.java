/*
 * Holds a Mule home directory, the full path to its control binary and the timeout in milliseconds
 * for process invocations. The constructor rejects a null home, or one that is missing or is not a
 * directory.
 */
package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.util.Objects;

/**
 * Wrapper for standalone Mule service controller
 *
 */
public class MuleServiceWrapper {

    public static final String MULE_HOME = "MULE_HOME";
    private static final String BIN_FOLDER = "bin";

    private final File muleHome;
    private final Long timeout;
    private String muleBinary;

    MuleServiceWrapper(File muleHome, long timeout, String muleBinaryCommand) {
        Objects.requireNonNull(muleHome, "muleHome cannot be null");
        this.muleHome = muleHome;
        // Built by string joining; for example /opt/mule and "mule" give /opt/mule/bin/mule.
        this.muleBinary = muleHome + File.separator + BIN_FOLDER + File.separator + muleBinaryCommand;
        this.timeout = timeout;

        // Runs after the fields are assigned, but the exception stops the half-built object from
        // escaping.
        if (!muleHome.exists() || !muleHome.isDirectory()) {
            throw new IllegalStateException("muleHome directory is not referencing to a valid Mule Runtime directory structure");
        }
    }

    public String getMuleBinaryCommand() {
        return muleBinary;
    }

    public Long getProcessInvocationTimeout() {
        return timeout;
    }

    public File getMuleHome() {
        return muleHome;
    }
}
