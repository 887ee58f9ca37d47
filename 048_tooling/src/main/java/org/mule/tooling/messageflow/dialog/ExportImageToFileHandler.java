/*
 * Exports the diagram of the active message flow editor to a PNG, JPEG or BMP file that the user
 * picks. execute builds a separate viewer over the editor's configuration and finds its root edit
 * part. It then asks for a file and confirms any overwrite before rendering the image and handing
 * it to writeImage, whose format follows the dialog's selected filter. removeFilterExtensions
 * strips a typed extension first, so writeImage can append the one matching that filter.
 */
package org.mule.tooling.messageflow.dialog;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class ExportImageToFileHandler extends AbstractHandler implements IHandler {

  public ExportImageToFileHandler() {}

  public Object execute(ExecutionEvent e) throws ExecutionException {
    IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    // The cast requires the active editor to be the multi-page message flow editor; any other
    // editor raises a ClassCastException here.
    MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
    MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
    MuleConfigurationDecorator muleConfigurationDecorator = messageFlowEditor.getMuleConfigurationDecorator();
    // A fresh viewer is created rather than reusing the editor's own, and its control is disposed
    // before execute returns.
    GraphicalViewer viewer = MessageFlowUtils.createViewer(messageFlowEditor.getMuleProject(), muleConfigurationDecorator);
    MuleConfigurationEditPart muleConfigurationEditPart =
        (MuleConfigurationEditPart) MessageFlowEditor.findEditPartInRegistry(viewer, muleConfigurationDecorator.getEntity());
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    FileDialog dialog = new FileDialog(shell, SWT.SAVE);
    dialog.setOverwrite(true);
    dialog.setFilterExtensions(new String[] {"*.png", "*.jpg", "*.bmp"});
    if (messageFlowEditor.getMuleProject() != null) {
      dialog.setFileName(messageFlowEditor.getMuleProject().getName());
    }

    String fileSelected = dialog.open();
    if (fileSelected != null) {
      File outputFile = new File(fileSelected);
      if (outputFile.exists()) {
        boolean confirmation = MessageDialog.openQuestion(dialog.getParent(), "Confirmation",
                                                          outputFile.getAbsolutePath()
                                                              + " already exists.\nDo you want to overwrite it?");
        // Declining the overwrite question ends the command without writing anything.
        if (!confirmation) {
          return null;
        }
      }
      Image resultImage = MessageFlowUtils.getImageToExport(muleConfigurationEditPart);
      // The finally releases the native image even when saving throws.
      try {
        String resultedFile = removeFilterExtensions(fileSelected);
        writeImage(dialog, resultedFile, resultImage);
      } finally {
        resultImage.dispose();
      }
    }
    viewer.getControl().dispose();
    return null;
  }

  /**
   * Strips a trailing png, jpg or bmp in any letter case, with or without the dot. For example
   * "Flow.PNG" becomes "Flow" and "flowpng" becomes "flow"; other names pass through unchanged.
   */
  private String removeFilterExtensions(String fileName) {
    String resultedFile = fileName;
    if (fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpg")
        || fileName.toLowerCase().endsWith(".bmp")) {
      resultedFile = fileName.substring(0, fileName.length() - 4);
    } else if (fileName.toLowerCase().endsWith("png") || fileName.toLowerCase().endsWith("jpg")
        || fileName.toLowerCase().endsWith("bmp")) {
      resultedFile = fileName.substring(0, fileName.length() - 3);
    }
    return resultedFile;
  }

  /**
   * Saves with the extension and encoder of the selected filter, where index 0 is PNG, 1 is JPEG
   * and 2 is BMP, matching the order given to setFilterExtensions. Any other index, such as -1
   * when no filter is selected, falls back to PNG.
   */
  public void writeImage(FileDialog dialog, String fileSelected, Image resultImage) {
    ImageLoader loader = new ImageLoader();
    loader.data = new ImageData[] {resultImage.getImageData()};
    switch (dialog.getFilterIndex()) {
      case 0:
        loader.save(fileSelected + ".png", SWT.IMAGE_PNG);
        break;
      case 1:
        loader.save(fileSelected + ".jpg", SWT.IMAGE_JPEG);
        break;
      case 2:
        loader.save(fileSelected + ".bmp", SWT.IMAGE_BMP);
        break;
      default:
        loader.save(fileSelected + ".png", SWT.IMAGE_PNG);
    }
  }

}
