/*
 * Finds a field resolver for a field name by asking resolver factories that are contributed
 * through the "org.mule.tooling.ui.modules.core.autocompletion" extension point. getInstance
 * lazily creates one shared manager. That manager loads the factory list on its first lookup and
 * keeps it. findResolverFactoryFor takes the first factory, in list order, whose
 * createResolverForString returns a non-null resolver, then calls that method again to build the
 * resolver it returns.
 */
package org.mule.tooling.ui.modules.core.autocomplete.extension;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolverFactory;

public class AutocompletionExtensionManager {

    private static AutocompletionExtensionManager INSTANCE;

    private List<FieldResolverFactory> fieldResolverFactories;

    public static AutocompletionExtensionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AutocompletionExtensionManager();
        }
        return INSTANCE;
    }

    public FieldResolver findResolverFactoryFor(final String fieldName, final IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        // Iterables.find with a null default gives the first matching factory or null when none
        // matches, so callers must handle a null resolver. The matching factory is asked twice:
        // once inside the predicate and once below.
        FieldResolverFactory fieldResolverFactory = Iterables.find(getFieldResolverFactories(), isFactoryForContext(fieldName, configurationRef), null);
        if (fieldResolverFactory == null) {
            return null;
        }
        return fieldResolverFactory.createResolverForString(fieldName, configurationRef);
    }

    private Predicate<? super FieldResolverFactory> isFactoryForContext(final String fieldName, final IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        return new Predicate<FieldResolverFactory>() {

            @Override
            public boolean apply(FieldResolverFactory fieldResolverFactory) {
                // A factory matches only when it can build a resolver for this name and
                // configuration; the resolver built here is thrown away.
                if (fieldResolverFactory.createResolverForString(fieldName, configurationRef) == null) {
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    private List<FieldResolverFactory> getFieldResolverFactories() {
        if (fieldResolverFactories == null) {
            // Loaded once per manager; an empty result is still non-null, so it is kept and never
            // reloaded.
            fieldResolverFactories = CoreUtils.getExtensionPointObjects("org.mule.tooling.ui.modules.core.autocompletion",
                    FieldResolverFactory.class);
        }
        return fieldResolverFactories;
    }

}
