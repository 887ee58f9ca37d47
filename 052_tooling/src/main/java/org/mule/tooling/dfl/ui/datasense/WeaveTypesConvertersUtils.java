/*
 * Converts tooling metadata into Mule metadata API types. toMuleEventMetadata copies an event's
 * payload, attributes and each variable into a MuleEventMetadataType. fromMap turns a flat map of
 * binding identifiers into TypeBindings. Identifiers are split on "::" so that qualified names
 * become elements of a module definition and plain names become top-level bindings.
 */
package org.mule.tooling.dfl.ui.datasense;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.tooling.client.metadata.MetadataEvent;

/**
 * Conversions from tooling metadata into Mule event metadata and type bindings
 *
 */
public class WeaveTypesConvertersUtils {


    public static MuleEventMetadataType toMuleEventMetadata(MetadataEvent metadataEvent){
        MuleEventMetadataTypeBuilder eventBuilder = new MuleEventMetadataTypeBuilder();
        MessageMetadataTypeBuilder messageBuilder = eventBuilder.message();
        messageBuilder.payload(metadataEvent.getPayload());
        messageBuilder.attributes(metadataEvent.getAttributes());
        ObjectType variables = metadataEvent.getVariables();
        Collection<ObjectFieldType> fields = variables.getFields();
        for (ObjectFieldType field : fields) {
            // The variables object stores each variable as a field; the field key's local name
            // becomes the variable name in the built event type.
            eventBuilder.addVariable(field.getKey().getName().getLocalPart(),field.getValue());
        }
        MuleEventMetadataType eventType = eventBuilder.build();
        return eventType;
    }

    /**
     * Builds type bindings from identifiers, where "module::name" identifiers are grouped by module
     */
    public static TypeBindings fromMap(Map<String, MetadataType> typeBindingsMap) {
        // A null map yields empty bindings rather than an error.
        if (typeBindingsMap == null)
        {
            return TypeBindings.builder().build();
        }

        // LinkedHashMaps keep the input map's iteration order for both the top-level bindings and
        // the modules and their elements.
        Map<String,MetadataType> bindings = new LinkedHashMap<>();
        Map<String,Map<String, MetadataType>> modules = new LinkedHashMap<>();

        typeBindingsMap.forEach((qualifiedIdentifier, metadataType) -> {
            // For example, "mod::fn" gives module "mod" with element "fn", and "fn" gives a
            // top-level binding. "a::b::c" splits into three parts and throws. String.split drops
            // trailing empty parts, so "mod::" splits to one part and is treated as the plain
            // identifier "mod".
            String[] split = qualifiedIdentifier.split("::");
            if (split.length == 2)
            {
                String module = split[0];
                String identifier = split[1];

                Map<String, MetadataType> moduleBindings = modules.get(module);
                if (moduleBindings == null)
                {
                    moduleBindings = new LinkedHashMap<>();
                    modules.put(module, moduleBindings);
                }

                moduleBindings.put(identifier, metadataType);
            }
            else if (split.length == 1)
            {
                String identifier = split[0];
                bindings.put(identifier, metadataType);
            }
            else
            {
                // A single malformed identifier aborts the whole conversion, and no partial
                // bindings are returned.
                throw new IllegalArgumentException(String.format("Illegal type binding identifier %s", qualifiedIdentifier));
            }
        });

        org.mule.metadata.message.api.el.TypeBindings.Builder builder = TypeBindings.builder();
        // Top-level bindings are added before any modules are declared.
        bindings.forEach(builder::addBinding);
        modules.forEach((module, moduleBindings) -> {
            // Each module is declared once on the builder, and all identifiers grouped under it
            // are added to that one module definition.
            ModuleDefinition.Builder moduleBuilder = builder.module(module);
            moduleBindings.forEach(moduleBuilder::addElement);
        });

        return builder.build();
    }
}
