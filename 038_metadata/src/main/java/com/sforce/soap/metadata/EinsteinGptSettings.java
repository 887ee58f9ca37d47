/*
 * Holds eleven optional boolean settings for one metadata component and converts them to and from
 * SOAP XML. Each flag has a value field paired with a set-marker, a getter, an is-accessor and a
 * setter, plus a protected reader that fills it from an XmlInputStream and a private writer that
 * emits it through a TypeMapper. write and load wrap the element tags and call writeFields and
 * loadFields. Those run the parent Metadata fields first and then these flags in one fixed order.
 * The per-instance typeInfoCache is shared by every reader and writer, so each field's schema
 * description is built once.
 */
package com.sforce.soap.metadata;

import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.TypeInfo;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import com.sforce.ws.util.Verbose;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Extends Metadata, so the inherited fields are written and read before the flags declared here,
 * and the xsi:type written in write names this subtype.
 */
public class EinsteinGptSettings extends Metadata {

    /**
     * Maps a field name to its TypeInfo. It starts empty for each instance, fills lazily as fields
     * are read or written, and is marked transient, so Java serialization skips it.
     */
    private transient Map<String, TypeInfo> typeInfoCache = new HashMap<String, TypeInfo>();

    /**
     * Returns the cached TypeInfo for fieldName and builds it from the remaining arguments only on
     * the first call. Later calls ignore those arguments, so every call site for one field must
     * pass identical values. For example, the reader and writer of enableAIModelBeta both pass
     * minimum 0, maximum 1 and nillable true, and whichever runs first builds the entry the other
     * reuses.
     */
    private TypeInfo _lookupTypeInfo(String fieldName, String namespace, String name, String typeNS, String type, int minOcc, int maxOcc, boolean nillable) {
        TypeInfo typeInfo = typeInfoCache.get(fieldName);
        // A miss happens at most once per field per instance, and no entry is ever removed, so the
        // map holds at most eleven entries, one per flag name used below.
        if(typeInfo == null) {
            typeInfo = new TypeInfo(namespace, name, typeNS, type, minOcc, maxOcc, nillable);
            typeInfoCache.put(fieldName, typeInfo);
        }
        return typeInfo;
    }

    /**
     * Stays false until the setter runs, either directly or through the XML reader below. The
     * value field is a primitive, so false alone cannot show whether the flag was ever assigned;
     * this marker travels with it to the writer.
     */
    private boolean disableAIProviderRegionFallback__is_set = false;

    /**
     * Defaults to false when never set or when its element is absent from loaded XML.
     */
    private boolean disableAIProviderRegionFallback;

    /**
     * Both this getter and the is-accessor return the raw field, so an unset flag reads as false
     * exactly like an explicit false; the set-marker has no public accessor.
     */
    public boolean getDisableAIProviderRegionFallback() {
        return disableAIProviderRegionFallback;
    }

    public boolean isDisableAIProviderRegionFallback() {
        return disableAIProviderRegionFallback;
    }

    /**
     * Assigning through this setter, even to false, marks the field as set, which changes what is
     * handed to the writer.
     */
    public void setDisableAIProviderRegionFallback(boolean disableAIProviderRegionFallback) {
        this.disableAIProviderRegionFallback = disableAIProviderRegionFallback;
        this.disableAIProviderRegionFallback__is_set = true;
    }

