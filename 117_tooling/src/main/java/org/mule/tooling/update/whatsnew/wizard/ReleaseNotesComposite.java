/*
 * Builds one page of the release-notes dialog for a single item. The body is one of three kinds:
 * an image with a bold heading and detail text, an embedded browser showing an HTML path, or
 * read-only text. An opt-in checkbox and a link to the detailed notes can follow. Links clicked in
 * the browser or the link widget open in the workbench's external browser. The checkbox state
 * stays in a field until the dialog calls performAfterAction, and getMaxWidth reports the image
 * page width so the dialog can size later pages.
 */
package org.mule.tooling.update.whatsnew.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.update.MuleUpdateImages;
import org.mule.tooling.update.whatsnew.OptInAction;
import org.mule.tooling.update.whatsnew.ReleaseNotesItem;

/**
 * Class that creates a form with a label for the content and a link if an url is available
 */
public class ReleaseNotesComposite extends Composite {

	/**
	 * Size hints in pixels for the text and HTML bodies: the width is at least 200 and the height
	 * is always 250.
	 */
	private static final int TEXT_HINT_HEIGHT = 250;
	private static final int TEXT_HINT_WIDTH = 200;
	/**
	 * The URL goes into the href, so a click on the Link sends it back as the selection event's
	 * text.
	 */
	private static final String RELEASE_NOTES_LINK_FORMAT = "Read the <a href=\"{0}\">detailed release notes</a>";
	private static final String RELEASE_NOTES_LABEL_FORMAT = "These are the changes for {0}";
	/**
	 * Instance of the current release-notes
	 */
	private ReleaseNotesItem releaseNotesItem;
	/**
	 * One font is shared by every instance; getBoldFont creates it lazily and never replaces it.
	 */
	private static Font boldFont = null;
	/**
	 * Only createCompositeForImages sets labelWidth and imageWidth, so they stay 0 for text and
	 * HTML items.
	 */
	private int labelWidth;
	private int imageWidth;
	/**
	 * A width hint from the dialog, where 0 means no width is given.
	 */
	private int contextMaxWidth;
	private Button optInButton;
	/**
	 * Can only become true through the checkbox, which exists only when the item has an opt-in
	 * action.
	 */
	private boolean optInSelected = false;

	/**
	 * @param parent
	 *            A {@link Composite}
	 * @param style
	 *            The style used to build the control
	 * @param releaseNotesItem
	 *            instance of the current release-notes
	 */
	public ReleaseNotesComposite(Composite parent, int style, ReleaseNotesItem releaseNotesItem, int maxWidth) {
		super(parent, style);
		this.releaseNotesItem = releaseNotesItem;
		this.contextMaxWidth = maxWidth;
		createControl();
	}

	/**
	 * An image wins over HTML, and HTML wins over plain text. Children are created in order, so
	 * the single grid column shows the body, then the checkbox, then the link; the layout is
	 * applied after all of them exist.
	 */
	private void createControl() {
		if (releaseNotesItem.hasImage()) {
			createCompositeForImages();
		} else if (releaseNotesItem.hasHtml()) {
			createCompositeForHtml();
		}else {
			createCompositeForText();
		}

		if (releaseNotesItem.getOptInAction() != null){
			createOptIn();
		}
		
		// getUrl must not return null; an empty string means no link is shown.
		if (!releaseNotesItem.getUrl().isEmpty()) {
			createLinkForUrl();
		}
		GridLayoutFactory.fillDefaults().margins(5, 0).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
	}

