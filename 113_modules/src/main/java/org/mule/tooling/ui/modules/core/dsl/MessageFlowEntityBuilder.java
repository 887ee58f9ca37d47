/*
 * Base builder that holds the configuration provider, the current element that edits act on, and a
 * list of container-updated listeners. Child builders call onContainerEnd from their end()
 * methods, which runs every registered listener with the finished container.
 */
package org.mule.tooling.ui.modules.core.dsl;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;

public class MessageFlowEntityBuilder{

    protected MessageFlowEntity currentElement;
    protected IMuleConfigurationProvider muleConfigurationProvider;
    /**
     * Listeners are kept in registration order, and a listener registered twice is called twice.
     */
    private List<IContainerUpdatedListener> containerListener = new ArrayList<>();

    public MessageFlowEntityBuilder(IMuleConfigurationProvider muleConfigurationProvider) {
        this.muleConfigurationProvider = muleConfigurationProvider;
    }

    protected MessageFlowEntity getCurrentElement() {
        return currentElement;
    }

    protected void setCurrentElement(MessageFlowEntity currentElement) {
        this.currentElement = currentElement;
    }


    /**
     * Runs each listener synchronously, in registration order, on the calling thread.
     */
    protected void onContainerEnd(MessageFlowEntity container){
        for (IContainerUpdatedListener listener : containerListener) {
            listener.onUpdated(container);
        }
    }

    public void addContainerUpdatedListener(IContainerUpdatedListener containerUpdated) {
        containerListener.add(containerUpdated);
    }
}
