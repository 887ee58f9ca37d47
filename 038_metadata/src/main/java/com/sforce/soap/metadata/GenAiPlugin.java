/*
 * Maps one metadata record of type GenAiPlugin between Java objects and SOAP XML in the metadata
 * namespace, and adds fourteen fields to the fields inherited from Metadata. Each field has a
 * value, an IsSet flag, a public getter and setter, a protected setter that reads the field from
 * an XmlInputStream, and a private writer. load and write wrap the inherited fields and then this
 * class's fields in one element, visiting them in the same fixed order, and toString lists them in
 * that order too. Each field's TypeInfo descriptor is built on first use and then reused from a
 * per-instance cache keyed by field name.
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

public class GenAiPlugin extends Metadata {
  /**
   * Keyed only by field name, so the first descriptor built for a name is returned for every later
   * lookup, whatever arguments those calls pass. Every call site in this class passes the same
   * arguments for a given name, which keeps the cache consistent; a changed argument at only one
   * site would be ignored once the name is cached. Being transient, the map is left out of Java
   * serialization.
   */
  private transient Map<String, TypeInfo> typeInfoCache =
      new HashMap<String, TypeInfo>();

  /**
   * Returns the cached descriptor for fieldName, or builds one from the remaining arguments and
   * stores it. minOccurs and maxOccurs give the allowed element count: 0 and 1 for an optional
   * single value, 1 and 1 for a required one, and 0 and -1 for a list with no upper bound.
   */
  private TypeInfo _lookupTypeInfo(String fieldName, String namespace,
      String name, String typeNS, String type,
      int minOccurs, int maxOccurs, boolean elementForm) {
    TypeInfo typeInfo = (TypeInfo)typeInfoCache.get(fieldName);
    if (typeInfo == null) {
      typeInfo = new TypeInfo(namespace, name, typeNS, type,
          minOccurs, maxOccurs, elementForm);
      typeInfoCache.put(fieldName, typeInfo);
    }
    return typeInfo;
  }

  /**
   * Records whether a value was ever assigned, through either setter. The writer hands this flag
   * to writeObject along with the value, so an untouched field can be told apart from one set to
   * the same value on purpose.
   */
  private boolean aiPluginUtterancesIsSet = false;

  /**
   * Starts as an empty array rather than null, so the getter returns a usable array before any
   * set, or after a load whose input had no aiPluginUtterances element.
   */
  private AiPluginUtteranceDef[] aiPluginUtterances = new AiPluginUtteranceDef[0];

  public AiPluginUtteranceDef[] getAiPluginUtterances() {
    return aiPluginUtterances;
  }

  /**
   * Keeps the caller's array reference without copying it, so later changes to that array show up
   * here. Passing null is accepted and still marks the field as set.
   */
  public void setAiPluginUtterances(AiPluginUtteranceDef[] aiPluginUtterances) {
    this.aiPluginUtterances = aiPluginUtterances;
    this.aiPluginUtterancesIsSet = true;
  }

  /**
   * Reads the field only when the next element in the stream is aiPluginUtterances. Otherwise
   * neither the value nor the IsSet flag changes, and the next reader in loadFields1 inspects the
   * same element. A successful read goes through the public setter, which marks the field as set.
   */
  protected void setAiPluginUtterances(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    // maxOccurs -1 describes a repeating element, so readObject is given the array class and
    // returns every matching element as one array.
    if (typeMapper.isElement(__in, _lookupTypeInfo("aiPluginUtterances", "http://soap.sforce.com/2006/04/metadata", "aiPluginUtterances", "http://soap.sforce.com/2006/04/metadata", "AiPluginUtteranceDef", 0, -1, true))) {
      setAiPluginUtterances(
        (AiPluginUtteranceDef[])typeMapper.readObject(__in, _lookupTypeInfo("aiPluginUtterances", "http://soap.sforce.com/2006/04/metadata", "aiPluginUtterances", "http://soap.sforce.com/2006/04/metadata", "AiPluginUtteranceDef", 0, -1, true), AiPluginUtteranceDef[].class)
        );
    }
  }

  /**
   * Passes the value together with its IsSet flag to writeObject, which decides from the
   * descriptor and the flag what to emit.
   */
  private void writeFieldAiPluginUtterances(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("aiPluginUtterances", "http://soap.sforce.com/2006/04/metadata", "aiPluginUtterances", "http://soap.sforce.com/2006/04/metadata", "AiPluginUtteranceDef", 0, -1, true), aiPluginUtterances, aiPluginUtterancesIsSet);
  }

  private boolean canEscalateIsSet = false;

  /**
   * A primitive boolean that defaults to false. Only canEscalateIsSet shows whether false was set
   * on purpose or never assigned.
   */
  private boolean canEscalate;

  public boolean getCanEscalate() {
    return canEscalate;
  }

  /**
   * Returns the same value as getCanEscalate; both accessor styles are offered for the boolean.
   */
  public boolean isCanEscalate() {
    return canEscalate;
  }

  public void setCanEscalate(boolean canEscalate) {
    this.canEscalate = canEscalate;
    this.canEscalateIsSet = true;
  }

  protected void setCanEscalate(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    // The descriptor names the XML Schema boolean type, so readBoolean parses the element text
    // into a primitive.
    if (typeMapper.isElement(__in, _lookupTypeInfo("canEscalate", "http://soap.sforce.com/2006/04/metadata", "canEscalate", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true))) {
      setCanEscalate(
        typeMapper.readBoolean(__in, _lookupTypeInfo("canEscalate", "http://soap.sforce.com/2006/04/metadata", "canEscalate", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), boolean.class)
        );
    }
  }

  private void writeFieldCanEscalate(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("canEscalate", "http://soap.sforce.com/2006/04/metadata", "canEscalate", "http://www.w3.org/2001/XMLSchema", "boolean", 0, 1, true), canEscalate, canEscalateIsSet);
  }

  private boolean descriptionIsSet = false;

  /**
   * An optional string: minOccurs 0, so its absence from the input leaves it null.
   */
  private String description;

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
    this.descriptionIsSet = true;
  }

  protected void setDescription(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("description", "http://soap.sforce.com/2006/04/metadata", "description", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setDescription(
        typeMapper.readString(__in, _lookupTypeInfo("description", "http://soap.sforce.com/2006/04/metadata", "description", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), String.class)
        );
    }
  }

  private void writeFieldDescription(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("description", "http://soap.sforce.com/2006/04/metadata", "description", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), description, descriptionIsSet);
  }

  private boolean developerNameIsSet = false;

  /**
   * developerName is one of four required fields, with minOccurs 1; language, masterLabel and
   * pluginType are the others.
   */
  private String developerName;

  public String getDeveloperName() {
    return developerName;
  }

  public void setDeveloperName(String developerName) {
    this.developerName = developerName;
    this.developerNameIsSet = true;
  }

  protected void setDeveloperName(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    // Uses verifyElement rather than isElement, matching the minOccurs of 1 in this descriptor.
    // All four required fields read this way, while the optional fields and lists use isElement.
    if (typeMapper.verifyElement(__in, _lookupTypeInfo("developerName", "http://soap.sforce.com/2006/04/metadata", "developerName", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true))) {
      setDeveloperName(
        typeMapper.readString(__in, _lookupTypeInfo("developerName", "http://soap.sforce.com/2006/04/metadata", "developerName", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true), String.class)
        );
    }
  }

  private void writeFieldDeveloperName(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("developerName", "http://soap.sforce.com/2006/04/metadata", "developerName", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true), developerName, developerNameIsSet);
  }

  private boolean genAiFunctionsIsSet = false;

  /**
   * Holds the same element type as localActionLinks, but the different field name gives it its own
   * cached descriptor and element name.
   */
  private GenAiPluginFunctionDef[] genAiFunctions = new GenAiPluginFunctionDef[0];

  public GenAiPluginFunctionDef[] getGenAiFunctions() {
    return genAiFunctions;
  }

  public void setGenAiFunctions(GenAiPluginFunctionDef[] genAiFunctions) {
    this.genAiFunctions = genAiFunctions;
    this.genAiFunctionsIsSet = true;
  }

  protected void setGenAiFunctions(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("genAiFunctions", "http://soap.sforce.com/2006/04/metadata", "genAiFunctions", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginFunctionDef", 0, -1, true))) {
      setGenAiFunctions(
        (GenAiPluginFunctionDef[])typeMapper.readObject(__in, _lookupTypeInfo("genAiFunctions", "http://soap.sforce.com/2006/04/metadata", "genAiFunctions", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginFunctionDef", 0, -1, true), GenAiPluginFunctionDef[].class)
        );
    }
  }

  private void writeFieldGenAiFunctions(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("genAiFunctions", "http://soap.sforce.com/2006/04/metadata", "genAiFunctions", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginFunctionDef", 0, -1, true), genAiFunctions, genAiFunctionsIsSet);
  }

  private boolean genAiPluginInstructionsIsSet = false;

  /**
   * Repeating instruction entries; like the other arrays it defaults to empty.
   */
  private GenAiPluginInstructionDef[] genAiPluginInstructions = new GenAiPluginInstructionDef[0];

  public GenAiPluginInstructionDef[] getGenAiPluginInstructions() {
    return genAiPluginInstructions;
  }

  public void setGenAiPluginInstructions(GenAiPluginInstructionDef[] genAiPluginInstructions) {
    this.genAiPluginInstructions = genAiPluginInstructions;
    this.genAiPluginInstructionsIsSet = true;
  }

  protected void setGenAiPluginInstructions(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("genAiPluginInstructions", "http://soap.sforce.com/2006/04/metadata", "genAiPluginInstructions", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginInstructionDef", 0, -1, true))) {
      setGenAiPluginInstructions(
        (GenAiPluginInstructionDef[])typeMapper.readObject(__in, _lookupTypeInfo("genAiPluginInstructions", "http://soap.sforce.com/2006/04/metadata", "genAiPluginInstructions", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginInstructionDef", 0, -1, true), GenAiPluginInstructionDef[].class)
        );
    }
  }

  private void writeFieldGenAiPluginInstructions(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("genAiPluginInstructions", "http://soap.sforce.com/2006/04/metadata", "genAiPluginInstructions", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginInstructionDef", 0, -1, true), genAiPluginInstructions, genAiPluginInstructionsIsSet);
  }

  private boolean languageIsSet = false;

  /**
   * A required string; its reader uses verifyElement, like developerName.
   */
  private String language;

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
    this.languageIsSet = true;
  }

  protected void setLanguage(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.verifyElement(__in, _lookupTypeInfo("language", "http://soap.sforce.com/2006/04/metadata", "language", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true))) {
      setLanguage(
        typeMapper.readString(__in, _lookupTypeInfo("language", "http://soap.sforce.com/2006/04/metadata", "language", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true), String.class)
        );
    }
  }

  private void writeFieldLanguage(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("language", "http://soap.sforce.com/2006/04/metadata", "language", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true), language, languageIsSet);
  }

  private boolean localActionLinksIsSet = false;

  /**
   * Shares the GenAiPluginFunctionDef element type with genAiFunctions; only the element name
   * tells the two lists apart in the XML.
   */
  private GenAiPluginFunctionDef[] localActionLinks = new GenAiPluginFunctionDef[0];

  public GenAiPluginFunctionDef[] getLocalActionLinks() {
    return localActionLinks;
  }

  public void setLocalActionLinks(GenAiPluginFunctionDef[] localActionLinks) {
    this.localActionLinks = localActionLinks;
    this.localActionLinksIsSet = true;
  }

  protected void setLocalActionLinks(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("localActionLinks", "http://soap.sforce.com/2006/04/metadata", "localActionLinks", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginFunctionDef", 0, -1, true))) {
      setLocalActionLinks(
        (GenAiPluginFunctionDef[])typeMapper.readObject(__in, _lookupTypeInfo("localActionLinks", "http://soap.sforce.com/2006/04/metadata", "localActionLinks", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginFunctionDef", 0, -1, true), GenAiPluginFunctionDef[].class)
        );
    }
  }

  private void writeFieldLocalActionLinks(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("localActionLinks", "http://soap.sforce.com/2006/04/metadata", "localActionLinks", "http://soap.sforce.com/2006/04/metadata", "GenAiPluginFunctionDef", 0, -1, true), localActionLinks, localActionLinksIsSet);
  }

  private boolean localActionsIsSet = false;

  /**
   * Unlike the two function-definition lists, this list holds GenAiFunction objects.
   */
  private GenAiFunction[] localActions = new GenAiFunction[0];

  public GenAiFunction[] getLocalActions() {
    return localActions;
  }

  public void setLocalActions(GenAiFunction[] localActions) {
    this.localActions = localActions;
    this.localActionsIsSet = true;
  }

  protected void setLocalActions(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("localActions", "http://soap.sforce.com/2006/04/metadata", "localActions", "http://soap.sforce.com/2006/04/metadata", "GenAiFunction", 0, -1, true))) {
      setLocalActions(
        (GenAiFunction[])typeMapper.readObject(__in, _lookupTypeInfo("localActions", "http://soap.sforce.com/2006/04/metadata", "localActions", "http://soap.sforce.com/2006/04/metadata", "GenAiFunction", 0, -1, true), GenAiFunction[].class)
        );
    }
  }

  private void writeFieldLocalActions(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("localActions", "http://soap.sforce.com/2006/04/metadata", "localActions", "http://soap.sforce.com/2006/04/metadata", "GenAiFunction", 0, -1, true), localActions, localActionsIsSet);
  }

  private boolean localDeveloperNameIsSet = false;

  /**
   * Optional, unlike developerName: its reader uses isElement with minOccurs 0.
   */
  private String localDeveloperName;

  public String getLocalDeveloperName() {
    return localDeveloperName;
  }

  public void setLocalDeveloperName(String localDeveloperName) {
    this.localDeveloperName = localDeveloperName;
    this.localDeveloperNameIsSet = true;
  }

  protected void setLocalDeveloperName(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("localDeveloperName", "http://soap.sforce.com/2006/04/metadata", "localDeveloperName", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setLocalDeveloperName(
        typeMapper.readString(__in, _lookupTypeInfo("localDeveloperName", "http://soap.sforce.com/2006/04/metadata", "localDeveloperName", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), String.class)
        );
    }
  }

  private void writeFieldLocalDeveloperName(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("localDeveloperName", "http://soap.sforce.com/2006/04/metadata", "localDeveloperName", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), localDeveloperName, localDeveloperNameIsSet);
  }

  private boolean masterLabelIsSet = false;

  /**
   * A required string, read with verifyElement.
   */
  private String masterLabel;

  public String getMasterLabel() {
    return masterLabel;
  }

  public void setMasterLabel(String masterLabel) {
    this.masterLabel = masterLabel;
    this.masterLabelIsSet = true;
  }

  protected void setMasterLabel(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.verifyElement(__in, _lookupTypeInfo("masterLabel", "http://soap.sforce.com/2006/04/metadata", "masterLabel", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true))) {
      setMasterLabel(
        typeMapper.readString(__in, _lookupTypeInfo("masterLabel", "http://soap.sforce.com/2006/04/metadata", "masterLabel", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true), String.class)
        );
    }
  }

  private void writeFieldMasterLabel(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("masterLabel", "http://soap.sforce.com/2006/04/metadata", "masterLabel", "http://www.w3.org/2001/XMLSchema", "string", 1, 1, true), masterLabel, masterLabelIsSet);
  }

  private boolean pluginTypeIsSet = false;

  /**
   * The only single-valued field whose type is in the metadata namespace rather than XML Schema,
   * so it is read with readObject and cast, not with readString or readBoolean.
   */
  private PluginType pluginType;

  public PluginType getPluginType() {
    return pluginType;
  }

  public void setPluginType(PluginType pluginType) {
    this.pluginType = pluginType;
    this.pluginTypeIsSet = true;
  }

  protected void setPluginType(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    // Required, with minOccurs 1, so it is checked with verifyElement like the three required
    // strings.
    if (typeMapper.verifyElement(__in, _lookupTypeInfo("pluginType", "http://soap.sforce.com/2006/04/metadata", "pluginType", "http://soap.sforce.com/2006/04/metadata", "PluginType", 1, 1, true))) {
      setPluginType(
        (PluginType)typeMapper.readObject(__in, _lookupTypeInfo("pluginType", "http://soap.sforce.com/2006/04/metadata", "pluginType", "http://soap.sforce.com/2006/04/metadata", "PluginType", 1, 1, true), PluginType.class)
        );
    }
  }

  private void writeFieldPluginType(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("pluginType", "http://soap.sforce.com/2006/04/metadata", "pluginType", "http://soap.sforce.com/2006/04/metadata", "PluginType", 1, 1, true), pluginType, pluginTypeIsSet);
  }

  private boolean scopeIsSet = false;

  /**
   * Optional string; it stays null when the input has no scope element.
   */
  private String scope;

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
    this.scopeIsSet = true;
  }

  protected void setScope(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("scope", "http://soap.sforce.com/2006/04/metadata", "scope", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setScope(
        typeMapper.readString(__in, _lookupTypeInfo("scope", "http://soap.sforce.com/2006/04/metadata", "scope", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), String.class)
        );
    }
  }

  private void writeFieldScope(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("scope", "http://soap.sforce.com/2006/04/metadata", "scope", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), scope, scopeIsSet);
  }

  private boolean sourceIsSet = false;

  /**
   * Optional string and the last field in both the read and the write order.
   */
  private String source;

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
    this.sourceIsSet = true;
  }

  protected void setSource(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, _lookupTypeInfo("source", "http://soap.sforce.com/2006/04/metadata", "source", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true))) {
      setSource(
        typeMapper.readString(__in, _lookupTypeInfo("source", "http://soap.sforce.com/2006/04/metadata", "source", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), String.class)
        );
    }
  }

  private void writeFieldSource(XmlOutputStream __out, TypeMapper typeMapper) throws IOException{
    typeMapper.writeObject(__out, _lookupTypeInfo("source", "http://soap.sforce.com/2006/04/metadata", "source", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true), source, sourceIsSet);
  }

  /**
   * Writes the start tag named by __element, then an xsi:type attribute naming GenAiPlugin in the
   * metadata namespace so that the type is stated on the element itself, then all fields, then the
   * matching end tag.
   */
  public void write(QName __element, XmlOutputStream __out, TypeMapper typeMapper)
    throws IOException {
    __out.writeStartTag(__element.getNamespaceURI(), __element.getLocalPart());
    typeMapper.writeXsiType(__out, "http://soap.sforce.com/2006/04/metadata", "GenAiPlugin");
    writeFields(__out, typeMapper);
    __out.writeEndTag(__element.getNamespaceURI(), __element.getLocalPart());
  }

  /**
   * The inherited Metadata fields are written before this class's fields. loadFields reads in the
   * same order, so the two methods must change together.
   */
  protected void writeFields(XmlOutputStream __out, TypeMapper typeMapper)
    throws IOException {
    super.writeFields(__out, typeMapper);
    writeFields1(__out, typeMapper);
  }

  /**
   * Consumes the wrapper's start tag, fills the fields from its children, then consumes the end
   * tag. The caller must leave the stream positioned at this element's start tag.
   */
  public void load(XmlInputStream __in, TypeMapper typeMapper)
    throws IOException, ConnectionException {
    typeMapper.consumeStartTag(__in);
    loadFields(__in, typeMapper);
    typeMapper.consumeEndTag(__in);
  }

  /**
   * Lets the superclass read its fields first, so by the time loadFields1 runs the stream is
   * positioned at this class's first child element.
   */
  protected void loadFields(XmlInputStream __in, TypeMapper typeMapper)
      throws IOException, ConnectionException {
    super.loadFields(__in, typeMapper);
    loadFields1(__in, typeMapper);
  }

  /**
   * Produces "[GenAiPlugin ", the superclass text, one line per field from toString1, and a
   * closing "]" with a newline.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[GenAiPlugin ");
    sb.append(super.toString());
    toString1(sb);
    sb.append("]\n");
    return sb.toString();
  }

  /**
   * Appends one field as a space, the name, and the value in single quotes, followed by a newline.
   * For example, name "scope" with value "x" gives " scope='x'" and then a line break.
   * Verbose.toString turns the value into the text that is shown.
   */
  private void toStringHelper(StringBuilder sb, String name, Object value) {
    sb.append(' ').append(name).append("='").append(Verbose.toString(value)).append("'\n");
  }
  /**
   * Emits the fields in alphabetical order of element name. loadFields1 expects this same order,
   * because each reader only looks at the element currently at the head of the stream.
   */
  private void writeFields1(XmlOutputStream __out, TypeMapper typeMapper)
    throws IOException {
    writeFieldAiPluginUtterances(__out, typeMapper);
    writeFieldCanEscalate(__out, typeMapper);
    writeFieldDescription(__out, typeMapper);
    writeFieldDeveloperName(__out, typeMapper);
    writeFieldGenAiFunctions(__out, typeMapper);
    writeFieldGenAiPluginInstructions(__out, typeMapper);
    writeFieldLanguage(__out, typeMapper);
    writeFieldLocalActionLinks(__out, typeMapper);
    writeFieldLocalActions(__out, typeMapper);
    writeFieldLocalDeveloperName(__out, typeMapper);
    writeFieldMasterLabel(__out, typeMapper);
    writeFieldPluginType(__out, typeMapper);
    writeFieldScope(__out, typeMapper);
    writeFieldSource(__out, typeMapper);
  }

  /**
   * Calls the stream readers in the order writeFields1 writes them. An optional element that is
   * absent is skipped without consuming input. For example, if developerName directly follows
   * aiPluginUtterances, the canEscalate and description readers each find a different element and
   * do nothing, and then the developerName reader consumes it. An element that appears out of this
   * order is not picked up by the reader it belongs to.
   */
  private void loadFields1(XmlInputStream __in, TypeMapper typeMapper)
    throws IOException, ConnectionException {
    setAiPluginUtterances(__in, typeMapper);
    setCanEscalate(__in, typeMapper);
    setDescription(__in, typeMapper);
    setDeveloperName(__in, typeMapper);
    setGenAiFunctions(__in, typeMapper);
    setGenAiPluginInstructions(__in, typeMapper);
    setLanguage(__in, typeMapper);
    setLocalActionLinks(__in, typeMapper);
    setLocalActions(__in, typeMapper);
    setLocalDeveloperName(__in, typeMapper);
    setMasterLabel(__in, typeMapper);
    setPluginType(__in, typeMapper);
    setScope(__in, typeMapper);
    setSource(__in, typeMapper);
  }

  /**
   * Lists every field whether or not its IsSet flag is true, so untouched fields appear with their
   * defaults: null, false, or an empty array.
   */
  private void toString1(StringBuilder sb) {
    toStringHelper(sb, "aiPluginUtterances", aiPluginUtterances);
    toStringHelper(sb, "canEscalate", canEscalate);
    toStringHelper(sb, "description", description);
    toStringHelper(sb, "developerName", developerName);
    toStringHelper(sb, "genAiFunctions", genAiFunctions);
    toStringHelper(sb, "genAiPluginInstructions", genAiPluginInstructions);
    toStringHelper(sb, "language", language);
    toStringHelper(sb, "localActionLinks", localActionLinks);
    toStringHelper(sb, "localActions", localActions);
    toStringHelper(sb, "localDeveloperName", localDeveloperName);
    toStringHelper(sb, "masterLabel", masterLabel);
    toStringHelper(sb, "pluginType", pluginType);
    toStringHelper(sb, "scope", scope);
    toStringHelper(sb, "source", source);
  }
}
