/*
 * Shows a modal information dialog about a snapshot update for an Exchange asset, or a message
 * that no update exists or that the asset was not found. Three static open methods build the
 * message text with resolveMessage and construct the dialog. During open, MessageDialog calls
 * createButtonsForButtonBar and createMessageArea, which read asset, availableVersions, justWarn
 * and showScaffoldOption to choose buttons and extra widgets. The scaffold checkbox writes to a
 * static flag shared by all instances, which callers read through scaffoldApi after open returns.
 */
package org.mule.tooling.ui.dependencies;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.exchange.ExchangeAsset;

public class SnapshotUpdateDialog extends MessageDialog {

  private static final String APPLY_LABEL = "Apply";
  private static final String WARNING_MESSAGE = "This update will affect all projects that use this dependency";

  private static final String SNAPSHOT_UPDATE_MESSAGE = "A new snapshot update is available for %s";
  private static final String SNAPSHOT_UPDATE_MESSAGE_WARNING =
    "The dependency will be updated after you apply changes in the project \nproperties";

  private static final String SNAPSHOT_TITLE = "Checking snapshot";

  private static final String SCAFFOLD_UPDATED_API_CONFIRMATION = "Scaffold updated API";
  private static final String ASSET_NOT_FOUND_MESSAGE =
    "The asset has not been found in exchange, so there is no possible update to be applied. \nPlease check your login information and permissions";
  private static final String NOT_UPDATES = "There are no possible updates for this API";

  /**
   * Static, so the last checkbox choice carries over to every later dialog in the same JVM; it
   * starts as true.
   */
  private static boolean shouldScaffold = true;
  private boolean justWarn = false;

  private boolean showScaffoldOption = false;
  private Optional<ExchangeAsset> asset;

  private List<ExchangeAsset> availableVersions;

  private SnapshotUpdateDialog(Shell parentShell,
                               String dialogTitle,
                               boolean showScaffoldOption,
                               String dialogMessage,
                               Optional<ExchangeAsset> asset,
                               List<ExchangeAsset> avaiableVersions) {
    // The label array is empty because the buttons are built in createButtonsForButtonBar instead;
    // 0 is the default button index.
    super(parentShell, dialogTitle, null,
          dialogMessage, INFORMATION,
          0, new String[] {});
    this.showScaffoldOption = showScaffoldOption;
    this.asset = asset;
    this.availableVersions = avaiableVersions;
  }


  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    Set<Button> buttons = Sets.newHashSet();

