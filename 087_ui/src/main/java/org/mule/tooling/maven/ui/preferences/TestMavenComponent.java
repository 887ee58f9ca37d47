package org.mule.tooling.maven.ui.preferences;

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
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.maven.runner.SyncGetResultCallback;
import org.mule.tooling.maven.ui.MavenImages;
import org.mule.tooling.maven.ui.actions.MavenInstallationTester;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * Allows testing of Maven and keeps the testing result.
 */
public class TestMavenComponent {

  private static final String BUTTON_TEXT = "Test Maven Configuration";
  private static final String MAVEN_OUTPUT_TOOLTIP = "< hit the " + BUTTON_TEXT + " button and check the results here >";
  private static final Point STATUS_LABEL_HINT = new Point(16, 16);

  private String mavenHome;
  private Button testMavenButton;
  private Label statusLabel;
  private Text mavenOutputText;
  private boolean visibleByDefault;
  private boolean embedded;

  /**
   * Create a TestMavenComponent in the given composite parent at the given location and span, and optionally display the
   * Maven output text.
   * @param parent the parent composite in which this component is to be created.
   * @param span the position of this component and how many columns it occupies.
   * @param visibleByDefault determines if the Maven output text should be displayed by default.
   */
  public TestMavenComponent(Composite parent, Point span, boolean visibleByDefault) {
    this.visibleByDefault = visibleByDefault;

    Composite parentComposite = new Composite(parent, SWT.NONE);
    // Two columns: the button and the status icon share a row, and the output text below spans
    // both.
    GridLayoutFactory.swtDefaults().margins(0,0).numColumns(2).equalWidth(false).applyTo(parentComposite);
    GridDataFactory.fillDefaults().span(span).grab(true, true).applyTo(parentComposite);

    createTestMavenButton(parentComposite);

    statusLabel = new Label(parentComposite, SWT.NONE);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING,SWT.FILL).hint(STATUS_LABEL_HINT).applyTo(statusLabel);

    createMavenOutputText(parentComposite);
  }

  /**
   * Create a TestMavenComponent in the given composite parent at the given location and span, and sets the visibility
   * of the Maven output text to {@code false}.
   * @param parent the parent composite in which this component is to be created.
   * @param span the position of this component and how many columns it occupies.
   */
  public TestMavenComponent(Composite parent, Point span) {
    this(parent, span, false);
  }

  private void createTestMavenButton(Composite composite) {
    testMavenButton = new Button(composite, SWT.NONE);
    testMavenButton.setText(BUTTON_TEXT);
    testMavenButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        testMaven();
      }
    });
    GridDataFactory.swtDefaults().applyTo(testMavenButton);
  }

  private void createMavenOutputText(Composite composite) {
    mavenOutputText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
    mavenOutputText.setEditable(false);
    GridDataFactory.fillDefaults().span(2,1).grab(true, true).align(SWT.FILL,SWT.FILL).applyTo(mavenOutputText);

    // When hidden at first, the text is shown after the first test finishes.
    mavenOutputText.setVisible(visibleByDefault);
    if (visibleByDefault) {
      UiUtils.addGrayedTooltipWhenEmpty(mavenOutputText, MAVEN_OUTPUT_TOOLTIP);
    }
  }

  protected void testMaven() {
    statusLabel.setImage(MavenImages.BUSY);
    // Dispatches pending events so the busy icon is painted before the test starts.
    emptyDisplayEventsQueue();

    MavenInstallationTester mavenInstallationTester = new MavenInstallationTester(embedded, mavenHome);

    mavenInstallationTester.test(new SyncGetResultCallback() {

      @Override
      public void finished(int result) {
        super.finished(result);

        // asyncExec moves the widget updates onto the UI thread, as SWT requires.
        Display.getDefault().asyncExec(new Runnable() {

          @Override
          public void run() {
            onTestFinished(mavenInstallationTester, result);
          }

        });
      }
    });
  }

  void onTestFinished(MavenInstallationTester mavenInstallationTester, int result) {
    // A result of 0 counts as success. Any other value shows the failure icon.
    Image statusImage = (result == 0) ? MavenImages.OK_IMAGE : MavenImages.NOT_OK_IMAGE;
    statusLabel.setImage(statusImage);

    mavenOutputText.setText(mavenInstallationTester.getOutput());
    mavenOutputText.setVisible(true);
  }

  private void emptyDisplayEventsQueue() {
    Display currentDisplay = Display.getCurrent();
    Display display = currentDisplay == null ? Display.getDefault() : currentDisplay;

    int fuse = 100;

    // Dispatches at most 100 queued events, so a steady event stream cannot hold this loop
    // forever. Then sleep waits for the next event.
    while (display.readAndDispatch() && --fuse > 0) {
    }
    display.sleep();
  }

  /**
   * Sets the Maven home and whether to use embedded Maven for Maven testing.
   * @param embedded determines if the embedded Maven version is to be used when executing Maven testing.
   * @param mavenHome the Maven home.
   */
  public void setMavenHome(boolean embedded, String mavenHome) {
    this.embedded = embedded;
    this.mavenHome = mavenHome;
  }

  /**
   * Enables or disables this component.
   * @param enabled determines if this component should be enabled or not.
   */
  public void setEnabled(boolean enabled) {
    testMavenButton.setEnabled(enabled);

    // Disabling clears the icon and output and brings the text back to its starting visibility.
    if (!enabled) {
      mavenOutputText.setVisible(visibleByDefault);
      mavenOutputText.setText("");
      statusLabel.setImage(null);
    }
  }

}
