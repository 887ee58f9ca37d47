package org.mule.tooling.maven.ui;

/**
 * Interface to be implemented for classes that need validation of special processing
 *
 */
public interface IPublishToExchangeEditorValidator {

    /**
     * Validates the input used to publish into Exchange
     * @return true if the input is valid
     */
    boolean isValid();

}
