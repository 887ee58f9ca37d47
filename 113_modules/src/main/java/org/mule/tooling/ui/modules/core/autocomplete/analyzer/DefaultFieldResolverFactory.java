/*
 * Built-in fallback factory that maps an expression-language root identifier to the resolver for
 * its members. Names are tested in a fixed order and most tests use endsWith, so the first rule
 * that matches decides. Unknown names give null, which lets the caller treat the name as part of a
 * package or class path.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MuleAppFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MuleFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MuleMessageFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MulePayloadFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MuleServerFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.mel.VariablesFieldResolver;

final class DefaultFieldResolverFactory implements FieldResolverFactory {
    /**
     * A single shared instance, reached through getInstance; the class keeps no state.
     */
    private static final DefaultFieldResolverFactory INSTANCE = new DefaultFieldResolverFactory();

    protected DefaultFieldResolverFactory() {}

    public static DefaultFieldResolverFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public FieldResolver createResolverForString(String fieldName, IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        // This is tested first, so a name such as "xpayload" also gets the payload resolver.
        if (fieldName.endsWith("payload")) {
            return new MulePayloadFieldResolver(configurationRef);
        }
        if (fieldName.endsWith(IMelConstants.MESSAGE_IDENTIFIER)) {
            return new MuleMessageFieldResolver(configurationRef);
        }
        // Only the exact name "vars" matches, unlike the suffix checks around it.
        if ("vars".equals(fieldName)) {
            return new VariablesFieldResolver(configurationRef);
        }
        else if (fieldName.endsWith(IMelConstants.SERVER_IDENTIFIER)) {
            return new MuleServerFieldResolver(configurationRef);
        } else if (fieldName.endsWith(IMelConstants.APP_IDENTIFIER)) {
            return new MuleAppFieldResolver(configurationRef);
        } else if (fieldName.endsWith(IMelConstants.MULE_IDENTIFIER)) {
            return new MuleFieldResolver(configurationRef);
        } else if (fieldName.endsWith(IMelConstants.VALIDATOR_IDENTIFIER)) {
            // The validator root is resolved as an instance of a fixed class from the project's
            // classpath.
            return new ClassInstanceFieldResolver(configurationRef, IMelConstants.VALIDATOR_INSTANCE_CLASS_NAME);
        }
        return null;
    }
}
