/*
 * Builds a multi-level type chooser in which each comma-separated caption of the element becomes
 * one enum helper, and those helpers become the chooser's inner helpers rather than members of the
 * current group. create sets the chooser's separator first. createEnumHelpers then builds one enum
 * per caption, and configureCalculator points each enum's options calculator at its level and at
 * that separator. The first enum also receives a refresh-types button whose image descriptor is
 * cached in the JFace image registry.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.metadata.multilevel.MultiTypeChooserOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.editors.RefreshTypesAction;
import org.mule.tooling.ui.modules.core.widgets.editors.RefreshTypesButtonEnablement;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiTypeChooserControlHelper;
import org.w3c.dom.Element;

public class MultiTypeChooserAttributeCreator implements AttributeCreator
{
	public AttributeHelper create(String rawName, String description, boolean required, String metaData, AttributeGroup currentGroup, Element attElement, Artifact artifact)
	{
		MultiTypeChooserControlHelper helper = new MultiTypeChooserControlHelper(rawName, attElement.getAttribute("editorClass"), artifact);
		// The separator must be set before createEnumHelpers runs, because configureCalculator
		// copies it from this helper into every level's calculator.
		helper.setSeparator(attElement.getAttribute("keySeparator"));
		String captionsString = attElement.getAttribute("captions");
		// Splitting "a,b,c" gives three levels, 0, 1 and 2; an empty captions attribute still
		// splits into one element, the empty string, so it gives a single level with an empty
		// caption.
		List<String> captions = Arrays.asList(captionsString.split(","));
		helper.setCaptions(captions);
		helper.setAttributeName(attElement.getAttribute("name"));
		helper.setAlwaysFillSimple(true);
		createEnumHelpers(metaData, attElement, artifact, helper, captions);
		currentGroup.add(helper);
		return helper;
	}

	private void createEnumHelpers(String metaData, Element attElement, Artifact artifact, MultiTypeChooserControlHelper helper, List<String> captions)
	{
		EnumAttributeCreator enumAttributeCreator = new EnumAttributeCreator();
		List<AttributeHelper> helpers = new ArrayList<>();
		int currentLevel = 0;
		for (String caption : captions)
		{
			// Each enum is built against a throwaway AttributeGroup, so it is not added to the
			// visible group and is reachable only through setInnerAttributeHelpers.
			EnumHelper enumHelper = (EnumHelper) enumAttributeCreator.create(caption, caption, true, metaData, new AttributeGroup(""), attElement, artifact);
			enumHelper.setCaption(caption);
			// we need to have the possibility to have free values
			enumHelper.setAllowsCustom(true);
			enumHelper.setAcceptsEmptyValue(false);
			configureCalculator(helper, currentLevel, enumHelper);
			helpers.add(enumHelper);
			currentLevel++;
		}
		if (!helpers.isEmpty())
		{
			EnumHelper firstEnumHelper = (EnumHelper) helpers.get(0);
			String buttonImagePath = "/icons/refresh_types.gif";
			String key = "org.mule.tooling.ui.modules.core:" + buttonImagePath;
			// The descriptor is looked up by plugin id plus icon path, so it is created from the
			// plugin once and then reused by later choosers.
			ImageDescriptor imageDescriptor = JFaceResources.getImageRegistry().getDescriptor(key);
			if (imageDescriptor == null)
			{
				imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", buttonImagePath);
				JFaceResources.getImageRegistry().put(key, imageDescriptor);
			}
			firstEnumHelper.setButtonImageDescriptor(imageDescriptor);
			firstEnumHelper.setButtonDisabledImageDescriptor(ImageDescriptor.createWithFlags(imageDescriptor, SWT.IMAGE_DISABLE));
			firstEnumHelper.setButtonClass(RefreshTypesAction.class.getName());
			firstEnumHelper.setButtonEnablementClass(RefreshTypesButtonEnablement.class.getName());
		}
		helper.setInnerAttributeHelpers(helpers);
	}

	private void configureCalculator(MultiTypeChooserControlHelper helper, int currentLevel, EnumHelper enumHelper)
	{
		final IOptionsCalculator optionsCalculator = enumHelper.getOptionsCalculator();
		// Every level's options calculator must be a MultiTypeChooserOptionsCalculator; anything
		// else aborts creation with a RuntimeException naming the required class.
		if (optionsCalculator instanceof MultiTypeChooserOptionsCalculator)
		{
			MultiTypeChooserOptionsCalculator calculator = (MultiTypeChooserOptionsCalculator) optionsCalculator;
			calculator.setSeparator(helper.getSeparator());
			// The filter level is the caption's zero-based index, so the second caption filters at
			// level 1.
			calculator.setFilterLevel(currentLevel);
		}
		else
		{
			throw new RuntimeException(MessageFormat.format("Options calculator for multi-type-chooser must have [{0}] as calculator class.", MultiTypeChooserOptionsCalculator.class.getName()));
		}
	}

}
