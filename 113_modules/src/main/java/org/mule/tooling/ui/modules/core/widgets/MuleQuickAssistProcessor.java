/*
 * Supplies quick-assist proposals for an XML configuration editor built on JFace text.
 * computeQuickAssistProposals first offers to rename the element under the caret if it has a name
 * attribute. Then, for each annotation covering the caret, it tries to offer creating a missing
 * global element for an unset reference attribute, and renaming the values of the element's
 * reference attributes. Elements are found by scanning raw document text for the enclosing tag,
 * parsed alone with dom4j, and mapped back to document offsets with regular expressions. Applying
 * any of these proposals enters linked editing mode, so all linked offsets change together.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.ui.modules.core.validation.MuleConfigurationValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;

@SuppressWarnings("restriction")
public class MuleQuickAssistProcessor implements IQuickAssistProcessor {

	/**
	 * Base proposal whose methods do nothing or return null. Its subclasses are type markers: the
	 * add methods use instanceof on them to see whether a proposal of that kind is already in the
	 * list.
	 */
	private static class ProposalTag implements ICompletionProposal {

		@Override
		public void apply(IDocument document) {
		}

		@Override
		public Point getSelection(IDocument document) {
			return null;
		}

		@Override
		public String getAdditionalProposalInfo() {
			return null;
		}

		@Override
		public String getDisplayString() {
			return null;
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public IContextInformation getContextInformation() {
			return null;
		}

	}

	private static class CreateConnectorProposal extends ProposalTag {
	}

	private static class RenameConnectorProposal extends ProposalTag {
	}

	private static class RenameProposal extends ProposalTag {
	}

	private static final String CONFIG_REF = "config-ref";
	private static final String CONNECTOR_REF = "connector-ref";
	private static final String REF = "ref";

	/**
	 * Reference attribute names, tried in this order. They drive rename offset collection, the
	 * attributes offered for reference renaming, and the error-message match for create proposals.
	 */
	private static final List<String> referenceNames = Arrays.asList(new String[] { REF, CONNECTOR_REF, CONFIG_REF });

	/**
	 * Answers true for every context and annotation, so deciding whether anything applies is left
	 * to computeQuickAssistProposals.
	 */
	@Override
	public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
		return true;
	}

	@Override
	public boolean canFix(Annotation annotation) {
		return true;
	}

	@Override
	public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext context) {
		ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// The name-attribute rename does not depend on annotations, so it is offered before any
		// annotation is looked at.
		addRenameProposal(proposals, context);
		int cursorPosition = context.getOffset();
		ISourceViewer sourceViewer2 = context.getSourceViewer();
		IAnnotationModel annotationModel = sourceViewer2.getAnnotationModel();
		Iterator<Annotation> ai = annotationModel.getAnnotationIterator();
		ArrayList<Annotation> as = new ArrayList<Annotation>();
		while (ai.hasNext()) {
			Annotation a = ai.next();

			Position p = annotationModel.getPosition(a);
			// Both ends are inclusive, so a caret just after the annotated range still counts. For
			// example, an annotation at 40 with length 10 matches carets 40 through 50.
			if (p.getOffset() <= cursorPosition && cursorPosition <= (p.getOffset() + p.getLength())) {
				as.add(a);
			}
		}
		// Each matching annotation may add a create proposal and reference-rename proposals. The
		// instanceof guards in those methods stop later annotations from adding the same kinds
		// again.
		for (Annotation a : as) {
			addProposal(a, proposals, context);
		}

		return proposals.toArray(new ICompletionProposal[0]);
	}

	/**
	 * Offers to rename the name attribute of the tag under the caret. It is linked with every ref,
	 * connector-ref or config-ref value anywhere in the document whose quoted text equals that
	 * name.
	 */
	private static void addRenameProposal(ArrayList<ICompletionProposal> outProposals,
			IQuickAssistInvocationContext context) {
		for (ICompletionProposal proposal : outProposals) {
			if (proposal instanceof RenameProposal) {
				return;
			}
		}
		final ISourceViewer sourceViewer = context.getSourceViewer();
		Point selectedRange2 = sourceViewer.getSelectedRange();
		if (selectedRange2.y != 0) {
			// don't want to bother with selections
			return;
		}
		final String docText = sourceViewer.getDocument().get();
		// Uses the caret offset itself; with no enclosing tag, or with the caret on a tag's
		// closing '>', nothing is proposed.
		final ExtractElementInfo elementInfo = extractElement(docText, selectedRange2.x);
		if (elementInfo == null) {
			return;
		}
		Element parsed = parseXmlElement(elementInfo.value);
		if (parsed == null) {
			return;
		}
		List<Attribute> attribtues = parsed.attributes();
		for (Attribute attribtue : attribtues) {
			// Compares the qualified name, so a prefixed attribute such as x:name does not count.
			if (attribtue.getQualifiedName().equals("name")) {
				final String name = attribtue.getValue();
				RenameProposal proposal = new RenameProposal() {
					@Override
					public void apply(IDocument doc) {
						// Searches only the extracted tag text, so the result is relative to the
						// tag's '<' and is shifted by elementInfo.offset below. It is -1 when no
						// name attribute holds exactly this value.
						int nameAttrValueOffset = determineConnectorNameOffset(elementInfo.value, name);
						int probableConnectorNameStringOffset;
						List<Integer> attrValueOffsets = new ArrayList<Integer>();
						String nameStr = "\"" + name + "\"";
						int fromIndex = 0;
						// Each quoted occurrence of the name is a candidate. Its offset is used as
						// the cursor for finding the enclosing tag, which is then checked for each
						// reference attribute.
						while ((probableConnectorNameStringOffset = docText.indexOf(nameStr, fromIndex)) != -1) {
							addAttributeValuesOffsets(name, docText, probableConnectorNameStringOffset, attrValueOffsets);
							// Resumes at this hit's closing quote (length minus one). That way a
							// quote shared with an adjacent occurrence can still begin the next
							// match.
							fromIndex = probableConnectorNameStringOffset + nameStr.length() - 1;
						}

						final ITextViewer viewer = sourceViewer;
						final IDocument doc1 = doc;
						try {
							LinkedPositionGroup group = new LinkedPositionGroup();
							// Every position holds the same text, so all share the name's length.
							int length = name.length();
							if (nameAttrValueOffset != -1) {
								group.addPosition(new LinkedPosition(doc1, elementInfo.offset + nameAttrValueOffset, length));
							}
							for (int attrValueOffset : attrValueOffsets) {
								group.addPosition(new LinkedPosition(doc1, attrValueOffset, length));
							}
							LinkedModeModel model = new LinkedModeModel();
							// The group has to be added before the model is installed. Entering
							// the UI afterwards starts synchronized editing of all positions in
							// the viewer.
							model.addGroup(group);
							model.forceInstall();

							LinkedModeUI ui = new LinkedModeUI(model, new ITextViewer[] { viewer });
							ui.enableColoredLabels(true);
							ui.enter();
						} catch (BadLocationException e) {
							e.printStackTrace();
						}

					}

					// For one quoted hit, adds the document offset of the value for each reference
					// attribute whose value in the enclosing tag equals the name.
					private void addAttributeValuesOffsets(String name, final String docText, int probableConnectorNameStringOffset,
							List<Integer> outAttrValueOffsets) {
						for (String referenceName : referenceNames) {
							int connectorNameOffset = determineAttributeValueOffset(referenceName, name, docText,
									probableConnectorNameStringOffset);
							if (connectorNameOffset != -1) {
								outAttrValueOffsets.add(connectorNameOffset);
							}
						}
					}

					@Override
					public Point getSelection(IDocument document) {
						return null;
					}

					@Override
					public String getAdditionalProposalInfo() {
						return getProposal();
					}

					@Override
					public String getDisplayString() {
						return getProposal();
					}

					// The same text serves as both the display string and the additional info.
					private String getProposal() {
						return "Rename this global element/connector";
					}

					@Override
					public Image getImage() {
						return null;
					}

					@Override
					public IContextInformation getContextInformation() {
						return null;
					}

				};
				outProposals.add(proposal);
				return;
			}
		}
	}

	/**
	 * Raw text of one tag, from '<' through the next '>', together with the document offset of its
	 * '<'.
	 */
	private static class ExtractElementInfo {
		public final int offset;
		public final String value;

		public ExtractElementInfo(int offset, String value) {
			this.offset = offset;
			this.value = value;
		}
	}

	/**
	 * Walks backward from the cursor. Reaching '>' first means the cursor is outside a tag;
	 * reaching '<' starts the tag, which then runs forward to the next '>'. For example, in <a
	 * x="1"/> with cursor 4, the scan hits '<' at 0 and returns offset 0 with the whole text.
	 * Returns null when the cursor is at or past the end, when no '<' precedes it, or when no '>'
	 * follows.
	 */
	private static ExtractElementInfo extractElement(String text, int cursorOffset) {
		if (text.length() <= cursorOffset) {
			return null;
		}

		for (int absOffset = cursorOffset; absOffset >= 0; absOffset--) {
			switch (text.charAt(absOffset)) {
				case '>': {
					return null;
				}
				case '<': {
					// now find where it ends
					int last = text.indexOf('>', absOffset);
					if (last == -1) {
						return null;
					}
					int endIndex = last + 1;
					return new ExtractElementInfo(absOffset, text.substring(absOffset, endIndex));
				}
			}
		}

		return null;
	}

	/**
	 * For the tag under the caret, adds one proposal per non-empty reference attribute, in
	 * referenceNames order. Applying a proposal links that attribute's matching values across the
	 * document with the name attribute that declares the value.
	 */
	private void addRenameConnectorProposal(Annotation annotation, ArrayList<ICompletionProposal> outProposals,
			IQuickAssistInvocationContext context) {
		for (ICompletionProposal proposal : outProposals) {
			if (proposal instanceof RenameConnectorProposal) {
				return;
			}
		}
		final ISourceViewer sourceViewer = context.getSourceViewer();
		Point selectedRange2 = sourceViewer.getSelectedRange();
		if (selectedRange2.y != 0) {
			// don't want to bother with selections
			return;
		}
		final String docText = sourceViewer.getDocument().get();
		final ExtractElementInfo elementInfo = extractElement(docText, selectedRange2.x);
		if (elementInfo == null) {
			return;
		}
		Element parsed = parseXmlElement(elementInfo.value);
		if (parsed == null) {
			return;
		}
		List<Attribute> referenceAttrs = new ArrayList<Attribute>();
		for (String referenceName : referenceNames) {
			Attribute refAttr = parsed.attribute(referenceName);
			// Empty values are skipped, so ref="" yields no proposal.
			if (refAttr != null && !refAttr.getValue().isEmpty()) {
				referenceAttrs.add(refAttr);
			}
		}
		for (final Attribute referenceAttr : referenceAttrs) {
			RenameConnectorProposal proposal = new RenameConnectorProposal() {
				@Override
				public void apply(IDocument doc) {
					String name = referenceAttr.getValue();
					// Unlike the name rename, this searches the whole document for the first tag
					// whose name attribute holds the value. The result is therefore already a
					// document offset, and no shift is added below.
					int nameAttrValueOffset = determineConnectorNameOffset(docText, name);
					int probableConnectorNameStringOffset;
					List<Integer> attrValueOffsets = new ArrayList<Integer>();
					String nameStr = "\"" + name + "\"";
					int fromIndex = 0;
					while ((probableConnectorNameStringOffset = docText.indexOf(nameStr, fromIndex)) != -1) {
						// Only the attribute this proposal was made for is matched. Renaming a
						// config-ref value links other config-ref values, but not ref values with
						// the same text.
						int connectorNameOffset = determineAttributeValueOffset(referenceAttr.getName(), name, docText,
								probableConnectorNameStringOffset);

						if (connectorNameOffset != -1) {
							attrValueOffsets.add(connectorNameOffset);
						}
						fromIndex = probableConnectorNameStringOffset + nameStr.length() - 1;
					}

					final ITextViewer viewer = sourceViewer;
					final IDocument doc1 = doc;
					try {
						LinkedPositionGroup group = new LinkedPositionGroup();
						int length = name.length();
						if (nameAttrValueOffset != -1) {
							group.addPosition(new LinkedPosition(doc1, nameAttrValueOffset, length));
						}
						for (int attrValueOffset : attrValueOffsets) {
							group.addPosition(new LinkedPosition(doc1, attrValueOffset, length));
						}
						LinkedModeModel model = new LinkedModeModel();
						model.addGroup(group);
						model.forceInstall();

						LinkedModeUI ui = new LinkedModeUI(model, new ITextViewer[] { viewer });
						ui.enableColoredLabels(true);
						ui.enter();
					} catch (BadLocationException e) {
						e.printStackTrace();
					}

				}

				@Override
				public Point getSelection(IDocument document) {
					return null;
				}

				@Override
				public String getAdditionalProposalInfo() {
					return getProposal();
				}

				@Override
				public String getDisplayString() {
					return getProposal();
				}

				@Override
				public Image getImage() {
					return null;
				}

				@Override
				public IContextInformation getContextInformation() {
					return new IContextInformation() {

						@Override
						public String getInformationDisplayString() {
							return "INFORMATION DISPLAY STRING";
						}

						@Override
						public Image getImage() {
							return null;
						}

						@Override
						public String getContextDisplayString() {
							return "CONTEXT DISPLAY STRING";
						}
					};
				}

				private String getProposal() {
					// For example, "Rename db in file" for a reference value db.
					return "Rename " + referenceAttr.getValue() + " in file";
				}
			};
			outProposals.add(proposal);
		}
	}

	/**
	 * Parses a single start tag on its own. A self-closing tag is used as is; otherwise a matching
	 * end tag is appended, so <x:a b="1"> becomes <x:a b="1"></x:a>. Returns null when no tag name
	 * can be read (an end tag such as </a> gives an empty name) or when SAXUtils throws a
	 * DocumentException.
	 */
	private static Element parseXmlElement(String text) {
		String elName = extractElementTagName(text);
		if (elName.equals("")) {
			return null;
		}
		String textToParse = text.endsWith("/>") ? text : text + "</" + elName + ">";
		Document doc;
		try {
			doc = SAXUtils.parseXML(textToParse);
		} catch (DocumentException e) {
			return null;
		}
		return doc.getRootElement();
	}

	/**
	 * Acts when the annotation text reports a required reference attribute as undefined. It
	 * resolves the annotated element's schema model and finds the global-reference helper of that
	 * attribute. It then offers to insert a new global element of the required type right after
	 * the root start tag, filled with its required attributes. Only the first reference name found
	 * in the message is handled, and the method returns after it whether or not a proposal was
	 * made.
	 */
	private void addCreateConnectorProposal(Annotation annotation, ArrayList<ICompletionProposal> proposals,
			IQuickAssistInvocationContext context) {
		for (ICompletionProposal proposal : proposals) {
			if (proposal instanceof CreateConnectorProposal) {
				return;
			}
		}
		String text = annotation.getText();
		for (String refName : referenceNames) {
			// For example, "Required attribute config-ref is not defined".
			String errorMessage = "Required attribute " + refName + " is not defined";
			if (text.contains(errorMessage)) {

				final String referenceName = refName;
				final ISourceViewer sourceViewer = context.getSourceViewer();
				final IAnnotationModel annotationModel = sourceViewer.getAnnotationModel();
				final Position position = annotationModel.getPosition(annotation);
				// Annotations at offset 0 get no create proposal.
				if (position.getOffset() == 0) {
					return;
				}

				final String docText = context.getSourceViewer().getDocument().get();
				// The annotated text is expected to start with the element's '<', because
				// extractElementTagName reads from index 1.
				final String substring = docText.substring(position.getOffset(), position.getOffset() + position.getLength());
				String elementName = extractElementTagName(substring);
				// For example, "db:select" gives prefix "db" and local name "select"; an
				// unprefixed name gives an empty prefix.
				final String prefix = extractPrefix(elementName);
				final String localName = extractLocalName(elementName);
				Map<String, Namespace> map = getNamespaces();
				Namespace namespace = map.get(prefix);

				ElementModel flow = MuleConfigurationValidator.resolve("http://www.garletia.org/schema/mule/core", "flow", null,
						false, null, null);
				// The annotated element is resolved in the namespace bound to its prefix, with the
				// core flow model passed as its parent.
				ElementModel resolvedElement = MuleConfigurationValidator.resolve(namespace.getURI(), localName,
						new AttributeContext(), false, flow, null);
				// Only a DefinitionElement is searched for the reference attribute's helper.
				if (resolvedElement instanceof DefinitionElement) {

					DefinitionElement definition = (DefinitionElement) resolvedElement;

					final HashSet<AttributeModel> allProperties = definition.getAllProperties();
					for (AttributeModel a : allProperties) {
						if (a instanceof AttributeModelWithHelper) {
							AttributeModelWithHelper b = (AttributeModelWithHelper) a;
							AttributeHelper h = b.getAttributeHelper();
							String id = h.getId();
							// The helper's id must equal the reference name taken from the error
							// message.
							if (h instanceof GlobalRefAttributeHelper&&id.equals(referenceName)) {
								final GlobalRefAttributeHelper foundAttr = (GlobalRefAttributeHelper) h;
								AttributeContext foundAttrContext = b.getContext();
								// The required type depends on the attribute context's version.
								// Only its last path segment is used as the global element's local
								// name.
								String requiredType = foundAttr.getRequiredType(foundAttrContext.getVersion());
								String globalLocalName = extractLocalNameFromURI(requiredType);

								ElementModel mule = MuleConfigurationValidator.resolve("http://www.garletia.org/schema/mule/core", "mule",
										null, false, null, null);
								// The global element is resolved in the annotated element's
								// namespace, with the root element model as parent.
								final ElementModel resolvedGlobal = MuleConfigurationValidator.resolve(namespace.getURI(),
										globalLocalName, new AttributeContext(), true, mule, null);

								final HashSet<AttributeModel> allPropertiesOfGlobal = resolvedGlobal
										.getAllProperties();
								final String connectorName = prefix + ":" + globalLocalName;

								// Builds a self-closing tag that holds only required attributes,
								// each set to its default or left empty. For example, <db:config
								// name=""/> when name is the only required attribute and has no
								// default. Attribute order follows HashSet iteration.
								StringBuilder sb = new StringBuilder();
								sb.append('<');
								sb.append(connectorName);
								for (AttributeModel a1 : allPropertiesOfGlobal) {
									if (a1 instanceof AttributeModelWithHelper) {
										AttributeModelWithHelper b1 = (AttributeModelWithHelper) a1;
										AttributeHelper h1 = b1.getAttributeHelper();
										if (h1.isRequired()) {
											sb.append(' ');
											sb.append(h1.getId());
											sb.append('=');
											sb.append('"');
											if (h1.getDefaultValue() != null) {
												sb.append(h1.getDefaultValue());
											}
											sb.append('"');
										}
									}
								}
								sb.append("/>");
								String elementText = sb.toString();

								// Places the new element on its own line, indented by four spaces.
								String stringToAdd = "\n    " + elementText;
								ICompletionProposal proposal = new CreateConnectorProposal() {

									@Override
									public void apply(IDocument doc) {
										String text = doc.get();
										int indexOfMule = text.indexOf("<mule");
										if (indexOfMule == -1) {
											return;
										}
										final String id = foundAttr.getId();
										// The index is relative to the annotated text, and -1
										// means the tag lacks the attribute.
										int indexOfConfigRef = determineAttributeIndex(substring, id);
										int configRefOldOffset;
										if (indexOfConfigRef != -1) {
											// The + 2 covers '=' and the opening quote with
											// nothing between them. For example, a tag at 100 with
											// the attribute at index 8 and id "ref" gives 100 + 8
											// + 3 + 2 = 113.
											configRefOldOffset = position.getOffset()+indexOfConfigRef + id.length() + 2;
										} else {
											// lets add configReference
											// attribute before /> at the end of
											// string
											StringBuilder attr2 = new StringBuilder(text);
											// Inserts two characters before the end of the
											// annotated range, which is just before "/>" when the
											// tag is self-closing.
											attr2.insert(position.getOffset() + position.getLength() - 2, " " + id + "=\"\"");
											text = attr2.toString();
											// Points between the inserted empty quotes: the space
											// (1), the id, then '=' and '"' (2). With the range
											// ending at 150 and id "config-ref", that is 148 + 1 +
											// 10 + 2 = 161.
											configRefOldOffset = position.getOffset() + position.getLength() - 2 + 1 + id.length() + 2;
										}
										// The first '>' after the root tag's start ends that start
										// tag, and the new element goes right after it.
										int indexOfCB = text.indexOf('>', indexOfMule);
										if (indexOfCB == -1) {
											return;
										}
										int insertOffset = indexOfCB + 1;
										StringBuilder sb = new StringBuilder(text);
										sb.insert(insertOffset, stringToAdd);
										String resultText = sb.toString();
										doc.set(resultText);

										final ITextViewer viewer = sourceViewer;
										final IDocument doc1 = doc;

										// The reference offset was computed before the insertion.
										// The new element goes in after the root start tag, which
										// comes before the annotated tag, so the full inserted
										// length is added.
										int configRefOffset = configRefOldOffset + stringToAdd.length();
										int indexOfName = stringToAdd.indexOf("name=\"");
										// The 6 skips the characters of name=" to reach the start
										// of the name value.
										int configNameOffset = insertOffset + indexOfName + 6;
										try {
											LinkedPositionGroup group = new LinkedPositionGroup();
											// Both positions are zero-length, so typing fills the
											// empty reference value and the new name at once.
											group.addPosition(new LinkedPosition(doc1, configRefOffset, 0));
											group.addPosition(new LinkedPosition(doc1, configNameOffset, 0));
											LinkedModeModel model = new LinkedModeModel();
											model.addGroup(group);
											model.forceInstall();

											LinkedModeUI ui = new LinkedModeUI(model, new ITextViewer[] { viewer });
											ui.enableColoredLabels(true);
											ui.enter();
										} catch (BadLocationException e) {
											e.printStackTrace();
										}
									}

									// The pattern skips complete quoted strings after '<', so a
									// name that appears inside a value is not matched. It then
									// needs whitespace, the name, optional whitespace around '=',
									// and a quote; group 2 is where the name starts. attrName goes
									// into the pattern unquoted.
									private int determineAttributeIndex(String elText, String attrName) {
										Pattern pat = Pattern
												.compile("<([^\"]*\"[^\"]*\")*[^\"]*\\s+(" + attrName + ")\\s*=\\s*\"");
										Matcher matcher = pat.matcher(elText);
										boolean find = matcher.find();
										if (find) {
											int attributeIndex = matcher.start(2);
											return attributeIndex;
										}
										return -1;
									}

									@Override
									public String getAdditionalProposalInfo() {
										return getProposal();
									}

									@Override
									public IContextInformation getContextInformation() {
										return new IContextInformation() {

											@Override
											public String getInformationDisplayString() {
												return "INFORMATION DISPLAY STRING";
											}

											@Override
											public Image getImage() {
												return null;
											}

											@Override
											public String getContextDisplayString() {
												return "CONTEXT DISPLAY STRING";
											}
										};
									}

									@Override
									public String getDisplayString() {
										return getProposal();
									}

									private String getProposal() {
										// Id "ref" is labelled a global endpoint and any other id
										// a connector, for example "Create connector (db:config)".
										String type = foundAttr.getId().equals("ref") ? "global endpoint" : "connector"; 
										return "Create " + type+" (" +connectorName + ")";
									}

									@Override
									public Image getImage() {
										// Shows the icon of the resolved global element's model.
										return resolvedGlobal.getIconImage();
									}

									@Override
									public Point getSelection(IDocument doc) {
										return null;
									}

								};
								proposals.add(proposal);
								return;
							}
						}
					}

				}
				return;
			}
		}
	}

	/**
	 * Returns the text after the last '/'; for example, a type ending in /config gives "config",
	 * and a string without '/' is returned whole.
	 */
	private String extractLocalNameFromURI(String requiredType) {
		String[] splitted = requiredType.split("/");
		return splitted[splitted.length - 1];
	}

	private Map<String, Namespace> getNamespaces() {
		// Prefix-to-namespace map taken from the active multi-page editor.
		Map<String, Namespace> namespacesMap = MultiPageMessageFlowEditor.getActive().getNamespaceByPrefix();
		// the sap prefix is always resolvable, even when not declared in the document
		namespacesMap.put("sap", new Namespace("sap", "http://www.garletia.org/schema/mule/sap"));
		return namespacesMap;
	}

	private String extractLocalName(String elementName) {
		if (elementName.contains(":")) {
			// For example, "db:select" gives "select"; for "a:b:c" only "b" is returned.
			return elementName.split(":")[1];
		}
		return elementName;
	}

	private String extractPrefix(String elementName) {
		if (elementName.contains(":")) {
			// For example, "db:select" gives "db".
			return elementName.split(":")[0];
		}
		return "";
	}

	private void addProposal(Annotation annotation, ArrayList<ICompletionProposal> outProposals,
			IQuickAssistInvocationContext context) {
		// Create is tried before reference rename, so for the same annotation its proposal appears
		// first.
		addCreateConnectorProposal(annotation, outProposals, context);
		addRenameConnectorProposal(annotation, outProposals, context);
	}

	/**
	 * Reads the tag name from index 1, just after '<', taking letters, ':' and '-'. For example,
	 * "<db:select-all x=..." gives "db:select-all". A digit, '_' or '.' ends the name.
	 */
	private static String extractElementTagName(String text) {
		int to;
		for (to = 1; ":-".indexOf(text.charAt(to)) != -1 || Character.isLetter(text.charAt(to)); to++) {
		}
		return text.substring(1, to);
	}

	@Override
	public String getErrorMessage() {
		return "My Error Message";
	}

	/**
	 * Returns the offset of the first quoted occurrence of name that is the value of a name
	 * attribute in its enclosing tag, relative to the start of docText, or -1 if there is none.
	 * Callers pass either a single tag or the whole document.
	 */
	private static int determineConnectorNameOffset(final String docText, String name) {
		String nameStr = "\"" + name + "\"";
		int probableConnectorNameStringOffset;
		int fromIndex = 0;
		while ((probableConnectorNameStringOffset = docText.indexOf(nameStr, fromIndex)) != -1) {
			int connectorNameOffset = determineAttributeValueOffset("name", name, docText,
					probableConnectorNameStringOffset);
			if (connectorNameOffset != -1) {
				return connectorNameOffset;
			}
			fromIndex = probableConnectorNameStringOffset + nameStr.length() - 1;
		}

		return -1;
	}

	/**
	 * Extracts the tag around cursor and looks in it for attrName="attrValue" outside other quoted
	 * values. It returns the document offset of the value's first character; for example, a tag at
	 * 200 with text <a ref="db"/> gives 200 + 8 = 208. The first match in the tag is used, not
	 * necessarily the occurrence at cursor.
	 */
	private static int determineAttributeValueOffset(String attrName, String attrValue, String docText, int cursor) {
		ExtractElementInfo element = extractElement(docText, cursor);
		if (element == null) {
			return -1;
		}
		String elText = element.value;
		// Pattern.quote makes regex characters in the value literal, while attrName is inserted as
		// is. Group 1 is the repeated quoted segment, so the value is group 2.
		Pattern pat = Pattern.compile("<([^\"]*\"[^\"]*\")*[^\"]*\\s+" + attrName + "\\s*=\\s*\"(" + Pattern.quote(attrValue) + ")\"");
		Matcher matcher = pat.matcher(elText);
		boolean find = matcher.find();
		if (find) {
			int attributeValueOffset = matcher.start(2);
			return element.offset + attributeValueOffset;
		}
		return -1;
	}
}
