// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import org.mule.tooling.editor.model.contribution.CloudConnector;
import org.mule.tooling.editor.model.contribution.CloudConnectorMessageSource;
import org.mule.tooling.editor.model.contribution.Component;
import org.mule.tooling.editor.model.contribution.Connector;
import org.mule.tooling.editor.model.contribution.Container;
import org.mule.tooling.editor.model.contribution.Endpoint;
import org.mule.tooling.editor.model.contribution.Filter;
import org.mule.tooling.editor.model.contribution.Flow;
import org.mule.tooling.editor.model.contribution.GraphicalContainer;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.NestedContainer;
import org.mule.tooling.editor.model.contribution.Pattern;
import org.mule.tooling.editor.model.contribution.Route;
import org.mule.tooling.editor.model.contribution.Splitter;
import org.mule.tooling.editor.model.contribution.Transformer;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.editor.model.contribution.global.GlobalCloudConnector;
import org.mule.tooling.editor.model.contribution.global.GlobalEndpoint;
import org.mule.tooling.editor.model.contribution.global.GlobalFilter;
import org.mule.tooling.editor.model.contribution.global.GlobalTransformer;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.BooleanEditor;
import org.mule.tooling.editor.model.element.Button;
import org.mule.tooling.editor.model.element.Case;
import org.mule.tooling.editor.model.element.ChildController;
import org.mule.tooling.editor.model.element.ChildElement;
import org.mule.tooling.editor.model.element.ClassNameEditor;
import org.mule.tooling.editor.model.element.ContentEditor;
import org.mule.tooling.editor.model.element.Custom;
import org.mule.tooling.editor.model.element.DWScript;
import org.mule.tooling.editor.model.element.DateTimeEditor;
import org.mule.tooling.editor.model.element.DoubleEditor;
import org.mule.tooling.editor.model.element.Dummy;
import org.mule.tooling.editor.model.element.DynamicEditor;
import org.mule.tooling.editor.model.element.EditorRef;
import org.mule.tooling.editor.model.element.EncodingEditor;
import org.mule.tooling.editor.model.element.EnumEditor;
import org.mule.tooling.editor.model.element.FileEditor;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.GroupTabs;
import org.mule.tooling.editor.model.element.Horizontal;
import org.mule.tooling.editor.model.element.IntegerEditor;
import org.mule.tooling.editor.model.element.LabelElement;
import org.mule.tooling.editor.model.element.ListEditor;
import org.mule.tooling.editor.model.element.LongEditor;
import org.mule.tooling.editor.model.element.MultiTypeChooser;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.element.NameEditor;
import org.mule.tooling.editor.model.element.Option;
import org.mule.tooling.editor.model.element.PasswordEditor;
import org.mule.tooling.editor.model.element.PathEditor;
import org.mule.tooling.editor.model.element.Radio;
import org.mule.tooling.editor.model.element.RadioBoolean;
import org.mule.tooling.editor.model.element.Regexp;
import org.mule.tooling.editor.model.element.ResourceEditor;
import org.mule.tooling.editor.model.element.RouteElement;
import org.mule.tooling.editor.model.element.Separator;
import org.mule.tooling.editor.model.element.StringEditor;
import org.mule.tooling.editor.model.element.StringMap;
import org.mule.tooling.editor.model.element.SwitchCase;
import org.mule.tooling.editor.model.element.TabItem;
import org.mule.tooling.editor.model.element.TextEditor;
import org.mule.tooling.editor.model.element.TimeEditor;
import org.mule.tooling.editor.model.element.TypeChooser;
import org.mule.tooling.editor.model.element.UrlEditor;
import org.mule.tooling.editor.model.element.UseMetaData;
import org.mule.tooling.editor.model.element.library.AbstractLibrary;
import org.mule.tooling.editor.model.element.library.Jar;
import org.mule.tooling.editor.model.element.library.LibrarySet;
import org.mule.tooling.editor.model.element.library.NativeLibrary;
import org.mule.tooling.editor.model.element.library.RequiredLibraries;
import org.mule.tooling.editor.model.element.macro.ElementControllerList;
import org.mule.tooling.editor.model.element.macro.ElementControllerListNoExpression;
import org.mule.tooling.editor.model.element.macro.ElementControllerListOfMap;
import org.mule.tooling.editor.model.element.macro.ElementControllerListOfPojo;
import org.mule.tooling.editor.model.element.macro.ElementControllerMap;
import org.mule.tooling.editor.model.element.macro.ElementControllerMapNoExpression;
import org.mule.tooling.editor.model.reference.ContainerRef;
import org.mule.tooling.editor.model.reference.FlowRef;
import org.mule.tooling.editor.model.reference.GlobalRef;

/**
 * Hooks called while walking an editor definition, one per element kind, each with the element being visited.
 */
public interface INamepaceWalker {

  /**
   * Unlike IEditorElementVisitor, each hook has its own name, so the hook that runs is decided by
   * which method the caller names, not by overload resolution. Passing an object whose type
   * extends a hook's parameter type still runs that hook. There is no default body, so an
   * implementation must define every hook, even if only as an empty method.
   */
  void onCloudConnectorMessageSource(CloudConnectorMessageSource element);

  /**
   * Global and each Global kind below are reported through separate hooks. Handling they share has
   * to be called from each hook by the implementation.
   */
  void onGlobal(Global element);

  void onGlobalCloudConnector(GlobalCloudConnector element);