    /**
     * Reads the flag only when the next element in the stream is this field's element. Otherwise
     * it leaves both the value and the set-marker untouched, which is how the optional element
     * (minimum 0, maximum 1) is passed over.
     */
    protected void setDisableAIProviderRegionFallback(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        // Looks at the upcoming tag without consuming it, so a failed isElement test leaves the
        // stream for the next field's reader.
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("disableAIProviderRegionFallback", "http://soap.sforce.com/2006/04/metadata", "disableAIProviderRegionFallback", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            // Goes through the public setter rather than assigning the field, so a value read from
            // XML also marks the field as set and reaches the writer as set.
            setDisableAIProviderRegionFallback(__typeMapper.readBoolean(__in, _lookupTypeInfo("disableAIProviderRegionFallback", "http://soap.sforce.com/2006/04/metadata", "disableAIProviderRegionFallback", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldDisableAIProviderRegionFallback(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        // Hands the value and its set-marker to the mapper together. The element name and the XML
        // Schema boolean type come from the cached TypeInfo.
        __typeMapper.writeObject(__out, _lookupTypeInfo("disableAIProviderRegionFallback", "http://soap.sforce.com/2006/04/metadata", "disableAIProviderRegionFallback", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.disableAIProviderRegionFallback, disableAIProviderRegionFallback__is_set);
    }
    /**
     * Same value-plus-marker pairing as the first flag: false here until the setter below is
     * called.
     */
    private boolean enableAIModelBeta__is_set = false;

    private boolean enableAIModelBeta;

    public boolean getEnableAIModelBeta() {
        return enableAIModelBeta;
    }

    public boolean isEnableAIModelBeta() {
        return enableAIModelBeta;
    }

    /**
     * Marks the flag as set alongside the value, so writing back out after an explicit false still
     * reports it as assigned.
     */
    public void setEnableAIModelBeta(boolean enableAIModelBeta) {
        this.enableAIModelBeta = enableAIModelBeta;
        this.enableAIModelBeta__is_set = true;
    }

    /**
     * Must run after the reader for the previous flag and before the next one, because it tests
     * only the single element currently next in the stream.
     */
    protected void setEnableAIModelBeta(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableAIModelBeta", "http://soap.sforce.com/2006/04/metadata", "enableAIModelBeta", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableAIModelBeta(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableAIModelBeta", "http://soap.sforce.com/2006/04/metadata", "enableAIModelBeta", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableAIModelBeta(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableAIModelBeta", "http://soap.sforce.com/2006/04/metadata", "enableAIModelBeta", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableAIModelBeta, enableAIModelBeta__is_set);
    }
    /**
     * Marker for the next flag; a fresh instance has all eleven markers false, so nothing local is
     * reported as set until a setter or reader runs.
     */
    private boolean enableAIProviderAWSBedrock__is_set = false;

    private boolean enableAIProviderAWSBedrock;

    public boolean getEnableAIProviderAWSBedrock() {
        return enableAIProviderAWSBedrock;
    }

    public boolean isEnableAIProviderAWSBedrock() {
        return enableAIProviderAWSBedrock;
    }

    public void setEnableAIProviderAWSBedrock(boolean enableAIProviderAWSBedrock) {
        this.enableAIProviderAWSBedrock = enableAIProviderAWSBedrock;
        this.enableAIProviderAWSBedrock__is_set = true;
    }

    /**
     * Absent element means no change: the field keeps whatever it held before loading, false for a
     * new instance.
     */
    protected void setEnableAIProviderAWSBedrock(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableAIProviderAWSBedrock", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderAWSBedrock", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableAIProviderAWSBedrock(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableAIProviderAWSBedrock", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderAWSBedrock", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableAIProviderAWSBedrock(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableAIProviderAWSBedrock", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderAWSBedrock", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableAIProviderAWSBedrock, enableAIProviderAWSBedrock__is_set);
    }
    /**
     * Same pairing again; toString prints this value but never the marker.
     */
    private boolean enableAIProviderAzureOpenAI__is_set = false;

    private boolean enableAIProviderAzureOpenAI;

    public boolean getEnableAIProviderAzureOpenAI() {
        return enableAIProviderAzureOpenAI;
    }

    public boolean isEnableAIProviderAzureOpenAI() {
        return enableAIProviderAzureOpenAI;
    }

    public void setEnableAIProviderAzureOpenAI(boolean enableAIProviderAzureOpenAI) {
        this.enableAIProviderAzureOpenAI = enableAIProviderAzureOpenAI;
        this.enableAIProviderAzureOpenAI__is_set = true;
    }

    /**
     * Matches only on this element's name in the metadata namespace; any other next element is
     * left in place for the following reader.
     */
    protected void setEnableAIProviderAzureOpenAI(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableAIProviderAzureOpenAI", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderAzureOpenAI", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableAIProviderAzureOpenAI(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableAIProviderAzureOpenAI", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderAzureOpenAI", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableAIProviderAzureOpenAI(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableAIProviderAzureOpenAI", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderAzureOpenAI", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableAIProviderAzureOpenAI, enableAIProviderAzureOpenAI__is_set);
    }
    /**
     * Set-marker for the next flag, flipped only by its setter.
     */
    private boolean enableAIProviderGoogleVertex__is_set = false;

    private boolean enableAIProviderGoogleVertex;

    public boolean getEnableAIProviderGoogleVertex() {
        return enableAIProviderGoogleVertex;
    }

    public boolean isEnableAIProviderGoogleVertex() {
        return enableAIProviderGoogleVertex;
    }

    public void setEnableAIProviderGoogleVertex(boolean enableAIProviderGoogleVertex) {
        this.enableAIProviderGoogleVertex = enableAIProviderGoogleVertex;
        this.enableAIProviderGoogleVertex__is_set = true;
    }

    /**
     * Calls the public setter on success, so this flag is marked set just like one assigned in
     * code.
     */
    protected void setEnableAIProviderGoogleVertex(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableAIProviderGoogleVertex", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderGoogleVertex", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableAIProviderGoogleVertex(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableAIProviderGoogleVertex", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderGoogleVertex", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableAIProviderGoogleVertex(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableAIProviderGoogleVertex", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderGoogleVertex", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableAIProviderGoogleVertex, enableAIProviderGoogleVertex__is_set);
    }
    /**
     * Set-marker for the next flag, with the same false default as the rest.
     */
    private boolean enableAIProviderOpenAI__is_set = false;

    private boolean enableAIProviderOpenAI;

    public boolean getEnableAIProviderOpenAI() {
        return enableAIProviderOpenAI;
    }

    public boolean isEnableAIProviderOpenAI() {
        return enableAIProviderOpenAI;
    }

    public void setEnableAIProviderOpenAI(boolean enableAIProviderOpenAI) {
        this.enableAIProviderOpenAI = enableAIProviderOpenAI;
        this.enableAIProviderOpenAI__is_set = true;
    }

    /**
     * Sixth of the eleven readers in loadFields1; its position there must match its element's
     * position in the XML.
     */
    protected void setEnableAIProviderOpenAI(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableAIProviderOpenAI", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderOpenAI", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableAIProviderOpenAI(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableAIProviderOpenAI", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderOpenAI", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableAIProviderOpenAI(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableAIProviderOpenAI", "http://soap.sforce.com/2006/04/metadata", "enableAIProviderOpenAI", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableAIProviderOpenAI, enableAIProviderOpenAI__is_set);
    }
    /**
     * Set-marker for the next flag, flipped only by its setter.
     */
    private boolean enableEinsteinGPTDeployPromptTemplatesAsActive__is_set = false;

    private boolean enableEinsteinGPTDeployPromptTemplatesAsActive;

    public boolean getEnableEinsteinGPTDeployPromptTemplatesAsActive() {
        return enableEinsteinGPTDeployPromptTemplatesAsActive;
    }

    public boolean isEnableEinsteinGPTDeployPromptTemplatesAsActive() {
        return enableEinsteinGPTDeployPromptTemplatesAsActive;
    }

    public void setEnableEinsteinGPTDeployPromptTemplatesAsActive(boolean enableEinsteinGPTDeployPromptTemplatesAsActive) {
        this.enableEinsteinGPTDeployPromptTemplatesAsActive = enableEinsteinGPTDeployPromptTemplatesAsActive;
        this.enableEinsteinGPTDeployPromptTemplatesAsActive__is_set = true;
    }

    /**
     * Uses the field name itself as the cache key, so the long element name is built into a
     * TypeInfo once per instance.
     */
    protected void setEnableEinsteinGPTDeployPromptTemplatesAsActive(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableEinsteinGPTDeployPromptTemplatesAsActive", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGPTDeployPromptTemplatesAsActive", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableEinsteinGPTDeployPromptTemplatesAsActive(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableEinsteinGPTDeployPromptTemplatesAsActive", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGPTDeployPromptTemplatesAsActive", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableEinsteinGPTDeployPromptTemplatesAsActive(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableEinsteinGPTDeployPromptTemplatesAsActive", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGPTDeployPromptTemplatesAsActive", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableEinsteinGPTDeployPromptTemplatesAsActive, enableEinsteinGPTDeployPromptTemplatesAsActive__is_set);
    }
    /**
     * Set-marker for the next flag, flipped only by its setter.
     */
    private boolean enableEinsteinGptAllowUnsafePTInputChanges__is_set = false;

    private boolean enableEinsteinGptAllowUnsafePTInputChanges;

    public boolean getEnableEinsteinGptAllowUnsafePTInputChanges() {
        return enableEinsteinGptAllowUnsafePTInputChanges;
    }

    public boolean isEnableEinsteinGptAllowUnsafePTInputChanges() {
        return enableEinsteinGptAllowUnsafePTInputChanges;
    }

    public void setEnableEinsteinGptAllowUnsafePTInputChanges(boolean enableEinsteinGptAllowUnsafePTInputChanges) {
        this.enableEinsteinGptAllowUnsafePTInputChanges = enableEinsteinGptAllowUnsafePTInputChanges;
        this.enableEinsteinGptAllowUnsafePTInputChanges__is_set = true;
    }

    /**
     * Optional like every flag here: a missing element leaves the marker false rather than failing
     * the load.
     */
    protected void setEnableEinsteinGptAllowUnsafePTInputChanges(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableEinsteinGptAllowUnsafePTInputChanges", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptAllowUnsafePTInputChanges", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableEinsteinGptAllowUnsafePTInputChanges(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableEinsteinGptAllowUnsafePTInputChanges", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptAllowUnsafePTInputChanges", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableEinsteinGptAllowUnsafePTInputChanges(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableEinsteinGptAllowUnsafePTInputChanges", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptAllowUnsafePTInputChanges", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableEinsteinGptAllowUnsafePTInputChanges, enableEinsteinGptAllowUnsafePTInputChanges__is_set);
    }
    /**
     * Set-marker for the next flag, flipped only by its setter.
     */
    private boolean enableEinsteinGptGlobalLangSupport__is_set = false;

    private boolean enableEinsteinGptGlobalLangSupport;

    public boolean getEnableEinsteinGptGlobalLangSupport() {
        return enableEinsteinGptGlobalLangSupport;
    }

    public boolean isEnableEinsteinGptGlobalLangSupport() {
        return enableEinsteinGptGlobalLangSupport;
    }

    public void setEnableEinsteinGptGlobalLangSupport(boolean enableEinsteinGptGlobalLangSupport) {
        this.enableEinsteinGptGlobalLangSupport = enableEinsteinGptGlobalLangSupport;
        this.enableEinsteinGptGlobalLangSupport__is_set = true;
    }

    /**
     * Peek first, then read only on a match, the same two-step test as the other readers.
     */
    protected void setEnableEinsteinGptGlobalLangSupport(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableEinsteinGptGlobalLangSupport", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptGlobalLangSupport", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableEinsteinGptGlobalLangSupport(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableEinsteinGptGlobalLangSupport", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptGlobalLangSupport", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableEinsteinGptGlobalLangSupport(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableEinsteinGptGlobalLangSupport", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptGlobalLangSupport", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableEinsteinGptGlobalLangSupport, enableEinsteinGptGlobalLangSupport__is_set);
    }
    /**
     * Set-marker for the next flag, flipped only by its setter.
     */
    private boolean enableEinsteinGptPlatform__is_set = false;

    private boolean enableEinsteinGptPlatform;

    public boolean getEnableEinsteinGptPlatform() {
        return enableEinsteinGptPlatform;
    }

    public boolean isEnableEinsteinGptPlatform() {
        return enableEinsteinGptPlatform;
    }

    public void setEnableEinsteinGptPlatform(boolean enableEinsteinGptPlatform) {
        this.enableEinsteinGptPlatform = enableEinsteinGptPlatform;
        this.enableEinsteinGptPlatform__is_set = true;
    }

    /**
     * Tenth reader in the sequence, followed only by the reader for the enhanced prompt security
     * flag.
     */
    protected void setEnableEinsteinGptPlatform(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableEinsteinGptPlatform", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptPlatform", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableEinsteinGptPlatform(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableEinsteinGptPlatform", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptPlatform", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    private void writeFieldEnableEinsteinGptPlatform(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableEinsteinGptPlatform", "http://soap.sforce.com/2006/04/metadata", "enableEinsteinGptPlatform", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableEinsteinGptPlatform, enableEinsteinGptPlatform__is_set);
    }
    /**
     * Marker for the last flag in every ordered list below.
     */
    private boolean enableEnhancedPromptSecurity__is_set = false;

    private boolean enableEnhancedPromptSecurity;

    public boolean getEnableEnhancedPromptSecurity() {
        return enableEnhancedPromptSecurity;
    }

    public boolean isEnableEnhancedPromptSecurity() {
        return enableEnhancedPromptSecurity;
    }

    public void setEnableEnhancedPromptSecurity(boolean enableEnhancedPromptSecurity) {
        this.enableEnhancedPromptSecurity = enableEnhancedPromptSecurity;
        this.enableEnhancedPromptSecurity__is_set = true;
    }

    /**
     * Last reader in loadFields1; after it returns, load expects the stream to be at this object's
     * end tag.
     */
    protected void setEnableEnhancedPromptSecurity(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        __in.peekTag();
        if (__typeMapper.isElement(__in, _lookupTypeInfo("enableEnhancedPromptSecurity", "http://soap.sforce.com/2006/04/metadata", "enableEnhancedPromptSecurity", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
            setEnableEnhancedPromptSecurity(__typeMapper.readBoolean(__in, _lookupTypeInfo("enableEnhancedPromptSecurity", "http://soap.sforce.com/2006/04/metadata", "enableEnhancedPromptSecurity", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class));
        }
    }

    /**
     * Last writer called by writeFields1, so its element is the final child before the end tag.
     */
    private void writeFieldEnableEnhancedPromptSecurity(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        __typeMapper.writeObject(__out, _lookupTypeInfo("enableEnhancedPromptSecurity", "http://soap.sforce.com/2006/04/metadata", "enableEnhancedPromptSecurity", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), this.enableEnhancedPromptSecurity, enableEnhancedPromptSecurity__is_set);
    }

    /**
     * Emits one complete element whose tag name is chosen by the caller through __element. The
     * xsi:type always names this type, so a reader can identify the concrete subtype.
     */
    public void write(QName __element, XmlOutputStream __out, TypeMapper __typeMapper)
            throws IOException {
        __out.writeStartTag(__element.getNamespaceURI(), __element.getLocalPart());
        // The type attribute belongs to the start tag, so it must be written before any child
        // content produced by writeFields.
        __typeMapper.writeXsiType(__out, "http://soap.sforce.com/2006/04/metadata", "EinsteinGptSettings");
        // Fields are written between the start tag and the matching end tag, using the same
        // namespace and local name for both.
        writeFields(__out, __typeMapper);
        __out.writeEndTag(__element.getNamespaceURI(), __element.getLocalPart());
    }

    /**
     * Parent fields first, then this type's flags, so the output follows the order that loadFields
     * reads back.
     */
    protected void writeFields(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        super.writeFields(__out, __typeMapper);
        writeFields1(__out, __typeMapper);
    }

    /**
     * Expects the stream to be positioned at this object's start tag; it consumes that tag, fills
     * the fields, then consumes the matching end tag.
     */
    public void load(XmlInputStream __in, TypeMapper __typeMapper)
            throws IOException, ConnectionException {
        __typeMapper.consumeStartTag(__in);
        loadFields(__in, __typeMapper);
        __typeMapper.consumeEndTag(__in);
     }

    /**
     * Reads inherited fields before local ones, mirroring writeFields. Swapping the two calls
     * would make the local readers test the parent's elements first.
     */
    protected void loadFields(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        super.loadFields(__in, __typeMapper);
        loadFields1(__in, __typeMapper);
    }

    /**
     * Builds a bracketed dump: the class label, the parent's text, then one line per flag. For
     * example, with only enableAIModelBeta set to true, that flag's line is a space,
     * enableAIModelBeta=, Verbose.toString(true) in single quotes and a newline. The other ten
     * flags still appear, showing their false values.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[EinsteinGptSettings ");
        sb.append(super.toString());
        // Appended after the parent's text, so the local flags always follow the inherited fields
        // in the output.
        toString1(sb);
        sb.append("]\n");
        return sb.toString();
    }

    /**
     * Formats one entry as a leading space, the name, the value in single quotes and a newline.
     * The boolean argument is boxed to Object for Verbose.toString.
     */
    private void toStringHelper(StringBuilder sb, String name, Object value) {
        sb.append(' ').append(name).append("=\'").append(Verbose.toString(value)).append("\'\n");
    }

    /**
     * Writes the flags in the same order loadFields1 reads them. A new field must be added at the
     * matching position in both lists and in toString1.
     */
    private void writeFields1(XmlOutputStream __out, TypeMapper __typeMapper) throws IOException {
        writeFieldDisableAIProviderRegionFallback(__out, __typeMapper);
        writeFieldEnableAIModelBeta(__out, __typeMapper);
        writeFieldEnableAIProviderAWSBedrock(__out, __typeMapper);
        writeFieldEnableAIProviderAzureOpenAI(__out, __typeMapper);
        writeFieldEnableAIProviderGoogleVertex(__out, __typeMapper);
        writeFieldEnableAIProviderOpenAI(__out, __typeMapper);
        writeFieldEnableEinsteinGPTDeployPromptTemplatesAsActive(__out, __typeMapper);
        writeFieldEnableEinsteinGptAllowUnsafePTInputChanges(__out, __typeMapper);
        writeFieldEnableEinsteinGptGlobalLangSupport(__out, __typeMapper);
        writeFieldEnableEinsteinGptPlatform(__out, __typeMapper);
        writeFieldEnableEnhancedPromptSecurity(__out, __typeMapper);
    }

    /**
     * Each call consumes its element only when it is next, so a missing element simply falls
     * through to the following call. The order of the calls must therefore match the element order
     * in the XML.
     */
    private void loadFields1(XmlInputStream __in, TypeMapper __typeMapper) throws IOException, ConnectionException {
        setDisableAIProviderRegionFallback(__in, __typeMapper);
        setEnableAIModelBeta(__in, __typeMapper);
        setEnableAIProviderAWSBedrock(__in, __typeMapper);
        setEnableAIProviderAzureOpenAI(__in, __typeMapper);
        setEnableAIProviderGoogleVertex(__in, __typeMapper);
        setEnableAIProviderOpenAI(__in, __typeMapper);
        setEnableEinsteinGPTDeployPromptTemplatesAsActive(__in, __typeMapper);
        setEnableEinsteinGptAllowUnsafePTInputChanges(__in, __typeMapper);
        setEnableEinsteinGptGlobalLangSupport(__in, __typeMapper);
        setEnableEinsteinGptPlatform(__in, __typeMapper);
        setEnableEnhancedPromptSecurity(__in, __typeMapper);
    }

    /**
     * Prints raw values and ignores the set-markers, so an unset flag and an explicit false print
     * the same way.
     */
    private void toString1(StringBuilder sb) {
        toStringHelper(sb, "disableAIProviderRegionFallback", disableAIProviderRegionFallback);
        toStringHelper(sb, "enableAIModelBeta", enableAIModelBeta);
        toStringHelper(sb, "enableAIProviderAWSBedrock", enableAIProviderAWSBedrock);
        toStringHelper(sb, "enableAIProviderAzureOpenAI", enableAIProviderAzureOpenAI);
        toStringHelper(sb, "enableAIProviderGoogleVertex", enableAIProviderGoogleVertex);
        toStringHelper(sb, "enableAIProviderOpenAI", enableAIProviderOpenAI);
        toStringHelper(sb, "enableEinsteinGPTDeployPromptTemplatesAsActive", enableEinsteinGPTDeployPromptTemplatesAsActive);
        toStringHelper(sb, "enableEinsteinGptAllowUnsafePTInputChanges", enableEinsteinGptAllowUnsafePTInputChanges);
        toStringHelper(sb, "enableEinsteinGptGlobalLangSupport", enableEinsteinGptGlobalLangSupport);
        toStringHelper(sb, "enableEinsteinGptPlatform", enableEinsteinGptPlatform);
        toStringHelper(sb, "enableEnhancedPromptSecurity", enableEnhancedPromptSecurity);
    }

}
