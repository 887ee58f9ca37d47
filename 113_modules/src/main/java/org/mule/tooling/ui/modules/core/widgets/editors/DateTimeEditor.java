/*
 * Field editor with two radio-selected modes: SWT date and time pickers, or an expression widget.
 * createControl builds the Runnables that sync the radios and enable the widgets, so it must run
 * before setEnabled or setValue. setValue tries each parser in turn and falls back to expression
 * mode when none matches. getValue returns "" until the editor is both enabled and changed; after
 * that it returns the expression text or the picker values formatted with the helper's
 * SimpleDateFormat. Value changes are announced as "value" property changes through support.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.ExpressionWidget;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DateTimeAttributeHelper;

public class DateTimeEditor extends AbstractFieldEditor {

  private final DateTimeAttributeHelper helper;
  /**
   * The helper's own format is tried first, so text this editor writes is read back by the first
   * parser.
   */
  private final DateTimeParser[] parsers;
  /**
   * Starts false, so getValue returns "" until setEnabled(true) is called.
   */
  private boolean isInExpressionMode;
  private boolean isEnabled;
  private Runnable refreshRadio;
  private Runnable refresh;
  private Runnable setEnabled;
  private DateTime date;
  private DateTime time;
  private ExpressionWidget expression;
  /**
   * Set by a picker selection, by either radio, or by setValue with non-empty text. Until then
   * getValue returns "", so the pickers' default date is never reported.
   */
  private boolean changed = false;

  public DateTimeEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    super(ctx, atr, parent);
    this.helper = (DateTimeAttributeHelper) atr;
    // Formats tried in order when parsing a value
    this.parsers = new DateTimeParser[] {new FormatParser(this.helper.getSimpleDateFormat()), new FormatParser("dd.MM.yy HH:mm"),
        new FormatParser("dd.MM.yy"), new FormatParser("dd/MM/yy"), new FormatParser("HH:mm"),
        new FormatParser("EEE MMM dd HH:mm:ss zzz yyyy"),};
  }

  @Override
  public void setEnabled(boolean enabled) {
    isEnabled = enabled;
    // The Runnable exists only after createControl has run.
    setEnabled.run();
  }

  @Override
  protected Control createControl(Composite parent) {
    final Composite grid = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, false);
    GridData gridLayoutData = GridDataFactory.fillDefaults().grab(true, false).create();
    grid.setLayoutData(gridLayoutData);
    grid.setLayout(gridLayout);
    final Button datetimeMode = new Button(grid, SWT.RADIO);
    datetimeMode.setText("Date \\ Time:");

    Composite datetime = new Composite(grid, SWT.NONE);
    GridData datetimeLayoutData = GridDataFactory.fillDefaults().grab(true, false).create();
    FillLayout datetimeLayout = new FillLayout();
    datetime.setLayoutData(datetimeLayoutData);
    datetime.setLayout(datetimeLayout);
    date = new DateTime(datetime, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);

    SelectionAdapter calendarChangingHandler = new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        changed = true;
        // In date/time mode getValue reads the pickers directly, so the event is correct even
        // though the expression text is updated afterwards to mirror them.
        refreshExpressionValue();
      }
    };
    date.addSelectionListener(calendarChangingHandler);
    date.pack();

    time = new DateTime(datetime, SWT.BORDER | SWT.TIME | SWT.DROP_DOWN);
    time.addSelectionListener(calendarChangingHandler);
    time.pack();

    final Button expressionMode = new Button(grid, SWT.RADIO);
    expressionMode.setText("Expression: ");

    GridData expressionLayoutData = GridDataFactory.copyData(datetimeLayoutData);
    expression = new ExpressionWidget(context);
    expression.createPartControl(grid);
    expression.getControl().setLayoutData(expressionLayoutData);

    // Fixes the expression area's height to that of a single-line Text.
    resizeWidgetToSingleLine(grid);
    // "#[]" is a placeholder that getValue turns back into "".
    expression.setText("#[]");
    // Notify value changes while typing in the expression
    expression.getTextWidget().addKeyListener(new KeyListener() {

      @Override
      public void keyPressed(KeyEvent arg0) {}

      @Override
      public void keyReleased(KeyEvent arg0) {
        // Passing null as the old value makes PropertyChangeSupport fire on every key release.
        support.firePropertyChange("value", null, getValue());
      }
    });


    isInExpressionMode = false;

    // Syncs the radios with isInExpressionMode and fires the current value; setValue uses only
    // this part, without changing which widgets are enabled.
    refreshRadio = new Runnable() {

      @Override
      public void run() {
        support.firePropertyChange("value", null, getValue());
        expressionMode.setSelection(isInExpressionMode);
        datetimeMode.setSelection(!isInExpressionMode);
      }
    };

    // Enables the pickers in date mode and the expression widget in expression mode. The list
    // background marks the expression text as editable, while the widget background marks it as
    // inactive.
    refresh = new Runnable() {

      @Override
      public void run() {
        refreshRadio.run();
        date.setEnabled(!isInExpressionMode);
        time.setEnabled(!isInExpressionMode);
        expression.getControl().setEnabled(isInExpressionMode);
        Control c = expression.getTextWidget();
        c.setEnabled(isInExpressionMode);
        if (c instanceof StyledText) {
          Color backgroundColor =
              (isInExpressionMode) ? Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND)
                  : Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
          StyledText styledText = (StyledText) c;
          styledText.setBackground(backgroundColor);
        }
      }
    };

    setEnabled = new Runnable() {

      public void run() {
        expressionMode.setEnabled(isEnabled);
        datetimeMode.setEnabled(isEnabled);

        if (isEnabled) {
          refresh.run();
        } else {
          date.setEnabled(false);
          time.setEnabled(false);
          expression.getControl().setEnabled(false);
          Control c = expression.getTextWidget();
          c.setEnabled(isInExpressionMode);
          if (c instanceof StyledText) {
            Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            StyledText styledText = (StyledText) c;
            styledText.setBackground(backgroundColor);
          }
        }
      }
    };
    datetimeMode.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        changed = true;
        // A radio fires on both selection and deselection, so the mode is read from its current
        // selection rather than toggled.
        isInExpressionMode = !datetimeMode.getSelection();
        refresh.run();
      }
    });

    expressionMode.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        changed = true;
        isInExpressionMode = (expressionMode.getSelection());
        refresh.run();
      }
    });

    // The editor starts in date/time mode.
    datetimeMode.setSelection(true);

    return grid;
  }

  private void refreshExpressionValue() {
    support.firePropertyChange("value", null, getValue());
    expression.setText(getDateAndTimeFromCalendar());
  }

  @Override
  public String getValue() {
    if (isEnabled && changed) {
      if (isInExpressionMode) {
        String text = expression.getText();
        // The placeholder counts as no value.
        if (text.equals("#[]")) {
          return "";
        } else {
          return text;
        }
      } else {
        return getDateAndTimeFromCalendar();
      }
    } else {
      return "";
    }
  }

  private String getDateAndTimeFromCalendar() {
    int year = date.getYear();
    // SWT DateTime months and GregorianCalendar months are both zero-based (January is 0), so the
    // value is passed on unchanged.
    int month = date.getMonth();
    int day = date.getDay();
    int hrs = time.getHours();
    int min = time.getMinutes();
    int sec = time.getSeconds();
    GregorianCalendar calendar = new GregorianCalendar(year, month, day, hrs, min, sec);
    Date date = calendar.getTime();
    SimpleDateFormat format = helper.getSimpleDateFormat();
    return format.format(date);
  }

  @Override
  public void setValue(String value) {
    // Empty text leaves the editor, including changed and the mode, as it was.
    if (value.equals("")) {
      return;
    }

    changed = true;
    // The text is always copied into the expression widget, so switching to expression mode shows
    // it.
    expression.setText(value);
    // Expressions and property placeholders skip date parsing.
    isInExpressionMode = ExpressionUtils.isExpressionOrProperty(value);

    if (!isInExpressionMode) {
      boolean parsed = false;
      for (DateTimeParser parser : parsers) {
        Calendar calendar = parser.parse(value);
        if (calendar == null) {
          continue;
        }
        // HOUR_OF_DAY is the 24-hour field, matching what DateTime.setTime expects.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        time.setTime(hour, minute, second);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        date.setDate(year, month, day);
        parsed = true;
        break;
      }
      // Text that no parser accepts is kept as an expression.
      if (!parsed) {
        isInExpressionMode = true;
      }
    }

    refreshRadio.run();
  }

  private void resizeWidgetToSingleLine(Composite exprEditComposite) {
    Point size = calculateSizeOfTextWidget(exprEditComposite);
    GridData dataToSetYAndFillHorizontalSpace = new GridData(-1, size.y);
    dataToSetYAndFillHorizontalSpace.grabExcessHorizontalSpace = true;
    dataToSetYAndFillHorizontalSpace.horizontalAlignment = SWT.FILL;
    dataToSetYAndFillHorizontalSpace.horizontalIndent = 0;
    // The layout data is set two levels above the text widget, on the container that sits in the
    // grid.
    expression.getTextWidget().getParent().getParent().setLayoutData(dataToSetYAndFillHorizontalSpace);
  }

  private Point calculateSizeOfTextWidget(Composite parent) {
    // A throwaway Text is measured for its default single-line size and then disposed.
    Text textToCalculateSizeOfWidget = new Text(parent, SWT.NONE);
    Point sizeOfWidget = textToCalculateSizeOfWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    textToCalculateSizeOfWidget.dispose();
    return sizeOfWidget;
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    // This editor is visited through the visitor's visit overload rather than visitDefault.
    visitor.visit(this);

  }

}
