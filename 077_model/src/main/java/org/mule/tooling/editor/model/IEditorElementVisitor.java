// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import org.mule.tooling.editor.model.contribution.CloudConnectorMessageSource;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.editor.model.contribution.global.GlobalCloudConnector;
import org.mule.tooling.editor.model.contribution.global.GlobalEndpoint;
import org.mule.tooling.editor.model.contribution.global.GlobalFilter;
import org.mule.tooling.editor.model.contribution.global.GlobalTransformer;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Case;
import org.mule.tooling.editor.model.element.ChildController;
import org.mule.tooling.editor.model.element.ChildElement;
import org.mule.tooling.editor.model.element.ContentEditor;
import org.mule.tooling.editor.model.element.DynamicEditor;
import org.mule.tooling.editor.model.element.EditorRef;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.ResourceEditor;
import org.mule.tooling.editor.model.element.TypeChooser;
import org.mule.tooling.editor.model.reference.ContainerRef;
import org.mule.tooling.editor.model.reference.FlowRef;
import org.mule.tooling.editor.model.reference.GlobalRef;
import org.mule.tooling.editor.model.contribution.CloudConnector;
import org.mule.tooling.editor.model.contribution.Component;
import org.mule.tooling.editor.model.contribution.Connector;
import org.mule.tooling.editor.model.contribution.Container;
import org.mule.tooling.editor.model.contribution.Endpoint;
import org.mule.tooling.editor.model.contribution.Filter;
import org.mule.tooling.editor.model.contribution.Flow;
import org.mule.tooling.editor.model.contribution.GraphicalContainer;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.NestedContainer;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.contribution.Pattern;
import org.mule.tooling.editor.model.contribution.Transformer;
import org.mule.tooling.editor.model.element.BooleanEditor;
import org.mule.tooling.editor.model.element.Button;
import org.mule.tooling.editor.model.element.ClassNameEditor;
import org.mule.tooling.editor.model.element.Custom;
import org.mule.tooling.editor.model.element.DoubleEditor;
import org.mule.tooling.editor.model.element.Dummy;
import org.mule.tooling.editor.model.element.DateTimeEditor;
import org.mule.tooling.editor.model.element.macro.ElementControllerList;
import org.mule.tooling.editor.model.element.macro.ElementControllerListNoExpression;
import org.mule.tooling.editor.model.element.macro.ElementControllerListOfMap;
import org.mule.tooling.editor.model.element.macro.ElementControllerListOfPojo;
import org.mule.tooling.editor.model.element.macro.ElementControllerMap;
import org.mule.tooling.editor.model.element.macro.ElementControllerMapNoExpression;
import org.mule.tooling.editor.model.element.EncodingEditor;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.editor.model.element.FileEditor;
import org.mule.tooling.editor.model.element.Horizontal;
import org.mule.tooling.editor.model.element.IntegerEditor;
import org.mule.tooling.editor.model.element.LabelElement;
import org.mule.tooling.editor.model.element.ListEditor;
import org.mule.tooling.editor.model.element.LongEditor;
import org.mule.tooling.editor.model.element.NameEditor;
import org.mule.tooling.editor.model.element.library.NativeLibrary;
import org.mule.tooling.editor.model.element.Option;
import org.mule.tooling.editor.model.element.PasswordEditor;
import org.mule.tooling.editor.model.element.PathEditor;
import org.mule.tooling.editor.model.element.RadioBoolean;
import org.mule.tooling.editor.model.element.Regexp;
import org.mule.tooling.editor.model.element.library.RequiredLibraries;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.StringMap;
import org.mule.tooling.editor.model.element.SwitchCase;
import org.mule.tooling.editor.model.element.TextEditor;
import org.mule.tooling.editor.model.element.TimeEditor;
import org.mule.tooling.editor.model.element.UrlEditor;
import org.mule.tooling.editor.model.element.UseMetaData;
import org.mule.tooling.editor.model.element.library.Jar;
import org.mule.tooling.editor.model.element.library.LibrarySet;
import org.mule.tooling.editor.model.element.MultiTypeChooser;
import org.mule.tooling.editor.model.element.Radio;
import org.mule.tooling.editor.model.element.Separator;
import org.mule.tooling.editor.model.element.GroupTabs;
import org.mule.tooling.editor.model.element.TabItem;
import org.mule.tooling.editor.model.element.DWScript;
import org.mule.tooling.editor.model.contribution.Route;
import org.mule.tooling.editor.model.element.RouteElement;
import org.mule.tooling.editor.model.contribution.Splitter;

/**
 * Double dispatch over the editor model: each element calls the visit method of its own kind.
 */
public interface IEditorElementVisitor {