    // Cancel appears only when there is something to apply; with an empty list the user can only
    // acknowledge the message.
    if (!availableVersions.isEmpty()) {
      buttons.add(createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false));
    }

    // With versions present the button reads Apply and is not the default; with an empty list it
    // reads OK and is the default, so Enter closes the dialog.
    buttons.add(createButton(parent, IDialogConstants.OK_ID, !availableVersions.isEmpty() ? APPLY_LABEL : IDialogConstants.OK_LABEL,
                             availableVersions.isEmpty()));
    setButtons(buttons.toArray(new Button[0]));
  }

  public static int openUpdateSnapshotDialog(Shell shell, Optional<ExchangeAsset> asset,
                                             List<ExchangeAsset> availableVersions) {
    SnapshotUpdateDialog dialog = new SnapshotUpdateDialog(shell, SNAPSHOT_TITLE, true,
                                                           resolveMessage(asset, availableVersions,
                                                                          SNAPSHOT_UPDATE_MESSAGE),
                                                           asset,
                                                           availableVersions);
    return dialog.open();
  }

  public static int openUpdateSnapshotDialogExtendeed(Shell shell, Optional<ExchangeAsset> asset,
                                                      List<ExchangeAsset> availableVersions) {
    // Only the first sentence has a %s placeholder; the appended warning line is passed through
    // String.format unchanged.
    String message = SnapshotUpdateDialog.SNAPSHOT_UPDATE_MESSAGE + " \n" + SnapshotUpdateDialog.SNAPSHOT_UPDATE_MESSAGE_WARNING;
    SnapshotUpdateDialog dialog = new SnapshotUpdateDialog(shell, SNAPSHOT_TITLE, false,
                                                           resolveMessage(asset, availableVersions, message), asset,
                                                           availableVersions);

    return dialog.open();
  }

  public static int openUpdateSnapshotWarningDialog(Shell shell, Optional<ExchangeAsset> asset) {
    String message = SnapshotUpdateDialog.SNAPSHOT_UPDATE_MESSAGE + " \n" + SnapshotUpdateDialog.SNAPSHOT_UPDATE_MESSAGE_WARNING;
    // asset.get() throws NoSuchElementException on an empty Optional, so callers must pass a
    // present asset. The singleton list only keeps resolveMessage out of its no-updates branch;
    // the dialog itself gets an empty list, so it shows just an OK button.
    List<ExchangeAsset> singletonList = Collections.singletonList(asset.get());

    SnapshotUpdateDialog dialog = new SnapshotUpdateDialog(shell, SNAPSHOT_TITLE, false,
                                                           resolveMessage(asset, singletonList, message), asset,
                                                           Collections.emptyList());
    // Must be set before open, because createMessageArea runs inside open and reads this flag.
    dialog.justWarn = true;
    return dialog.open();
  }

  /**
   * An empty version list takes precedence: it gives the no-updates text even when the asset is
   * absent. Otherwise, a present asset named x with version 1.0.0-SNAPSHOT gives "A new snapshot
   * update is available for x 1.0.0-SNAPSHOT", and an absent asset gives the not-found text.
   */
  private static String resolveMessage(Optional<ExchangeAsset> asset, List<ExchangeAsset> availableVersions,
                                       String messageContent) {
    if (availableVersions.isEmpty()) {
      return NOT_UPDATES;
    }
    return asset.map(exchangeAsset -> String.format(messageContent, exchangeAsset.getName() + " " + exchangeAsset.getVersion()))
        .orElse(ASSET_NOT_FOUND_MESSAGE);
  }

  @Override
  protected Control createMessageArea(Composite composite) {
    Control createMessageArea = super.createMessageArea(composite);
    // The warning-only dialog passes an empty version list, so justWarn is its only route into
    // this block.
    if ((asset.isPresent() && !availableVersions.isEmpty()) || justWarn) {
      // The cast assumes the superclass returns a Composite it created.
      Composite messageComposite = (Composite) createMessageArea;
      Composite genericMessageComposite = new Composite(messageComposite, SWT.NONE);
      // Adds a 43-pixel horizontal margin around the warning label and checkbox.
      GridLayoutFactory.fillDefaults().margins(43, 0).applyTo(genericMessageComposite);

      Label detailedGenericMessage = new Label(genericMessageComposite, SWT.WRAP);

      detailedGenericMessage.setText(WARNING_MESSAGE);

      if (showScaffoldOption) {
        Button scaffoldCheckbox = new Button(genericMessageComposite, SWT.CHECK);
        scaffoldCheckbox.setText(SCAFFOLD_UPDATED_API_CONFIRMATION);
        // Shows the previous choice from any earlier dialog, since the flag is static.
        scaffoldCheckbox.setSelection(shouldScaffold);
        scaffoldCheckbox.addSelectionListener(SelectionListener
            .widgetSelectedAdapter(e -> onScaffoldToggle(scaffoldCheckbox.getSelection())));
        GridDataFactory.fillDefaults().indent(0, 20).align(SWT.BEGINNING, SWT.CENTER)
            .applyTo(scaffoldCheckbox);
      }

      GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(detailedGenericMessage);
      // Spans two columns of the surrounding grid, so the block sits below the icon and message
      // rather than in one cell.
      GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.BEGINNING).span(2, 1)
          .applyTo(genericMessageComposite);
    }
    return createMessageArea;
  }

  private void onScaffoldToggle(boolean selection) {
    shouldScaffold = selection;
  }

  /**
   * Read this after open returns to learn the checkbox state; it is true if the box was never
   * toggled.
   */
  public static boolean scaffoldApi() {
    return shouldScaffold;
  }
}
