package org.mule.tooling.dfl.ui.graphical.model.containers;

/**
 * An endpoint of a mapping that may nest further infos through wrap.
 */
public interface IMappingInfo extends IMappingReference {

    /**
     * @return true when the element doesn't hold any reference or mapping, false otherwise
     */
    boolean isEmpty();

    /**
     * Wrap a mapping inside this one
     * @param mappingInfoToWrap the mapping info to wrap
     */
    void wrap(IMappingInfo mappingInfoToWrap);

}
