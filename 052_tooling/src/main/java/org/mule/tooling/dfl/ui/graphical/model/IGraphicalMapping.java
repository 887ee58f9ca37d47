/*
 * Describes a mapping between a source and a target mapping info, each readable and replaceable,
 * plus an integer z-index.
 */
package org.mule.tooling.dfl.ui.graphical.model;

import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingInfo;

public interface IGraphicalMapping {

    IMappingInfo getSourceElement();

    void setSourceElement(IMappingInfo sourceElement);

    IMappingInfo getTargetElement();

    void setTargetElement(IMappingInfo targetElement);

    int getZIndex();

}
