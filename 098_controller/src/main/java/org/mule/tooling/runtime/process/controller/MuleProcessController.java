package org.mule.tooling.runtime.process.controller;

import org.mule.tooling.runtime.process.controller.exception.MuleProcessException;

/**
 * This controller is capable of handling the lifecycle (start, isRunning, stop) of a Mule Standalone process.
 *
 */
public interface MuleProcessController {

    /**
     * Method responsible for booting Mule Runtime
     */
    void start(String... args) throws MuleProcessException;

    /**
     * Method responsible for checking if Mule Runtime is running or not
     *
     * @return A Boolean, <code>true</code> if Mule Runtime is running, <code>false</code> otherwise.
     */
    boolean isRunning() throws MuleProcessException;

    /**
     * Method responsible for shutting down Mule Runtime
     */
    void stop() throws MuleProcessException;
}
