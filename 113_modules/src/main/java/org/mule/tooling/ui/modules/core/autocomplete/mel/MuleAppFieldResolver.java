/*
 * Describes the fixed, mostly read-only fields of the Mule app expression object for completion:
 * encoding, name, standalone, workDir and registry. Each field carries a description and a Java
 * type name. The map is built once, on the first call to getFieldDefinitions, and the same map is
 * returned on every later call.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;

public class MuleAppFieldResolver extends MuleExpressionFieldResolver {


    public static final String REGISTRY = "registry";
    public static final String ENCODING = "encoding";
    public static final String NAME = "name";
    public static final String STANDALONE = "standalone";
    public static final String WORK_DIR = "workDir";
    /**
     * Filled lazily, with emptiness marking the first call; callers receive this same instance, so
     * any change they make is seen by later calls.
     */
    private Map<String, FieldDefinition> fields = new HashMap<>();

    public MuleAppFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        super(configurationRef);
    }

    @Override
    protected Map<String, FunctionDefinition> getMethodDefinitions() {
        return null;
    }

    @Override
    protected Map<String, FieldDefinition> getFieldDefinitions() {
        if (fields.isEmpty()) {
            fields.put(ENCODING, new FieldDefinition(ENCODING, ENCODING, "Application default encoding (read-only)", String.class.getName()));
            fields.put(NAME, new FieldDefinition(NAME, NAME, "Application name (read-only)", String.class.getName()));
            fields.put(STANDALONE, new FieldDefinition(STANDALONE, STANDALONE, "True if Mule is running standalone (read-only)", Boolean.class.getName()));
            fields.put(WORK_DIR, new FieldDefinition(WORK_DIR, WORK_DIR, "Application work directory (read-only)", String.class.getName()));
            fields.put(REGISTRY, new FieldDefinition(REGISTRY, REGISTRY, "Map representing the Mule registry", Map.class.getName()));
        }

        return fields;
    }
}
