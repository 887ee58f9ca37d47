// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * The root of an editor definition document: the XML namespace (prefix and URL) whose elements it describes and
 * the components it holds. Every element kind is listed here so that a context built on this class reads them all.
 */
@XmlRootElement(name = "namespace")
@XmlSeeAlso({
    // Alternative, Keyword, KeywordSet and RequiredSetAlternatives are listed first, from this
    // package. A class must appear here for a JAXB context created on Namespace alone to know it.
    // A kind left out is not bound to its class when it is read among the components.
    org.mule.tooling.editor.model.Alternative.class,
    org.mule.tooling.editor.model.Keyword.class,
    org.mule.tooling.editor.model.KeywordSet.class,
    org.mule.tooling.editor.model.RequiredSetAlternatives.class,
    org.mule.tooling.editor.model.contribution.CloudConnector.class,
    org.mule.tooling.editor.model.contribution.CloudConnectorMessageSource.class,
    org.mule.tooling.editor.model.contribution.Component.class,
    org.mule.tooling.editor.model.contribution.Connector.class,
    org.mule.tooling.editor.model.contribution.Container.class,
    org.mule.tooling.editor.model.contribution.Endpoint.class,
    org.mule.tooling.editor.model.contribution.Filter.class,
    org.mule.tooling.editor.model.contribution.Flow.class,
    org.mule.tooling.editor.model.contribution.GraphicalContainer.class,
    org.mule.tooling.editor.model.contribution.Nested.class,
    org.mule.tooling.editor.model.contribution.NestedContainer.class,
    org.mule.tooling.editor.model.contribution.Pattern.class,
    org.mule.tooling.editor.model.contribution.Route.class,
    org.mule.tooling.editor.model.contribution.Splitter.class,
    org.mule.tooling.editor.model.contribution.Transformer.class,
    org.mule.tooling.editor.model.contribution.global.Global.class,
    org.mule.tooling.editor.model.contribution.global.GlobalCloudConnector.class,
    org.mule.tooling.editor.model.contribution.global.GlobalEndpoint.class,
    org.mule.tooling.editor.model.contribution.global.GlobalFilter.class,
    org.mule.tooling.editor.model.contribution.global.GlobalTransformer.class,
    org.mule.tooling.editor.model.element.AttributeCategory.class,
    org.mule.tooling.editor.model.element.BooleanEditor.class,
    org.mule.tooling.editor.model.element.Button.class,
    org.mule.tooling.editor.model.element.Case.class,
    org.mule.tooling.editor.model.element.ChildController.class,
    org.mule.tooling.editor.model.element.ChildElement.class,
    org.mule.tooling.editor.model.element.ClassNameEditor.class,
    org.mule.tooling.editor.model.element.ContentEditor.class,
    org.mule.tooling.editor.model.element.Custom.class,
    org.mule.tooling.editor.model.element.DWScript.class,
    org.mule.tooling.editor.model.element.DateTimeEditor.class,
    org.mule.tooling.editor.model.element.DoubleEditor.class,
    org.mule.tooling.editor.model.element.Dummy.class,
    org.mule.tooling.editor.model.element.DynamicEditor.class,
    org.mule.tooling.editor.model.element.EditorRef.class,
    org.mule.tooling.editor.model.element.EncodingEditor.class,
    org.mule.tooling.editor.model.element.EnumEditor.class,
    org.mule.tooling.editor.model.element.FileEditor.class,
    org.mule.tooling.editor.model.element.Group.class,
    org.mule.tooling.editor.model.element.GroupTabs.class,
    org.mule.tooling.editor.model.element.Horizontal.class,
    org.mule.tooling.editor.model.element.IntegerEditor.class,
    org.mule.tooling.editor.model.element.LabelElement.class,
    org.mule.tooling.editor.model.element.ListEditor.class,
    org.mule.tooling.editor.model.element.LongEditor.class,
    org.mule.tooling.editor.model.element.MultiTypeChooser.class,
    org.mule.tooling.editor.model.element.MultiWay.class,
    org.mule.tooling.editor.model.element.NameEditor.class,
    org.mule.tooling.editor.model.element.Option.class,
    org.mule.tooling.editor.model.element.PasswordEditor.class,
    org.mule.tooling.editor.model.element.PathEditor.class,
    org.mule.tooling.editor.model.element.Radio.class,
    org.mule.tooling.editor.model.element.RadioBoolean.class,
    org.mule.tooling.editor.model.element.Regexp.class,
    org.mule.tooling.editor.model.element.ResourceEditor.class,
    org.mule.tooling.editor.model.element.RouteElement.class,
    org.mule.tooling.editor.model.element.Separator.class,
    org.mule.tooling.editor.model.element.StringEditor.class,
    org.mule.tooling.editor.model.element.StringMap.class,
    org.mule.tooling.editor.model.element.SwitchCase.class,
    org.mule.tooling.editor.model.element.TabItem.class,
    org.mule.tooling.editor.model.element.TextEditor.class,
    org.mule.tooling.editor.model.element.TimeEditor.class,
    org.mule.tooling.editor.model.element.TypeChooser.class,
    org.mule.tooling.editor.model.element.UrlEditor.class,
    org.mule.tooling.editor.model.element.UseMetaData.class,
    org.mule.tooling.editor.model.element.library.Jar.class,
    org.mule.tooling.editor.model.element.library.LibrarySet.class,
    org.mule.tooling.editor.model.element.library.NativeLibrary.class,
    org.mule.tooling.editor.model.element.library.RequiredLibraries.class,
    org.mule.tooling.editor.model.element.macro.ElementControllerList.class,
    org.mule.tooling.editor.model.element.macro.ElementControllerListNoExpression.class,
    org.mule.tooling.editor.model.element.macro.ElementControllerListOfMap.class,
    org.mule.tooling.editor.model.element.macro.ElementControllerListOfPojo.class,
    org.mule.tooling.editor.model.element.macro.ElementControllerMap.class,
    org.mule.tooling.editor.model.element.macro.ElementControllerMapNoExpression.class,
    org.mule.tooling.editor.model.reference.ContainerRef.class,
    org.mule.tooling.editor.model.reference.FlowRef.class,
    org.mule.tooling.editor.model.reference.GlobalRef.class})
