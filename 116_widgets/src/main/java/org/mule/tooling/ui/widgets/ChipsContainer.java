/*
 * Shows a row of values as closable Nebula Chips widgets, followed by an input area used to add
 * new values. Passing a list of allowed values builds a read-only combo where picking an entry
 * adds a chip; otherwise a text field and a toolbar (add button, optional remove-all button) are
 * built, with one regex filtering keystrokes and another deciding validity. Every addition goes
 * through createNewChip, which styles the chip with theme colors, wires its close handler, updates
 * the input controls and notifies registered listeners. The chips list is the shared state: each
 * chip's tooltip holds its full value, and getChipsContents reads the values back from those
 * tooltips.
 */
package org.mule.tooling.ui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.mule.tooling.ui.widgets.theme.IStudioTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ChipsContainer extends Composite {

    public interface IChipsContainerStateEventListener {

        void update();
    }

    private static final String ADD_NEW_CHIP_TOOLTIP = "Add a new %s";
    private static final String NOT_ALLOWED_VALUE_ERROR_SUFIX = " is not an allowed value";
    private static final String REMOVE_ALL_CHIPS_TITLE = "Remove every %s";
    private static final String REMOVE_ALL_CHIPS_QUESTION = "Are you sure you want to remove every %s?";

    /**
     * Listeners are called in registration order after each chip addition, single close or
     * remove-all.
     */
    private List<IChipsContainerStateEventListener> listeners = new ArrayList<>();

    /**
     * Kept in creation order, matching the visual order; each tooltip holds the full trimmed
     * value, or the value plus the not-allowed suffix for invalid chips.
     */
    private List<Chips> chips = new ArrayList<>();
    private final List<String> allowedValues;
    private final Image addButtonImage;
    private final Image removeAllButtonImage;
    private final Image duplicatedChipErrorImage;
    private Color textColor;
    private Color backgroundColor;
    private Color closeXColor;
    private Color closeBackgroundColor;
    private Color hoverTextColor;
    private Color hoverBackgroundColor;
    private Color hoverCloseXColor;
    private Color hoverCloseBackgroundColor;
    private String chipsTypeName;
    /**
     * Null means chip text is never shortened.
     */
    private Integer maxVisibleTextLength;
    private final boolean showRemoveAllButton;
    private boolean allowRepeatedElements = true;
    private final boolean useFixedValues;
    /**
     * Null means only the add button creates chips from the text field.
     */
    private Integer keyCodeForCreation;
    /**
     * Checked on every keystroke against the text the edit would produce; an edit that would not
     * fully match is rejected.
     */
    private Pattern inputRegex;
    /**
     * Decides whether the add button is enabled and, through isValid, whether a chip is marked
     * invalid.
     */
    private Pattern validationRegex;

    private Composite inputComposite;
    private Text textInput;
    private ComboViewer fixedOptionsCombo;
    private ToolItem addButton;
    private ToolItem removeButton;

    public ChipsContainer(Composite parent, String chipsTypeName, boolean showRemoveAllButton, Image addButtonImage,
                          Image removeAllButtonImage, Image duplicatedChipErrorImage, List<String> allowedValues, Pattern inputRegex,
                          Pattern validationRegex) {
        super(parent, SWT.NONE);
        // A null or blank type name falls back to "element", which fills the tooltips and the
        // remove-all dialog.
        this.chipsTypeName = chipsTypeName != null && !chipsTypeName.isBlank() ? chipsTypeName : "element";
        this.showRemoveAllButton = showRemoveAllButton;
        this.addButtonImage = addButtonImage;
        this.removeAllButtonImage = removeAllButtonImage;
        this.duplicatedChipErrorImage = duplicatedChipErrorImage;
        this.allowedValues = allowedValues;
        // Non-null allowed values select combo mode; null selects text-and-toolbar mode.
        this.useFixedValues = allowedValues != null;
        this.inputRegex = inputRegex;
        this.validationRegex = validationRegex;
        setupChipsColors();
        createControls();
    }

    public ChipsContainer(Composite parent, String chipsTypeName, boolean showRemoveAllButton) {
        // Default regexes accept any keystroke and require at least one character for a valid
        // value.
        this(parent, chipsTypeName, showRemoveAllButton, Pattern.compile(".*"), Pattern.compile(".+"));
    }

    public ChipsContainer(Composite parent, String chipsTypeName, boolean showRemoveAllButton, Pattern inputRegex,
                          Pattern validationRegex) {
        // Null images make the toolbar use its bundled default icons; null allowed values select
        // text mode.
        this(parent, chipsTypeName, showRemoveAllButton, null, null, null, null, inputRegex, validationRegex);
    }

    public ChipsContainer(Composite parent, List<String> allowedValues) {
        this(parent, null, false, null, null, null, allowedValues, Pattern.compile(".*"), Pattern.compile(".+"));
        // Java requires this(...) to come first, so the check runs after the controls are already
        // built; a null list ends with an AssertionFailedException.
        Assert.isNotNull(allowedValues, "The allowedValues parameter couldn't be null");
    }

    /**
     * Applied in createNewChip, so only chips created afterwards are shortened.
     */
    public void setMaxVisibleTextLength(Integer maxLength) {
        this.maxVisibleTextLength = maxLength;
    }

    /**
     * Read by createNewChip and the text modify listener at event time; chips already present are
     * left as they are.
     */
    public void allowRepeatedElements(boolean allowRepeatedElements) {
        this.allowRepeatedElements = allowRepeatedElements;
    }

    /**
     * Compared with KeyEvent.keyCode in the text field's key listener, for example SWT.CR to
     * create a chip on Enter.
     */
    public void setKeyCodeForCreation(Integer keyCodeForCreation) {
        this.keyCodeForCreation = keyCodeForCreation;
    }

    /**
     * Colors are read once at construction; a null theme color is skipped in changeChipColors so
     * the chip keeps its own default.
     */
    private void setupChipsColors() {
        IStudioTheme currentTheme = ThemeUtils.getCurrentTheme();
        textColor = currentTheme.getChipsTextColor();
        backgroundColor = currentTheme.getChipsBackgroundColor();
        closeXColor = currentTheme.getChipsCloseXColor();
        closeBackgroundColor = currentTheme.getChipsCloseBackgroundColor();
        hoverTextColor = currentTheme.getChipsHoverTextColor();
        hoverBackgroundColor = currentTheme.getChipsHoverBackgroundColor();
        hoverCloseXColor = currentTheme.getChipsHoverCloseXColor();
        hoverCloseBackgroundColor = currentTheme.getChipsHoverCloseBackgroundColor();
    }

    /**
     * The horizontal RowLayout lets chips wrap in the row; the input composite is created first
     * and kept last by moveBelow in createNewChip.
     */
    private void createControls() {
        // Create the composite with a RowLayout
        RowLayoutFactory.fillDefaults().type(SWT.HORIZONTAL).applyTo(this);

        // Create the input composite
        inputComposite = new Composite(this, SWT.NONE);
        if (useFixedValues) {
            GridLayoutFactory.fillDefaults().applyTo(inputComposite);
            createComboSection();
        } else {
            // Two columns put the text field and the toolbar side by side.
            GridLayoutFactory.fillDefaults().numColumns(2).applyTo(inputComposite);
            createTextSection();
            createToolbarSection();
        }
    }

    private void createComboSection() {
        fixedOptionsCombo = new ComboViewer(inputComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        fixedOptionsCombo.setContentProvider(new ArrayContentProvider());
        // ViewerComparator sorts the entries by their label text.
        fixedOptionsCombo.setComparator(new ViewerComparator());
        fixedOptionsCombo.setInput(allowedValues);

        fixedOptionsCombo.addSelectionChangedListener(event -> {
            // createNewChip clears the selection, which fires this listener again with an empty
            // selection; the null check ignores that second event.
            if (fixedOptionsCombo.getStructuredSelection().getFirstElement() != null) {
                createNewChip(fixedOptionsCombo.getStructuredSelection().getFirstElement().toString());
                fixedOptionsCombo.getControl().setFocus();
            }
        });
        GridDataFactory.fillDefaults().grab(false, false).hint(80, 20).applyTo(fixedOptionsCombo.getControl());
    }

    private void createTextSection() {
        textInput = new Text(inputComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(false, false).hint(80, textInput.getSize().y).applyTo(textInput);
        textInput.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                String oldText = textInput.getText();
                // Builds the text the edit would produce, for example "ab" with start=1, end=1 and
                // text "x" gives "axb"; an empty result is always accepted so the field can be
                // cleared.
                String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);
                if (!newText.isEmpty() && !inputRegex.matcher(newText).matches()) {
                    e.doit = false;
                }
            }
        });
        // The add button is created later in createToolbarSection, but this runs only on edits,
        // after construction.
        textInput.addModifyListener(e -> {
            // Compares the trimmed input with chip tooltips; invalid chips carry the suffix in
            // their tooltip, so they never match here.
            if (!allowRepeatedElements && chips.stream().map(Control::getToolTipText).anyMatch(textInput.getText().trim()::equals)) {
                addButton.setEnabled(false);
                addButton.setToolTipText("Repeated values are not allowed");
                return;
            }
            // Empty text keeps the button enabled; createNewChip ignores blank input anyway.
            if (!textInput.getText().isEmpty() && !validationRegex.matcher(textInput.getText()).matches()) {
                addButton.setEnabled(false);
                addButton.setToolTipText("Value is invalid");
                return;
            }
            addButton.setEnabled(true);
            addButton.setToolTipText(String.format(ADD_NEW_CHIP_TOOLTIP, chipsTypeName));
        });
        textInput.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (keyCodeForCreation != null) {
                    // Gating on the add button's enabled state applies the same duplicate and
                    // validity rules as a click.
                    if (e.keyCode == keyCodeForCreation && addButton.isEnabled()) {
                        createNewChip(textInput.getText());
                        textInput.setFocus();
                    }
                }
            }
        });
    }

    private void createToolbarSection() {
        ToolBar toolBar = new ToolBar(inputComposite, SWT.FLAT);
        addButton = new ToolItem(toolBar, SWT.PUSH);
        addButton.setToolTipText(String.format(ADD_NEW_CHIP_TOOLTIP, chipsTypeName));
        if (addButtonImage != null) {
            addButton.setImage(addButtonImage);
        } else {
            addButton.setImage(WidgetsImages.getImage("icons/add.png"));
        }
        if (duplicatedChipErrorImage != null) {
            // The disabled image is what the user sees whenever the modify listener disables the
            // button for a repeated or invalid value.
            addButton.setDisabledImage(duplicatedChipErrorImage);
        } else {
            addButton.setDisabledImage(WidgetsImages.getImage("icons/requirements/error.png"));
        }
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                createNewChip(textInput.getText());
                textInput.setFocus();
            }
        });

        if (showRemoveAllButton) {
            removeButton = new ToolItem(toolBar, SWT.PUSH);
            removeButton.setToolTipText(String.format(REMOVE_ALL_CHIPS_TITLE, chipsTypeName));
            if (removeAllButtonImage != null) {
                removeButton.setImage(removeAllButtonImage);
            } else {
                removeButton.setImage(WidgetsImages.getImage("icons/remove-all.png"));
            }
            removeButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Chips are disposed only if the user confirms the question dialog.
                    if (MessageDialog.openQuestion(getParent().getShell(), String.format(REMOVE_ALL_CHIPS_TITLE, chipsTypeName),
                                                   String.format(REMOVE_ALL_CHIPS_QUESTION, chipsTypeName))) {
                        chips.forEach(Chips::dispose);
                        chips.clear();
                        textInput.setText("");
                        removeButton.setEnabled(false);
                        requestLayout();
                        notifyListeners();
                    }
                }
            });
            // Starts disabled because no chips exist yet; createNewChip enables it.
            removeButton.setEnabled(false);
        }
        // The negative horizontal indent pulls the toolbar closer to the text field.
        GridDataFactory.fillDefaults().grab(false, false).indent(-5, 0).applyTo(toolBar);
    }

    /**
     * Public, so callers can also prefill values; a blank value, or a repeated one when repeats
     * are disallowed, returns without any change.
     */
    public void createNewChip(String chipText) {
        if (chipText.isBlank() || !allowRepeatedElements && getChipsContents().contains(chipText)) {
            return;
        }
        Chips newChip = new Chips(this, SWT.CLOSE);
        // The tooltip keeps the trimmed full value even when the visible text is shortened.
        setTextAndTooltip(newChip, chipText.trim());
        changeChipColors(newChip);
        newChip.addCloseListener(event -> {
            // In combo mode a valid value goes back into the combo and the combo is re-enabled, so
            // it can be picked again.
            if (useFixedValues && isValid(newChip)) {
                fixedOptionsCombo.add(newChip.getToolTipText());
                fixedOptionsCombo.getControl().setEnabled(true);
            }
            // Removed from the list before disposal so getChipsContents never reads a disposed
            // chip.
            chips.remove(newChip);
            newChip.dispose();
            if (chips.isEmpty() && showRemoveAllButton) {
                removeButton.setEnabled(false);
            }
            requestLayout();
            notifyListeners();
        });
        chips.add(newChip);
        if (useFixedValues) {
            // Clearing the selection lets the same entry be picked again to fire a new selection
            // event.
            fixedOptionsCombo.setSelection(null);
            if (!allowRepeatedElements) {
                fixedOptionsCombo.remove(chipText);
                // A null first element means the combo has no entries left, so it is disabled.
                if (fixedOptionsCombo.getElementAt(0) == null) {
                    fixedOptionsCombo.getControl().setEnabled(false);
                }
            }
        } else {
            // Clearing the text fires the modify listener, which re-evaluates the add button.
            textInput.setText("");
        }
        // Validity is checked on the tooltip before the suffix is added; an invalid chip gets the
        // error icon and a tooltip such as "foo is not an allowed value".
        if (!isValid(newChip)) {
            newChip.setImage(WidgetsImages.getImage("icons/requirements/error.png"));
            newChip.setToolTipText(chipText + NOT_ALLOWED_VALUE_ERROR_SUFIX);
        }
        // Moves the input composite after the new chip, keeping the input at the end of the row.
        inputComposite.moveBelow(newChip);
        if (showRemoveAllButton) {
            removeButton.setEnabled(true);
        }
        requestLayout();
        notifyListeners();
    }

    private void setTextAndTooltip(Chips newChip, String chipText) {
        String textToDisplay = chipText;
        // With a maximum of 5, "abcdefgh" is shown as "abcde..." while the tooltip keeps
        // "abcdefgh".
        if (maxVisibleTextLength != null && textToDisplay.length() > maxVisibleTextLength) {
            textToDisplay = textToDisplay.substring(0, maxVisibleTextLength) + "...";
        }
        newChip.setText(textToDisplay);
        newChip.setToolTipText(chipText);
    }

    private void changeChipColors(Chips newChip) {
        if (textColor != null) {
            newChip.setForeground(textColor);
        }
        if (backgroundColor != null) {
            newChip.setChipsBackground(backgroundColor);
        }
        if (closeXColor != null) {
            newChip.setCloseButtonForeground(closeXColor);
        }
        if (closeBackgroundColor != null) {
            newChip.setCloseButtonBackground(closeBackgroundColor);
        }
        if (hoverTextColor != null) {
            newChip.setHoverForeground(hoverTextColor);
        }
        if (hoverBackgroundColor != null) {
            newChip.setHoverBackground(hoverBackgroundColor);
        }
        if (hoverCloseXColor != null) {
            newChip.setCloseButtonHoverForeground(hoverCloseXColor);
        }
        if (hoverCloseBackgroundColor != null) {
            newChip.setCloseButtonHoverBackground(hoverCloseBackgroundColor);
        }
    }

    public List<String> getChipsContents() {
        List<String> result = new ArrayList<>();
        for (Chips chip : chips) {
            if (isValid(chip)) {
                result.add(chip.getToolTipText());
            } else {
                // Strips the suffix from invalid chips: "foo is not an allowed value" yields
                // "foo", cut at the last occurrence of the suffix.
                result.add(chip.getToolTipText().substring(0, chip.getToolTipText().lastIndexOf(NOT_ALLOWED_VALUE_ERROR_SUFIX)));
            }
        }
        return result;
    }

    private boolean isValid(Chips chip) {
        if (useFixedValues) {
            // Combo mode checks membership in the allowed list; text mode requires a full match of
            // the validation regex.
            return allowedValues.contains(chip.getToolTipText());
        } else {
            return validationRegex.matcher(chip.getToolTipText()).matches();
        }
    }

    /**
     * Unlike the remove-all button, this neither lays out again, updates the remove-all button nor
     * notifies listeners.
     */
    public void clearChips() {
        chips.forEach(Chips::dispose);
        chips.clear();
    }

    public void addChipsContainerStateEventListener(IChipsContainerStateEventListener listener) {
        listeners.add(listener);
    }

    public void removeChipsContainerStateEventListener(IChipsContainerStateEventListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        listeners.forEach(IChipsContainerStateEventListener::update);
    }
}
