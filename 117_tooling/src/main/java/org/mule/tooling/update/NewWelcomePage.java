/*
 * Shows a modal welcome dialog whose HTML is assembled from files in the update bundle and
 * rendered in an embedded browser. createContents loads welcome.properties and fills the
 * welcome.html format string with theme assets, release-note metadata and one rendered block per
 * numbered release note. It writes the result to a temporary file, points the browser at it, sizes
 * the shell against the workbench window, and registers key handling and the JavaScript-callable
 * functions. The page's script calls those functions to record analytics consent, open external
 * links and close. close reports analytics, including the deepest scroll reached, and saves a
 * changed consent choice.
 */
package org.mule.tooling.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.update.welcome.AnalyticsProvider;
import org.osgi.framework.Bundle;

public class NewWelcomePage extends Window {

  /**
   * These bounds apply in calculateWelcomePageSize when half the workbench width or its full
   * height falls outside them; the FIXED pair is the shell's minimum size while the user resizes.
   */
  private static final int MIN_DIALOG_WIDTH = 620;
  private static final int MIN_DIALOG_HEIGHT = 740;
  private static final int MAX_DIALOG_WIDTH = 850;
  private static final int MAX_DIALOG_HEIGHT = 1172;
  private static final int FIXED_MIN_DIALOG_WIDTH = 620;
  private static final int FIXED_MIN_DIALOG_HEIGHT = 730;

  /**
   * Starts at the stored choice, or true if none was ever recorded, and is overwritten by the
   * page's accept and reject functions; close compares it with the stored preference.
   */
  private Boolean acceptAnalytics = getAnalyticsDefaultValue();
  /**
   * Holds the page's maxScrolled script variable, read just before closing; it stays 0 if that
   * read never happens.
   */
  private Double maxScrolled = 0d;
  private Properties properties = new Properties();

  interface WelcomeSize {

    int calc(int studio, int welcome);
  }

  /**
   * Gives the offset that centres a size welcome inside a size studio, e.g. (1600 - 800) / 2 =
   * 400; the offset goes negative when welcome is larger.
   */
  private WelcomeSize calcBound = (studio, welcome) -> (studio - welcome) / 2;

  private IBrowser browser;

  public NewWelcomePage() {
    super(Display.getDefault().getActiveShell());
    // Drops the close and minimise buttons and makes the dialog application-modal, leaving Esc and
    // the page's closeWindowPage function as its ways to close.
    setShellStyle((getShellStyle() & ~SWT.CLOSE & ~SWT.MIN) | SWT.APPLICATION_MODAL);
  }

  @Override
  protected Control createContents(Composite container) {
    browser = BrowserProxy.createBrowser(container);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(browser.getComposite());

    URL url;
    URL urlReleaseNote;
    URL urlProperties;
    Bundle bundle = Platform.getBundle(MuleUpdatePlugin.PLUGIN_ID);
    url = FileLocator.find(bundle, new Path("welcome/welcome.html"), null);
    urlReleaseNote = FileLocator.find(bundle, new Path("welcome/release_note_template.html"), null);
    urlProperties = FileLocator.find(bundle, new Path("welcome/welcome.properties"), null);
    // Any IOException while loading, formatting or writing leaves the browser without a URL; the
    // error is logged and the sizing and listener setup below still run.
    try {
      url = FileLocator.resolve(url);
      urlReleaseNote = FileLocator.resolve(urlReleaseNote);
      urlProperties = FileLocator.resolve(urlProperties);
      properties.load(new FileInputStream(new File(urlProperties.getFile())));
      File file = new File(url.getPath());
      String htmlString = FileUtils.readFileToString(new File(url.getFile()));
      // welcome.html is a String.format pattern whose placeholders take, in order, the welcome
      // file's path, theme CSS, logo image, release notes version and type, and the joined
      // release-note blocks; a literal percent sign in it must be written as %%.
      htmlString = String.format(htmlString, file.getPath(), ThemeUtils.getCurrentTheme().getWelcomePageCss(),
                                 ThemeUtils.getCurrentTheme().getWelcomePageLogoImg(),
                                 properties.getProperty("RELEASE_NOTES_VERSION"),
                                 properties.getProperty("RELEASE_NOTES_TYPE"),
                                 getReleaseNotesHtml(new File(urlReleaseNote.getFile())));

      // The filled page is written to a new temporary .html file and loaded by its file URL.
      java.nio.file.Path tempFile = Files.createTempFile("", ".html");
      try (FileOutputStream os = new FileOutputStream(tempFile.toFile())) {
        IOUtils.write(htmlString, os);
      }
      browser.setUrl(tempFile.toUri().toURL().toString());
    } catch (IOException e) {
      MuleCorePlugin.logError("Could not find welcome page source files", e);
    }

    browser.getComposite().layout();
    calculateWelcomePageSize();
    addWelcomeListeners(browser);
    addWelcomeFunctions(browser);
    return container;
  }

