package org.mule.tooling.runtime.process.controller.command;

/**
 * Definition for any Mule Service Wrapper command line
 *
 */
public interface MuleCommand {

    /**
     * Declares no checked exception; AbstractMuleCommand reports failures as MuleProcessException.
     */
    void execute();

}
