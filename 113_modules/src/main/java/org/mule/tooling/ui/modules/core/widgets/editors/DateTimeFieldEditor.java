/*
 * Shows a date/time attribute either as a free-text expression editor or as SWT date and time
 * pickers, stacked so that only one is visible at a time. The constructor builds both views and a
 * toolbar toggle, and starts in expression mode. Switching to the pickers parses the typed text
 * against a list of date formats, and switching back writes the pickers' value into the text. The
 * isExpression flag records the visible view, so getValue reads from the right place. setValue
 * enters text and then attempts the switch to the pickers.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.onpositive.ide.ui.ControlDecoration;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.ExpressionWidget;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DateTimeAttributeHelper;

public class DateTimeFieldEditor extends LabelledFieldEditor {

    private final DateTimeAttributeHelper helper;
    private final ExpressionWidget exprWidget;
    private final Composite calendarComposite;
    private final DateTime dateWidget;
    private final DateTime timeWidget;
    /**
     * True while the expression editor is the top control of the stack; getValue uses it to choose
     * between the raw text and the formatted picker value.
     */
    private boolean isExpression;

    /**
     * These are final fields assigned later in the constructor; the toolbar action reads them only
     * when clicked, after construction has finished.
     */
    private final Runnable switchToCalendars;
    private final Runnable switchToExprEditor;
    private final Runnable showError;
    private final Runnable hideError;

    public DateTimeFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
        super(ctx, atr, parent);

        // The cast depends on control being the two-column Composite built by createMainComposite;
        // the stack goes in its first column and the toolbar in its second.
        Composite mainComposite = (Composite) control;

        Composite stackComposite = new Composite(mainComposite, SWT.NONE);
        final StackLayout stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        stackComposite.setLayout(stackLayout);

        GridData stackGridData = new GridData();
        stackGridData.grabExcessHorizontalSpace = true;
        stackGridData.horizontalAlignment = GridData.FILL;
        stackGridData.horizontalIndent = 0;
        stackComposite.setLayoutData(stackGridData);

        // The helper must be a DateTimeAttributeHelper, because the input type and the
        // SimpleDateFormat used for reading and writing values both come from it.
        if (!(atr instanceof DateTimeAttributeHelper)) {
            throw new IllegalArgumentException();
        }

        calendarComposite = new Composite(stackComposite, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        calendarComposite.setLayout(fillLayout);
        Composite exprEditComposite = new Composite(stackComposite, SWT.NONE);
        GridLayout gridLayoutForExprEdit = new GridLayout();
        exprEditComposite.setLayout(gridLayoutForExprEdit);

        helper = (DateTimeAttributeHelper) atr;
        DateTimeAttributeHelper.InputType inputType = helper.getInputType();
        // A DATETIME input gets both pickers side by side in the FillLayout; DATE or TIME alone
        // gets one, and the other field stays null, so every later use checks for null.
        if (inputType == DateTimeAttributeHelper.InputType.DATE || inputType == DateTimeAttributeHelper.InputType.DATETIME) {
            dateWidget = new DateTime(calendarComposite, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
            // SWT months are zero-based, so this default is 1 January 2012; the time picker below
            // defaults to midnight.
            dateWidget.setDate(2012, 0, 1);
            dateWidget.pack();
        } else {
            dateWidget = null;
        }
        if (inputType == DateTimeAttributeHelper.InputType.TIME || inputType == DateTimeAttributeHelper.InputType.DATETIME) {
            timeWidget = new DateTime(calendarComposite, SWT.BORDER | SWT.TIME | SWT.DROP_DOWN);
            timeWidget.setTime(0, 0, 0);
            timeWidget.pack();
        } else {
            timeWidget = null;
        }
        exprWidget = new ExpressionWidget(ctx);
        exprWidget.createPartControl(exprEditComposite);

        resizeWidgetToSingleLine(exprEditComposite);

        ToolBarManager toolBar = new ToolBarManager();
        final Action switchAction = new Action("Switch") {
            @Override
            public void run() {
                // The action decides which way to switch from the current top control, not from
                // isExpression.
                if (stackLayout.topControl == calendarComposite) {
                    switchToExprEditor.run();
                } else {
                    switchToCalendars.run();
                }
            }
        };
        switchAction.setImageDescriptor(MuleImages.DESC_EDIT);
        switchAction.setDisabledImageDescriptor(MuleImages.DESC_EDIT_DISABLED);
        toolBar.add(switchAction);
        toolBar.createControl(mainComposite);

        // Moves to the pickers only if the expression text is empty, parses, or the user accepts
        // losing it; otherwise it leaves the view unchanged.
        switchToCalendars = new Runnable() {

            // The parsers are tried in order and the first full match wins. The helper's own
            // format comes first, and the longer "dd.MM.yy HH:mm" comes before "dd.MM.yy". The
            // last pattern matches the text printed by Date.toString().
            final Parser[] parsers = new Parser[] { new FormatParser(helper.getSimpleDateFormat()), new FormatParser("dd.MM.yy HH:mm"),
                    new FormatParser("dd.MM.yy"), new FormatParser("dd/MM/yy"), new FormatParser("HH:mm"),
                    new FormatParser("EEE MMM dd HH:mm:ss zzz yyyy") };

            private boolean errorMessageIsNeeded = false;

            abstract class Parser {
                abstract Calendar parse(String value);
            }

            class FormatParser extends Parser {

                final SimpleDateFormat format;

                FormatParser(String format) {
                    this.format = new SimpleDateFormat(format);
                }

                FormatParser(SimpleDateFormat format) {
                    this.format = format;
                }

                @Override
                Calendar parse(String s) {
                    ParsePosition parsePosition = new ParsePosition(0);
                    Date date = format.parse(s, parsePosition);
                    if (date == null) {
                        return null;
                    }

                    // A partial match counts as failure: "01.02.12 10:30" under "dd.MM.yy" stops
                    // at index 8 of 14 and returns null, leaving the string to a later parser.
                    if (parsePosition.getIndex() != s.length()) { // check if we
                                                                  // reached the
                                                                  // end
                        return null;
                    }
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(date);
                    return calendar;
                }

            }

            boolean showDateTimeInCalendar(String value) {
                // Reset on every attempt so that an earlier accepted warning does not show the
                // error decoration after a later successful parse.
                errorMessageIsNeeded = false;
                if (value.equals("")) {
                    return true;
                }
                if (!ExpressionUtils.isExpressionOrProperty(value)) {
                    for (Parser parser : parsers) {
                        Calendar calendar = parser.parse(value);
                        if (calendar != null) {
                            // Calendar and the SWT DateTime widget both number months from zero,
                            // so the values pass through unchanged. A time-only match such as
                            // "14:05" gives a date of 1 January 1970, which a DATETIME editor then
                            // shows in its date picker.
                            if (timeWidget != null) {
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int minute = calendar.get(Calendar.MINUTE);
                                int second = calendar.get(Calendar.SECOND);
                                timeWidget.setTime(hour, minute, second);
                            }
                            if (dateWidget != null) {
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                dateWidget.setDate(year, month, day);
                            }
                            return true;
                        }
                    }
                }
                // The dialog is reached for expressions or properties and for text that no parser
                // accepts.
                MessageDialog dialog = new MessageDialog(DateTimeFieldEditor.this.getControl().getShell(), "Warning", null,
                        "Warning: going to calendar picker mode will make you lose your expression.", MessageDialog.WARNING,
                        new String[] { "Ok", "Cancel" }, MessageDialog.WARNING);
                // Button 0 is "Ok"; choosing it allows the switch and marks the error decoration
                // for display, while Cancel or closing the dialog returns false.
                errorMessageIsNeeded = dialog.open() == 0;
                return errorMessageIsNeeded;
            }

            boolean getDateTimeFromEditorAndShowItInCalendar() {
                String value = exprWidget.getText();
                return showDateTimeInCalendar(value);
            }

            @Override
            public void run() {
                // A false result means the user cancelled, so the stack, the action label and
                // isExpression all stay as they were.
                if (!getDateTimeFromEditorAndShowItInCalendar()) {
                    return;
                }
                switchAction.setText("Switch to expression editor");
                stackLayout.topControl = calendarComposite;
                stackComposite.layout();
                if (errorMessageIsNeeded) {
                    showError.run();
                }
                isExpression = false;
            }
        };

        switchToExprEditor = new Runnable() {

            // Overwrites any text in the expression widget with the pickers' current value
            // formatted by the helper's format, so an expression typed earlier is replaced.
            void getDateTimeFromCalendarAndShowItInEditor() {
                String value = getDateTimeFromCalendar();
                exprWidget.setText(value);
            }

            @Override
            public void run() {
                switchAction.setText("Switch to date picker");
                stackLayout.topControl = exprEditComposite;
                stackComposite.layout();
                getDateTimeFromCalendarAndShowItInEditor();
                isExpression = true;
                hideError.run();
            }
        };

        // The editor opens in expression mode; the label names the view the action will switch to.
        switchAction.setText("Switch to date picker");
        stackLayout.topControl = exprEditComposite;
        stackComposite.layout();
        isExpression = true;

        // The error icon sits on the picker area and stays hidden until the user accepts losing an
        // expression; switching back to the expression editor hides it again.
        final ControlDecoration decoration = new ControlDecoration(calendarComposite, SWT.LEFT | SWT.TOP);
        decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        decoration.setDescriptionText("The expression value is lost");
        decoration.hide();

        showError = new Runnable() {
            @Override
            public void run() {
                decoration.show();
            }
        };

        hideError = new Runnable() {
            @Override
            public void run() {
                decoration.hide();
            }
        };
    }

    /**
     * Gives the expression widget's container the height of one default Text line. The -1 width
     * hint is SWT.DEFAULT, and the widget is stretched across the available width.
     */
    private void resizeWidgetToSingleLine(Composite exprEditComposite) {
        Point size = calculateSizeOfTextWidget(exprEditComposite);
        GridData dataToSetYAndFillHorizontalSpace = new GridData(-1, size.y);
        dataToSetYAndFillHorizontalSpace.grabExcessHorizontalSpace = true;
        dataToSetYAndFillHorizontalSpace.horizontalAlignment = GridData.FILL;
        dataToSetYAndFillHorizontalSpace.horizontalIndent = 0;
        exprWidget.getTextWidget().getParent().getParent().setLayoutData(dataToSetYAndFillHorizontalSpace);
    }

    private Point calculateSizeOfTextWidget(Composite exprEditComposite) {
        // A throwaway Text is measured and then disposed; only its preferred size is kept.
        Text textToCalculateSizeOfWidget = new Text(exprEditComposite, SWT.NONE);
        Point sizeOfWidget = textToCalculateSizeOfWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        textToCalculateSizeOfWidget.dispose();
        return sizeOfWidget;
    }

    @Override
    protected Control internalCreateControl(Composite parent) {
        return createMainComposite(parent);
    }

    private Composite createMainComposite(Composite parent) {
        Composite mainComposite = new Composite(parent, SWT.CENTER);
        GridLayout twoColumnsLayout = new GridLayout(2, false);
        twoColumnsLayout.marginWidth = 0;
        mainComposite.setLayout(twoColumnsLayout);
        return mainComposite;
    }

    /**
     * In expression mode the text is returned as typed; otherwise the picker fields are formatted
     * with the helper's format.
     */
    @Override
    public String getValue() {
        if (isExpression) {
            return exprWidget.getText();
        }
        return getDateTimeFromCalendar();
    }

    private String getDateTimeFromCalendar() {
        // A missing picker adds zeros. A time-only editor therefore builds year 0, month 0, day 0,
        // which the lenient GregorianCalendar rolls into a valid date, and a date-only editor gets
        // midnight.
        int year = dateWidget != null ? dateWidget.getYear() : 0;
        int month = dateWidget != null ? dateWidget.getMonth() : 0;
        int day = dateWidget != null ? dateWidget.getDay() : 0;
        int hrs = timeWidget != null ? timeWidget.getHours() : 0;
        int min = timeWidget != null ? timeWidget.getMinutes() : 0;
        int sec = timeWidget != null ? timeWidget.getSeconds() : 0;
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hrs, min, sec);
        Date date = calendar.getTime();
        SimpleDateFormat format = helper.getSimpleDateFormat();
        return format.format(date);
    }

    @Override
    public void setValue(String value) {
        // The value must not be null. An empty string leaves the editor as it is; any other value
        // goes into the expression widget first, so that switchToCalendars can parse it or warn.
        if (value.length() != 0) {
            exprWidget.setText(value);
            switchToCalendars.run();
        }
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);
    }

}