  private String getReleaseNotesHtml(File releaseNoteTemplate) throws IOException {
    List<ReleaseNote> releaseNotes = new ArrayList<>();
    int i = 1;
    // Notes are numbered from 1 and read until the first missing TITLE key. With keys for 1 and 2
    // but not 3, two notes are built, and a gap at 2 would hide note 3 onward. A note's other
    // missing fields are passed on as null.
    while (getProperty("RELEASE_NOTE_%s_TITLE", i) != null) {
      ReleaseNote releaseNote =
          new ReleaseNote(getProperty("RELEASE_NOTE_%s_TITLE", i), getProperty("RELEASE_NOTE_%s_TEXT", i),
              getProperty("RELEASE_NOTE_%s_BADGE", i), getProperty("RELEASE_NOTE_%s_IMG_TEXT", i),
              getProperty("RELEASE_NOTE_%s_IMG_NAME", i), getProperty("RELEASE_NOTE_%s_IMG_WIDTH", i),
              getProperty("RELEASE_NOTE_%s_IMG_HEIGHT", i));
      releaseNotes.add(releaseNote);
      i++;
    }
    String template = FileUtils.readFileToString(releaseNoteTemplate);
    // Each note fills the same template and the results are joined in order; with no notes this
    // yields an empty string.
    return releaseNotes.stream()
        .map(rn -> rn.fillReleaseNoteTemplate(template))
        .reduce("", String::concat);
  }

  private String getProperty(String propertyName, int i) {
    return properties.getProperty(String.format(propertyName, i));
  }

  protected void calculateWelcomePageSize() {
    Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    int studioWidth = parentShell.getBounds().width;
    int studioHeight = parentShell.getBounds().height;

    // Example: a 1600 by 1000 workbench gives 800 by 985 at offset 400, 7, since 15 / 2 is integer
    // division. A 1000 by 700 workbench fails the minimum check and gets 620 by 740 at 190, -20.
    int welcomeWidth = studioWidth / 2;
    int welcomeHeight = studioHeight - 15;

    // position based on half width
    int welcomex = calcBound.calc(studioWidth, welcomeWidth);
    int welcomey = calcBound.calc(studioHeight, welcomeHeight);

    // bind minimal height and width
    if (studioWidth / 2 < MIN_DIALOG_WIDTH || studioHeight < MIN_DIALOG_HEIGHT) {
      welcomex = calcBound.calc(studioWidth, MIN_DIALOG_WIDTH);
      welcomey = calcBound.calc(studioHeight, MIN_DIALOG_HEIGHT);
      welcomeWidth = MIN_DIALOG_WIDTH;
      welcomeHeight = MIN_DIALOG_HEIGHT;
    }

    // bind maximal height and width
    if (studioWidth / 2 > MAX_DIALOG_WIDTH || studioHeight > MAX_DIALOG_HEIGHT) {
      welcomex = calcBound.calc(studioWidth, MAX_DIALOG_WIDTH);
      welcomey = calcBound.calc(studioHeight, MAX_DIALOG_HEIGHT);
      welcomeWidth = MAX_DIALOG_WIDTH;
      welcomeHeight = MAX_DIALOG_HEIGHT;
    }

    getShell().setMinimumSize(FIXED_MIN_DIALOG_WIDTH, FIXED_MIN_DIALOG_HEIGHT);
    // The offsets are added to the workbench window's position, so the dialog is centred over that
    // window rather than over the screen.
    getShell().setBounds(parentShell.getBounds().x + welcomex, parentShell.getBounds().y + welcomey, welcomeWidth, welcomeHeight);
  }

