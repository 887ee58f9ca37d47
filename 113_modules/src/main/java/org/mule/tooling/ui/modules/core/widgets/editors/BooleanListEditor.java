/*
 * Shows a multi-select attribute as a bordered table of check boxes and turns the checked rows
 * into a delimited string. Rows show option captions, and optionsMap maps each caption back to its
 * option value. getValue and setValue hand the work to the helper's boolean-list controller when
 * one exists and otherwise use the default methods. updateOptions rebuilds the rows and clears all
 * checks, so it needs tv to exist first.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

/**
 * This class is responsible of displaying a list of check boxes.
 */

public class BooleanListEditor  extends AbstractFieldEditor {

    private CheckboxTableViewer tv;
    /**
     * Caption-to-value lookup, replaced as a whole by each updateOptions call.
     */
    private HashMap<String , String> optionsMap;
    /**
     * Opaque state kept for the controller through its setter and getter; this editor never reads
     * it.
     */
    private Object dataForController;
    
    public BooleanListEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
        super(ctx, atr, parent);
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        FillLayout fill = new FillLayout(SWT.HORIZONTAL);
        fill.marginHeight=0;
        fill.marginWidth=0;
        composite.setLayout(fill);
        GridData gridData = new GridData();
        gridData.horizontalAlignment=GridData.FILL;
        gridData.grabExcessHorizontalSpace=true;
        gridData.horizontalSpan=3;

        composite.setLayoutData(gridData);
        tv = new CheckboxTableViewer(new Table(composite, SWT.CHECK | SWT.BORDER));
        tv.setContentProvider(new ArrayContentProvider());

        // Runs only after tv is assigned above, since updateOptions sets the viewer's input.
        updateOptions();  // to setup the tv.

        return tv.getTable();
    }

    @Override
    public String getValue() {
        if (getHelper().getBooleanListController() != null){
            return getHelper().getBooleanListController().getValue(this);
        } else {
            return defaultGetValue();
        }
    }

    @Override
    public void setValue(String value) {
        if (getHelper().getBooleanListController() != null) {
            getHelper().getBooleanListController().setValue(value, this);
        } else {
            defaultSetValue(value);
        }
    }

    /**
     * Looks up the value for each checked caption and joins the values with the delimiter, e.g.
     * checked "A","B" with values "a","b" and ',' gives "a,b,", then "a,b"; nothing checked gives
     * "".
     */
    public String defaultGetValue() {
        Object[] checkedElements = tv.getCheckedElements();
        StringBuilder bld = new StringBuilder();
        for (Object checkedElement : checkedElements) {
            String value = optionsMap.get(checkedElement.toString());
            bld.append(value);
            bld.append(getDelimiter());
        }
        // The delimiter is a single char, so dropping one character removes exactly the trailing
        // delimiter.
        if (bld.length() > 0) {
            bld.deleteCharAt(bld.length() - 1);
        }
        return bld.toString();
    }

    public void defaultSetValue(String value) {
        // Clears all checks first, so only the options matched below can end up selected.
        updateOptions();
        // String.split reads its argument as a regular expression, and an empty value yields one
        // empty piece.
        String[] split = value.split(String.valueOf(getDelimiter()));
        List<EnumOption> options = getHelper().getOptionsCalculator().options(this, node);
        List<Object> msq = new ArrayList<Object>();
        for (String s : split) {
            for (EnumOption o : options) {
                // Each piece is compared with option values, not captions, and a piece matching
                // several options adds all of them.
                if (o.value.equals(s)) {
                    msq.add(o);
                }
            }
        }
        tv.setCheckedElements(msq.toArray());
    }

    public void updateOptions(){
        List<EnumOption> options = getHelper().getOptionsCalculator().options(this,node);
        List<String> options2 = new ArrayList<String>();
        for (EnumOption option : options) {
            // Options with an empty caption get no row, yet they are still entered into the map
            // below.
            if (!option.caption.isEmpty()) {
                options2.add(option.caption);
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (EnumOption option : options) {
            // When two options share a caption, the later option's value overwrites the earlier
            // one.
            map.put(option.caption, option.value);
        }
        this.optionsMap = map;
        tv.setInput(options2.toArray());
        tv.setCheckedElements(new String[0]);
    }

    public final char getDelimiter() {
        // Falls back to a comma when the helper defines no delimiter.
        return getHelper().getDelimiter() == null ? ',' : getHelper().getDelimiter();
    }

    public final CheckboxTableViewer getCheckboxTableViewer(){
        return tv;
    }

    @Override
    public MultiSelectAttributeHelper getHelper() {
        // Throws ClassCastException if the editor was built with any other kind of helper.
        return ((MultiSelectAttributeHelper) this.attributeHelper);
    }

    public final void setDataForController(Object stateDataForController){
        this.dataForController = stateDataForController;
    }

    public final Object getDataForController(){
        return this.dataForController;
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);
    }
}
