/*
 * Factory that each ParameterType constant holds to produce its Parameter.
 */
package org.mule.tooling.rest.consumer.editor.builders;

public interface ParameterBuilder
{
    Parameter create();
}
