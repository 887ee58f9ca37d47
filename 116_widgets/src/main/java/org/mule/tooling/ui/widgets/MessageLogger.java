/*
 * Shows a one-line summary of validation messages in a label with a severity icon, and opens an
 * error-list dialog with the details when the label is clicked. The `messages` list is the shared
 * state. `addMessage`, `removeMessage` and `setMessages` change it and then call `refreshUI`,
 * which picks what the label shows: errors take precedence over warnings, and if there are neither
 * it shows a success text. The dialog is given this object as its issue provider, and `getIssues`
 * turns the ERROR and WARNING messages into `ErrorItem` rows. Double-clicking a row, or choosing
 * "Go to" from its context menu, passes the row's location to the handler set through
 * `setGoToHandler`.
 */
package org.mule.tooling.ui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorListDialog;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListProvider;
import org.mule.tooling.ui.widgets.menu.IContextMenuProvider;

public class MessageLogger extends Composite implements IMessageLogger, IErrorListProvider
{

    /**
     * Set as the dialog's initial message, and set again each time the label click opens the
     * dialog.
     */
    private static final String ERROR_LIST_MESSAGE = "Select the error to view the details or double click to navigate.";
    private CLabel label;
    /**
     * Holds messages of every severity in insertion order. Duplicates are kept, because `add`
     * never checks for an equal entry.
     */
    private List<ValidationMessage> messages = new ArrayList<>();
    private ErrorListDialog errorListDialog;
    private GoToIssueHandler handler;

