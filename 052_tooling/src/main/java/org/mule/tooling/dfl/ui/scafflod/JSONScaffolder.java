package org.mule.tooling.dfl.ui.scafflod;

/**
 * Uses the generic behaviour unchanged.
 */
public class JSONScaffolder extends GenericScaffolder {

}
