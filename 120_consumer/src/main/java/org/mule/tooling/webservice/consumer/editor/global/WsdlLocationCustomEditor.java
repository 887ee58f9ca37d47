/*
 * Edits a WSDL location on a property page through a text field, filled by typing, by a classpath
 * browse button, or by an Exchange search link reached after login. Text changes go through an
 * idle listener with a 2000 ms wait. Its callback asks the page to validate, tells the registered
 * observers the new value and shows or hides an error decoration from the last computed status.
 * validate fills currentStatus, which both it and the idle callback read, by checking for blank
 * input, script expressions, path resolution and WSDL parsing through a shared definition cache.
 * loadFrom and saveTo move the value to and from the "wsdlLocation" property, and loadFrom needs
 * createControl to have run first.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import com.onpositive.ide.ui.ControlDecoration;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.lang.CallableWithArgument;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.authentication.IStudioLoginRequired;
import org.mule.tooling.ui.authentication.LoginManager;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedListener;
import org.mule.tooling.ui.modules.core.widgets.IEditorValueModifiedObservable;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.webservice.consumer.WSCPlugin;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;

public class WsdlLocationCustomEditor extends CustomEditor implements IEditorValueModifiedObservable {

  /**
   * Delay in milliseconds handed to the idle listener created in bindWsdlUrl.
   */
  private static final long IDLE_TIME_WAIT = 2000L;

  private final FromClasspathWsdlLocator fromClasspathWsdlLocator;
  private final FromLibraryWsdlLocator fromLibraryWsdlLocator;
  /**
   * Created in initialize rather than in the constructor, so addModificationListener and
   * fireComponentModified need initialize to have run first.
   */
  private List<IEditorValueModifiedListener> observers;

  private Text wsdlLocationText;

  /**
   * Result of the most recent doValidate. Both validate and the idle callback read it, so the
   * decoration shown after typing comes from whichever validation ran last.
   */
  private IStatus currentStatus = Status.OK_STATUS;
  private ControlDecoration errorDecoration;
  /**
   * Kept as a field so loadFrom can detach and reattach it, and the dispose listener can remove
   * it.
   */
  private IdleModifyEventListener idleListener;

  public WsdlLocationCustomEditor(final AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup, final Composite groupComposite) {
    super(parentPage, helper, attributeGroup, groupComposite);
    this.fromLibraryWsdlLocator = new FromLibraryWsdlLocator(parentPage.getShell());
    this.fromClasspathWsdlLocator = new FromClasspathWsdlLocator();
  }

  @Override
  protected void initialize() {
    this.observers = new ArrayList<IEditorValueModifiedListener>();
  }

  @Override
  public void refreshEditor(final String newValue, final boolean shouldNotifyObservers) {}

  @Override
  public void addModificationListener(IEditorValueModifiedListener observer) {
    observers.add(observer);
  }

  @Override
  protected Control createControl(final AttributesPropertyPage parentPage) {

    final Composite parentComposite = this.getGroupComposite();

    final Label wsdlLocationLabel = new Label(parentComposite, SWT.WRAP);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(wsdlLocationLabel);
    wsdlLocationLabel.setText("WSDL Location:");
    wsdlLocationLabel.setToolTipText("It allows to load a WSDL location from the classpath project");

    final Composite wsdlLocationComposite = new Composite(parentComposite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(wsdlLocationComposite);
    GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(wsdlLocationComposite);

    // The decoration belongs to the composite holding the text and the button, so its icon sits at
    // that composite's bottom-left corner.
    errorDecoration = new ControlDecoration(wsdlLocationComposite, SWT.BOTTOM | SWT.LEFT);
    errorDecoration.setMarginWidth(1);
    errorDecoration.setImage(WidgetsImages.ERROR_IMAGE);

    wsdlLocationText = new Text(wsdlLocationComposite, SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(wsdlLocationText);
    wsdlLocationText.setMessage("Type a valid WSDL location");
    // Must run after wsdlLocationText is created, because it registers listeners on that widget
    // and creates the idleListener that loadFrom later detaches and reattaches.
    bindWsdlUrl();

    final Button searchWsdlButton = new Button(wsdlLocationComposite, SWT.PUSH);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(searchWsdlButton);
    searchWsdlButton.setText("...");
    searchWsdlButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A blank result leaves the field unchanged. A non-blank one goes through setText, so the
        // idle listener reacts to it just as it does to typing.
        final String wsdlLocation = fromClasspathWsdlLocator.execute();
        if (StringUtils.isNotBlank(wsdlLocation)) {
          wsdlLocationText.setText(wsdlLocation);
        }
      }
    });

    final Link wsdlLibraryLink = new Link(parentComposite, SWT.SINGLE);
    GridDataFactory.fillDefaults().span(3, 1).align(SWT.END, SWT.CENTER).grab(false, false).applyTo(wsdlLibraryLink);
    // Any exception while setting up the link turns it into disabled text marked unavailable and
    // logs a warning, and the rest of the control is still returned.
    try {
      wsdlLibraryLink.setText("<a href=\"\">Search WSDL in Exchange</a>");
      wsdlLibraryLink.setToolTipText("It will load a WSDL location from Exchange");
      wsdlLibraryLink.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          // The Exchange lookup starts only in the successful-login callback. A failed login does
          // nothing, and failedToLogin reports false.
          LoginManager.INSTANCE.checkRequiredLogin(new IStudioLoginRequired() {

            @Override
            public void onAfterSuccessfulLogin() {
              fromLibraryWsdlLocator.execute(new CallableWithArgument<String, Void, RuntimeException>() {

                @Override
                public Void call(String wsdlLocationUrl) {
                  if (StringUtils.isNotBlank(wsdlLocationUrl)) {
                    wsdlLocationText.setText(wsdlLocationUrl);
                  }
                  return null;
                }
              });
            }

            @Override
            public void onAfterFailedLogin() {

            }

            @Override
            public boolean failedToLogin() {
              return false;
            }
          });
        }
      });
    } catch (Exception ex) {// disable the link when Exchange cannot be reached
      wsdlLibraryLink.setToolTipText("Cannot connect to Exchange.");
      wsdlLibraryLink.setText("<a>Search WSDL in Exchange</a> (Unavailable)");
      wsdlLibraryLink.setEnabled(false);
      WSCPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, "org.mule.tooling.webservice.consumer", IStatus.WARNING, "Cannot connect to Exchange.", ex));
    }

    // The composite, not the text field, is returned as this editor's control.
    return wsdlLocationComposite;
  }

  public String getValue() {
    return this.wsdlLocationText.getText();
  }

  public void setValue(String wsdlLocation) {
    wsdlLocationText.setText(wsdlLocation);
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    try {
      // Detaching the idle listener keeps the loaded value from starting validation and observer
      // notification. The finally block reattaches it even if getProperty or setText throws. A
      // blank stored value leaves the current text as it was.
      this.wsdlLocationText.removeModifyListener(this.idleListener);
      String location = props.getProperty("wsdlLocation", "");
      if (StringUtils.isNotBlank(location)) {
        this.wsdlLocationText.setText(location);
      }
    } finally {
      this.wsdlLocationText.addModifyListener(this.idleListener);
    }
  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    // Every property collection is cleared before writing, so a blank location leaves props with
    // no wsdlLocation entry at all.
    props.getPropertyCollections().clear();
    String wsdlLocation = this.getValue();
    if (!StringUtils.isBlank(wsdlLocation)) {
      props.addProperty("wsdlLocation", wsdlLocation);
    }
  }

  public void fireComponentModified() {
    for (IEditorValueModifiedListener iEditorValueModifiedListener : observers) {
      iEditorValueModifiedListener.valueModified(getValue());
    }
  }

  protected void refreshMetadata(final AttributesPropertyPage page) {
    // Connector metadata and types are reset under the node's "name" property value, and all
    // caches of the project are then persisted.
    String name = PropertiesUtils.getPropertyValue(page.getMessageFlowNode(), "name");
    IMuleProject muleProject = page.getMuleProject();
    MetadataCacheManager.getCacheFor(muleProject).resetConnectorMetadata(name);
    MetadataCacheManager.getTypesCacheFor(muleProject).resetTypes(name);
    MetadataCachePersistenceManager.saveAllCaches(muleProject);
  }

  private void bindWsdlUrl() {
    idleListener = new IdleModifyEventListener(IDLE_TIME_WAIT, new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // The page validates first, and the decoration below is then set from currentStatus as it
        // stands after that call. When the text is blank, no observer is told and the decoration
        // is left as it was.
        getParentPage().validate();
        if (StringUtils.isNotBlank(getValue())) {
          fireComponentModified();
          if (Status.OK_STATUS.equals(currentStatus)) {
            errorDecoration.setDescriptionText("");
            errorDecoration.hide();
          } else {
            errorDecoration.setDescriptionText(currentStatus.getMessage());
            errorDecoration.show();
          }
        }
      }
    }, wsdlLocationText);
    wsdlLocationText.addModifyListener(idleListener);
    // Removing the idle listener on dispose keeps it from firing against a disposed widget.
    wsdlLocationText.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        wsdlLocationText.removeModifyListener(idleListener);
      }
    });
  }

  @Override
  public IStatus validate() {
    // The decoration is updated the same way as in the idle callback, but here it happens even for
    // blank input, which shows the "required" error.
    doValidate();
    if (currentStatus.isOK()) {
      errorDecoration.setDescriptionText("");
      errorDecoration.hide();
    } else {
      errorDecoration.setDescriptionText(currentStatus.getMessage());
      errorDecoration.show();
    }
    return currentStatus;
  }

  /**
   * Checks run in order and stop at the first decision. Blank input is an error. A script
   * expression is accepted with no further checks. An unresolvable path is an error naming the
   * input, so "service.wsdl" not found gives "service.wsdl should be a valid URL or be a file in
   * the classpath". A non-blank String from the cache becomes the error message. Anything else
   * that is not a Definition gives the parse error.
   */
  private void doValidate() {
    // Resetting first means a passing run clears any error left by an earlier one.
    currentStatus = Status.OK_STATUS;
    String wsdlLocationSelectedResource = getValue();
    if (StringUtils.isBlank(wsdlLocationSelectedResource)) {
      currentStatus = createErrorStatus("WSDL Location is required");
      return;
    }

    if (CoreUtils.isScript(wsdlLocationSelectedResource)) {
      return;
    }

    String pathFromResource = CoreUtils.getPathFromResource(this.getParentPage().getMuleProject(), wsdlLocationSelectedResource);
    if (pathFromResource == null) {
      currentStatus = createErrorStatus(wsdlLocationSelectedResource + " should be a valid URL or be a file in the classpath");
      return;
    }

    Object definitionOrErrorMessage = WSCDefinitionCache.getInstance().getServiceDefinitionOrError(pathFromResource);
    // The cache returns either a parsed Definition or an error message String. A blank String
    // falls through to the parse-error check below.
    if (definitionOrErrorMessage instanceof String && StringUtils.isNotBlank((String) definitionOrErrorMessage)) {
      currentStatus = createErrorStatus((String) definitionOrErrorMessage);
      return;
    }
    if (!(definitionOrErrorMessage instanceof Definition)) {
      currentStatus = createErrorStatus("WSDL cannot be parsed. Please check its availability and if it is well-formed");
      return;
    }

  }

  /**
   * Every error status is built with ERROR severity and the plugin id used in the log entry above.
   */
  private IStatus createErrorStatus(String message) {
    return new Status(IStatus.ERROR, "org.mule.tooling.webservice.consumer", message);
  }
}