  void onGlobalEndpoint(GlobalEndpoint element);

  void onGlobalFilter(GlobalFilter element);

  void onGlobalTransformer(GlobalTransformer element);

  /**
   * The hooks for the element package start here. Declaration order does not fix the order of
   * calls; that order comes from whatever walks the definition.
   */
  void onAttributeCategory(AttributeCategory element);

  void onBooleanEditor(BooleanEditor element);

  void onButton(Button element);

  void onCase(Case element);

  void onChildController(ChildController element);

  void onChildElement(ChildElement element);

  void onClassNameEditor(ClassNameEditor element);

  void onContentEditor(ContentEditor element);

  void onCustom(Custom element);

  void onDoubleEditor(DoubleEditor element);

  void onDummy(Dummy element);

  void onDateTimeEditor(DateTimeEditor element);

  void onDynamicEditor(DynamicEditor element);

  void onEditorRef(EditorRef element);

  /**
   * The six ElementControllerList and ElementControllerMap variants from the macro package each
   * get a separate hook, matching the six visit overloads for them.
   */
  void onElementControllerList(ElementControllerList element);

  void onElementControllerListNoExpression(ElementControllerListNoExpression element);

  void onElementControllerListOfMap(ElementControllerListOfMap element);

  void onElementControllerListOfPojo(ElementControllerListOfPojo element);

  void onElementControllerMap(ElementControllerMap element);

  void onElementControllerMapNoExpression(ElementControllerMapNoExpression element);

  void onEncodingEditor(EncodingEditor element);

  void onEnumEditor(EnumEditor element);

  void onFileEditor(FileEditor element);

  void onGroup(Group element);

  void onHorizontal(Horizontal element);

  void onIntegerEditor(IntegerEditor element);

  void onLabelElement(LabelElement element);

  void onListEditor(ListEditor element);

  void onLongEditor(LongEditor element);

  void onNameEditor(NameEditor element);

  /**
   * The library kinds reach the walker through onNativeLibrary, onRequiredLibraries, onJar and
   * onLibrarySet. No hook takes a shared library type, so a library element arrives only through
   * the hook of its own kind.
   */
  void onNativeLibrary(NativeLibrary element);

  void onOption(Option element);

  void onPasswordEditor(PasswordEditor element);

  void onPathEditor(PathEditor element);

  void onRadioBoolean(RadioBoolean element);

  void onRegexp(Regexp element);

  void onRequiredLibraries(RequiredLibraries element);

  void onResourceEditor(ResourceEditor element);

  void onStringEditor(StringEditor element);

  void onStringMap(StringMap element);

  void onSwitchCase(SwitchCase element);

  void onTextEditor(TextEditor element);

  void onTimeEditor(TimeEditor element);

  void onTypeChooser(TypeChooser element);

  void onUrlEditor(UrlEditor element);

  void onUseMetaData(UseMetaData element);

  void onJar(Jar element);

  void onLibrarySet(LibrarySet element);

  /**
   * The three reference kinds from the reference package each have a hook. Nothing in this
   * interface resolves what they point to.
   */
  void onContainerRef(ContainerRef element);

  void onFlowRef(FlowRef element);

  void onGlobalRef(GlobalRef element);

  /**
   * Alternative, Keyword, KeywordSet, Namespace and RequiredSetAlternatives live in this
   * interface's own package, which is why they appear without imports. Their hooks are spread
   * among the contribution kinds.
   */
  void onAlternative(Alternative element);

  void onCloudConnector(CloudConnector element);

  void onComponent(Component element);

  void onConnector(Connector element);

  void onContainer(Container element);

  void onEndpoint(Endpoint element);

  void onFilter(Filter element);

  void onFlow(Flow element);

  void onGraphicalContainer(GraphicalContainer element);

  /**
   * Keyword and KeywordSet both extend BaseChildEditorElement but are reported separately. Code
   * meant for both must be called from both hooks.
   */
  void onKeyword(Keyword element);

  void onKeywordSet(KeywordSet element);

  /**
   * Called for the root of an editor definition. The Namespace argument offers getPrefix(),
   * getUrl() and getComponents(); its components reach their own hooks only if the walking code
   * visits them.
   */
  void onNamespace(Namespace element);

  void onMultiTypeChooser(MultiTypeChooser element);

  void onNested(Nested element);

  void onNestedContainer(NestedContainer element);

  void onPattern(Pattern element);

  void onRadio(Radio element);

  void onRequiredSetAlternatives(RequiredSetAlternatives element);

  void onTransformer(Transformer element);

  void onSeparator(Separator element);

  /**
   * onMultiWay sits after onSeparator here but beside the contribution kinds in
   * IEditorElementVisitor. Hooks and overloads are matched by element type, not by position.
   */
  void onMultiWay(MultiWay element);

  void onGroupTabs(GroupTabs element);

  void onTabItem(TabItem element);

  /**
   * onDWScript is followed directly by the route hooks. Route, RouteElement and Splitter are also
   * listed last in IEditorElementVisitor.
   */
  void onDWScript(DWScript element);
  /**
   * The parameter is named route rather than element, which makes no difference to callers or
   * implementers. The same holds for routeElement and splitter below.
   */
  void onRoute(Route route);

  void onRouteElement(RouteElement routeElement);

  /**
   * Adding an element kind means adding a hook here and a body in every implementation. No default
   * method covers a kind that has no hook.
   */
  void onSplitter(Splitter splitter);
}
