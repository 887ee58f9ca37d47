package org.mule.tooling.model.messageflow;

/**
 * Generates ID for Mule Components. This is an extension point for the Mule Studio Application to make an instance of this component available in the
 * Eclipse Context that will be later on used when trying to provide the ID value for a component.
 */
public interface ComponentIdGenerator {

    /**
     * @return generates a new ID
     */
    String generate();
}
