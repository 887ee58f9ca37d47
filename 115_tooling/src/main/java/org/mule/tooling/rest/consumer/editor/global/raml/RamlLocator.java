package org.mule.tooling.rest.consumer.editor.global.raml;

/**
 * Interface representing the action of looking for a RAML service descriptor describing a REST service.
 * 
 */
public interface RamlLocator
{
	/**
	 * Locates a RAML service descriptor.
	 * 
	 * @return the located RAML as a String.
	 */
	public String execute();
}
