/*
 * Carries the four script settings (inline text, script name, engine and external file) between a
 * node's property map and plain fields. loadFrom and saveTo use the same four keys. Both the
 * script properties group and the XML generator rely on this, so a value written by one is read
 * under the same name by the other.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.scripting;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ScriptProperties {

    static public final String PROP_TEXT = "script.text";
    
    static public final String PROP_NAME = "script.name";
    
    static public final String PROP_ENGINE = "script.engine";
    
    static public final String PROP_FILE = "script.file";
    
    private String text;
    
    private String name;
    
    private String engine;
    
    private String file;

    /**
     * Any key missing from the map loads as an empty string, so after loadFrom no getter returns
     * null.
     */
    public void loadFrom(PropertyCollectionMap props) {
        setText(props.getProperty(PROP_TEXT, ""));
        setName(props.getProperty(PROP_NAME, ""));
        setEngine(props.getProperty(PROP_ENGINE, ""));
        setFile(props.getProperty(PROP_FILE, ""));
    }
    
    /**
     * All four keys are written every time, empty values included, so saving replaces earlier
     * values rather than merging with them.
     */
    public void saveTo(PropertyCollectionMap props) {
        props.addProperty(PROP_TEXT, getText());
        props.addProperty(PROP_NAME, getName());
        props.addProperty(PROP_ENGINE, getEngine());
        props.addProperty(PROP_FILE, getFile());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

}
