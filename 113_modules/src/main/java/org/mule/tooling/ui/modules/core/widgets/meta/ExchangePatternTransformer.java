/*
 * Reacts to a change of the exchange pattern. When the pattern moves from request-response or
 * empty to one-way while response transformer references are set, it asks the user to confirm and
 * clears those references if they agree. It returns true or false only when it asked, and null in
 * every other case.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class ExchangePatternTransformer extends AttributesTransformer
{

    @Override
    public Boolean transform(PropertyCollectionMap properties, String oldValue, String newValue, Shell shell)
    {
        if (newValue != null && newValue.length() != 0)
        {
            if (oldValue.equals("request-response") || oldValue.equals(""))
            {
                if (newValue.equals("one-way"))
                {
                    String transformers = properties.getProperty("responseTransformer-refs", null);
                    if (transformers != null && transformers.length() > 0)
                    {
                        boolean change = confirm(shell, "Warning: changing the Exchange Pattern mode to oneway will make you loose your response transformers. Do you want to proceed?");
                        if (change)
                        {
                            // Cleared only after confirmation. On cancel the properties are left
                            // as they were and false is returned.
                            properties.addProperty("responseTransformer-refs", "");
                        }
                        return change;
                    }

                }
            }
        }
        return null;
    }
    private boolean confirm(Shell shell, String message)
    {
        // The buttons are OK at index 0 and Cancel at index 1, with OK as the default. open
        // returns the index of the pressed button, so only OK yields true.
        MessageDialog messageDialog = new MessageDialog(shell, "Warning", null, message, MessageDialog.CONFIRM, new String[] { "OK", "Cancel " }, 0);
        boolean change = messageDialog.open() == 0;
        return change;
    }

}
