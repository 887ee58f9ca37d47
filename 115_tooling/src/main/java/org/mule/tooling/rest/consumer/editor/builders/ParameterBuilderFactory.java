/*
 * Supplies the ParameterBuilder for each kind of parameter row, and ParameterType calls these once
 * per constant. Every create call on a returned builder constructs a new Parameter, so no two
 * create calls share an instance.
 */
package org.mule.tooling.rest.consumer.editor.builders;

import org.mule.tooling.rest.consumer.editor.builders.parameters.GlobalConfigParameter;
import org.mule.tooling.rest.consumer.editor.builders.parameters.KeyValueParameter;
import org.mule.tooling.rest.consumer.editor.builders.parameters.ScriptParameter;

public class ParameterBuilderFactory
{

    /**
     * Each call returns a new builder object, so several ParameterType constants hold separate
     * builders for the same kind.
     */
    public static ParameterBuilder getKeyValueFactory()
    {
        return new ParameterBuilder()
        {

            @Override
            public Parameter create()
            {
                return new KeyValueParameter();
            }
        };
    }

    /**
     * The request and response builders differ only in the namespace they pass to
     * GlobalConfigParameter: one for the request-builder schema and one for the response-builder
     * schema.
     */
    public static ParameterBuilder getGlobalRequestBuilderFactory()
    {
        return new ParameterBuilder()
        {

            @Override
            public Parameter create()
            {
                return new GlobalConfigParameter(
                        "http://www.garletia.org/schema/mule/http/request-builder");

            }
        };
    }

    public static ParameterBuilder getGlobalResponseBuilderFactory()
    {
        return new ParameterBuilder()
        {

            @Override
            public Parameter create()
            {
                return new GlobalConfigParameter(
                        "http://www.garletia.org/schema/mule/http/response-builder");

            }
        };
    }

    public static ParameterBuilder getScriptFactory()
    {
        return new ParameterBuilder()
        {

            @Override
            public Parameter create()
            {
                return new ScriptParameter();
            }
        };
    }
}
