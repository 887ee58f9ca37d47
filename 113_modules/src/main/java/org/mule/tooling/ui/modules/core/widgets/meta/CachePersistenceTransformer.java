/*
 * When a node loads, turns its stored cache attributes into flags for the editor. Two
 * complementary use_default flags record whether a caching strategy reference is set. Exactly one
 * of dont_use, use_an_expression and use_a_filter becomes "true", chosen by which filter attribute
 * is present. onSave does nothing, so these flags are written only on load.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CachePersistenceTransformer implements AttributesPersistenceTransformer {

    private enum State {
        nothing, filterExpression, filterRef
    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        State state = State.nothing;

        String filterExpression = props.getProperty("filterExpression", null);
        String cachingStrategyRef = props.getProperty("cachingStrategy-ref", null);
        // A blank or whitespace-only reference counts as absent, so it selects the
        // default-strategy side.
        if (cachingStrategyRef != null && cachingStrategyRef.trim().length() > 0) {
            props.addProperty("use_default", "false");
            props.addProperty("use_default2", "true");
        } else {
            props.addProperty("use_default2", "false");
            props.addProperty("use_default", "true");
        }
        // Presence alone decides here: an empty filterExpression still selects the expression
        // option, and it takes precedence over filter-ref.
        if (filterExpression != null) {
            state = State.filterExpression;
        } else {
            String filterRef = props.getProperty("filter-ref", null);
            if (filterRef != null) {
                state = State.filterRef;
            }
        }

        boolean dont_use = false;
        boolean use_an_expression = false;
        boolean use_a_filter = false;

        // Each state sets exactly one flag, so the three properties below always contain a single
        // "true".
        switch (state) {
        case nothing:
            dont_use = true;
            break;
        case filterExpression:
            use_an_expression = true;
            break;
        case filterRef:
            use_a_filter = true;
            break;
        }
        props.addProperty("dont_use", Boolean.toString(dont_use));
        props.addProperty("use_an_expression", Boolean.toString(use_an_expression));
        props.addProperty("use_a_filter", Boolean.toString(use_a_filter));
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    }
}
