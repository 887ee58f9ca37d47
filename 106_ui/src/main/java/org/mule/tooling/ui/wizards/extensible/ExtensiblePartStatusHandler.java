/*
 * Broadcasts status reports from wizard page parts to a list of listeners, calling them in the
 * order they were registered. Error reports go through a single flag, so clearErrors notifies
 * listeners only after setErrorMessage has run since the last clear.
 */
package org.mule.tooling.ui.wizards.extensible;

import java.util.ArrayList;
import java.util.List;

public class ExtensiblePartStatusHandler implements PartStatusHandler
{

    /**
     * One flag serves every part, so clearErrors for one part resets an error that another part
     * reported, and still notifies.
     */
    private boolean errorSet;
    private List<WizardPagePartStatusListener> listeners = new ArrayList<WizardPagePartStatusListener>();    

	@Override
    public void clearErrors(WizardPagePartExtension part)
    {
        // Without an error since the last clear, this does nothing, so repeated clears notify
        // listeners only once.
        if(errorSet)
        {
            errorSet = false;
            for (WizardPagePartStatusListener listener : listeners) {
            	listener.onErrorsCleared(part);
            }
            return;
        }
    }
    	
	@Override
	public void setErrorMessage(WizardPagePartExtension part,String message) {
		for (WizardPagePartStatusListener listener : listeners) {
			listener.onConfigurationError(part,message);
		}
		errorSet = true;		
	}
    

	@Override
	public void setPartComplete(WizardPagePartExtension part,boolean isComplete) {
		 for (WizardPagePartStatusListener listener : listeners) {
			 // Each listener receives exactly one of the two callbacks.
			 if(isComplete) {
				 listener.onPartComplete(part);
			 } else {
				 listener.onPartIncomplete(part);
			 }
		 }		
	}

	@Override
	public void notifyUpdate(WizardPagePartExtension part,String key,Object value) {
		for (WizardPagePartStatusListener listener : listeners) {
			listener.update(part, key, value);
		}		
	}
	
	public void addStatusListener(WizardPagePartStatusListener listener) {
		listeners.add(listener);
	}
	
	public void removeStatusListener(WizardPagePartStatusListener listener) {
		listeners.remove(listener);
	}

	
    
    
}
