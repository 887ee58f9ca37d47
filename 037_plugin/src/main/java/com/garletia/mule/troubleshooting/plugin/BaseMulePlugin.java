/*
 * Supplies empty lifecycle and working-directory methods for the MulePlugin contract, so
 * subclasses override only the steps they need.
 */
package com.garletia.mule.troubleshooting.plugin;

import com.garletia.mule.runtime.module.plugin.api.MulePlugin;

import java.io.File;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.lifecycle.InitialisationException;

public class BaseMulePlugin implements MulePlugin {

    public void start() throws MuleException {

    }

    public void initialise() throws InitialisationException {

    }

    public void dispose() {

    }

    public void setWorkingDirectory(File workingDirectory) {

    }

    /**
     * Returning false keeps any subclass that does not override this active on every environment.
     */
    public boolean isDisabledOnEnvironment() {
        return false;
    }

    public void stop() throws MuleException {

    }

}
