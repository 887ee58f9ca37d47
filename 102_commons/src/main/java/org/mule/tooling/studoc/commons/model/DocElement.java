/*
 * Holds one documented element for the documentation generator: its names, Markdown description,
 * enclosing element, the XML it stands for, its box in the diagram and an image flag. Values go in
 * only through the full constructor and are read back through getters. The no-argument constructor
 * leaves everything at defaults.
 */
package org.mule.tooling.studoc.commons.model;

/**
 * One documented element of a configuration: its names, its Markdown description, its place in the
 * flow diagram (x, y, w, h) and the configuration XML it stands for.
 */
public class DocElement {

    private String name;

    private String qualifiedName;

    private String description;

    /**
     * The enclosing element, null when none was given.
     */
    private DocElement parent;

    private String relatedConfigXML;

    /**
     * x, y, w and h give the element's box in the flow diagram.
     */
    private int x;

    private int y;

    private int w;

    private int h;

    /**
     * The getter for this flag is containsImage(), not an is-prefixed name.
     */
    private boolean containsImage;

    public DocElement(String name, String qualifiedName, String description, DocElement parent, String relatedConfigXML, int x, int y, int w, int h, boolean containsImage) {
        this.name = name;
        this.qualifiedName = qualifiedName;
        this.description = description;
        this.parent = parent;
        this.relatedConfigXML = relatedConfigXML;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.containsImage = containsImage;
    }

    /**
     * Leaves strings and parent null, every coordinate and size 0, and containsImage false.
     */
    public DocElement() {
    }

    public String getName() {
        return name;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public String getDescription() {
        return description;
    }

    public DocElement getParent() {
        return parent;
    }

    public String getRelatedConfigXML() {
        return relatedConfigXML;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public boolean containsImage() {
        return containsImage;
    }
}