    public MessageLogger(Composite parent, int style)
    {
        super(parent, style);
        setVisible(true);
        GridLayoutFactory.fillDefaults().margins(4, 0).applyTo(this);

        label = new CLabel(this, SWT.LEFT);
        label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

        // The context menu offers "Go to" only when a row is selected, so an empty selection gives
        // an empty menu.
        errorListDialog = new ErrorListDialog(getShell(), this, new IContextMenuProvider<ErrorItem>()
        {


            @Override
            public void addActions(IMenuManager manager,
                                   Optional<ErrorItem> maybeSelectedElement)
            {
                if(maybeSelectedElement.isPresent())
                {
                    manager.add(new GoToAction(maybeSelectedElement.get()));
                }
            }
        });
        // Only the first selected element is used, and it is cast to `ErrorItem`, so the dialog's
        // rows must be `ErrorItem` instances.
        errorListDialog.setDoubleClickListener(new IDoubleClickListener()
        {
            @Override
            public void doubleClick(DoubleClickEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if(!selection.isEmpty())
                {
                    ErrorItem firstElement = (ErrorItem) selection.getFirstElement();
                    new GoToAction(firstElement).run();
                }
            }
        });
        errorListDialog.setInitialMessage(ERROR_LIST_MESSAGE);
        errorListDialog.setSecondColumnName("Location");
        errorListDialog.setFirstColumnName("Message");
        // The first column shows the item's message and the second its location, matching the
        // column names set just above.
        errorListDialog.setErrorPresenter(new ErrorListDialog.IErrorItemPresenter()
        {
            @Override
            public String getSecondColumnValue(ErrorItem errorItem)
            {
                return errorItem.getLocation();
            }

            @Override
            public String getFirstColumnValue(ErrorItem errorItem)
            {
                return errorItem.getMessage();
            }
        });
        label.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseUp(MouseEvent e)
            {
                // With no messages the click does nothing. Otherwise the dialog opens even if no
                // message is an error or a warning.
                if(!messages.isEmpty())
                {
                    errorListDialog.open();
                    errorListDialog.setMessage(ERROR_LIST_MESSAGE);
                }
            }
        });
        // Run once at construction so that an empty list shows the success icon and text straight
        // away.
        refreshUI();
    }

    @Override
    public void addMessage(ValidationMessage message)
    {
        this.messages.add(message);
        refreshUI();
    }

    /**
     * Warnings are checked only when there is no error. For example, 2 errors and 1 warning give
     * the error icon and "2 issues found ...". Messages of any other severity neither appear here
     * nor block the success text.
     */
    private void refreshUI()
    {
        boolean errors = showMessagesOfType(ValidationMessageSeverity.ERROR, WidgetsImages.getImage("icons/error.png"));
        if(!errors)
        {
            boolean warnings = showMessagesOfType(ValidationMessageSeverity.WARNING, WidgetsImages.getImage("icons/warning.png"));
            if(!warnings)
            {
                label.setImage(WidgetsImages.getImage("icons/success.png"));
                label.setText("There are no errors.");
                label.setToolTipText("");
            }
        }


    }

    /**
     * Returns false without touching the label when no message has the severity, so the caller can
     * fall through to the next severity. One message shows its own text cut to fit the label.
     * Several show only their count.
     */
    private boolean showMessagesOfType(ValidationMessageSeverity type, Image severityIcon)
    {
        boolean hasMessages = hasMessageOfType(type);
        if(hasMessages)
        {
            // Measured from the label's current width before its text is replaced.
            int maxChars = calculateMaxCharsForLabel();
            List<ValidationMessage> collect = getMessageOfType(type).collect(Collectors.toList());
            label.setImage(severityIcon);
            if(collect.size() == 1)
            {
                String theMessage = collect.get(0).getMessage();
                label.setText(wrap(theMessage, maxChars));

            }
            else
            {
                label.setText(collect.size() + " issues found ...");
            }
            label.setToolTipText("Click to open the error details.");
            return true;
        }
        return false;
    }

    private boolean hasMessageOfType(ValidationMessageSeverity severity)
    {
        // `findFirst` stops the stream at the first match instead of scanning the whole list.
        return getMessageOfType(severity).findFirst().isPresent();
    }

    /**
     * Builds a fresh stream on each call, since a stream can be consumed only once and
     * `showMessagesOfType` uses two.
     */
    private Stream<ValidationMessage> getMessageOfType(ValidationMessageSeverity severity)
    {
        return messages.stream().filter(message -> message.getSeverity() == severity);
    }

    @Override
    public void removeMessage(ValidationMessage message)
    {
        // `remove` drops only the first equal entry. A message that is absent leaves the list
        // unchanged, but the label is still refreshed.
        this.messages.remove(message);
        refreshUI();
    }



    /**
     * Turns newlines into spaces, then cuts the text so that it fits, with the "..." counted in
     * the limit. For example, maxChars 10 and "Missing attribute value" (23 characters) give
     * "Missing" plus "...", which is 10 characters. A blank message is returned without cutting.
     */
    private String wrap(String message, int maxChars)
    {
        if(message.contains("\n"))
        {
            message = message.replaceAll("\n", " ");
        }
        if(!message.trim().isEmpty())
        {
            if(message.length() > maxChars)
            {
                message = message.substring(0, maxChars - 3) + "...";
            }
        }
        return message;

    }

    /**
     * Divides the label's pixel width by one character's width, for example 400 / 8 = 50. It falls
     * back to 80 when the label has no width yet, or when it is narrower than one character and
     * the division gives 0.
     */
    private int calculateMaxCharsForLabel()
    {
        int labelWidth = label.getSize().x;
        int defaultSize = 80;
        int maxChars = labelWidth > 0 ? labelWidth / getCharWidth(label) : defaultSize;
        if(maxChars == 0)
        {
            maxChars = defaultSize;
        }
        return maxChars;
    }

    private int getCharWidth(Control control)
    {
        // The GC is disposed right after the font metrics are read, because each GC holds a native
        // resource.
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        // Converting a width of one character gives the font's average character width in pixels.
        return Dialog.convertWidthInCharsToPixels(fontMetrics, 1);
    }

    public String getText()
    {
        return label.getText();
    }

    @Override
    public void setMessages(List<ValidationMessage> errors)
    {
        // Copies the caller's elements into the internal list, so later changes to the caller's
        // list do not reach this logger.
        this.messages.clear();
        this.messages.addAll(errors);
        refreshUI();
    }

    @Override
    public List<ErrorItem> getIssues()
    {
        // Builds new items on each call. The location fills both location and title, and the text
        // fills both message and description. Any severity other than ERROR becomes a WARNING
        // item, which the filter limits to real warnings.
        return messages.stream().filter(message -> (message.getSeverity() == ValidationMessageSeverity.ERROR || message.getSeverity() == ValidationMessageSeverity.WARNING)).map(message -> {
            ErrorItem.ErrorItemBuilder errorItemBuilder = new ErrorItem.ErrorItemBuilder();
            errorItemBuilder.withMessage(message.getMessage());
            ValidationMessageSeverity severity = message.getSeverity();
            if (severity == ValidationMessageSeverity.ERROR)
            {
                errorItemBuilder.withErrorType(ErrorType.ERROR);
            }
            else
            {
                errorItemBuilder.withErrorType(ErrorType.WARNING);
            }
            errorItemBuilder.withLocation(message.getLocation());
            errorItemBuilder.withTitle(message.getLocation());
            errorItemBuilder.withDescription(message.getMessage());
            return errorItemBuilder.build();

        }).collect(Collectors.toList());
    }


    @Override
    public void setGoToHandler(GoToIssueHandler handler)
    {
        // Read by `GoToAction.run` each time an item is navigated to.
        this.handler = handler;
    }

    /**
     * A "Go to" action with the go-to icon. Running it hands the item's location to the current
     * handler.
     */
    private final class GoToAction extends Action
    {

        private ErrorItem errorItem;

        public GoToAction(ErrorItem componentPath)
        {
            super("Go to", IAction.AS_UNSPECIFIED);
            this.errorItem = componentPath;
            setImageDescriptor(WidgetsImages.getImageDescriptor(WidgetsImages.GOTO_ICON));
        }

        @Override
        public void run()
        {
            handler.goTo(errorItem.getLocation());
        }
    }
}
