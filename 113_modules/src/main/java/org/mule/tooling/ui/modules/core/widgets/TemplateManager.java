/*
 * Declares an empty TemplateManager type in the widgets package, with no members.
 */
package org.mule.tooling.ui.modules.core.widgets;

public class TemplateManager {
}
