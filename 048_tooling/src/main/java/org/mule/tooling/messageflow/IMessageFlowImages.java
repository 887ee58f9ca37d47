package org.mule.tooling.messageflow;

/**
 * Bundle of all images used by the Message Flow Editor
 * 
 */
public interface IMessageFlowImages {
    /**
     * Each path ends in the icon's size, 8x8 or 16x16 pixels, as used by the editor.
     */
    static final String MULE_SMALL_ICON = "icons/Mule-8x8.png";
    static final String DATA_MAPPER_SMALL_ICON = "icons/datamapper-8x8.png";
    static final String MULE_CONFIG_FOLDER_ICON = "icons/mule-config-folder-16x16.png";

    static final String DATA_WEAVE_LIB_ICON = "icons/data-weave-16x16.png";
    static final String MULE_READ_ONLY_ICON = "icons/Mule-ReadOnly-16x16.png";
}
