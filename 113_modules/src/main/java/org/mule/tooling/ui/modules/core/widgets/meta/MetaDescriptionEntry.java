/*
 * Holds one descriptive entry (id, caption, description, mode and top and bottom anchors) with an
 * optional OSGi version range and an EE-only flag. It answers whether the entry applies to a given
 * version string or endpoint direction. Setting the range from a MuleVersionRange fills both the
 * range and the EE flag in one call.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.MuleVersionRange;
import org.osgi.framework.Version;

public class MetaDescriptionEntry implements IAnchorAware{

    protected String id;
    private VersionRange range;
    /**
     * Package-private and false until setEEOnly or setRange(MuleVersionRange) changes it.
     */
    boolean eeOnly = false;

    protected String mode;
    protected String description;
    protected String caption;
    
    private String bottomAnchor;

    private String topAnchor;
    
    public boolean isEEOnly() {
        return eeOnly;
    }

    public void setEEOnly(boolean eeOnly) {
        this.eeOnly = eeOnly;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VersionRange getRange() {
        return range;
    }

    /**
     * Copies the version range and the EE flag, so a later setRange(VersionRange) or
     * setRange(String) replaces only the range and keeps the EE flag.
     */
    public void setRange(MuleVersionRange muleVersionRange) {
        setRange(muleVersionRange.getVersionRange());
        setEEOnly(muleVersionRange.isEE());
    }

    public void setRange(VersionRange range) {
        this.range = range;
    }

    /**
     * The text is parsed by the VersionRange constructor, so it must follow the OSGi range syntax.
     */
    public void setRange(String range) {
        this.range = new VersionRange(range);
    }

    /**
     * With no range every version matches. Otherwise one trailing semicolon is dropped, so
     * "3.8.0;" is tested as "3.8.0", and the rest must parse as an OSGi Version.
     */
    public boolean matches(String version) {
        if (range == null) {
            return true;
        }

        if (version.endsWith(";"))
            version = version.substring(0, version.length() - 1);

        return range.isIncluded(new Version(version));
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * With no direction, or no mode or an empty mode, the entry matches. OUTBOUND needs mode
     * "outbound" and any other direction needs "inbound", both compared case-sensitively.
     */
    public boolean matches(EndpointDirection direction) {
        if (direction == null || mode == null || mode.length() <= 0) {
            return true;
        }
        if (direction == EndpointDirection.OUTBOUND) {
            return mode.equals("outbound");
        } else {
            return mode.equals("inbound");
        }
    }

    @Override
    public String toString() {
        return "MetaDescriptionEntry [id=" + id + ", range=" + range + ", eeOnly=" + eeOnly + ", caption=" + caption + "]";
    }

    @Override
    public String getTopAnchor() {
        return topAnchor;
    }
    
    public void setTopAnchor(String topAnchor) {
        this.topAnchor = topAnchor;
    }

    @Override
    public String getBottomAnchor() {
        return bottomAnchor;
    }
    
    public void setBottomAnchor(String bottomAnchor) {
        this.bottomAnchor = bottomAnchor;
    }
    
}
