/*
 * Builds conditions with EnablementParser.newIsntance().getCondition and evaluates them with
 * getEnabled against a PropertyCollectionMap that the tests fill between evaluations. The cases
 * cover negation, "&&", "||", and a parse error for a lone "&".
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

/**
 * The enablement conditions of the editors' XML, parsed as the attribute reader parses them and
 * evaluated against an element's properties.
 */
class EnablementParserTest {

    @Test
    void negatedAttributeAndExpressionCondition() {
        // With only value="#[payload]" set, both sides hold and the condition is true. Adding
        // doc:name makes the negated hasAttr false.
        IEnablementHandler condition = EnablementParser.newIsntance().getCondition("!hasAttr(doc:name) && isExp(value)");
        PropertyCollectionMap properties = new PropertyCollectionMap();
        properties.addProperty("value", "#[payload]");
        assertTrue(condition.getEnabled(properties));

        properties.addProperty("doc:name", "Logger");
        assertFalse(condition.getEnabled(properties));
    }

    @Test
    void orConditionHoldsWhenEitherSideDoes() {
        IEnablementHandler condition = EnablementParser.newIsntance().getCondition("isExp(a) || hasAttr(b)");
        PropertyCollectionMap properties = new PropertyCollectionMap();
        // In an empty map neither a nor b is present, so both sides are false. Adding b makes the
        // right side true.
        assertFalse(condition.getEnabled(properties));

        properties.addProperty("b", "x");
        assertTrue(condition.getEnabled(properties));
    }

    @Test
    void unknownCharacterIsRejected() {
        // A single "&" is not an operator here, so getCondition throws ParserException instead of
        // returning a handler.
        assertThrows(ParserException.class, () -> EnablementParser.newIsntance().getCondition("hasAttr(a) & hasAttr(b)"));
    }
}
