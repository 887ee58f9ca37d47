/*
 * Saves the diagram of the selected flow or subflow as an image file. run finds the node's
 * container edit part in the active multi-page editor's viewer and asks for a target path with an
 * SWT save dialog. It confirms overwrite of an existing file, renders the container through
 * MessageFlowUtils, strips any typed image extension and saves in the format of the chosen filter.
 * The rendered image is disposed whether or not saving succeeds.
 */
package org.mule.tooling.messageflow.action;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.ContainerEditPart;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.MuleImages;

/**
 * Action to write a message flow to file as an image
 */
public class ExportImageToFileAction extends MessageFlowNodeAction {

  public ExportImageToFileAction(IMuleProject project, MessageFlowNode node, IWorkbenchPart part) {
    super(project, node, part);
    this.setText("Export flow image to file...");
    this.setImageDescriptor(MuleImages.DESC_EXPORT_IMAGE);
  }

  @Override
  protected boolean calculateEnabled() {
    // The action is offered only for flow and subflow nodes.
    return ModelUtils.isFlowOrSubflow(getNode());
  }

  @Override
  public void run() {
    IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    // The active editor must be a MultiPageMessageFlowEditor; any other editor throws
    // ClassCastException here.
    MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
    MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
    ContainerEditPart flowContainerEditPart = (ContainerEditPart) MessageFlowEditor.findEditPartInRegistry(messageFlowEditor
                                                                                                             .getViewer(),
                                                                                                          getNode());

    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    FileDialog dialog = new FileDialog(shell, SWT.SAVE);
    // Filter order fixes the indexes writeImage reads: 0 png, 1 jpg, 2 bmp.
    dialog.setFilterExtensions(new String[] {"*.png", "*.jpg", "*.bmp"});
    if (messageFlowEditor.getMuleProject() != null) {
      // The node name is suggested only when the flow editor has a Mule project.
      dialog.setFileName(getNode().getName());
    }

    String fileSelected = dialog.open();
    // null means the dialog was cancelled, so nothing is written.
    if (fileSelected != null) {
      File outputFile = new File(fileSelected);

      // The overwrite check uses the path exactly as returned by the dialog, before any extension
      // is stripped or added.
      if (outputFile.exists()) {
        boolean confirmation =
            MessageDialog.openQuestion(dialog.getParent(), "Confirmation", outputFile.getAbsolutePath()
                + " already exists.\nDo you want to overwrite it?");
        if (!confirmation) {
          return;
        }
      }
      Image resultImage = MessageFlowUtils.getImageToExport(flowContainerEditPart);
      try {
        // Strip any typed extension; writeImage appends the one of the selected filter
        String resultedFile = removeFilterExtensions(fileSelected);
        writeImage(dialog, resultedFile, resultImage);
      } finally {
        // Image holds native resources, so it is released even when saving throws.
        resultImage.dispose();
      }
    }
  }

  /**
   * Drops a trailing png, jpg or bmp, ignoring case, with or without the dot. "flow.PNG" loses
   * four characters and becomes "flow"; "flowbmp" loses three and also becomes "flow".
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
   * The extension always follows the selected filter, not the typed name. For "flow" with filter
   * index 1 the file is "flow.jpg"; an index outside 0–2 falls back to PNG.
   */
  public void writeImage(FileDialog dialog, String fileSelected, Image resultImage) {
    ImageLoader loader = new ImageLoader();
    // ImageLoader saves the first frame of data, so the image is wrapped as a single frame.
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
        break;
    }
  }

}
