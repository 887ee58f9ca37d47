/*
 * Opens the WSDL import dialog for the page's project and, once the user confirms, scans the
 * project's source packages for the generated package. It copies the fully qualified name of a
 * type there whose superclass is named Service into the page's serviceClass editor. Cancelling
 * changes nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.cxf.WsdlImportDialog;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;

public class SOAPImport implements IDialogAction {

    @Override
    public void click(IFieldEditor fieldEditor, AttributesPropertyPage page) {        
        IMuleProject project = page.getContext().getProject();
        // Display.getCurrent() is non-null only on the UI thread, so click must run there.
        WsdlImportDialog dialog = new WsdlImportDialog(Display.getCurrent().getActiveShell(), project, true);
        if (dialog.open() == Window.OK){            
            
            String pkgName = dialog.getGeneratedPackage();
            try {
                IPackageFragment[] fragments = project.getJavaProject().getPackageFragments(); 
                for (IPackageFragment fragment : fragments) {                    
                    if (fragment.getKind() == IPackageFragmentRoot.K_SOURCE){
                        for (ICompilationUnit unit : fragment.getCompilationUnits()) {
                            for (IPackageDeclaration pack : unit.getPackageDeclarations()) {
                                if (pack.getElementName().equals(pkgName)){
                                    IType type = unit.findPrimaryType();
                                    String superclazz = type.getSuperclassName();
                                    // getSuperclassName gives the name as written in source, so
                                    // only an unqualified Service matches; with several matches
                                    // the last one wins, since each overwrites the editor.
                                    if ("Service".equals(superclazz)){
                                         StringFieldEditor iFieldEditor = (StringFieldEditor) page.getEditors().get("serviceClass");
                                         if (iFieldEditor!=null){
                                             iFieldEditor.setValue(type.getFullyQualifiedName());
                                         }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JavaModelException e) {
                // A Java model failure ends the scan quietly; a value written by an earlier match
                // stays.
                return;
            }
            
        }       
    }
}
