/*
 * Lets an editor be given an AttributesPropertyPage through a single setter.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IPageAwareEditor {

    public void setPropertyPage(AttributesPropertyPage page);
    
}
