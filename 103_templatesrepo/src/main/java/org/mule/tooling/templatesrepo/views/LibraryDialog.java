/*
 * Shows a resizable JFace dialog with no buttons, holding an embedded browser that loads a web
 * page with Studio information and identifying headers. The page talks back through functions
 * registered on the browser. setRamlUrl and setWsdlUrl store a URL and close the dialog, while
 * reloadBrowserContent hides the browser and runs the loading sequence again. The caller reads the
 * stored URL through the getters once the dialog has closed. If the embedded browser cannot be
 * created, a label with the SWT error takes its place, and subclasses can intercept navigation by
 * overriding handleUrl.
 */
package org.mule.tooling.templatesrepo.views;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.Function;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;
import org.mule.tooling.core.utils.CoreUtils;

public class LibraryDialog extends Dialog {

	/**
	 * Fraction of the active monitor's client area used for both width and height.
	 */
	protected static final double SCREEN_SIZE_PERCENTAGE = 0.80d;
	public static final String TITLE = "Exchange";

	private IBrowser browser;

	/**
	 * Set by the page callbacks; stays null if the dialog is closed any other way.
	 */
	private String ramlUrl;

	private String wsdlUrl;

	private String url;

	/**
	 * Passed to the browser together with the URL and headers when the page loads.
	 */
	private String studioInfo;

	protected boolean openInExternalBrowser = false;

	public LibraryDialog(Shell parentShell, String studioInfo, String url) {
		super(parentShell);
		this.studioInfo = studioInfo;
		this.url = url;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		try {
			browser = BrowserProxy.createBrowser(composite);
			// Hidden until loadBrowserContent lays it out, so it does not show before it is sized.
			getBrowser().getComposite().setVisible(false);
			loadBrowserContent(composite);
			setTitle(TITLE);
		} catch (SWTError e) {
			showNoBrowserError(composite, e);
		}
		// Sizing and centring run on both the browser path and the error path.
		composite.getShell().setSize(getInitialSize());
		setDialogLocation();
		return composite;
	}

	/**
	 * Centres on the primary monitor: with bounds at 0,0 of 1920x1080 and a 1536x832 shell, x =
	 * (1920-1536)/2 = 192 and y = (1080-832)/2 = 124.
	 */
	private Point getDialogLocation() {
		Rectangle monitorArea = getShell().getDisplay().getPrimaryMonitor().getBounds();
		Rectangle shellArea = getShell().getBounds();
		int x = monitorArea.x + (monitorArea.width - shellArea.width) / 2;
		int y = monitorArea.y + (monitorArea.height - shellArea.height) / 2;
		Point location = new Point(x, y);
		return location;
	}

	private void setDialogLocation() {
		Point diagramLocation = getDialogLocation();
		getShell().setLocation(diagramLocation.x, diagramLocation.y);
	}

	/**
	 * Example: a 1920x1040 client area gives 1536x832, with the products truncated to ints.
	 */
	@Override
	protected Point getInitialSize() {
		Rectangle clientArea = getActiveClientArea();
		int repoWidth = (int) (clientArea.width * SCREEN_SIZE_PERCENTAGE);
		int repoHeight = (int) (clientArea.height * SCREEN_SIZE_PERCENTAGE);
		Point location = new Point(repoWidth, repoHeight);
		return location;
	}

	private Rectangle getActiveClientArea() {
		Monitor activeMonitor = getShell().getMonitor();
		Rectangle clientArea = activeMonitor.getClientArea();
		return clientArea;
	}

