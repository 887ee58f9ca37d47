/*
 * Walks a tree of editor-model elements depth-first and gives a hook for each element type, using
 * the visitor pattern. Each visit overload first calls the matching on-hook for the element.
 * Container-like elements then pass each child back through accept(this), so the overload for the
 * child's runtime type runs next and recursion continues. Every on-hook forwards to
 * defaultOnEditorElement, which does nothing, so a subclass can override that single method to see
 * every element or override chosen hooks to react to specific types. The walker keeps no state of
 * its own, so any state lives in the subclass that extends it.
 */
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
 * Acts as both the visitor that drives the traversal (the visit overloads) and the set of hooks
 * that subclasses override (the on-methods). A walk usually starts at a Namespace, which reaches
 * every component and, through their children, nested groups, editors and libraries. Example: a
 * Namespace holding a Flow whose children are a Group containing a StringEditor fires onNamespace,
 * onFlow, onGroup, then onStringEditor, in that order.
 */
public class NamespaceWalker implements IEditorElementVisitor, INamepaceWalker {

    /**
     * Single catch-all callback: every on-hook in this class forwards here. Overriding it gives
     * one method that receives every visited element, whatever its type. A subclass that overrides
     * a specific on-hook without calling super stops that type from reaching this method. The base
     * body is empty, so a plain NamespaceWalker only walks the tree and has no side effects.
     */
    protected void defaultOnEditorElement(IEditorElement element) {

    }

    @Override
    public void visit(CloudConnectorMessageSource element) {
        // Pre-order: the hook for the parent runs before any child is visited, so a subclass can
        // set up context (such as the current container) before its children arrive.
        onCloudConnectorMessageSource(element);
        // Children are visited in the order getChildElements returns them, so hook order follows
        // that list order.
        for (BaseChildEditorElement child : element.getChildElements()) {
            // Dispatch goes through accept because the loop variable has the static type
            // BaseChildEditorElement. This lets the child pick the visit overload for its runtime
            // type, rather than the compiler picking one from the declared type.
            child.accept(this);
        }
    }

    @Override
    public void visit(Global element) {
        // Global gets its hook only; unlike the Global* subtypes below, this walker does not
        // descend into any children here.
        onGlobal(element);
    }