public class Namespace extends AbstractBaseEditorElement {

  // Null until the deprecatedMessage attribute is read or set. Nothing in this class checks it
  // against deprecatedVersions.
  private String deprecatedMessage;
  // Held as text exactly as the attribute gives it; this class does not split or parse it.
  private String deprecatedVersions;

  // The XML namespace prefix and URL this definition describes. Both are plain attributes and stay
  // null when the document omits them.
  private String prefix;
  private String url;
  // Starts as an empty list, so getComponents() on a fresh object returns a list rather than null,
  // unless setComponents(null) is called.
  private List<AbstractBaseEditorElement> components = new ArrayList<>();

  // Placed on the getter, @XmlAttribute maps the prefix property to an attribute named prefix.
  // JAXB reads and writes it through this getter and setPrefix.
  @XmlAttribute
  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  // The url attribute uses the same getter-and-setter mapping as prefix. No format check is made
  // on the value.
  @XmlAttribute
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  // With lax = true, JAXB turns each child element whose name matches an @XmlRootElement known to
  // the context, such as keyword or keyword-set, into an object of that class; this is why the
  // @XmlSeeAlso list matters. The getter returns the live list, so callers that add or remove
  // entries change this namespace.
  @XmlAnyElement(lax = true)
  public List<AbstractBaseEditorElement> getComponents() {
    return components;
  }

  // Replaces the list reference outright, so later changes to the passed list show through
  // getComponents().
  public void setComponents(List<AbstractBaseEditorElement> components) {
    this.components = components;
  }

  // Calls only visit(Namespace) on the visitor; walking the components is left to the visitor.
  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  // Mapped to an attribute named deprecatedMessage. The value is stored without checks.
  @XmlAttribute
  public String getDeprecatedMessage() {
    return deprecatedMessage;
  }

  public void setDeprecatedMessage(String deprecatedMessage) {
    this.deprecatedMessage = deprecatedMessage;
  }

  // Mapped to an attribute named deprecatedVersions, read and written through this getter and
  // setDeprecatedVersions.
  @XmlAttribute
  public String getDeprecatedVersions() {
    return deprecatedVersions;
  }

  public void setDeprecatedVersions(String deprecatedVersions) {
    this.deprecatedVersions = deprecatedVersions;
  }
}
