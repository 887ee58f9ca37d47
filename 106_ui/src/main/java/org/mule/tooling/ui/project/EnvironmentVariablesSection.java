/*
 * Shows a Mule project's environment variables in an editable key/value table and writes them back
 * on save. The constructor builds the table; setFormInput stores the project and fills the table
 * from it. Any table edit marks the part dirty, and commit with onSave passes the table's map back
 * to the project.
 */
package org.mule.tooling.ui.project;

import java.util.Map;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.widgets.action.IModificationListener;
import org.mule.tooling.ui.widgets.table.MapTableComposite;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class EnvironmentVariablesSection extends SectionPart {

	private IMuleProject muleProject;
	private MapTableComposite environments;

	public EnvironmentVariablesSection(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
		createContent(getSection(), toolkit);
	}

	@Override
	public boolean setFormInput(Object input) {
		// The form input must be an IMuleProject, or this cast throws ClassCastException.
		this.muleProject = (IMuleProject) input;
		loadFromMuleProject(muleProject);
		return false;
	}

	protected void loadFromMuleProject(IMuleProject muleProject) {
		environments.setInputData(muleProject.getEnvironmentVariables());
	}

	protected void createContent(Section section, FormToolkit toolkit) {
		section.setText("Environment variables");

		Composite client = toolkit.createComposite(section);
		GridLayout clientLayout = new GridLayout(2, false);
		client.setLayout(clientLayout);

		WidgetUtils widgetUtils = new WidgetUtils();
		environments = widgetUtils.createTableForMap(client);
		environments.addModificationListener(new IModificationListener() {
			@Override
			public void onModified(Object oldValue, Object value, TableViewer control, MapTableComposite.ModificationType type) {
				// Marking the part dirty lets the form offer saving, which later calls commit.
				markDirty();
			}

		});
		environments.setLayoutData(new GridData(GridData.FILL_BOTH));

		toolkit.paintBordersFor(client);
		section.setClient(client);
	}

	@Override
	public void commit(final boolean onSave) {
		if (onSave) {
			Map<String, String> inputData = environments.getInputData();
			// Dropping the empty key keeps a row with a blank name out of the stored variables.
			inputData.remove("");
			muleProject.setEnvironmentVariables(inputData);
		}
		// The superclass commit clears the dirty state.
		super.commit(onSave);
	}

}
