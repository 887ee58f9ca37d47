/*
 * Subtype of INestedElementChooser that declares no further methods.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public interface INestedElementChooserByParent extends INestedElementChooser {

}
