/*
 * Decides whether a model's metadata type resolvers need a connection or a configuration. Each
 * method ORs one flag across the output resolver, the attributes resolver and the resolver of each
 * parameter that has one. A Reference holds the running result because the lambdas may only
 * capture effectively final locals.
 */
package org.mule.tooling.client.internal.utils;

import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;

public class MetadataTypesUtils {


    /**
     * The result starts false, so a model with no resolvers returns false. For example, an output
     * resolver with false and one parameter resolver with true yields true.
     */
    public static boolean requiresConnection(ParameterizedModel parameterizedModel, TypeResolversInformationModelProperty modelProperty) {
        Reference<Boolean> requiresConnection = new Reference<>(false);

        modelProperty.getOutputResolver()
                .ifPresent(or -> requiresConnection.set(requiresConnection.get() || or.isRequiresConnection()));
        modelProperty.getAttributesResolver()
                .ifPresent(ar -> requiresConnection.set(requiresConnection.get() || ar.isRequiresConnection()));
        parameterizedModel
                .getAllParameterModels()
                .forEach(pm -> modelProperty.getParameterResolver(pm.getName())
                        .ifPresent(ir -> requiresConnection.set(requiresConnection.get() || ir.isRequiresConnection())));

        return requiresConnection.get();
    }

    /**
     * Same walk as requiresConnection but reads isRequiresConfiguration. Parameters without a
     * resolver are skipped and never change the result.
     */
    public static boolean requiresConfiguration(ParameterizedModel parameterizedModel, TypeResolversInformationModelProperty modelProperty) {
        Reference<Boolean> requiresConfiguration = new Reference<>(false);

        modelProperty.getOutputResolver()
                .ifPresent(or -> requiresConfiguration.set(requiresConfiguration.get() || or.isRequiresConfiguration()));
        modelProperty.getAttributesResolver()
                .ifPresent(ar -> requiresConfiguration.set(requiresConfiguration.get() || ar.isRequiresConfiguration()));
        parameterizedModel
                .getAllParameterModels()
                .forEach(pm -> modelProperty.getParameterResolver(pm.getName())
                        .ifPresent(ir -> requiresConfiguration.set(requiresConfiguration.get() || ir.isRequiresConfiguration())));

        return requiresConfiguration.get();
    }
}