	private Button createOptIn() {
		optInButton = new Button(this, SWT.CHECK);		
		optInButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the latest checkbox state for performAfterAction, so it does not have to
				// read the widget.
				optInSelected =  optInButton.getSelection();
			}
		});
		optInButton.setText(releaseNotesItem.getOptInAction().getMessage());
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.END).grab(true, true).applyTo(optInButton);
		return optInButton;
	}

	private void createCompositeForHtml() {
		Label textLabel = new Label(this, SWT.NONE);
		textLabel.setText(MessageFormat.format(RELEASE_NOTES_LABEL_FORMAT, releaseNotesItem.getReleaseName()));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(textLabel);

		final Browser htmlContents = new Browser(this, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		htmlContents.setUrl(releaseNotesItem.getHtmlPath());
		
	    htmlContents.addLocationListener(new LocationAdapter() {
	    	// Each navigation seen here goes to the external browser and is then vetoed with doit
	    	// = false, so the embedded view keeps the release-notes page. Errors are logged, and
	    	// the veto still applies.
	    	public void changing(LocationEvent event) {
	    		try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(event.location));
				} catch (PartInitException e) {
					MuleCorePlugin.logError("Error when trying to open an external browser",e);
				} catch (MalformedURLException e){
					// A doubled single quote in MessageFormat prints one literal quote, so the
					// location appears in quotes.
					MuleCorePlugin.logError(MessageFormat.format("Error when trying to create a new URL from location ''{0}''",event.location), e);
				} 
				event.doit = false;
			}	    	
	    });
		
		// The width is 200 when no hint is given; otherwise it is the larger of 200 and the hint.
		// A hint of 150 gives 200, and 320 gives 320.
		Point hint = new Point(this.contextMaxWidth == 0 ? TEXT_HINT_WIDTH : Math.max(TEXT_HINT_WIDTH, this.contextMaxWidth), TEXT_HINT_HEIGHT);
		GridDataFactory.fillDefaults().hint(hint).grab(true, true).applyTo(htmlContents);
	}
	
	private void createCompositeForText() {
		Label textLabel = new Label(this, SWT.NONE);
		textLabel.setText(MessageFormat.format(RELEASE_NOTES_LABEL_FORMAT, releaseNotesItem.getReleaseName()));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(textLabel);

		Text textContents = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		textContents.setText(releaseNotesItem.getContent());
		Point hint = new Point(this.contextMaxWidth == 0 ? TEXT_HINT_WIDTH : Math.max(TEXT_HINT_WIDTH, this.contextMaxWidth), TEXT_HINT_HEIGHT);
		GridDataFactory.fillDefaults().hint(hint).grab(true, true).applyTo(textContents);
	}

	private void createCompositeForImages() {
		Image image = MuleUpdateImages.getImage(releaseNotesItem.getImageUrl());
		// The image's pixel width is one of the two values that getMaxWidth compares.
		imageWidth = image.getImageData().width;

		Label imageLabel = new Label(this, SWT.LEFT);
		imageLabel.setFont(getBoldFont(imageLabel));

		String content = releaseNotesItem.getContent();
		// StringTokenizer drops empty lines, so "A\n\nB\nC" gives the heading "A" and the details
		// "B\nC". Content must hold at least one non-newline character, or nextToken throws
		// NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer(content, "\n");

		imageLabel.setText(tokenizer.nextToken());

		Text moreDetailsText = null;

		if (tokenizer.hasMoreElements()) {
			moreDetailsText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
			// Uses this composite's background so the read-only details look like a label.
			moreDetailsText.setBackground(getBackground());

			StringBuffer accumulated = new StringBuffer();

			accumulated.append(tokenizer.nextElement());

			while (tokenizer.hasMoreElements()) {
				accumulated.append("\n");
				accumulated.append(tokenizer.nextElement());
			}

			moreDetailsText.setText(accumulated.toString());
		}

		Label imageImage = new Label(this, SWT.NONE);
		imageImage.setImage(image);

		// The heading's size comes from its text length. Its height is then raised by half, so 20
		// becomes 30.
		Point hintForLabel = WidgetUtils.getHintForControl(imageLabel, imageLabel.getText().length());

		// Increase height of control 
		hintForLabel = new Point(hintForLabel.x, hintForLabel.y * 3 / 2);

		labelWidth = hintForLabel.x;

		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(hintForLabel).applyTo(imageLabel);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(imageImage);
		if (moreDetailsText != null) {
			// The details wrap at the wider of the image and the heading; -1 is SWT.DEFAULT, so
			// the height follows the text.
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(getMaxWidth(), -1).applyTo(moreDetailsText);
		}
	}

	/**
	 * The bold font is derived from the first label's font on its display, and later calls return
	 * that same font.
	 */
	private static Font getBoldFont(Label imageLabel) {
		if (boldFont == null) {
			FontDescriptor boldDescriptor = FontDescriptor.createFrom(imageLabel.getFont()).setStyle(SWT.BOLD);
			boldFont = boldDescriptor.createFont(imageLabel.getDisplay());
		}
		return boldFont;
	}

	private Link createLinkForUrl() {
		Link link = new Link(this, SWT.NONE);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// e.text holds the clicked anchor's href. Any failure, including a malformed
					// URL, is logged and nothing else happens.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
				} catch (Exception ex) {
					MuleCorePlugin.logError(new StringBuilder("Cannot open link ").append(e.text).toString(), ex);
				} 

			}
		});
		link.setText(MessageFormat.format(RELEASE_NOTES_LINK_FORMAT, releaseNotesItem.getUrl()));
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.END).grab(true, true).applyTo(link);
		return link;
	}

	/**
	 * Get the max width between the image and the label
	 * 
	 * @return int
	 */
	public int getMaxWidth() {
		// For example, an image 300 wide with a heading hint 180 wide gives 300; text and HTML
		// items give 0.
		return Math.max(imageWidth, labelWidth);
	}
	
	/**
	 * The dialog calls this on close. The action's class runs only if the checkbox was checked,
	 * which also means the action is non-null.
	 */
	public void performAfterAction(){
		OptInAction optInAction = releaseNotesItem.getOptInAction();
		if (optInSelected){
			optInAction.getActionClass().run();
		}
	}
}
