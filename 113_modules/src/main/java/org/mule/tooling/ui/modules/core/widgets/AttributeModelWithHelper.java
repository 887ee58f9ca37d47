/*
 * Adapts an AttributeHelper and the AttributeContext it lives in to the XML editor's
 * AttributeModel and IStructureProvider contracts. Most queries pass straight through to the
 * helper. Validation and completion are wrapped in anonymous adapters that hold the helper and the
 * context from construction, so every later call runs against that same context. Whether the
 * attribute counts as structural depends only on the helper being a DynamicStructureHelper.
 * asElement turns the attribute's name into a standalone element model under the parent's URL.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeCompletionProvider;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.ide.ui.IHasImage;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.dstructure.IStructureProvider;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicElementModel;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicStructureHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

public class AttributeModelWithHelper implements AttributeModel, IStructureProvider {
	private final AttributeHelper h;
	private final AttributeContext context;

	public AttributeModelWithHelper(AttributeHelper h,
			AttributeContext context) {
		this.h=h;
		this.context=context;
	}

	public boolean isRequired() {
		return h.isRequired();
	}

	public boolean isAcceptsEmptyValue() {
		return h.isAcceptsEmptyValue();
	}

	public String getTypeSpecialization() {
		// Reports the helper's runtime class as Class.toString renders it (for example "class
		// Foo"), not a type taken from metadata.
		return h.getClass().toString();
	}

	public String getType() {
		return h.getType().toString();
	}

	@Override
	public String getName() {
		// StringUtils.isNotBlank treats null, "" and whitespace-only as absent, so only a real
		// save-as name replaces the id.
		String saveAs = h.getSaveAs();
		if (StringUtils.isNotBlank(saveAs)){
			return saveAs;
		}
		return h.getId();
	}

	public ITypeValidator getValidator() {
		// Returns null when the helper has no validator, so callers must cope with a null
		// ITypeValidator.
		final IValidator validator = this.h.getValidator();
		if (validator!=null){
			return new ITypeValidator() {
				
				@Override
				public String validate(IProject p, String text,
						DomainEditingModelObject element,
						String typeSpecialization, String atrName) {
					// A validator that already speaks the editor contract gets every editor
					// argument. Any other validator sees only the text, plus the context and
					// helper captured here, so the project, element and names are dropped.
					if (validator instanceof ITypeValidator){
						ITypeValidator tv=(ITypeValidator) validator;
						return tv.validate(p, text, element, typeSpecialization, atrName);
					}
					return validator.validate(text,context,h);
				}
				
				public int getSeverity() {
					if (validator instanceof IValidatorWithSeverity){
						IValidatorWithSeverity sv=(IValidatorWithSeverity) validator;
						return sv.getSeverity();
					}
					// Validators without their own severity report the fixed value 4.
					return 4;
				}
			};
		}
		return null;
	}

	public String getDescription() {
		return this.h.getDescription();
	}

	public Image getIcon() {
		Image image = h.getImage();
		if (image!=null){
			return image;
		}
		return AttributeReader.stringAtr;
	}

	public ITypeCompletionProvider getCompletionProvider(String type) {
		final IContentProposalProviderFactory proposalProvider = h.getProposalProvider();
		if (proposalProvider!=null){
			return new ITypeCompletionProvider() {
				
				public void fillProposals(String attributeName,
						DomainEditingModelObject findElement,
						ITextViewer viewer, int offset, String startString,
						int lengthCompletion,
						ArrayList<ICompletionProposal> result,
						String fullString, boolean addBraces,
						String typeSpecialization) {
					// The factory is asked for a provider on every fill, using the context
					// captured at construction rather than anything from the viewer.
					IContentProposalProvider contentProposalProvider = proposalProvider.getContentProposalProvider(context);
					// The typed prefix is the whole query, with the cursor placed at its end.
					IContentProposal[] proposals = contentProposalProvider.getProposals(startString, startString.length());
					for (IContentProposal p:proposals){
						Image image=null;
						if (p instanceof IHasImage im){
							image=im.getImage();
						}
						// In replace style the proposal overwrites the typed prefix. For example,
						// offset 20 with startString "ab" replaces 2 characters from offset 18. In
						// any other style it is inserted at 20 with length 0. Either way the
						// cursor ends just after the inserted content.
						boolean replaceRange = proposalProvider.getProposalAcceptanceStyle()==ContentProposalAdapter.PROPOSAL_REPLACE;
						CompletionProposal completionProposal = new CompletionProposal(p.getContent(), 
								replaceRange?offset-startString.length():offset,
										replaceRange?startString.length():0,  
										p.getContent().length(),
										image, p.getLabel(), null, p.getDescription());
						result.add((ICompletionProposal) completionProposal);
					}
				}
			};
		}
		return null;
	}

	public ITypeHyperlinkProvider getHyperlinkProvider() {
		return this.h.getHyperLinkProvider();
	}

	public boolean isAppearsAsRequired() {
		return this.h.isAppearsAsRequired();
	}

	public int priority() {
		return h.getPriority();
	}

	public AttributeHelper getAttributeHelper() {
		return h;
	}

	public AttributeContext getContext() {
		return context;
	}

	@Override
	public boolean isComplex() {
		return h instanceof DynamicStructureHelper;
	}

	@Override
	public ElementModel getModel(AttributeContext context,
			ElementModel definition, DomainEditingModelObject parent) {
		// The cast only succeeds when isComplex is true, so callers should check that first. The
		// context argument, not the field, is the one passed on.
		DynamicStructureHelper hl=(DynamicStructureHelper) h;
		IStructureProvider structureProvider = hl.getStructureProvider();
		if (structureProvider!=null){
			return structureProvider.getModel(context, definition, parent);
		}
		return null;
	}

	public ElementModel asElement(ElementModel parent) {
		DynamicElementModel dynamicElementModel = new DynamicElementModel();
		
		String fullName = getName();
		// Example: "ns:timeout" gives prefix "ns" and short name "timeout". With no colon, or a
		// colon at index 0, the whole name becomes the short name and no prefix is set.
		int indexOf = fullName.indexOf(':');
		if (indexOf>0){
			dynamicElementModel.setPrefix(fullName.substring(0,indexOf));
			dynamicElementModel.setShortName(fullName.substring(indexOf+1));
		}
		else{
			dynamicElementModel.setShortName(fullName);
		}
		// parent must be non-null because its URL is read.
		dynamicElementModel.setUrl(parent.getUrl());
		return dynamicElementModel;
		
	}

	public boolean onlyInInbound() {
		return h.isShowOnlyInInbound();
	}

	public boolean onlyInOutbound() {
		return h.isShowOnlyInOutbound();
	}

	@Override
	public String toString() {
		return "AttributeModelWithHelper [h=" + h + "]";
	}
}
