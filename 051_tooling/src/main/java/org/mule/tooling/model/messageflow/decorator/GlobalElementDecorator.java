/*
 * Places a global element's XML into a Mule configuration and takes it out again, keeping globals
 * ahead of the flows. When the element belongs inside a wrapper element, the wrapper is attached
 * to the configuration once and later elements join it. Removal takes the wrapper out together
 * with its last child.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;

public class GlobalElementDecorator extends EntityDecorator<GlobalElement> implements IGlobalDecorator {

    public GlobalElementDecorator(GlobalElement element) {
        super(element);
    }

    @Override
    public void addElementToConfiguration(MuleConfigurationDecorator muleConfigurationDecorator) {
        GlobalElement globalElement = getEntity();
        // Only an element added to a wrapper that has no parent yet attaches that wrapper to the
        // configuration. Once the wrapper has a parent, later elements just join it, so the
        // wrapper is not added again.
        if (globalElement.getWrapInElement().isPresent()) {

            IElementWrapper wrapInElement = globalElement.getWrapInElement().get();
            wrapInElement.add(globalElement.getElement());
            if (wrapInElement.getParent() == null) {
                doAddToConfiguration(muleConfigurationDecorator, wrapInElement);
            }

        } else {
            doAddToConfiguration(muleConfigurationDecorator, globalElement.getElement());
        }
    }

    /**
     * Inserts the element before the first flow's element so that globals precede flows in the
     * document. With no flows, it appends the element to the root.
     */
    private void doAddToConfiguration(MuleConfigurationDecorator muleConfigurationDecorator, IElementWrapper element) {
        IElementWrapper muleRootElement = muleConfigurationDecorator.getEntity().getElement();
        if (!muleConfigurationDecorator.getFlows().isEmpty()) {
            muleRootElement.addBefore(element, muleConfigurationDecorator.getFlows().get(0).getElement());
        } else {
            muleRootElement.add(element);
        }
    }

    @Override
    public void removeElementFromConfiguration(MuleConfigurationDecorator muleConfigurationDecorator) {
        if (getEntity().getWrapInElement().isPresent()) {
            IElementWrapper wrapInElement = getEntity().getWrapInElement().get();

            // With two or more children, only this element leaves the wrapper. Otherwise the whole
            // wrapper is removed from the root.
            if (wrapInElement.getChildElements().size() > 1) {
                wrapInElement.removeChild(getEntity().getElement());
            } else {
                IElementWrapper muleRootElement = muleConfigurationDecorator.getEntity().getElement();
                muleRootElement.removeChild(wrapInElement);
            }
        } else {
            muleConfigurationDecorator.getEntity().getElement().removeChild(getEntity().getElement());
        }
    }

}
