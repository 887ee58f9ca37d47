/*
 * When a node loads, derives the editor's key-generation choice from its stored attributes. The
 * choice is one of no key setting, a key expression or a key generator reference. It is written as
 * three flags, and exactly one of them is "true". onSave does nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CachingStrategyPersistenceTransformer implements AttributesPersistenceTransformer {

    private enum State {
        nothing, keyGenerationExpression, keyGeneratorRef
    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        State state = State.nothing;

        String keyGenerationExpression = props.getProperty("keyGenerationExpression", null);
        // A present keyGenerationExpression wins over keyGenerator-ref even when it is empty,
        // because only null is tested.
        if (keyGenerationExpression != null) {
            state = State.keyGenerationExpression;
        } else {
            String keyGeneratorRef = props.getProperty("keyGenerator-ref", null);
            if (keyGeneratorRef != null) {
                state = State.keyGeneratorRef;
            }
        }

        boolean dont_use = false;
        boolean key_expression = false;
        boolean key_generator = false;

        // For example, if only keyGenerator-ref is set, the state is keyGeneratorRef and only
        // key_generator becomes "true".
        switch (state) {
        case nothing:
            dont_use = true;
            break;
        case keyGenerationExpression:
            key_expression = true;
            break;
        case keyGeneratorRef:
            key_generator = true;
            break;
        }
        props.addProperty("dont_use", Boolean.toString(dont_use));
        props.addProperty("key_expression", Boolean.toString(key_expression));
        props.addProperty("key_generator", Boolean.toString(key_generator));
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    }
}
