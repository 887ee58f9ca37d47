/*
 * Models a breakpoint on a Mule message processor, identified by application, configuration and
 * processor path, that observers can watch. It is built fresh, restored from an Eclipse marker's
 * attributes, or copied from another definition. The setters for enabled, conditional and
 * condition script notify Observable observers with a constant naming the changed property, while
 * the other setters change state silently. The path is split by MessageProcessorPathTokenizer to
 * derive display parts, and toBreakpoint converts the definition into the Breakpoint DTO.
 */
package org.mule.tooling.ui.contribution.debugger.service;

import com.garletia.mule.debugger.dto.Breakpoint;
import com.garletia.mule.debugger.commons.MessageProcessorPathTokenizer;

import java.util.List;
import java.util.Observable;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.IconsLocator;
import org.mule.tooling.model.messageflow.path.MulePath;

@SuppressWarnings("deprecation")
public class BreakpointDefinition extends Observable {

    /**
     * These three constants are the argument passed to notifyObservers, so an observer can tell
     * which property changed.
     */
    public static final String SET_ENABLED = "setEnabled";
    public static final String SET_CONDITION_SCRIPT = "setConditionScript";
    public static final String SET_CONDITIONAL = "setConditional";
    private String path;
    private boolean enabled;
    private String conditionScript;
    private boolean isConditional;
    private String appName;
    private String configName;
    private String nodeName;
    private String iconPath;
    /**
     * Set when the object is built; the marker constructor replaces it with the stored value when
     * one exists, and the copy constructor carries it over.
     */
    private long creationTime = System.currentTimeMillis();

    public BreakpointDefinition(String appName, String configName, String path) {
        this.appName = appName;
        this.configName = configName;
        this.path = path;
        // No observer can be registered yet, so these notifications reach nobody and act as plain
        // assignments; conditionScript stays null in this constructor.
        setEnabled(true);
        setConditional(false);
    }

    public BreakpointDefinition(IMarker marker) {
        appName = marker.getAttribute("appName", "");
        configName = marker.getAttribute("configName", "");
        path = marker.getAttribute("path", "");
        // Each getAttribute default applies when the marker lacks that attribute, so a bare marker
        // yields an enabled, unconditional breakpoint with an empty script.
        setEnabled(marker.getAttribute("enabled", true));
        setConditional(marker.getAttribute("conditional", false));
        setConditionScript(marker.getAttribute("condition", ""));
        nodeName = marker.getAttribute("nodeName", null);
        iconPath = marker.getAttribute("iconPath", null);
        // The time is stored as a string attribute; when it is absent, the construction time is
        // kept, and a non-numeric value throws NumberFormatException.
        creationTime = Long.parseLong(marker.getAttribute("creationTime", String.valueOf(creationTime)));
    }

    public BreakpointDefinition(BreakpointDefinition breakpoint) {
        this.appName = breakpoint.getAppName();
        this.configName = breakpoint.getConfigName();
        this.path = breakpoint.getPath();
        setEnabled(breakpoint.isEnabled());
        setConditional(breakpoint.isConditional());
        setConditionScript(breakpoint.getConditionScript());
        this.nodeName = breakpoint.getNodeName();
        this.iconPath = breakpoint.getIconPath();
        this.creationTime = breakpoint.getCreationTime();
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();
        notifyObservers(SET_ENABLED);
    }

    public boolean isConditional() {
        return isConditional;
    }

    public void setConditional(boolean isConditional) {
        this.isConditional = isConditional;
        setChanged();
        notifyObservers(SET_CONDITIONAL);
    }

    public String getConditionScript() {
        return conditionScript;
    }

    public String getFlowName() {
        return MulePath.fromPath(path).getFlowName();
    }

    /**
     * Joins every token from the third onward with "/", skipping the first two. For tokens [a, b,
     * c, d] the result is "c/d"; with three or fewer tokens only "c" or "" results.
     */
    public String getMPNumber() {
        String result = "";
        List<String> split = new MessageProcessorPathTokenizer().tokens(getPath());
        int i = 0;
        for (String element : split) {
            if (i > 1) {
                if (result.isEmpty()) {
                    result = element;
                } else {
                    result += "/" + element;
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Returns the second token of the path, or "" when the path has fewer than two tokens.
     */
    public String getType() {
        List<String> split = new MessageProcessorPathTokenizer().tokens(getPath());
        if (split.size() >= 2) {
            return split.get(1);
        }
        return "";
    }

    /**
     * Drops the condition: the breakpoint's script is empty again.
     */
    public void clearConditionScript() {
        setConditionScript("");
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * The icon of the breakpoint's processor, once its path is known.
     */
    public Image getIconImage() {
        return iconPath == null ? null : IconsLocator.getImage(iconPath);
    }

    /**
     * The breakpoints table's text: the processor's name (else its place in the flow), its flow and application.
     */
    @Override
    public String toString() {
        // A null or empty node name falls back to type and number; for tokens [a, b, c] and no
        // node name this gives "b c - <flow> (<app>)".
        String processor = nodeName != null && !nodeName.isEmpty() ? nodeName : getType() + " " + getMPNumber();
        return processor + " - " + getFlowName() + " (" + appName + ")";
    }

    public void setConditionScript(String conditionScript) {
        this.conditionScript = conditionScript;
        setChanged();
        notifyObservers(SET_CONDITION_SCRIPT);
    }

    /**
     * Only a conditional breakpoint sends its script, wrapped as "#[script]"; otherwise the script
     * is ignored even if set. The configuration name is never passed to the DTO.
     */
    public Breakpoint toBreakpoint() {
        if (isConditional) {
            return new Breakpoint(path, "#[" + getConditionScript() + "]", appName);
        }
        return new Breakpoint(path, appName);
    }

    /**
     * Hashes the same three fields that equals compares, so equal definitions share a hash;
     * changing appName, configName or path while the object sits in a hash-based collection would
     * strand it.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appName == null) ? 0 : appName.hashCode());
        result = prime * result + ((configName == null) ? 0 : configName.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass instance compare equal to a plain definition with the same
        // three fields.
        if (!(obj instanceof BreakpointDefinition))
            return false;
        BreakpointDefinition other = (BreakpointDefinition) obj;
        if (appName == null) {
            if (other.appName != null)
                return false;
        } else if (!appName.equals(other.appName))
            return false;
        if (configName == null) {
            if (other.configName != null)
                return false;
        } else if (!configName.equals(other.configName))
            return false;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }

    public String getAppName() {
        return appName;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * Unlike the enabled and condition setters, this changes identity (equals and hashCode)
     * without notifying observers.
     */
    public void setPath(String path) {
        this.path = path;
    }

}
