/*
 * Exposes top and bottom anchor values as strings.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public interface IAnchorAware {
    String getTopAnchor();

    String getBottomAnchor();
}
