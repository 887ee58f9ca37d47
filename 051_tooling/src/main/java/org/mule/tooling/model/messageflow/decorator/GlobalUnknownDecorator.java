/*
 * Adds and removes an unknown global's element as a direct child of the configuration element. It
 * appends the element at the end, with no wrapper and no placement before flows.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.GlobalUnknown;

public class GlobalUnknownDecorator extends EntityDecorator<GlobalUnknown> implements IGlobalDecorator {

    public GlobalUnknownDecorator(GlobalUnknown element) {
        super(element);
    }

    @Override
    public void addElementToConfiguration(MuleConfigurationDecorator muleConfigurationDecorator) {
        muleConfigurationDecorator.getEntity().getElement().add(getEntity().getElement());
    }

    @Override
    public void removeElementFromConfiguration(MuleConfigurationDecorator muleConfigurationDecorator) {
        muleConfigurationDecorator.getEntity().getElement().removeChild(getEntity().getElement());
    }
    

}
