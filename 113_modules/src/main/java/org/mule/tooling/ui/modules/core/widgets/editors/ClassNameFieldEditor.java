/*
 * Provides a field editor whose value is the text of a Java class name field. Modifying the text
 * always runs validation, and it notifies modification listeners through an ObservableEditor
 * component except while values are being loaded. Dropping one resource fills in the fully
 * qualified name of its primary type. A toolbar can hold an action that creates a class, when the
 * helper is a ClassNameAttributeHelper, and one that browses for a class, when the helper has a
 * value factory.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.ResourceTransfer;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.ObservableEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ClassNameAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.utils.JavaFactory;

public class ClassNameFieldEditor extends LabelledFieldEditor implements IEditorValueModifiedObservable {

  private Composite parentChild;

  private Text text;

  private DropTarget dropTarget;

  public Control getText() {
    return text;
  }

  public void setText(Text text) {
    this.text = text;
  }

  private Action addClassAction;
  private Action browseClassAction;

  public ClassNameFieldEditor(AttributeContext context, AttributeHelper attributeHelper,
                              Composite parent) {
    super(context, attributeHelper, parent);
    // The ObservableEditor component is shared by the modify listener, which fires it, and
    // addModificationListener, which registers on it.
    registerComponent(ObservableEditor.class, new ObservableEditor());
  }

  @Override
  protected Control getInfoDecorationControl() {
    return text;
  }

  @Override
  protected Control internalCreateControl(Composite parent) {
    parentChild = new Composite(parent, SWT.NONE);
    // The drop target is assigned later in this method; it is disposed together with the
    // composite.
    parentChild.addDisposeListener(event -> dropTarget.dispose());
    GridLayoutFactory.fillDefaults().numColumns(4).applyTo(parentChild);
    GridData gridData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create();
    text = new Text(parentChild, SWT.BORDER);
    text.setLayoutData(gridData);
    // Every text change is validated, but listeners are told only outside loading, so values
    // loaded into the field are not reported as edits.
    text.addModifyListener(event -> {
      doValidate();
      if (!isLoading()) {
        getComponent(ObservableEditor.class).ifPresent(x -> x.valueModified(text.getText()));
      }
    });

    // The drop target accepts copy drops of resources or plugin data, but only resource data is
    // handled, and only when exactly one resource is dropped.
    dropTarget = new DropTarget(text, DND.DROP_COPY);
    dropTarget.setTransfer(new Transfer[] {
        ResourceTransfer.getInstance(),
        PluginTransfer.getInstance()
    });
    dropTarget.addDropListener(new DropTargetAdapter() {

      @Override
      public void drop(DropTargetEvent event) {
        IResource[] fileList = null;
        ResourceTransfer resourceTransfer = ResourceTransfer.getInstance();
        if (resourceTransfer.isSupportedType(event.currentDataType)) {
          fileList = (IResource[]) event.data;
          if (fileList.length == 1) {
            setValueFromFullClassName(fileList[0]);
          }
        }
      }

    });

    Composite toolbarComposite = new Composite(parentChild, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 2;
    layout.marginHeight = 0;
    toolbarComposite.setLayout(layout);
    ToolBarManager toolBarManager = new ToolBarManager();
    // The create action only exists when the helper is a ClassNameAttributeHelper, and its value
    // factory is cast to JavaFactory.
    if (this.getHelper() instanceof ClassNameAttributeHelper) {
      final ClassNameAttributeHelper classNameAttributeHelper = (ClassNameAttributeHelper) this.getHelper();
      addClassAction = new Action("Add Java class") {

        @Override
        public void run() {
          AttributesPropertyPage page = getParentPage();
          IMuleProject project = page.getContext().getProject();
          JavaFactory javaClassFactory = (JavaFactory) classNameAttributeHelper.getValueFactory();
          IType createdClass = javaClassFactory.getCreatedClass(project.getProject());
          // If no class comes back, the field keeps its current value.
          if (createdClass != null) {
            ClassNameFieldEditor.this.setValue(createdClass.getFullyQualifiedName());
            ClassNameFieldEditor.this.setSelectedType(createdClass);
          }
        }
      };

      addClassAction.setImageDescriptor(MuleImages.DESC_ADD);
      addClassAction.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
      toolBarManager.add(addClassAction);
      toolbarComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).span(3, 1).create());
    }

    if (this.getHelper().getValueFactory() != null) {
      browseClassAction = new Action("Browse for Java class") {

        @Override
        public void run() {
          Object value = ClassNameFieldEditor.this.getHelper().getValueFactory()
              .getValue(ClassNameFieldEditor.this.context);

          if (value != null) {
            // A String result is passed through calculateValue first; an IType result sets its
            // fully qualified name and becomes the selected type.
            if (value instanceof String) {
              ClassNameFieldEditor.this.setValue(ClassNameFieldEditor.this.calculateValue(value.toString()));
            } else if (value instanceof IType) {
              IType selectedType = (IType) value;
              ClassNameFieldEditor.this.setValue(selectedType.getFullyQualifiedName());
              ClassNameFieldEditor.this.setSelectedType(selectedType);
            }
          }

        }
      };

      browseClassAction.setImageDescriptor(MuleImages.DESC_SEARCH);
      browseClassAction.setDisabledImageDescriptor(MuleImages.DESC_SEARCH_DISABLED);
      toolBarManager.add(browseClassAction);
    }

    toolBarManager.createControl(toolbarComposite);

    return parentChild;
  }

  private void setValueFromFullClassName(IResource file) {
    // Only resources that map to a compilation unit with a primary type change the value; for
    // Foo.java in package a.b, the value becomes "a.b.Foo".
    IJavaElement javaElement = JavaCore.create(file);
    if (javaElement instanceof ICompilationUnit) {
      ICompilationUnit compilationUnit = (ICompilationUnit) javaElement;
      IType type = compilationUnit.findPrimaryType();
      if (type != null) {
        String name = type.getFullyQualifiedName();
        setValue(name);
      }
    }
  }


  @Override
  public String getValue() {
    return text.getText();
  }

  @Override
  public void setValue(String value) {
    text.setText(value);
  }

  @Override
  protected void setInternalControlEnabled(boolean enabled) {

    if (addClassAction != null) {
      addClassAction.setEnabled(enabled);
    }
    if (browseClassAction != null) {
      browseClassAction.setEnabled(enabled);
    }

    text.setEnabled(enabled);

  }

  @Override
  protected void createExtraContent(Composite parent) {


  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void addModificationListener(IEditorValueModifiedListener observer) {
    getComponent(ObservableEditor.class).ifPresent(x -> x.addListener(observer));
  }
}
