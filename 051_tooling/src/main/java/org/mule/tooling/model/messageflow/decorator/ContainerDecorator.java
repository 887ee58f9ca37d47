/*
 * Generic decorator for any Container subtype that only hands the wrapped container to the
 * EntityDecorator constructor.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.Container;

public class ContainerDecorator<T extends Container> extends EntityDecorator<T> {

    public ContainerDecorator(T container) {
        super(container);
    }
}
