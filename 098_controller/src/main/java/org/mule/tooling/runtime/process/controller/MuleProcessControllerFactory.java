package org.mule.tooling.runtime.process.controller;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

/**
 * Factory to provide a MuleProcessController according the OS
 *
 */
public class MuleProcessControllerFactory {

    /**
     * Creates Mule Runtime process controller specific for OS
     *
     * @param muleHome The Mule home folder
     * @param timeout How much the factory must wait until the process is fully available
     * @return An instance of {@link MuleProcessController}
     */
    public static MuleProcessController createController(File muleHome, long timeout) {
        // Any OS other than Windows gets the Unix controller; timeout is in milliseconds.
        return SystemUtils.IS_OS_WINDOWS ? new WindowsMuleProcessController(muleHome, timeout)
                : new UnixMuleProcessController(muleHome, timeout);
    }
}
