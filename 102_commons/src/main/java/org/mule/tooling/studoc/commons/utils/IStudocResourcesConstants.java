/*
 * Names of classpath resources (assets zip, Velocity template), the image folder and format, and
 * the keys under which values are put into the Velocity context.
 */
package org.mule.tooling.studoc.commons.utils;

public interface IStudocResourcesConstants {

    String ASSETS_PATH = "assets.zip";
    String HTML_TEMPLATE_PATH = "html_template.vm";
    String IMG_PATH = "img";

    String FIRST_MFLOW_ID = "firstMflow";
    String HTML_BUILDER_ID = "htmlBuilder";
    String MFLOWS_ID = "mFlows";
    String DOC_ELEMENT_HELPER_ID = "docElementHelper";
    String CURRENT_MFLOW_ID = "currentMFlow";
    String DOC_FLOWS_ID = "docFlows";
    String FORMAT_NAME = "png";
    String PROJECT_NAME_ID = "projectName";

}
