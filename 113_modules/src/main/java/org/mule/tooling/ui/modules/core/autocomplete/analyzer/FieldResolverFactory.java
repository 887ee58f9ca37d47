/*
 * Maps an identifier typed in an expression to a resolver for its members;
 * DefaultFieldResolverFactory returns null for names it does not know.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;

public interface FieldResolverFactory {
    FieldResolver createResolverForString(String fieldName, IObjectRef<EvaluatorExtensionConfiguration> configurationRef);
}