	private void showNoBrowserError(Composite parent, SWTError e) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		Label noBrowserLabel = new Label(parent, SWT.CENTER | SWT.WRAP);
		String errorMessage = "This dialog cannot be shown. An SWT error has ocurred (" + e.toString() + ").";
		// On Linux the message also names the WebKit package to install.
		if (SystemUtils.IS_OS_LINUX)
			noBrowserLabel.setText(errorMessage + " Please install libwebkitgtk-1.0-0");
		else
			noBrowserLabel.setText(errorMessage);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(noBrowserLabel);
	}

	/**
	 * Runs first from createDialogArea and again each time the page calls reloadBrowserContent.
	 */
	protected void loadBrowserContent(Composite parent) {
		layoutBrowser();
		browser.getComposite().addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// disable the context menu
				event.doit = false;

			}
		});

		browser.addLocationListener(new LocationListener() {

			@Override
			public void changing(LocationEvent event) {
				handleUrl(event);
			}

			@Override
			public void changed(LocationEvent event) {

			}
		});

		browser.addCloseWindowListener(new CloseWindowListener() {
			@Override
			public void close(WindowEvent event) {
				// Window.close leaves the shell null, so a close request after the dialog has
				// already closed does nothing.
				if (getShell() != null) {
					getShell().close();
				}
			}
		});

		// These names are the ones the page calls; each maps to a callback field below.
		browser.addFunction("setRamlUrl", setRamlUrl);
		browser.addFunction("setWsdlUrl", setWsdlUrl);
		browser.addFunction("reloadBrowserContent", reloadBrowserContent);
		// Deferred with asyncExec so the page loads only after the dialog area has been built.
		getShell().getDisplay().asyncExec(() -> {
			String studioId = CoreUtils.getStudioUniqueId();
			try {
				URL url = new URL(this.url);
				String cookieUrl = url.getProtocol() + "://" + url.getAuthority();
				BrowserProxy.setCookie(new HttpCookie("studio-id", studioId).toString(), cookieUrl);
			} catch (MalformedURLException e) {
			}
			// If the URL is malformed no cookie is set, but the page load is still attempted with
			// the same headers.
			browser.setUrl(this.url, studioInfo,
					new String[] { "User-Agent: studio", "Within-Tool: studio", "Content-Type: application/json",
							"X-Client-Id: " + studioId });
		});

	}

	private void layoutBrowser() {
		Composite browserComposite = browser.getComposite();
		Composite parent = browserComposite.getParent();
		browserComposite.setVisible(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(getBrowser().getComposite());
		parent.layout(true);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null leaves the dialog with no OK or Cancel buttons; it closes through the
		// browser or the callbacks.
		return null;
	}

	/**
	 * Takes the URL from the first argument the page passes, stores it, closes the dialog, then
	 * disposes the browser composite if closing left it alive.
	 */
	private final Function<Object[], Object> setRamlUrl = arguments -> {
		String ramlUrl = (String) arguments[0];
		setRamlUrl(ramlUrl);
		close();
		if (getBrowser().getComposite() != null && !getBrowser().getComposite().isDisposed()) {
			getBrowser().getComposite().dispose();
		}
		return null;
	};
	
	private final Function<Object[], Object> setWsdlUrl = arguments -> {
		String wsdlUrl = (String) arguments[0];
		setWsdlUrl(wsdlUrl);
		close();
		if (getBrowser().getComposite() != null && !getBrowser().getComposite().isDisposed()) {
			getBrowser().getComposite().dispose();
		}
		return null;
	};

	/**
	 * Shrinks and hides the browser, then runs the loading sequence again, which shows it full
	 * size and reloads the page.
	 */
	private final Function<Object[], Object> reloadBrowserContent = arguments -> {
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false)
				.applyTo(getBrowser().getComposite());
		browser.getComposite().setVisible(false);
		loadBrowserContent(browser.getComposite().getParent());
		return null;
	};

	@Override
	public void setShellStyle(int newShellStyle) {
		// Delegates unchanged; the override makes the method public so callers can set the style
		// before opening.
		super.setShellStyle(newShellStyle);
	}

    /**
     * Empty hook called for every navigation; subclasses can set event.doit to false to cancel it.
     */
    protected void handleUrl(LocationEvent event) {
    }

	/**
	 * Null until the page calls setRamlUrl.
	 */
	public String getRamlUrl() {
		return ramlUrl;
	}

	/**
	 * @param ramlUrl
	 *            the ramlUrl to set
	 */
	public void setRamlUrl(String ramlUrl) {
		this.ramlUrl = ramlUrl;
	}

	public String getWsdlUrl() {
		return this.wsdlUrl;
	}

	/**
	 * @param wsdlUrl
	 *            the wsdlUrl to set
	 */
	void setWsdlUrl(String wsdlUrl) {
		this.wsdlUrl = wsdlUrl;
	}

	protected void setTitle(String title) {
		getShell().setText(title);
	}

	public IBrowser getBrowser() {
		return browser;
	}
}
