/*
 * Adapts an Eclipse file, or a structured selection whose first element is a file, to its root
 * DataWeave Document by loading it through Xtext. Only files with a .dwl extension, compared
 * case-insensitively, are loaded, using the DFL injector's resource set for the file's project
 * with all references resolved. Other inputs, other adapter types, a missing injector or an empty
 * resource give null.
 */
package org.mule.tooling.dfl.ui.adaptor;

import com.google.inject.Injector;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.ui.resource.XtextResourceSetProvider;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.utils.SilentRunner;

public class DFLModelLoadingAdapter implements IAdapterFactory {

  private static Logger log = Logger.getLogger(DFLModelLoadingAdapter.class);

  /**
   * Fetched once when the class loads. It can be null, so getAdapter checks it on every call.
   */
  private final static Injector injector = DFLExtendedActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL");

  @Override
  public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
    if (adapterType == Document.class) {
      if (injector != null) {
        if (adaptableObject instanceof ISelection) {
          ISelection sel = (ISelection) adaptableObject;
          // Only the first element of a structured selection counts. A non-structured selection,
          // or a first element that is not a file, gives null.
          if (!(sel instanceof IStructuredSelection))
            return null;
          IStructuredSelection selection = (IStructuredSelection) sel;

          if (!(selection.getFirstElement() instanceof IFile))
            return null;

          adaptableObject = (IFile) selection.getFirstElement();
        }
        if (adaptableObject instanceof IFile) {
          IFile file = (IFile) adaptableObject;
          // getFileExtension returns null for names without a dot, so that case is checked before
          // lowercasing. For example, "map.DWL" passes and "map.dw" is rejected.
          if (file.getFileExtension() == null || !file.getFileExtension()
                   .toLowerCase()
                   .equals("dwl"))
            return null;
          XtextResourceSet resourceSet = (XtextResourceSet) injector.getInstance(XtextResourceSetProvider.class)
                                                                    .get(file.getProject());
          // A load option set on the resource set applies to every later load through it.
          // OPTION_RESOLVE_ALL resolves all cross-references while loading.
          resourceSet.addLoadOption(XtextResource.OPTION_RESOLVE_ALL, Boolean.TRUE);
          java.net.URI locationURI = file.getLocationURI();
          final Resource resource;
          // With no location URI, the resource is created under a file URI built from the
          // workspace path and filled from the file's content stream. Try-with-resources closes
          // the stream even if load throws, and SilentRunner decides what becomes of that
          // exception.
          if (locationURI == null) {
            resource = resourceSet
                                  .createResource(URI.createFileURI(file.getFullPath()
                                                                        .toOSString()));

            SilentRunner.run(new Callable<Void>() {

              @Override
              public Void call()
                  throws Exception {
                try (InputStream inputStream = file.getContents())
                {
                  resource.load(inputStream, null);
                  return null;
                }
              }
            }, null);

          } else {
            // Otherwise EMF loads the resource itself from the location; the true argument means
            // load on demand.
            resource = resourceSet.getResource(URI.createURI(locationURI.toString()), true);
          }
          // An empty resource, for example after a failed load, gives null rather than an error.
          if (!resource.getContents()
                       .isEmpty()) {
            return adapterType.cast(resource.getContents()
                                            .get(0));
          }
        }
      } else {
        log.error("Could not obtain injector for Weave DSL");
      }
    }
    return null;
  }

  @Override
  public Class<?>[] getAdapterList() {
    // Document is the only adapter type declared, matching the only type getAdapter handles.
    return new Class<?>[] {Document.class};
  }


}
