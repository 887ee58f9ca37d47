/*
 * An SWT dialog in which the user picks an example CSV file and sees the column names and a
 * preview of its data. Editing the file path or the ignored-rows count runs DelimiterHeuristic and
 * writes the guessed delimiter into the delimiter box. The delimiter box, the quote-char box and
 * the quoted checkbox then re-parse the header with FlatFileAnalyzer. After each re-parse, the
 * dialog loads up to five sample rows and rebuilds the preview table. OK closes the dialog only
 * after a parse has produced fields; it then copies the current settings into plain fields, which
 * callers read through the getters once the widgets are gone.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.csv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.utils.OsDetect;

public class LoadFromExampleDialog extends TitleAreaDialog {

	private final static String DIALOG_TITLE = "Load CSV fields from file";

	private final static String DEFAULT_MESSAGE = "Select your CSV file and complete your configuration";

	private List<String> fields;
	private String selectedFilePath;
	/**
	 * These four result values keep their defaults until okPressed copies the widget settings into
	 * them.
	 */
	private int rowsToIgnoreQty = 0;
	private char quoteCharacter = '"';
	private String delimiterChar = ",";
	private boolean quotedStr = false;

	private Text filePath;

	private Text delimiterText;

	private Text ignoredRowsText;

	private Text quotedCharText;

	private Button quoted;

	private ScrolledComposite display;

	private Composite displayWrapper;

	private final IMuleProject muleProject;

	// Sample rows per field, shown in the preview table
	private Map<String, List<String>> sampleData;

	/**
	 * SWT.SHEET replaces the default shell style; fields and sampleData start empty, so getFields
	 * never returns null before any parse.
	 */
	public LoadFromExampleDialog(final Shell parent,
			final IMuleProject muleProject) {
		super(parent);
		this.muleProject = muleProject;
		this.setShellStyle(SWT.SHEET);
		this.fields = new ArrayList<>();
		this.sampleData = new HashMap<>();
	}

	@Override
	public void create() {
		super.create();
		this.setTitle(DIALOG_TITLE);
		this.setMessage(DEFAULT_MESSAGE);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// For the container, set margins and alignment
		final Composite container = new Composite(area, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		final Composite wrapper = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

		final Label fileLabel = new Label(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(fileLabel);
		fileLabel.setText("Example");

		final Composite filePathWrapper = new Composite(wrapper, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(filePathWrapper);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(filePathWrapper);

		this.filePath = new Text(filePathWrapper, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(this.filePath);
		this.filePath.setMessage("Select your CSV example file");
		// Only the delimiter is updated here; the fields are re-parsed later by the delimiter
		// box's own listener when updateDelimiter writes into it.
		this.filePath.addModifyListener(new IdleModifyEventListener(
				new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						setSelectedFilePath(getFilePath());
						updateDelimiter();
					}
				}, container));

		final Button openSchemaButton = new Button(filePathWrapper, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(openSchemaButton);
		openSchemaButton.setText("...");
		openSchemaButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setFilterPath(muleProject.getLocation().toFile()
						.getAbsolutePath());
				fd.setText("Select CSV example");
				fd.setFilterExtensions(new String[] { "*.*" });
				String selectedPath = fd.open();
				if (StringUtils.isNotBlank(selectedPath)) {
					LoadFromExampleDialog.this.filePath.setText(selectedPath);
				}
			}
		});

		final Label ignoredRowsLabel = new Label(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(ignoredRowsLabel);
		ignoredRowsLabel.setText("Ignored Rows");

		this.ignoredRowsText = new Text(wrapper, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(this.ignoredRowsText);
		this.ignoredRowsText
				.setMessage("Set number of rows to be ignored. Default is 0.");
		this.ignoredRowsText.setText("0");
		// A new header row can need a different delimiter, so this reruns the heuristic rather
		// than only re-parsing.
		this.ignoredRowsText.addModifyListener(new IdleModifyEventListener(
				new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						updateDelimiter();
					}
				}, container));

		final Label delimiterLabel = new Label(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(delimiterLabel);
		delimiterLabel.setText("Delimiter");

		this.delimiterText = new Text(wrapper, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(this.delimiterText);
		this.delimiterText.setMessage("Set the csv delimiter. Default is ','");
		this.delimiterText.setText(",");

		// One listener instance is shared by the delimiter box and the quote-char box, since both
		// only need a re-parse.
		IdleModifyEventListener fieldsUpdateListener = new IdleModifyEventListener(
				new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						updateFields();
					}
				}, container);

		this.delimiterText.addModifyListener(fieldsUpdateListener);

		final Label quotedLabel = new Label(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(quotedLabel);
		quotedLabel.setText("Quoted Fields");

		this.quoted = new Button(wrapper, SWT.CHECK);
		this.quoted.setToolTipText("Check if data is quoted");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(this.quoted);
		// Enables the quote-char box together with the checkbox, then re-parses because quote
		// handling changes where fields split.
		this.quoted.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				quotedCharText.setEnabled(quoted.getSelection());
				updateFields();
			}
		});

		final Label quotedCharLabel = new Label(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(quotedCharLabel);
		quotedCharLabel.setText("Quote char");

		this.quotedCharText = new Text(wrapper, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(this.quotedCharText);
		this.quotedCharText.setMessage("Set quote char. Default is \".");
		this.quotedCharText.setText("\"");
		// Disabled until the quoted checkbox is ticked; getQuotedChar still reads it either way.
		this.quotedCharText.setEnabled(false);
		this.quotedCharText.addModifyListener(fieldsUpdateListener);

		final Label separator = new Label(wrapper, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2, 1)
				.grab(true, false).applyTo(separator);

		final Label displayLabel = new Label(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1)
				.grab(true, false).applyTo(displayLabel);
		displayLabel.setText("Configuration preview");

		// Bordered holder whose only child, the scrolled preview, is replaced on every successful
		// parse.
		this.displayWrapper = new Composite(wrapper, SWT.BORDER);
		GridLayoutFactory.fillDefaults().applyTo(this.displayWrapper);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1)
				.applyTo(this.displayWrapper);

		return container;
	}

	@Override
	protected void okPressed() {
		if (!this.fields.isEmpty()) {
			setRowsToIgnoreQty(getRowsToIgnore());
			setQuoteCharacter(getQuotedChar());
			setDelimiterChar(getDelimiter());
			setQuotedStr(isQuotedStrings());
			super.okPressed();
		}
	}

	/**
	 * Guesses the delimiter from the file, taking the ignored rows into account. Any failure,
	 * including an invalid ignored-rows value, is shown in the title area instead of being thrown.
	 */
	private void updateDelimiter() {
		final String filePath = getFilePath();
		if (StringUtils.isNotBlank(filePath)) {
			try {
				final DelimiterHeuristic finder = new DelimiterHeuristic(
						filePath, getRowsToIgnore(), this.muleProject);
				final String delimiter = finder.analyze();
				// The delimiter is shown escaped so that characters such as tab appear as "\t";
				// getDelimiter reverses this.
				this.delimiterText.setText(StringEscapeUtils
						.escapeJava(delimiter));
				this.setMessage(DEFAULT_MESSAGE);
			} catch (Exception e) {
				this.setMessage("Error: " + e.getMessage(),
						IMessageProvider.ERROR);
			}
		} else {
			this.setMessage(DEFAULT_MESSAGE);
		}
	}

	/**
	 * Re-parses the header, then refreshes the samples and the preview. Because the assignments
	 * come before updateDisplay, a failed parse leaves the previous fields and table in place and
	 * only shows the error.
	 */
	private void updateFields() {
		final String filePath = getFilePath();
		if (StringUtils.isNotBlank(filePath)) {
			try {
				final FlatFileAnalyzer analyzer = new FlatFileAnalyzer(
						filePath, getRowsToIgnore(), isQuotedStrings(),
						getQuotedChar(), getDelimiter(), this.muleProject);
				this.fields = analyzer.analyze();
				this.sampleData = loadSampleData(this.fields);
				updateDisplay();
				this.setMessage(DEFAULT_MESSAGE);
			} catch (Exception e) {
				this.setMessage("Error: " + e.getMessage(),
						IMessageProvider.ERROR);
			}
		} else {
			this.setMessage(DEFAULT_MESSAGE);
		}
	}

	private Map<String, List<String>> loadSampleData(final List<String> fields) {
		final Map<String, List<String>> response = new HashMap<>(fields.size());
		for (String field : fields) {
			// Every field gets a key even when no sample row fits, so createColumns can tell an
			// empty list from a missing one.
			response.put(field, new ArrayList<String>(5));
		}
		for (int i = 1; i < 6; i++) {
			final FlatFileAnalyzer analyzer = new FlatFileAnalyzer(
					getFilePath(), getRowsToIgnore() + i, isQuotedStrings(),
					getQuotedChar(), getDelimiter(), this.muleProject);
			try {
				List<String> analyze = analyzer.analyze();
				// Rows whose field count differs from the header's are left out, so one short row
				// does not shift values into the wrong columns.
				if (!analyze.isEmpty() && analyze.size() == fields.size()) {
					for (int j = 0; j < analyze.size(); j++) {
						response.get(fields.get(j)).add(analyze.get(j));
					}
				}
			} catch (Exception e) {
				// Do not add the row to the sample
			}
		}
		return response;
	}

	/**
	 * Disposes the previous preview before building a new one, so repeated parses do not stack
	 * tables inside displayWrapper.
	 */
	private void updateDisplay() {
		if (this.display != null && !this.display.isDisposed()) {
			this.display.dispose();
		}
		this.display = new ScrolledComposite(this.displayWrapper, SWT.H_SCROLL
				| SWT.V_SCROLL);
		this.display.setExpandHorizontal(true);
		this.display.setExpandVertical(true);
		GridLayoutFactory.fillDefaults().applyTo(display);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(display);

		final Composite wrapper = new Composite(this.display, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(wrapper);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, true).applyTo(wrapper);

		createTableViewer(wrapper);

		this.display.setContent(wrapper);
		// A deep relayout is needed because the new controls were created after the dialog was
		// first laid out.
		this.displayWrapper.layout(true, true);
	}

	private void createTableViewer(final Composite parent) {
		final TableViewer sampleTableViewer = new TableViewer(parent,
				SWT.MULTI | SWT.BORDER);
		// Columns are created before setInput so that every row is rendered through the per-field
		// label providers.
		createColumns(parent, sampleTableViewer);
		final Table table = sampleTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		sampleTableViewer.setContentProvider(new ArrayContentProvider());
		// The table rows are just the indexes 0 to 5, six rows, which the label provider looks up
		// in each field's sample list.
		sampleTableViewer.setInput(new Integer[] { 0, 1, 2, 3, 4, 5 });
		GridLayoutFactory.fillDefaults().applyTo(table);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, true).applyTo(table);
	}

	private void createColumns(final Composite parent,
			final TableViewer sampleTableViewer) {
		for (final String field : this.fields) {
			final TableViewerColumn col = createTableViewerColumn(
					sampleTableViewer, field, 100);
			col.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Index 5 always exceeds the at most five samples, so a field with data shows
					// an empty last row.
					if (!sampleData.isEmpty()) {
						final List<String> list = LoadFromExampleDialog.this.sampleData
								.get(field);

						if (list != null && !list.isEmpty()) {
							Integer index = (Integer) element;
							return index < list.size() ? list.get(index) : "";
						}
					}
					// A field with no samples shows placeholder text such as "name_3" for row 3.
					return field + "_" + element;
				}
			});
		}
	}

	private TableViewerColumn createTableViewerColumn(
			final TableViewer sampleTableViewer, final String title,
			final int bound) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(
				sampleTableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	/**
	 * Unescapes the typed text so that "\t" becomes a real tab; an empty box falls back to ",".
	 */
	private String getDelimiter() {
		final String delimiter = StringEscapeUtils.unescapeJava(this.delimiterText.getText());
		return (StringUtils.isNotEmpty(delimiter) ? delimiter : ",");
	}

	/**
	 * Only the first character counts, so "''" acts as "'"; an empty box means '"'.
	 */
	private char getQuotedChar() {
		String quotedChar = this.quotedCharText.getText();
		return (StringUtils.isNotEmpty(quotedChar)) ? quotedChar
				.toCharArray()[0] : '\"';
	}

	private boolean isQuotedStrings() {
		return this.quoted.getSelection();
	}

	/**
	 * Blank means 0; text that is not an integer is rethrown as a RuntimeException whose message
	 * becomes the dialog error in the update methods.
	 */
	private int getRowsToIgnore() {
		try {
			String ignoredRows = this.ignoredRowsText.getText();
			return (StringUtils.isNotBlank(ignoredRows)) ? Integer.valueOf(ignoredRows) : 0;
		} catch (NumberFormatException e) {
			throw new RuntimeException("Ignored Rows is invalid", e);
		}
	}

	private String getFilePath() {
		return this.filePath.getText();
	}

	/**
	 * Returns the list from the last successful parse, which is empty if no parse has succeeded.
	 */
	public List<String> getFields() {
		return this.fields;
	}

	@Override
	protected Point getInitialSize() {
		// Windows gets a larger starting size than other systems.
		if (OsDetect.getOperatingSystemType() == OsDetect.OsType.Windows) {
			return new Point(550, 600);
		} else {
			return new Point(520, 480);
		}
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	public String getSelectedFilePath() {
		return selectedFilePath;
	}

	public void setSelectedFilePath(String selectedFilePath) {
		this.selectedFilePath = selectedFilePath;
	}

	public int getRowsToIgnoreQty() {
		return rowsToIgnoreQty;
	}

	public void setRowsToIgnoreQty(int rowsToIgnoreQty) {
		this.rowsToIgnoreQty = rowsToIgnoreQty;
	}

	public char getQuoteCharacter() {
		return quoteCharacter;
	}

	public void setQuoteCharacter(char quoteCharacter) {
		this.quoteCharacter = quoteCharacter;
	}

	public String getDelimiterChar() {
		return delimiterChar;
	}

	public void setDelimiterChar(String delimiter) {
		this.delimiterChar = delimiter;
	}

	public boolean isQuotedStr() {
		return quotedStr;
	}

	public void setQuotedStr(boolean quoted) {
		this.quotedStr = quoted;
	}
}
