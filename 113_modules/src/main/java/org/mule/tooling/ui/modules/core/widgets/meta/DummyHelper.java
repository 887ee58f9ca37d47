package org.mule.tooling.ui.modules.core.widgets.meta;

/**
 * This helper has type Object and is never required.
 */
public class DummyHelper extends AttributeHelper {

    public DummyHelper(String id) {
        super(id, Object.class, false);
    }
}
