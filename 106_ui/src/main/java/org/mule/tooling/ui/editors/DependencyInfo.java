/*
 * Shows details of the selected dependency in a Group: a bold title with its version, an update
 * row when a newer version exists or a supported snapshot is in use, then a description and links
 * to Exchange and to the API designer project. Each selection, update or snapshot-state event
 * makes dependencySelected dispose every child of the group and rebuild through fillInformation.
 * fillInformation passes each new control on as the top anchor for the next, so the controls stack
 * downward. Adding dependencies inserts a progress area under the group and hands a
 * ProgressComposite to the controller's fetchVersions; its dispose removes that area and stretches
 * the group back to the bottom.
 */
package org.mule.tooling.ui.editors;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Widget;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.properties.DependencyController;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.IDependencyActionListener;
import org.mule.tooling.ui.properties.IDependencySelectedListener;
import org.mule.tooling.ui.properties.IExchangeAsset;
import org.mule.tooling.ui.properties.SnapshotState;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;
import org.mule.tooling.ui.utils.OnPremUtils;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class DependencyInfo extends Composite implements IDependencySelectedListener, IDependencyActionListener {

	private static final String UPDATE_NOW = "Update version";
	private static final String NEW_VERSION_AVAILABLE = "New version available";
	private static final String VIEW_IN = "View in ";
	private static final String LINK_ELEMENT_CLOSE = "</a>";
	private static final String LINK_ELEMENT_END = "\">";
	private static final String LINK_ELEMENT_START = "<a href=\"";
	private static final String EDIT_IN = "Edit in ";
	private static final String MULESOFT_VCS = "MuleSoft VCS";
	private static final String EXCHANGE = "Exchange";
	private static final String PROGRESS_LABEL_INITIAL_TEXT = "Fetching alternative versions";
	private static final String PLEASE_SELECT_DEPENDENCY = "Please select or add a dependency to see more information.";

	private Group dependencyInformation;
	private Composite progressComposite;
	private ProgressBar progressBar;
	private Label progressLabel;
	/**
	 * Set only when createNewVersionInfo builds an update button, and exposed through
	 * getUpdateButton.
	 */
	private Optional<Control> updateButton;
	/**
	 * Supplies snapshot support and state, receives version and snapshot changes, and fetches
	 * versions while dependencies are added.
	 */
	private DependencyController<?> dependencyController;

	public DependencyInfo(DependencyController<?> dependencyController, Composite dialog, int style) {
		super(dialog, style);
		this.dependencyController = dependencyController;
		setLayout(FormLayoutUtils.formLayout());
		createContent();
	}

	private void createContent() {
		dependencyInformation = new Group(this, SWT.NONE);
		dependencyInformation.setLayout(FormLayoutUtils.formLayout(10, 10));
		FormLayoutUtils.attach(dependencyInformation).top().left().right().bottom();
		// With no dependency, the group starts out showing only the selection prompt.
		fillInformation(Optional.empty());
	}

	public boolean shouldCreateProgressBar() {
		return true;
	}

	/**
	 * Each create step returns the control it added, or empty; orElse keeps the previous anchor,
	 * so the next control attaches below the last one that exists. Example: a dependency that is
	 * not an Exchange asset and has no update gives title, separator and description, and the
	 * description becomes the last control.
	 */
	private void fillInformation(Optional<IDependency> dependency) {
		Control top = createTitle(dependency);
		top = createUpdate(dependency, top).orElse(top);
		// The separator appears only for a real dependency, so the prompt stands alone.
		top = dependency.isPresent() ? createSeparator(top) : top;
		top = createDescription(dependency, top).orElse(top);
		top = createExchangeLink(dependency, top).orElse(top);
		top = createDesignCenterLink(dependency, top).orElse(top);
		
		// The last control is pinned to the group's bottom edge. The cast works because every
		// control returned here got FormData from FormLayoutUtils.attach.
		FormData layoutData = (FormData) top.getLayoutData();
		layoutData.bottom = new FormAttachment(100);
		
		relayout();
	}

	/**
	 * Walks up the ancestors to the nearest ScrolledComposite. It keeps that composite's min width
	 * and resets its min height to the content's preferred height (-1 is SWT.DEFAULT), so the
	 * rebuilt controls can be scrolled into view.
	 */
	private void relayout() {
		Composite parent;
		for (parent = getParent(); parent != null && !(parent instanceof ScrolledComposite);
				parent = parent.getParent());
		if (parent instanceof ScrolledComposite) {
			int minWidth  = ((ScrolledComposite) parent).getMinWidth();
			Control content = ((ScrolledComposite) parent).getContent();
			if (content != null) {
				((ScrolledComposite) parent).setMinSize(minWidth, content.computeSize(-1, -1).y);
			}
		} 
		dependencyInformation.layout();
		layout();
	}

	private Control createSeparator(Control top) {
		Label separator = new Label(dependencyInformation, SWT.SEPARATOR | SWT.HORIZONTAL);
		FormLayoutUtils.attach(separator).topFrom(top, 5).left().right();
		return separator;
	}

	/**
	 * Returns empty unless a dependency is present, Hyperforce is off, the dependency is an
	 * Exchange asset and its attributes carry a project id.
	 */
	private Optional<Control> createDesignCenterLink(Optional<IDependency> dependency, Control top) {
		if (!dependency.isPresent() || OnPremUtils.isHyperforceEnabled()) {
			return Optional.empty();
		}
		IDependency dep = dependency.get();
		if (!(dep instanceof IExchangeAsset)) {
			return Optional.empty();
		}

		Optional<ExchangeAssetAttributesInfo> exchangeAssetAttributesInfo = ((IExchangeAsset) dep).getExchangeAssetAttributesInfo();
		if (!exchangeAssetAttributesInfo.isPresent()) {
			return Optional.empty();
		}

		ExchangeAssetAttributesInfo presentExchangeAssetAttributesInfo = exchangeAssetAttributesInfo.get();
		Optional<String> projectId = presentExchangeAssetAttributesInfo.getDesignCenterProjectId();
		if (!projectId.isPresent()) {
			return Optional.empty();
		}

		String designCenterProjectId = projectId.get();
		String dcLink = PlatformUrls.getApiDesignerProjectUrl(designCenterProjectId);
		Link designCenter = new Link(dependencyInformation, SWT.NONE);
		designCenter.setText(getLink(EDIT_IN, dcLink, MULESOFT_VCS));
		// A click records an analytics event with the dependency, project id and specification
		// type, then opens the URL through the system handler.
		designCenter.addListener(SWT.Selection, onClick -> {
			AnalyticsRecordsFactory
					.single(Events.EDIT_IN_DESIGN_CENTER_LINK)
					.withDependencyProperty(Arrays.asList(dep.getDependency()))
					.withDesignCenterProjectID(designCenterProjectId)
					.addMetadata("SpecificationType", isRamlDependency(dep) ? "RAML" : "OAS")
					.track();
			Program.launch(dcLink);
		});
		// Offset 0, unlike the 5 used by the Exchange link, so this link sits right under the
		// control above it.
		FormLayoutUtils.attach(designCenter).topFrom(top, 0).left().right();
		return Optional.of(designCenter);
	}

	/**
	 * Built for any Exchange asset, using the link that the asset itself returns.
	 */
	private Optional<Control> createExchangeLink(Optional<IDependency> dependency, Control top) {
		if (!dependency.isPresent()) {
			return Optional.empty();
		}
		IDependency dep = dependency.get();
		if (!(dep instanceof IExchangeAsset)) {
			return Optional.empty();
		}
		String link = ((IExchangeAsset) dep).getLink();
		Link exchange = new Link(dependencyInformation, SWT.NONE);
		exchange.setText(getLink(VIEW_IN, link, EXCHANGE));
		exchange.addListener(SWT.Selection, onClick -> {
			AnalyticsRecordsFactory
					.single(Events.VIEW_IN_EXCHANGE_LINK)
					.withDependencyProperty(Arrays.asList(dep.getDependency()))
					.addMetadata("SpecificationType", isRamlDependency(dep) ? "RAML" : "OAS")
					.track();
			Program.launch(link);
		});
		FormLayoutUtils.attach(exchange).topFrom(top, 5).left().right();
		return Optional.of(exchange);
	}

	/**
	 * True only for the classifiers "raml" and "raml-fragment"; analytics reports every other
	 * classifier as OAS.
	 */
	private boolean isRamlDependency(IDependency dep) {
		String classifier = dep.getClassifier();
		if (!(classifier.equals("raml") || classifier.equals("raml-fragment"))) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the markup that Link renders. Example: getLink("View in ", "u", "Exchange") gives
	 * View in <a href="u">Exchange</a>, and only "Exchange" is clickable.
	 */
	private String getLink(String prefix, String link, String name) {
		return prefix + LINK_ELEMENT_START + link + LINK_ELEMENT_END + name + LINK_ELEMENT_CLOSE;
	}

	/**
	 * Builds a container only when a new version or a supported snapshot applies. The version row
	 * goes on top and the snapshot row below it. When nothing is built, the title stays the
	 * anchor.
	 */
	private Optional<Control> createUpdate(Optional<IDependency> dependency, Control top) {
		Composite updates = null;
		if (dependency.isPresent()) {
			IDependency dep = dependency.get();
			String latestVersion = DependencyUtils.getLatestVersion(dep);
			// Any difference between the two strings counts as a new version, not only a higher
			// number.
			boolean newVersionAvailable = !latestVersion.equals(dep.getVersion());
			boolean isSnapshot = dep.isSnapshot() && dependencyController.supportSnapshots();
			if (newVersionAvailable || isSnapshot) {
				updates = new Composite(dependencyInformation, SWT.NONE);
				updates.setLayout(FormLayoutUtils.formLayout(0, 5));
				FormLayoutUtils.attach(updates).topFrom(top, 5).left().right();
				Optional<Control> newVersionInfo = createNewVersionInfo(dependency, top, updates, dep, latestVersion, newVersionAvailable);
				createSnapshotInfo(updates, dependency.get(), isSnapshot, newVersionInfo);
			}
		}
		return Optional.ofNullable(updates);
	}

	/**
	 * The snapshot row attaches below the version row when there is one, otherwise at the
	 * container's top.
	 */
	private void createSnapshotInfo(Composite updates, IDependency snapshot, boolean isSnapshot, Optional<Control> newVersionInfo) {
		if (!isSnapshot) {
			return;
		}

		Composite snapshotComposite = new Composite(updates, SWT.NONE);
		snapshotComposite.setLayout(FormLayoutUtils.formLayout(0, 5));
		FormLayoutUtils.FormDataHelper attach = FormLayoutUtils.attach(snapshotComposite).left().right();
		if (newVersionInfo.isPresent()) {
			attach.topFrom(newVersionInfo.get(), 5);
		} else {
			attach.top();
		}

		// The label text and the button's text and enabled state all come from this one
		// SnapshotState.
		SnapshotState snapshotState = dependencyController.getState(snapshot);

		Label snapshotLabel = new Label(snapshotComposite, SWT.NONE);
		setGrayColor(snapshotLabel);
		FormLayoutUtils.attach(snapshotLabel).top().left();
		Button checkSnapshotButton = new Button(snapshotComposite, SWT.PUSH);

		updateTexts(snapshotState, snapshotLabel, checkSnapshotButton);

		// The click only asks the controller to change the state; snapshotStateChanged rebuilds
		// the panel when it is called.
		checkSnapshotButton.addListener(SWT.Selection, e -> {
			dependencyController.snapshotChangeState(snapshot);
		});
		FormLayoutUtils.attach(checkSnapshotButton).alignMiddle(snapshotLabel).right();
	}

	private void updateTexts(SnapshotState snapshotState, Label snapshotLabel, Button checkSnapshotButton) {
		snapshotLabel.setText(snapshotState.getUserMessage());
		checkSnapshotButton.setText(snapshotState.getButtonMessage());
		checkSnapshotButton.setEnabled(snapshotState.isButtonEnabled());
	}

	private Optional<Control> createNewVersionInfo(Optional<IDependency> dependency, Control top, Composite updates, IDependency dep, String latestVersion,
			boolean newVersionAvailable) {
		Optional<Control> result = Optional.empty();
		if (newVersionAvailable) {
			Composite versions = new Composite(updates, SWT.NONE);
			versions.setLayout(FormLayoutUtils.formLayout(0, 5));
			FormLayoutUtils.attach(versions).top().left().right();
			Label updateAvailable = new Label(versions, SWT.NONE);
			updateAvailable.setText(NEW_VERSION_AVAILABLE);
			setGrayColor(updateAvailable);
			FormLayoutUtils.attach(updateAvailable).top().left();
			Button updateButton = new Button(versions, SWT.PUSH);
			updateButton.setText(UPDATE_NOW);
			// The latest version is captured when the row is built, and the click records
			// analytics before applying it.
			updateButton.addListener(SWT.Selection, e -> {
				AnalyticsRecordsFactory
						.single(Events.UPDATED_API_FROM_API_PROPERTY_PAGE)
						.withDependencyProperty(Arrays.asList(dep.getDependency()))
						.track();
				updateDependency(dependency, latestVersion);
			});
			FormLayoutUtils.attach(updateButton).alignMiddle(updateAvailable).right();
			this.updateButton = Optional.of(updateButton);
			result = Optional.ofNullable(versions);
		}
		return result;
	}

	private void setGrayColor(Label label) {
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
	}

	/**
	 * The dependency must be present, because get() throws on empty. The model's version is set
	 * before the controller is notified.
	 */
	public void updateDependency(Optional<IDependency> dependency, String latestVersion) {
		dependency.get().setVersion(latestVersion);
		dependencyController.versionChanged(dependency.get(), latestVersion);
	}

	private Optional<Control> createDescription(Optional<IDependency> dependency, Control top) {
		if (dependency.isPresent()) {
			Label desc = new Label(dependencyInformation, SWT.WRAP);
			IDependency dep = dependency.get();
			// A null or whitespace-only description gets the fallback text.
			if (StringUtils.isNotBlank(dep.getDescription())) {
				desc.setText(dep.getDescription());
			} else {
				desc.setText("There is no description for this dependency");
			}
			FormLayoutUtils.attach(desc).topFrom(top, 10).left().right();
			return Optional.of(desc);
		}
		return Optional.empty();
	}

	/**
	 * The version label matches the title's top and bottom and sits 5 pixels to its right. A
	 * supported snapshot adds a warning icon after it and leaves the label unstretched; otherwise
	 * the label stretches to the right edge.
	 */
	private Control createVersion(Optional<IDependency> dependency, Control top) {
		Label version = new Label(dependencyInformation, SWT.LEFT | SWT.WRAP);

		if (dependency.isPresent()) {
			version.setText(dependency.get().getVersion());
			FormLayoutUtils.FormDataHelper versionData = FormLayoutUtils.attach(version).alignTop(top).alignBottom(top).leftFrom(top, 5);

			boolean isSnapshot = dependency.get().isSnapshot() && dependencyController.supportSnapshots();
			if (isSnapshot) {
				Label info = new Label(dependencyInformation, SWT.NONE);
				info.setImage(MuleImages.IMG_INFO);
				info.setToolTipText(
						"Snapshot versions are not meant for production use because a change in the dependency may impact behaviour after deployment.");
				FormLayoutUtils.attach(info).alignMiddle(version).leftFrom(version, 5);
			} else {
				versionData.right();
			}
		} else {
			// With no dependency, the version label stays empty and unattached, and the prompt
			// title itself is stretched to the right edge so it can wrap.
			FormData layoutData = (FormData) top.getLayoutData();
			layoutData.right = new FormAttachment(100);
		}
		return version;
	}

	private Control createTitle(Optional<IDependency> dependency) {
		Label title = new Label(dependencyInformation, SWT.WRAP);
		if (dependency.isPresent()) {
			// The bold font copies the name and height from the label's current first FontData.
			FontData fontData = title.getFont().getFontData()[0];
			Font font = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
			title.setFont(font);
			title.setText(dependency.get().getName());
			title.setToolTipText(dependency.get().getName());
		} else {
			title.setText(PLEASE_SELECT_DEPENDENCY);
			title.setToolTipText(PLEASE_SELECT_DEPENDENCY);
		}
		FormLayoutUtils.attach(title).top().left();
		createVersion(dependency, title);
		// Returns the title, not the version label, so the following controls anchor under the
		// title.
		return title;
	}

	@Override
	public void dependencySelected(Optional<IDependency> asset) {
		// Events that arrive after the panel is disposed are ignored.
		if (dependencyInformation.isDisposed()) {
			return;
		}
		// Clears every current child before rebuilding, skipping any child that is already
		// disposed.
		Stream.of(dependencyInformation.getChildren()).filter(control -> !control.isDisposed()).forEach(Widget::dispose);
		fillInformation(asset);
	}

	/**
	 * Pairs the label and bar that are handed to the controller while versions are fetched.
	 */
	public class ProgressComposite {

		private final Label label;
		private final ProgressBar progressBar;

		public ProgressComposite(Label label, ProgressBar progressBar) {
			this.label = label;
			this.progressBar = progressBar;
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		public Label getLabel() {
			return label;
		}

		/**
		 * Disposes the panel's current progressComposite field at call time, which may be a later
		 * one than the area built alongside this object.
		 */
		public void dispose() {
			if (!progressComposite.isDisposed()) {
				progressComposite.dispose();
			}
			// The group is re-attached to the bottom only while the panel still exists.
			if (!DependencyInfo.this.isDisposed()) {
				FormLayoutUtils.attach(dependencyInformation).top().left().right().bottom();
			}

		}

	}

	/**
	 * Each call builds a fresh progress area.
	 */
	public ProgressComposite getProgress() {
		createProgress();
		return new ProgressComposite(progressLabel, progressBar);
	}

	public void createProgress() {
		// Dropping the group's bottom attachment lets the progress area fill the space beneath it.
		FormLayoutUtils.attach(dependencyInformation).top().left().right();
		this.progressComposite = new Composite(this, SWT.NONE);
		FormLayoutUtils.attach(progressComposite).topFrom(dependencyInformation, 0).left().right().bottom();

		progressComposite.setLayout(FormLayoutUtils.formLayout(5, 5));
		this.progressBar = new ProgressBar(progressComposite, SWT.SMOOTH);
		this.progressLabel = new Label(progressComposite, SWT.NONE);
		progressLabel.setText(PROGRESS_LABEL_INITIAL_TEXT);
		FormLayoutUtils.attach(progressLabel).top().left().right();
		// The bar sits under the label and fills the rest of the area.
		FormLayoutUtils.attach(progressBar).topFrom(progressLabel, 0).left().right().bottom();

		layout();
	}

	@Override
	public void dependencyAdded(IDependency dependency) {
		// A single add is routed through the batch path.
		dependenciesAdded(Arrays.asList(dependency));
	}

	/**
	 * Removal events leave the panel as it is.
	 */
	@Override
	public void dependencyRemoved(IDependency dependency) {
	}

	@Override
	public void dependencyUpdated(IDependency dependency) {
		// A null dependency becomes empty, which shows the prompt again.
		dependencySelected(Optional.ofNullable(dependency));
	}

	@Override
	public void dependenciesAdded(List<IDependency> dependencies) {
		if (isDisposed()) {
			return;
		}
		ProgressComposite progress = getProgress();
		layout();
		// The progress area is visible before the controller starts fetching.
		dependencyController.fetchVersions(dependencies, progress);
	}

	@Override
	public void dependenciesUpdated() {
		if (isDisposed()) {
			return;
		}
		layout();
	}

	public Optional<Control> getUpdateButton() {
		return updateButton;
	}

	/**
	 * Rebuilds the panel for the given dependency, whatever was shown before.
	 */
	@Override
	public void snapshotStateChanged(IDependency dependency, SnapshotState state) {
		dependencySelected(Optional.of(dependency));
	}

	@Override
	public void dependenciesRemoved() {
	}

}
