package org.mule.alsp.extensions.modelchange;

/**
 * Represents a model change event occurred from a specific file URI
 *
 */
public class APIModelChangeEvent {
    /**
     * Both values are stored as given, may be null, and cannot change after construction.
     */
    private String model;
    private String fileURI;
    
    public APIModelChangeEvent(String model, String fileURI){
        this.model = model;
        this.fileURI = fileURI;
    }

    /**
     * @return the related model
     */
    public String getModel() {
        return model;
    }

    /**
     * @return the fileURI
     */
    public String getFileURI() {
        return fileURI;
    }
}
