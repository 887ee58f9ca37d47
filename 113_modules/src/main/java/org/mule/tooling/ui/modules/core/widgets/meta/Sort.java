/*
 * Lists three sort modes: none, ascending and descending.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public enum Sort {
    NONE, ASC, DESC;
}
