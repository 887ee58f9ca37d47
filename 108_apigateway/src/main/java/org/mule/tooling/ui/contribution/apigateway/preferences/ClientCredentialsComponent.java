/*
 * Builds a small SWT panel with a label, a Validate button, a status icon and a wrapping result
 * label, and checks credentials when the button is pressed. The owning page calls
 * setClientParameters beforehand, because the retriever is built from the four stored strings. A
 * press shows a busy icon, pumps pending UI events, and runs the retriever on the calling thread.
 * The outcome comes back through asyncExec, where the icon becomes OK or not-OK and the
 * organization name is shown. setEnabled(false) resets the icon and the result text.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.ui.contribution.apigateway.Activator;

public class ClientCredentialsComponent {

    private static final String VALIDATE_ENVIRONMENT_CREDENTIALS_LABEL = "Validate Environment Credentials";
    private static final String ENVIRONMENT_CREDENTIALS_BUTTON_TEXT = "Validate";
    /**
     * A 16 by 16 hint reserves room for the status icon, so the row keeps its size when an image
     * appears.
     */
    private static final Point STATUS_LABEL_HINT = new Point(16, 16);
    private Button validateCredentialsButton;
    private Label statusLabel;
    private Label clientCredentialsResultLabel;
    /**
     * Decides whether the result label is shown before any validation and after setEnabled(false);
     * the two-argument constructor passes false.
     */
    private boolean visibleByDefault;

    private String apiPlatformUrl;
    private String clientId;
    private String clientSecret;
    private String analyticsUrlValue;

    public ClientCredentialsComponent(Composite parent, Point span, boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
        Composite parentComposite = new Composite(parent, SWT.NONE);
        // Three columns hold the label, button and status icon; the result label below spans all
        // three.
        GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(3).equalWidth(false).applyTo(parentComposite);
        GridDataFactory.fillDefaults().span(span).grab(true, true).applyTo(parentComposite);

        final Label validateCredentialsLabel = new Label(parentComposite, SWT.WRAP);
        validateCredentialsLabel.setText(VALIDATE_ENVIRONMENT_CREDENTIALS_LABEL);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(1, 1)
            .applyTo(validateCredentialsLabel);

        createGetClientCredentialsButton(parentComposite);
        statusLabel = new Label(parentComposite, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).hint(STATUS_LABEL_HINT).applyTo(statusLabel);
        createClientCredentialsResultLabel(parentComposite);
    }

    public ClientCredentialsComponent(Composite parent, Point span) {
        this(parent, span, false);
    }

    private void createGetClientCredentialsButton(Composite composite) {
        validateCredentialsButton = new Button(composite, SWT.NONE);
        validateCredentialsButton.setText(ENVIRONMENT_CREDENTIALS_BUTTON_TEXT);
        validateCredentialsButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                retrieveCredentials();
            }
        });
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(validateCredentialsButton);
    }

    private void createClientCredentialsResultLabel(Composite composite) {
        clientCredentialsResultLabel = new Label(composite, SWT.WRAP);
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).align(SWT.FILL, SWT.CENTER)
            .applyTo(clientCredentialsResultLabel);
        clientCredentialsResultLabel.setVisible(visibleByDefault);
    }

    protected void retrieveCredentials() {
        statusLabel.setImage(Activator.getDefault().getImageRegistry().get("BUSY"));
        emptyDisplayEventsQueue();

        // Uses the values last passed to setClientParameters; if that was never called they are
        // null.
        final ClientCredentialsRetriever clientCredentialsRetriever = new ClientCredentialsRetriever(apiPlatformUrl, clientId,
                clientSecret, analyticsUrlValue);

        clientCredentialsRetriever.retrieve(new SyncGetResultCallback() {

            @Override
            public void finished(final int result) {
                super.finished(result);
                // asyncExec defers the label updates to a later turn of the UI event loop, after
                // retrieve has returned.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        onGetCredentialsFinished(clientCredentialsRetriever, result);
                    }
                });
            }
        });
    }

    void onGetCredentialsFinished(ClientCredentialsRetriever clientCredentialsRetriever, int result) {

        // Zero means success; the retriever reports every failure as -1.
        Image statusImage = result == 0 ? Activator.getDefault().getImageRegistry().get("OK_IMAGE") :
                                          Activator.getDefault().getImageRegistry().get("NOT_OK_IMAGE");
        statusLabel.setImage(statusImage);
        statusLabel.update();
        // A failed check still shows this line, because getOutput falls back to "Not available"
        // when no name was read.
        clientCredentialsResultLabel.setText("Organization Name: " + clientCredentialsRetriever.getOutput());
        clientCredentialsResultLabel.setVisible(true);
    }

    // Flush pending UI events so the busy indicator is painted before the blocking request
    private void emptyDisplayEventsQueue() {
        Display currentDisplay = Display.getCurrent();
        Display display = currentDisplay == null ? Display.getDefault() : currentDisplay;

        // The loop stops when the queue is empty or after 100 dispatched events: the pre-decrement
        // takes fuse from 100 to 0 on the hundredth event, so a steady stream of events cannot
        // keep it spinning.
        int fuse = 100;
        while (display.readAndDispatch() && --fuse > 0) {
        }
        display.sleep();
    }

    public void setEnabled(boolean enabled) {
        validateCredentialsButton.setEnabled(enabled);
        // Disabling also erases the previous result and icon, so they do not linger after the
        // inputs change.
        if (!enabled) {
            clientCredentialsResultLabel.setVisible(visibleByDefault);
            clientCredentialsResultLabel.setText("");
            statusLabel.setImage(null);
        }
    }

    /**
     * Only stores the values; nothing is sent until the button is pressed.
     */
    public void setClientParameters(String apiPlatformUrl, String analyticsUrlValue, String clientId, String clientSecret) {
        this.apiPlatformUrl = apiPlatformUrl;
        this.analyticsUrlValue = analyticsUrlValue;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

}
