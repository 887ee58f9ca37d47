package org.mule.tooling.ui.widgets.tab;

/**
 * The platform's tabbed property sheet widget factory, under the widgets' own package so the tab
 * list and its callers name one type.
 */
public class TabbedPropertySheetWidgetFactory extends org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory {
}