  protected void addWelcomeFunctions(IBrowser browser) {
    browser.addFunction("acceptAnalytics", arguments -> {
      AnalyticsProvider.setUpdated(true);
      acceptAnalytics = true;
      return null;
    });
    browser.addFunction("rejectAnalytics", arguments -> {
      AnalyticsProvider.setUpdated(true);
      acceptAnalytics = false;
      return null;
    });
    browser.addFunction("closeWindowPage", arguments -> {
      AnalyticsRecordsFactory.single(Events.WELCOME_PAGE_CONTINUE).track();
      // The scroll value is read on the UI thread and before close, because close reports
      // maxScrolled.
      getShell().getDisplay().asyncExec(() -> {
        maxScrolled = (Double) browser.evaluate("return maxScrolled;");
        close();
      });
      return null;
    });
    browser.addFunction("getDefaultAnalytics", arguments -> String.valueOf(getAnalyticsDefaultValue()));
    browser.addFunction("openStartGuide", arguments -> {
      launchStartGuide();
      return null;
    });
    browser.addFunction("openReleaseNotes", arguments -> {
      launchReleaseNotes();
      return null;
    });
    browser.addFunction("openGettingStarted", arguments -> {
      launchGettingStarted();
      return null;
    });
    browser.addFunction("openTutorials", arguments -> {
      launchTutorials();
      return null;
    });
  }

  protected void addWelcomeListeners(IBrowser browser) {
    browser.getComposite().addKeyListener(new KeyListener() {

      @Override
      public void keyReleased(KeyEvent e) {}

      @Override
      public void keyPressed(KeyEvent e) {
        // once Esc is pressed, save analytics consent and close the dialog
        if (27 == e.keyCode || e.character == SWT.ESC) {
          maxScrolled = (Double) browser.evaluate("return maxScrolled;");
          close();
        }
      }
    });
  }

  /**
   * Until AnalyticsProvider reports that a choice was recorded, consent defaults to true.
   */
  public boolean getAnalyticsDefaultValue() {
    if (AnalyticsProvider.isUpdated()) {
      return AnalyticsProvider.isAnalyticsAccepted();
    }
    return true;
  }

  protected void updateAnalytics() {
    if (acceptAnalytics != AnalyticsProvider.isAnalyticsAccepted()) {
      AnalyticsProvider.acceptAnalyticsPreference(acceptAnalytics);
    }
  }

  private void launchStartGuide() {
    AnalyticsRecordsFactory.single(Events.START_QUICK_GUIDE, new String[] {"guideNumber", "2", "from", "Studio Splash Screen"}).track();
    launch("https://developer.garletia.com/tutorials-and-howtos/quick-start/developing-your-first-mule-application/", "Start Guide");
  }

  private void launchReleaseNotes() {
    AnalyticsRecordsFactory.single(Events.RELEASE_NOTES).track();
    launch(properties.getProperty("RELEASE_NOTES_URL"), "Release Notes");
  }

  private void launchGettingStarted() {
    AnalyticsRecordsFactory.single(Events.WELCOME_PAGE_CLICK_GETTING_STARTED).track();
    launch("https://developer.garletia.com/tutorials-and-howtos/getting-started/hello-mule", "Getting Started");
  }

  private void launchTutorials() {
    launch("https://developer.garletia.com/tutorials-and-howtos", "Tutorials page");
  }

  private void launch(String url, String error) {
    try {
      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
    } catch (PartInitException | MalformedURLException e) {
      MuleCorePlugin.logError("Could not launch " + error, e);
    }
  }

  @Override
  public boolean close() {
    // Analytics events and the consent update run before super.close, so they happen on both the
    // Esc and the closeWindowPage paths.
    AnalyticsRecordsFactory.single(Events.CLOSE_WELCOME_PAGE).track();
    AnalyticsRecordsFactory.single(Events.WELCOME_PAGE_SCROLL, new String[] {"scrollPercentage", maxScrolled.toString()}).track();
    updateAnalytics();
    return super.close();
  }

  @Override
  public int open() {
    int open = super.open();
    AnalyticsRecordsFactory.single(Events.OPEN_WELCOME_PAGE).track();
    return open;
  }
}