    @Override
    public void visit(GlobalCloudConnector element) {
        // Same pre-order pattern as the other containers: the hook runs first, then each child in
        // list order via accept.
        onGlobalCloudConnector(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(GlobalEndpoint element) {
        onGlobalEndpoint(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(GlobalFilter element) {
        onGlobalFilter(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(GlobalTransformer element) {
        onGlobalTransformer(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(AttributeCategory element) {
        // AttributeCategory descends into its children, so the attribute editors it holds (string,
        // boolean, enum and so on) are reached through this loop rather than being visited
        // directly.
        onAttributeCategory(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Case element) {
        // Case is treated as a leaf here: only its hook runs. Cases are reached from
        // visit(SwitchCase), which walks its case list.
        onCase(element);
    }

    @Override
    public void visit(ChildController element) {
        // ChildController and the other hook-only overloads below are leaves for this walker; any
        // structure inside them is not traversed unless a subclass does it itself.
        onChildController(element);
    }

    @Override
    public void visit(ChildElement element) {
        onChildElement(element);
    }

    @Override
    public void visit(ContentEditor element) {
        onContentEditor(element);
    }

    @Override
    public void visit(DynamicEditor element) {
        onDynamicEditor(element);
    }

    @Override
    public void visit(EditorRef element) {
        onEditorRef(element);
    }

    @Override
    public void visit(Group element) {
        // Groups can nest inside groups, so this loop recurses through visit calls, and the call
        // depth grows with nesting depth.
        onGroup(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(ResourceEditor element) {
        onResourceEditor(element);
    }

    @Override
    public void visit(TypeChooser element) {
        // TypeChooser gets its hook only; the walker does not walk into whatever types it offers.
        onTypeChooser(element);

    }

    @Override
    public void visit(ContainerRef element) {
        // References are not followed: only the hook for the reference element runs, so the walker
        // never jumps to the referenced container, flow or global. The same target is therefore
        // not visited twice through references.
        onContainerRef(element);
    }

    @Override
    public void visit(FlowRef element) {
        onFlowRef(element);
    }

    @Override
    public void visit(GlobalRef element) {
        onGlobalRef(element);
    }

    @Override
    public void visit(CloudConnector element) {
        // A subclass that overrides any of these container visit methods without calling super
        // replaces the child loop, so that element's subtree is no longer walked.
        onCloudConnector(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Component element) {
        onComponent(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Connector element) {
        onConnector(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Container element) {
        onContainer(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Endpoint element) {
        onEndpoint(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Filter element) {
        onFilter(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Flow element) {
        // Flow follows the same pattern: its hook runs, then each child element is dispatched in
        // order.
        onFlow(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(GraphicalContainer element) {
        onGraphicalContainer(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Namespace element) {
        // Namespace is the natural root of a walk, and its hook fires before anything inside it.
        onNamespace(element);
        // Unlike the other containers, Namespace is walked through getComponents, whose items are
        // AbstractBaseEditorElement, not BaseChildEditorElement. Each component then walks its own
        // children, so this single loop reaches the whole tree.
        for (AbstractBaseEditorElement editorElement : element.getComponents()) {
            // accept again lets each component's runtime type (Flow, Endpoint, Global, and so on)
            // choose the overload.
            editorElement.accept(this);
        }
    }

    @Override
    public void visit(Nested element) {
        onNested(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(NestedContainer element) {
        onNestedContainer(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(MultiWay element) {
        // MultiWay is a leaf here; only its hook runs.
        onMultiWay(element);
    }

    @Override
    public void visit(Pattern element) {
        // Pattern descends into its children after its hook, in list order.
        onPattern(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(Transformer element) {
        onTransformer(element);
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(BooleanEditor element) {
        onBooleanEditor(element);
    }

    @Override
    public void visit(Button element) {
        onButton(element);
    }

    @Override
    public void visit(ClassNameEditor element) {
        onClassNameEditor(element);
    }

    @Override
    public void visit(Custom element) {
        onCustom(element);
    }

    @Override
    public void visit(DoubleEditor element) {
        onDoubleEditor(element);
    }

    @Override
    public void visit(Dummy element) {
        onDummy(element);
    }

    @Override
    public void visit(DateTimeEditor element) {
        onDateTimeEditor(element);
    }

    @Override
    public void visit(ElementControllerList element) {
        onElementControllerList(element);
    }

    @Override
    public void visit(ElementControllerListNoExpression element) {
        onElementControllerListNoExpression(element);
    }

    @Override
    public void visit(ElementControllerListOfMap element) {
        onElementControllerListOfMap(element);
    }

    @Override
    public void visit(ElementControllerListOfPojo element) {
        onElementControllerListOfPojo(element);
    }

    @Override
    public void visit(ElementControllerMap element) {
        onElementControllerMap(element);
    }

    @Override
    public void visit(ElementControllerMapNoExpression element) {
        onElementControllerMapNoExpression(element);
    }

    @Override
    public void visit(EncodingEditor element) {
        onEncodingEditor(element);
    }

    @Override
    public void visit(EnumEditor element) {
        onEnumEditor(element);
    }

    @Override
    public void visit(FileEditor element) {
        onFileEditor(element);
    }

    @Override
    public void visit(Horizontal element) {
        onHorizontal(element);
    }

    @Override
    public void visit(IntegerEditor element) {
        onIntegerEditor(element);
    }

    @Override
    public void visit(LabelElement element) {
        onLabelElement(element);
    }

    @Override
    public void visit(ListEditor element) {
        onListEditor(element);
    }

    @Override
    public void visit(LongEditor element) {
        onLongEditor(element);
    }

    @Override
    public void visit(NameEditor element) {
        onNameEditor(element);
    }

    @Override
    public void visit(NativeLibrary element) {
        onNativeLibrary(element);
    }

    @Override
    public void visit(Option element) {
        onOption(element);
    }

    @Override
    public void visit(PasswordEditor element) {
        onPasswordEditor(element);
    }

    @Override
    public void visit(PathEditor element) {
        onPathEditor(element);
    }

    @Override
    public void visit(RadioBoolean element) {
        onRadioBoolean(element);
    }

    @Override
    public void visit(Regexp element) {
        onRegexp(element);
    }

    @Override
    public void visit(RequiredLibraries element) {
        onRequiredLibraries(element);
        // RequiredLibraries is walked through getLibraries rather than getChildElements. Each
        // AbstractLibrary uses accept, so Jar, NativeLibrary and LibrarySet entries each reach
        // their own overload. Example: a set of two jars and one native library fires
        // onRequiredLibraries, then onJar twice and onNativeLibrary once, in list order.
        for (AbstractLibrary library : element.getLibraries()) {
            library.accept(this);
        }
    }

    @Override
    public void visit(StringEditor element) {
        onStringEditor(element);
    }

    @Override
    public void visit(StringMap element) {
        onStringMap(element);
    }

    @Override
    public void visit(SwitchCase element) {
        onSwitchCase(element);
        // getCases yields Case, so the compiler already selects visit(Case). No accept is needed,
        // and since the call is virtual a subclass override of visit(Case) still takes effect.
        for (Case cas : element.getCases()) {
            // Going through visit(Case) rather than onCase directly keeps the route uniform: a
            // subclass that overrides visit(Case) sees cases both here and anywhere else they are
            // dispatched.
            visit(cas);
        }
    }

    @Override
    public void visit(TextEditor element) {
        onTextEditor(element);
    }

    @Override
    public void visit(TimeEditor element) {
        onTimeEditor(element);
    }

    @Override
    public void visit(UrlEditor element) {
        onUrlEditor(element);
    }

    @Override
    public void visit(UseMetaData element) {
        onUseMetaData(element);
    }

    @Override
    public void visit(Jar element) {
        onJar(element);
    }

    @Override
    public void visit(LibrarySet element) {
        // LibrarySet gets its hook only; the walker does not go further into the set, unlike
        // RequiredLibraries above.
        onLibrarySet(element);
    }

    @Override
    public void visit(Alternative element) {
        onAlternative(element);
    }

    @Override
    public void visit(Keyword element) {
        onKeyword(element);
    }

    @Override
    public void visit(KeywordSet element) {
        onKeywordSet(element);
    }

    @Override
    public void visit(MultiTypeChooser element) {
        onMultiTypeChooser(element);
    }

    @Override
    public void visit(Radio element) {
        onRadio(element);
    }

    @Override
    public void visit(RequiredSetAlternatives element) {
        onRequiredSetAlternatives(element);
    }

    @Override
    public void visit(Separator element) {
        onSeparator(element);
    }

    @Override
    public void visit(GroupTabs element) {
        onGroupTabs(element);
        // The children of GroupTabs are typed as TabItem, so visit(item) binds to visit(TabItem)
        // at compile time, the same way cases are handled in visit(SwitchCase).
        for (TabItem item : element.getChildElements()) {
            // visit(TabItem) only calls onTabItem, so tab items are leaves for this walker; their
            // contents are not descended into here.
            visit(item);
        }
    }

    @Override
    public void visit(TabItem element) {
        // Reached from visit(GroupTabs), and from anywhere that calls accept on a TabItem.
        onTabItem(element);
    }

    @Override
    public void visit(DWScript element) {
        onDWScript(element);
    }

    @Override
    public void visit(Route element) {
        onRoute(element);
        // Routes descend into their children, so elements inside a route are visited after
        // onRoute.
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(RouteElement element) {
        onRouteElement(element);
    }

    @Override
    public void visit(Splitter element) {
        onSplitter(element);
        // Splitter is also a container: its hook runs first, then each child through accept.
        for (BaseChildEditorElement child : element.getChildElements()) {
            child.accept(this);
        }
    }

    /**
     * From here on are the overridable hooks. Each one only forwards to defaultOnEditorElement, so
     * overriding one changes behaviour for that element type alone, and the visit methods above
     * still handle traversal. Hooks carry no return value, so results must be gathered in subclass
     * state.
     */
    @Override
    public void onCloudConnectorMessageSource(CloudConnectorMessageSource element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGlobal(Global element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGlobalCloudConnector(GlobalCloudConnector element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGlobalEndpoint(GlobalEndpoint element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGlobalFilter(GlobalFilter element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGlobalTransformer(GlobalTransformer element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onAttributeCategory(AttributeCategory element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onBooleanEditor(BooleanEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onButton(Button element) {
        defaultOnEditorElement(element);
    }

    /**
     * Fires once for each case of a SwitchCase, after onSwitchCase for that switch.
     */
    @Override
    public void onCase(Case element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onChildController(ChildController element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onChildElement(ChildElement element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onClassNameEditor(ClassNameEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onContentEditor(ContentEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onCustom(Custom element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onDoubleEditor(DoubleEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onDummy(Dummy element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onDateTimeEditor(DateTimeEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onDynamicEditor(DynamicEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onEditorRef(EditorRef element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onElementControllerList(ElementControllerList element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onElementControllerListNoExpression(ElementControllerListNoExpression element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onElementControllerListOfMap(ElementControllerListOfMap element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onElementControllerListOfPojo(ElementControllerListOfPojo element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onElementControllerMap(ElementControllerMap element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onElementControllerMapNoExpression(ElementControllerMapNoExpression element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onEncodingEditor(EncodingEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onEnumEditor(EnumEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onFileEditor(FileEditor element) {
        defaultOnEditorElement(element);
    }

    /**
     * For a nested group, the outer onGroup fires before the inner one, because the inner is
     * reached from the outer group's child loop.
     */
    @Override
    public void onGroup(Group element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onHorizontal(Horizontal element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onIntegerEditor(IntegerEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onLabelElement(LabelElement element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onListEditor(ListEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onLongEditor(LongEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onNameEditor(NameEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onNativeLibrary(NativeLibrary element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onOption(Option element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onPasswordEditor(PasswordEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onPathEditor(PathEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onRadioBoolean(RadioBoolean element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onRegexp(Regexp element) {
        defaultOnEditorElement(element);
    }

    /**
     * Fires before the hooks for the libraries listed in this element.
     */
    @Override
    public void onRequiredLibraries(RequiredLibraries element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onResourceEditor(ResourceEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onStringEditor(StringEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onStringMap(StringMap element) {
        defaultOnEditorElement(element);
    }

    /**
     * Fires before onCase for any of this switch's cases.
     */
    @Override
    public void onSwitchCase(SwitchCase element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onTextEditor(TextEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onTimeEditor(TimeEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onTypeChooser(TypeChooser element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onUrlEditor(UrlEditor element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onUseMetaData(UseMetaData element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onJar(Jar element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onLibrarySet(LibrarySet element) {
        defaultOnEditorElement(element);
    }

    /**
     * Fires for the reference element only; the referenced target is not visited from here.
     */
    @Override
    public void onContainerRef(ContainerRef element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onFlowRef(FlowRef element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGlobalRef(GlobalRef element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onAlternative(Alternative element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onCloudConnector(CloudConnector element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onComponent(Component element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onConnector(Connector element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onContainer(Container element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onEndpoint(Endpoint element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onFilter(Filter element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onFlow(Flow element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onGraphicalContainer(GraphicalContainer element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onKeyword(Keyword element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onKeywordSet(KeywordSet element) {
        defaultOnEditorElement(element);
    }

    /**
     * On a walk started from a Namespace, this is the first hook to fire and is called once,
     * before any component hook.
     */
    @Override
    public void onNamespace(Namespace element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onMultiTypeChooser(MultiTypeChooser element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onNested(Nested element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onNestedContainer(NestedContainer element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onPattern(Pattern element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onRadio(Radio element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onRequiredSetAlternatives(RequiredSetAlternatives element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onTransformer(Transformer element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onSeparator(Separator element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onMultiWay(MultiWay element) {
        defaultOnEditorElement(element);
    }

    /**
     * Fires before onTabItem for each of this element's tabs.
     */
    @Override
    public void onGroupTabs(GroupTabs element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onTabItem(TabItem element) {
        defaultOnEditorElement(element);
    }

    @Override
    public void onDWScript(DWScript element) {
        defaultOnEditorElement(element);
    }

    /**
     * Called by visit(Route) before the route's children are visited, so per-route context can be
     * set up here.
     */
    @Override
    public void onRoute(Route route) {
        defaultOnEditorElement(route);
    }

    @Override
    public void onRouteElement(RouteElement routeElement) {
        defaultOnEditorElement(routeElement);
    }

    /**
     * Called by visit(Splitter) before the splitter's children are walked; like every hook here,
     * it falls back to the empty default unless overridden.
     */
    @Override
    public void onSplitter(Splitter splitter) {
        defaultOnEditorElement(splitter);
    }
}
