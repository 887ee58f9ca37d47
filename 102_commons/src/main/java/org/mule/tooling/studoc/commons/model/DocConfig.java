/*
 * Holds one Mule configuration for documentation: its name, the flows read from it, the related
 * XML and an image flag, through plain setters and getters with no checks.
 */
package org.mule.tooling.studoc.commons.model;

import java.util.List;

import org.mule.tooling.studoc.commons.utils.DocUtils;

public class DocConfig {

    private List<DocFlow> docFlows;

    private String name;

    private String relatedConfigXML;

    private boolean containsImage;

    public void setDocFlows(List<DocFlow> flows) {
        docFlows = flows;
    }

    public List<DocFlow> getDocFlows() {
        return docFlows;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRelatedConfigXml(String relatedConfigXml) {
        this.relatedConfigXML = relatedConfigXml;
    }

    public String getRelatedConfigXML() {
        return relatedConfigXML;
    }


    public void setContainsImage(boolean containsImage) {
        this.containsImage = containsImage;
    }

    public boolean containsImage() {
        return containsImage;
    }

    /**
     * parseName turns each run of non-alphanumeric characters into one underscore, so "My Flow-1"
     * becomes "My_Flow_1"; a null name throws NullPointerException.
     */
    public String getFormattedName() {
        return DocUtils.INSTANCE.parseName(getName());
    }
}
