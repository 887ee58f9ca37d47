/*
 * Builds at most one hyperlink for a class-name attribute. calculateHyperlinks resolves the
 * attribute's full text through findType. When a type is found, it returns a single anonymous link
 * over the caller's offset and completion length. findType takes the active editor's input as a
 * workspace file and searches the Java project of that file's project. A blank name, no active
 * editor, an input that is not a file, a project that does not exist as a Java project, or a Java
 * model exception all give null, and so an empty array. Opening the link hands the resolved type
 * to the JDT editor opener.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.modules.core.ModulesActivator;

/**
 * Links a Java class name attribute to its type in the Java project of the edited configuration;
 * opening the link opens the type's editor. A name that is no type of that project gives no link.
 */
public class JavaHyperLinkProvider implements ITypeHyperlinkProvider {

  @Override
  public IHyperlink[] calculateHyperlinks(String attributeName, DomainEditingModelObject findElement, ITextViewer viewer,
      final int offset, String startString, final int lengthCompletion, final String fullString, String typeSpecialization) {
    // The whole fullString is looked up, not startString. The type is resolved once, when links
    // are asked for, and the link keeps that resolved type.
    final IType type = findType(fullString);
    if (type == null) {
      // No link is signalled by an empty array, not by null.
      return new IHyperlink[0];
    }
    return new IHyperlink[] {new IHyperlink() {

      @Override
      public IRegion getHyperlinkRegion() {
        // The region is exactly what the caller passed: offset 10 with lengthCompletion 17 covers
        // characters 10 to 26.
        return new Region(offset, lengthCompletion);
      }

      @Override
      public String getTypeLabel() {
        return "Java class";
      }

      @Override
      public String getHyperlinkText() {
        return "Open " + type.getFullyQualifiedName();
      }

      @Override
      public void open() {
        try {
          JavaUI.openInEditor(type);
        } catch (PartInitException | JavaModelException e) {
          ModulesActivator.logError("Could not open " + type.getFullyQualifiedName(), e);
        }
      }
    }};
  }

  private IType findType(String className) {
    // A blank name returns before the workbench is touched. The name is trimmed before searching,
    // so " java.util.Map " finds java.util.Map.
    if (className == null || className.trim().isEmpty()) {
      return null;
    }
    // The project comes from whichever editor is active when the links are computed, not from the
    // viewer passed in.
    IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    IFile file = editor == null ? null : editor.getEditorInput().getAdapter(IFile.class);
    if (file == null) {
      return null;
    }
    // JavaCore.create gives a handle even for a project without the Java nature, so exists() is
    // checked before findType.
    IJavaProject javaProject = JavaCore.create(file.getProject());
    try {
      return javaProject.exists() ? javaProject.findType(className.trim()) : null;
    } catch (JavaModelException e) {
      // A model failure is treated the same as a type that is not found.
      return null;
    }
  }
}
