package org.mule.tooling.messageflow.explorer;

/**
 * Sort indexes for explorer elements. Several match the literals in MuleExplorerComparator: 1000
 * pom.xml, 790 config XML, 750 properties, 100 mappings.
 */
public interface IMuleExplorerElementOrderProvider {


    public static final int PROPERTY_FILES_INDEX = 750;
    public static final int MULE_PROJECT_XML_INDEX = 1000;
    public static final int PACKAGE_FRAGMENT_INDEX = 50;
    public static final int MAPPINGS_FOLDER_INDEX = 100;
    public static final int LIBRARY_CONTAINER_INDEX = 400;
    public static final int FOLDER_INDEX = 700;
    public static final int FILE_INDEX = 800;
    public static final int CONFIG_FILE_INDEX = 790;

    /**
     * This method tries to isolate each case of element to manage
     *
     * @param element
     */
    public boolean handler(Object element);

    /**
     * Gets the sorting index to display for the element.
     */
    public Integer getOrder(Object element);

}