  /**
   * An element's accept method calls visitor.visit(this), and Java picks the overload at compile
   * time from the static type of this inside that accept. So Keyword.accept lands in
   * visit(Keyword) and Namespace.accept in visit(Namespace). The body that runs then comes from
   * the visitor's runtime class, which gives the two-step dispatch. No overload has a default
   * body, so every implementing class must supply all of them.
   */
  void visit(CloudConnectorMessageSource element);

  /**
   * Global and the Global kinds that follow each have their own overload. Which one runs depends
   * on the type named in the accept that makes the call, not on how these classes relate to each
   * other.
   */
  void visit(Global element);

  void visit(GlobalCloudConnector element);

  void visit(GlobalEndpoint element);

  void visit(GlobalFilter element);

  void visit(GlobalTransformer element);

  void visit(AttributeCategory element);

  void visit(Case element);

  void visit(ChildController element);

  void visit(ChildElement element);

  void visit(ContentEditor element);

  void visit(DynamicEditor element);

  void visit(EditorRef element);

  void visit(Group element);

  void visit(ResourceEditor element);

  void visit(TypeChooser element);

  void visit(ContainerRef element);

  void visit(FlowRef element);

  void visit(GlobalRef element);

  void visit(CloudConnector element);

  void visit(Component element);

  void visit(Connector element);

  void visit(Container element);

  void visit(Endpoint element);

  void visit(Filter element);

  void visit(Flow element);

  void visit(GraphicalContainer element);

  /**
   * Reached from Namespace.accept, which calls only this method and does not walk its components.
   * A visitor that needs the nested elements must read getComponents() and call accept on each
   * entry itself.
   */
  void visit(Namespace element);

  void visit(Nested element);

  void visit(NestedContainer element);

  void visit(MultiWay element);

  void visit(Pattern element);

  void visit(Transformer element);

  void visit(BooleanEditor element);

  void visit(Button element);

  void visit(ClassNameEditor element);

  void visit(Custom element);

  void visit(DoubleEditor element);

  void visit(Dummy element);

  void visit(DateTimeEditor element);

  /**
   * The six ElementControllerList and ElementControllerMap variants are separate overloads, so a
   * visitor that treats them alike must route each one to shared code itself.
   */
  void visit(ElementControllerList element);

  void visit(ElementControllerListNoExpression element);

  void visit(ElementControllerListOfMap element);

  void visit(ElementControllerListOfPojo element);

  void visit(ElementControllerMap element);

  void visit(ElementControllerMapNoExpression element);

  void visit(EncodingEditor element);

  void visit(EnumEditor element);

  void visit(FileEditor element);

  void visit(Horizontal element);

  void visit(IntegerEditor element);

  void visit(LabelElement element);

  void visit(ListEditor element);

  void visit(LongEditor element);

  void visit(NameEditor element);

  /**
   * The library kinds (NativeLibrary here, RequiredLibraries, Jar and LibrarySet below) are
   * dispatched one by one. No overload takes a shared library type.
   */
  void visit(NativeLibrary element);

  void visit(Option element);

  void visit(PasswordEditor element);

  void visit(PathEditor element);

  void visit(RadioBoolean element);

  void visit(Regexp element);

  void visit(RequiredLibraries element);

  void visit(StringEditor element);

  void visit(StringMap element);

  void visit(SwitchCase element);

  void visit(TextEditor element);

  void visit(TimeEditor element);

  void visit(UrlEditor element);

  void visit(UseMetaData element);

  void visit(Jar element);

  void visit(LibrarySet element);

  void visit(Alternative element);

  /**
   * Keyword.accept passes itself here. Because the overload is fixed by static type, an instance
   * of a subclass of Keyword that inherits that accept would also arrive at this method, not at a
   * more specific one.
   */
  void visit(Keyword element);

  /**
   * KeywordSet has its own overload and its own accept, even though it shares the
   * BaseChildEditorElement parent with Keyword. The two never meet in one method unless a visitor
   * forwards one to the other.
   */
  void visit(KeywordSet element);

  void visit(MultiTypeChooser element);

  void visit(Radio element);

  void visit(RequiredSetAlternatives element);

  void visit(Separator element);

  void visit(GroupTabs element);

  void visit(TabItem element);

  void visit(DWScript element);

  /**
   * Route, RouteElement and Splitter come after DWScript. The order of declarations has no effect
   * on which overload runs.
   */
  void visit(Route element);

  void visit(RouteElement element);

  /**
   * Adding an element kind means three changes: an overload here, an accept in the new class that
   * passes this, and a body in every implementing visitor. Without the overload, the new class's
   * visit(this) would bind to the overload of its most specific listed supertype, or fail to
   * compile if it has none.
   */
  void visit(Splitter element);

}
