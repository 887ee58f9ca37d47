/*
 * Shows a preview result as a tree instead of text. createControl builds the DataWeaveValueUITree,
 * and each updateInput parses the string with DataWeave, using the module's preview result MIME
 * type as the reader format, then hands the parsed value to that tree. createControl must run
 * before updateInput or dispose, since both use the tree it creates.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.HashMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.ExecuteResult;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class DataWeaveGraphicalOutputViewer implements IOutputViewer {

    private DataWeaveValueUITree dataWeaveValueUITree;
    private IWeaveUIModule outputType;

    public DataWeaveGraphicalOutputViewer(IWeaveUIModule outputType) {
        this.outputType = outputType;
    }

    @Override
    public Control createControl(Composite parent) {
        dataWeaveValueUITree = new DataWeaveValueUITree(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(dataWeaveValueUITree);
        return dataWeaveValueUITree;
    }

    @Override
    public void updateInput(String input) {
        final DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
        // The script is only the expression payload with one declared input, so running it returns
        // the bound input parsed into a DataWeave value.
        final DataWeaveScript compile = dataWeaveScriptingEngine.compile("payload", new String[]{"payload"});
        final ExecuteResult exec = compile.exec(new ScriptingBindings().addBinding("payload", input, outputType.getPreviewResultMimeType(), new HashMap<>()));
        final DataWeaveValue asDWValue = exec.asDWValue();
        dataWeaveValueUITree.content(asDWValue);
    }

    @Override
    public void dispose() {
        dataWeaveValueUITree.dispose();
    }

}
