package org.mule.apidesigner.model;

/**
 * One file of a branch, as listed by the open call: its path in the project and its type.
 */
public class File {

    private String path;
    private String type;

    public File() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
