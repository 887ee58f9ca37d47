/*
 * Abstract base that implements two interfaces, leaving every inherited method to subclasses.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.IValueConverter;

public abstract class AbstractValuePersistence implements IValueConverter,INestedElementChooser{
}
