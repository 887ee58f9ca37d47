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
 * A visitor that does nothing on each element; callers override the visits they need.
 */
public class EditorElementVisitorAdapter implements IEditorElementVisitor {

  /**
   * Every overload here has an empty body, so a subclass that overrides none of them ignores every
   * element passed to it.
   */
  @Override
  public void visit(CloudConnectorMessageSource element) {}

  /**
   * No body here calls another overload, so overriding visit(Global) alone covers only calls that
   * pick this overload.
   */
  @Override
  public void visit(Global element) {}

  @Override
  public void visit(GlobalCloudConnector element) {}

  @Override
  public void visit(GlobalEndpoint element) {}

  @Override
  public void visit(GlobalFilter element) {}

  /**
   * The choice of overload depends on the argument's static type at the call site, as in
   * Alternative.accept, which passes this.
   */
  @Override
  public void visit(GlobalTransformer element) {}

  @Override
  public void visit(AttributeCategory element) {}

  @Override
  public void visit(Case element) {}

  @Override
  public void visit(ChildController element) {}

  /**
   * The adapter has no fields, so any state a visit needs, including any result, must live in the
   * subclass, since every visit returns void.
   */
  @Override
  public void visit(ChildElement element) {}

  @Override
  public void visit(ContentEditor element) {}

  @Override
  public void visit(DynamicEditor element) {}

  @Override
  public void visit(EditorRef element) {}

  @Override
  public void visit(Group element) {}

  @Override
  public void visit(ResourceEditor element) {}

  @Override
  public void visit(TypeChooser element) {}

  @Override
  public void visit(ContainerRef element) {}

  @Override
  public void visit(FlowRef element) {}

  @Override
  public void visit(GlobalRef element) {}

  /**
   * The bodies never touch their argument, so a null element passes through any visit that is not
   * overridden without error.
   */
  @Override
  public void visit(CloudConnector element) {}

  @Override
  public void visit(Component element) {}

  @Override
  public void visit(Connector element) {}

  @Override
  public void visit(Container element) {}

  @Override
  public void visit(Endpoint element) {}

  @Override
  public void visit(Filter element) {}

  @Override
  public void visit(Flow element) {}

  @Override
  public void visit(GraphicalContainer element) {}

  /**
   * Namespace is not imported, so it is resolved from this package, as are Keyword, KeywordSet,
   * RequiredSetAlternatives and Alternative.
   */
  @Override
  public void visit(Namespace element) {}

  @Override
  public void visit(Nested element) {}

  @Override
  public void visit(NestedContainer element) {}

  @Override
  public void visit(MultiWay element) {}

  @Override
  public void visit(Pattern element) {}

  @Override
  public void visit(Transformer element) {}

  @Override
  public void visit(BooleanEditor element) {}

  @Override
  public void visit(Button element) {}

  @Override
  public void visit(ClassNameEditor element) {}

  @Override
  public void visit(Custom element) {}

  @Override
  public void visit(DoubleEditor element) {}

  @Override
  public void visit(Dummy element) {}

  @Override
  public void visit(DateTimeEditor element) {}

  /**
   * Each of the six ElementController types has its own overload; overriding one of them still
   * leaves the other five ignored.
   */
  @Override
  public void visit(ElementControllerList element) {}

  @Override
  public void visit(ElementControllerListNoExpression element) {}

  @Override
  public void visit(ElementControllerListOfMap element) {}

  @Override
  public void visit(ElementControllerListOfPojo element) {}

  @Override
  public void visit(ElementControllerMap element) {}

  @Override
  public void visit(ElementControllerMapNoExpression element) {}

  @Override
  public void visit(EncodingEditor element) {}

  @Override
  public void visit(EnumEditor element) {}

  @Override
  public void visit(FileEditor element) {}

  @Override
  public void visit(Horizontal element) {}

  @Override
  public void visit(IntegerEditor element) {}

  @Override
  public void visit(LabelElement element) {}

  @Override
  public void visit(ListEditor element) {}

  @Override
  public void visit(LongEditor element) {}

  @Override
  public void visit(NameEditor element) {}

  /**
   * NativeLibrary, RequiredLibraries, Jar and LibrarySet come from the library subpackage, and
   * each needs its own override.
   */
  @Override
  public void visit(NativeLibrary element) {}

  @Override
  public void visit(Option element) {}

  @Override
  public void visit(PasswordEditor element) {}

  @Override
  public void visit(PathEditor element) {}

  @Override
  public void visit(RadioBoolean element) {}

  @Override
  public void visit(Regexp element) {}

  @Override
  public void visit(RequiredLibraries element) {}

  @Override
  public void visit(StringEditor element) {}

  @Override
  public void visit(StringMap element) {}

  @Override
  public void visit(SwitchCase element) {}

  @Override
  public void visit(TextEditor element) {}

  @Override
  public void visit(TimeEditor element) {}

  @Override
  public void visit(UrlEditor element) {}

  @Override
  public void visit(UseMetaData element) {}

  @Override
  public void visit(Jar element) {}

  @Override
  public void visit(LibrarySet element) {}

  /**
   * Reached from Alternative.accept; unless a subclass overrides it, visiting an Alternative does
   * nothing.
   */
  @Override
  public void visit(Alternative element) {}

  @Override
  public void visit(Keyword element) {}

  @Override
  public void visit(KeywordSet element) {}

  @Override
  public void visit(MultiTypeChooser element) {}

  @Override
  public void visit(Radio element) {}

  @Override
  public void visit(RequiredSetAlternatives element) {}

  @Override
  public void visit(Separator element) {}

  @Override
  public void visit(GroupTabs element) {}

  @Override
  public void visit(TabItem element) {}

  @Override
  public void visit(DWScript element) {}

  @Override
  public void visit(Route element) {}

  @Override
  public void visit(RouteElement element) {}

  /**
   * If IEditorElementVisitor gains a visit method without a body, this class needs a matching
   * empty overload, or it stops compiling as a concrete class.
   */
  @Override
  public void visit(Splitter element) {}
}
