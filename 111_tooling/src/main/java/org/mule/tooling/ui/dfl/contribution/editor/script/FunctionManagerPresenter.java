/*
 * Drives the function picker for the editor. handle fills the FunctionManagerComposite tree with
 * the project's non-internal DataWeave modules. Each module's children are its functions that have
 * no declared return type or whose return type passes canBeSubstituted against the expected result
 * type. Selecting a node shows its documentation in the browser. onSave accepts only a function
 * selection and keeps it for getSelectedFunction, while onCancel returns true.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.ls.DataWeaveJarIndexer;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.ui.dfl.contribution.editor.utils.DwDocumentationStyler;
import org.mule.tooling.ui.widgets.dialog.ISimpleDialogEditorPresenter;
import org.mule.tooling.ui.widgets.tree.model.EmptyGraphicalChildrenProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.WeaveType;

public class FunctionManagerPresenter implements ISimpleDialogEditorPresenter<FunctionManagerComposite> {

  private IMuleProject project;
  private FunctionManagerComposite editor;
  /**
   * The expected result type. It is handed to every module node's function provider.
   */
  private WeaveType resultWeaveType;
  /**
   * Only a successful onSave sets this, so getSelectedFunction returns empty until then.
   */
  private FunctionDefinition selectedFunction;

  public FunctionManagerPresenter(IMuleProject project, WeaveType resultWeaveType) {
    this.project = project;
    this.resultWeaveType = resultWeaveType;
  }

  @Override
  public void handle(FunctionManagerComposite editor) {
    this.editor = editor;
    // Invisible root whose children are the module nodes from ModulesChildProvider.
    GraphicalTreeNode<Object> input = new GraphicalTreeNode<>("Root", "", null, new ModulesChildProvider());
    editor.getTree().getViewer().setInput(input);
    editor.getTree().getViewer().addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        Object firstElementObject = selection.getFirstElement();
        if (firstElementObject instanceof GraphicalTreeNode) {
          GraphicalTreeNode<Object> firstElement = (GraphicalTreeNode<Object>) firstElementObject;
          Object model = firstElement.getModel();
          if (model instanceof FunctionDefinition) {
            String documentation = ((FunctionDefinition) model).markdownDoc();
            // Function documentation is converted from markdown to HTML, styled, and set later on
            // the UI thread through asyncExec. Module documentation is set at once and only when
            // the service returns some; otherwise the browser keeps its previous text.
            WidgetUtils.getDisplay()
                .asyncExec(() -> editor.getBrowser()
                    .setText(DwDocumentationStyler.applyToHtml(DataWeaveLanguageService.toHtml(documentation))));
          } else if (model instanceof NameIdentifier) {
            Optional<String> moduleDocumentation = getLanguageService().moduleDocumentation((NameIdentifier) model);
            if (moduleDocumentation.isPresent()) {
              editor.getBrowser().setText(DwDocumentationStyler.applyToHtml(moduleDocumentation.get()));
            }
          }
        }
      }

    });
    // Expands the tree two levels deep, so module nodes are shown with their functions.
    editor.getTree().getViewer().expandToLevel(2);
    // Deferred to a later UI event. Selecting the first module fires the listener above, so that
    // module's documentation appears when the dialog opens.
    WidgetUtils.getDisplay().asyncExec(() -> {
      GraphicalTreeNode[] children = input.getChildren(10);
      if (children.length > 0) {
        editor.getTree().getViewer().setSelection(new StructuredSelection(children[0]), true);
      }
    });
  }

  @Override
  public boolean onSave() {
    // Accepts only a function node. For a module or an empty selection it returns false and leaves
    // selectedFunction unchanged.
    Object firstElement = editor.getTree().getViewer().getStructuredSelection().getFirstElement();
    if (firstElement instanceof GraphicalTreeNode) {
      Object model = ((GraphicalTreeNode<?>) firstElement).getModel();
      if (model instanceof FunctionDefinition) {
        this.selectedFunction = (FunctionDefinition) model;
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean onCancel() {
    return true;
  }

  public Optional<FunctionDefinition> getSelectedFunction() {
    return Optional.ofNullable(selectedFunction);
  }

  private DataWeaveLanguageService getLanguageService() {
    return DataWeaveLanguageService.getInstance(project);
  }

  private class ModulesChildProvider implements IGraphicalChildrenProvider<Object> {

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<Object> parent) {
      // Module names come from the project's jar index and are sorted by name. Any name containing
      // ::internal:: is dropped; for example, dw::core::internal::X is excluded.
      Set<NameIdentifier> modulesNames = DataWeaveJarIndexer.getInstance(project).getModulesNames();
      return modulesNames.stream()
          .sorted((a, b) -> a.name().compareTo(b.name()))
          .filter(n -> !isInternalModule(n))
          .map(name -> new GraphicalTreeNode<>(name.name(), "", name, new FunctionDefinitionChildProvider(resultWeaveType)))
          .collect(Collectors.toList());
    }

    private boolean isInternalModule(NameIdentifier moduleName) {
      return moduleName.name().contains("::internal::");
    }
  }

  private class FunctionDefinitionChildProvider implements IGraphicalChildrenProvider<NameIdentifier> {

    private WeaveType actual;

    public FunctionDefinitionChildProvider(WeaveType actual) {
      this.actual = actual;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<NameIdentifier> parent) {
      // The language service lists the module's functions. A function with no declared return type
      // is kept, and one with a return type is kept only when canBeSubstituted(actual, expected)
      // holds. After the native check, each remaining function becomes a leaf node labelled with
      // its local name.
      FunctionDefinition[] availableModuleFunctions = getLanguageService().availableModuleFunctions(parent.getModel());
      return Stream.of(availableModuleFunctions).filter(f -> {
        if (f.returnType().isDefined()) {
          WeaveType expected = (WeaveType) f.returnType().get();
          return getLanguageService().canBeSubstituted(actual, expected);
        }
        return true;
      }).filter(f -> !isNativeFunction(f)).<GraphicalTreeNode<?>>map(f -> {
        String theName = f.nameIdentifier().localName().name();
        return new GraphicalTreeNode<>(theName, "", f, new EmptyGraphicalChildrenProvider());
      }).collect(Collectors.toList());
    }

    private boolean isNativeFunction(FunctionDefinition f) {
      // Compares the full qualified name, so only the function named dw::Core::native is excluded.
      if ("dw::Core::native".equals(f.nameIdentifier().name())) {
        return true;
      }
      return false;
    }
  }

}
