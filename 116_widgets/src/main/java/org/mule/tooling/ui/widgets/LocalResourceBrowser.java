/*
 * Wraps an IBrowser from BrowserProxy in a composite and loads the given URL as soon as it is
 * constructed, sized by a preferred-size hint. While openInExternalBrowser is true, the next
 * navigation is opened in the workbench's external browser and cancelled in the embedded one,
 * after which the flag goes back to false. The remaining public methods pass calls straight to the
 * wrapped browser.
 */
package org.mule.tooling.ui.widgets;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;

public class LocalResourceBrowser extends Composite{

	private String fileUrl;
	/**
	 * Used as the preferred-size hint of the browser composite; grab(true, true) still lets it
	 * take extra space.
	 */
	protected Point browserSize;
    private IBrowser browser;
    /**
     * One-shot switch: set to true before a navigation, then reset by the location listener once
     * that navigation is diverted.
     */
    protected boolean openInExternalBrowser = false;
    
    public LocalResourceBrowser(Composite parentComposite, Point size, String url) {    	
    	super(parentComposite,SWT.NONE);
    	this.browserSize = size;
    	this.fileUrl = url;
    	
		this.browser = BrowserProxy.createBrowser(this);
    	// Loading starts before layout data is applied.
    	browser.setUrl(getUrl());
    	GridLayoutFactory.fillDefaults().applyTo(this);
		GridDataFactory.fillDefaults().hint(browserSize).grab(true, true)
				.applyTo(browser.getComposite());
		addWindowsListeners();
    }
    
    private void addWindowsListeners() {
        browser.addLocationListener(new LocationAdapter() {

            @Override
            public void changing(LocationEvent event) {
                if (openInExternalBrowser) {
                    try {
                        // new URL throws MalformedURLException for locations that are not absolute
                        // URLs; that case is logged.
                        PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(event.location));
                    } catch (PartInitException e) {
                        WidgetsActivator.logError("Error when trying to open an external browser", e);
                    } catch (MalformedURLException e) {
                        WidgetsActivator.logError(MessageFormat.format("Error when trying to create a new URL from location ''{0}''", event.location), e);
                    }
                    // The embedded navigation is cancelled even when opening the external browser
                    // failed.
                    event.doit = false;
                    openInExternalBrowser = false;
                }
            }
        });
        browser.addOpenWindowListener(() -> {
            boolean isWindows = SystemUtils.IS_OS_WINDOWS;
        });
    }

	public void addProgressListener(ProgressListener progressListener) {
		browser.addProgressListener(progressListener);
	}

	public boolean execute(String script) {
		// Returns the wrapped browser's result for the script.
		return browser.execute(script);
	}
	
	public Object evaluate(String script) {
		return browser.evaluate(script);
	}

	public String getUrl(){
    	return fileUrl;
    }
	
	public Composite getBrowserComposite(){
		return browser.getComposite();
	}
	
	public IBrowser getBrowser(){
		return browser;
	}
    
}
