/*
 * Applies the source choice made in the dialog to a transformation target source. It moves the
 * script between inline and a .dwl resource and writes the given content into whatever file the
 * source then points at.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTargetSource;

public class TargetUtils {
  public static void updateSourceTarget(SourceType sourceType, String selectedFileName, ITransformationTargetSource source,
      String content) {
    // The same object serves as old and new source, so its state before the call decides the
    // branch taken.
    updateSourceTarget(sourceType, selectedFileName, source, source, content);
  }

  /**
   * Inline requested from a resource switches to inline and writes the content; inline to inline
   * changes nothing. File requested from inline points at the named file, and if writing fails it
   * reverts to inline and writes again. File to file acts only when the resource differs: it sets
   * the new file, writes it, then deletes the old source's file.
   */
  public static void updateSourceTarget(SourceType sourceType, String selectedFileName, ITransformationTargetSource oldSource,
      ITransformationTargetSource source, String content) {
    if (sourceType.isInline()) {
      if (oldSource.isResource()) {
        source.asInline();
        setSourceFileContents(source, content);
      }
    } else {
      if (oldSource.isInline()) {
        // For example "dw/a" becomes "dw/a.dwl", while "dw/a.dwl" is kept as is.
        source.asResource(ensureWeaveExtension(selectedFileName));
        boolean result = setSourceFileContents(source, content);
        if (!result) {
          source.asInline();
          setSourceFileContents(source, content);
        }
      } else {
        if (!source.isResource() || !source.getResource().equals(selectedFileName)) {
          source.setResource(ensureWeaveExtension(selectedFileName));
          setSourceFileContents(source, content);
          try {
            // The old file is removed only after the new contents are written; a failed delete is
            // logged, not thrown.
            oldSource.getFile().delete(IResource.FORCE, new NullProgressMonitor());
          } catch (CoreException e) {
            MuleCorePlugin.logError("Couldn't delete old dw script source", e);
          }
        }
      }
    }
  }

  private static String ensureWeaveExtension(String selectedFileName) {
    if (selectedFileName.endsWith(".dwl")) {
      return selectedFileName;
    } else {
      return selectedFileName + ".dwl";
    }
  }

  /**
   * Reports failure as false instead of throwing. The content is encoded with the platform default
   * charset, and FORCE is passed to setContents.
   */
  private static boolean setSourceFileContents(ITransformationTargetSource source, String content) {
    try {
      source.getFile().setContents(new ByteArrayInputStream(content.getBytes()), IResource.FORCE, new NullProgressMonitor());
      return true;
    } catch (CoreException e) {
      return false;
    }
  }
}
