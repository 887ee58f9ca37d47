/*
 * Turns XML attribute metadata into AttributeHelper objects that describe editor form fields.
 * readAttributes parses a stream or takes ready nodes. parseAttributes sends each top-level
 * element either into a new group, when it is a "group" element, or into the unnamed default
 * group. parseAttr picks an AttributeCreator from the static creators map by the element's tag
 * name, lets it build the helper and attach it to the group, then applies the settings that every
 * attribute kind shares. The creators map, the icons and the encoding option list are static state
 * filled once at class load and shared by all reader calls. Nested validators check URL,
 * directory, file and global-reference values, and a hyperlink provider jumps from a reference to
 * the global element that carries that name.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.ExpressionValuePersistence;
import org.mule.tooling.ui.modules.core.widgets.IContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IModelUpdater;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.IValidatorWithSeverity;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.XMLValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.IModeUpdater;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.editors.TransientAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumAttribute.Option;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute.Sort;
import org.mule.tooling.ui.modules.core.widgets.utils.FileFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.FolderFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.NameValidator;
import org.mule.tooling.ui.modules.core.widgets.utils.RegexpContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.RegexpValidator;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * reads meta-information about individual attribute
 */
public class AttributeReader {

	private static final String EL_FLOW_REF = "flowRef";
	private static final String SF_PERS_REF = "specialValuePersistance";
	private static final String ATR_VERSIONS = "versions";
	private static final String ATTR_TREE_UI = "treeUI";
	private static final String ATTR_TABLE_UI = "tableUI";
	private static final String ATTR_ALTERNATIVE_TO = "alternativeTo";

	public static final String ATTR_MODE_LABEL = "modeLabel";

	public static final String ATTR_ALWAYS_FILL = "alwaysFill";

	public static final String ATTR_MODE_ID = "modeId";

	public static final String MODE_CHILD = "mode";

	public static final String ATTR_ALLOW_MULTIPLE = "allowMultiple";

	public static final String ATTR_ALLOW_SUBTYPES = "allowSubTypes";

	public static final String ATTR_ALLOWED_SUBTYPES = "allowedSubTypes";

	public static final String ATTR_INPLACE = "inplace";

	public static final String ATTR_TOP_ANCHOR = "topAnchor";

	public static final String ATTR_BOTTOM_ANCHOR = "bottomAnchor";

	public static final String ATTR_MODE = "mode";

	public static final String ATR_CONTROLLED = "controlled";

	public static final String ATTR_IMPLEMENTS = "implements";

	public static final String ATTR_IS_SUPPRTS_IMPORT = "isSupportsImport";

	public static final String ATTR_DEFAULT = "defaultValue";

	public static final String ATTR_VISIBLE_IN_DIALOG = "visibleInDialog";

	public static final String ATTR_GROUP_IN = "groupIn";

	public static final String ATTR_ATTR_NAME = "attrName";

	public static final String ATTR_AUTOSORT = "autoSort";

	public static final String EL_STRING = "string";

	public static final String EL_BUTTON = "button";

	public static final String EL_BOOLEAN = "boolean";

	public static final String EL_CLASSNAME = "classname";

	public static final String EL_INTEGER = "integer";

	public static final String EL_GROUP = "group";

	public static final String EL_DATETIME = "datetime";

	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String EL_GLOBAL_REF = "globalRef";

	public static final String EL_REVERSE_GLOBAL_REF="reverseGlobalRef";
	/**
	 * Holds the same text as NAME, so "name" is both the attribute that gives each field its id
	 * and the tag whose creator builds a NameHelper.
	 */
	public static final String EL_NAME = "name";

	public static final String EL_TRANSIENT_BOOLEAN = "transientBoolean";

	public static final String EL_RADIO_BOOLEAN = "radioBoolean";

	public static final String REQUIRED = "required";

	public static final String DESCRIPTION = "description";

	public static final String CAPTION = "caption";

	public static final String SORT = "sort";

	public static final String EL_URL = "url";

	public static final String EL_LOCALREF = "localRef";

	public static final String EL_PATH = "path";

	public static final String EL_REGEXP = "regexp";

	public static final String EL_ENCODING = "encoding";

	public static final String EL_LIST = "list";

	public static final String EL_MODE = "modeSwitch";

	public static final String EL_CHILD = "childElement";

	public static final String EL_LONG = "long";

	public static final String EL_DOUBLE = "double";

	public static final String EL_FILE = "file";

	public static final String EL_TIME = "time";

	public static final String EL_ENUM = "enum";

	public static final String EL_SET = "set";

	/**
	 * The icons are created once, when the class loads, from the ui.modules.core plugin's
	 * icons/attrs folder. Every helper that receives one through setImage shares that same Image
	 * instance.
	 */
	protected static Image booleanAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_boolean_obj.gif").createImage();

	public static final Image stringAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_string_obj.gif").createImage();

	private static final String EL_TEXT = "text";

	private static final String EL_EXPRESSION = "expression";

	private static final String EL_PASSWORD = "password";

	private static final String ATR_VALUE_PERSISTENCE = "valuePersistence";

	private static final String ATR_SAVE_AS = "saveAs";

	private static final String ATR_CUSTOM_VALIDATOR = "customValidator";

	private static final String ATTR_UPDATER = "updater";

	private static final String EL_LABEL = "label";

	private static final String EL_RADIO = "radio";

	protected static Image stringReqAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_req_obj.gif").createImage();

	protected static Image idAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_id_obj.gif").createImage();

	protected static Image fileAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_file_obj.gif").createImage();

	protected static Image classAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_class_obj.gif").createImage();

	protected static Image implAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_impl_obj.gif").createImage();

	protected static Image uriAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_uri_obj.gif").createImage();

	public static HashMap<String, IFieldEditor> currentNameEditorsMap = new HashMap<String, IFieldEditor>();

	public static List<NameEditorsStackContainer> currentNameEditorsList = new LinkedList<NameEditorsStackContainer>();

	/**
	 * Filled by the static block below and handed unchanged to addEnumHelper by the encoding
	 * creator. It stays null if reading charset.properties throws an IOException.
	 */
	static ArrayList<Option> encodingOptions;

	static {
		ArrayList<Option> options = new ArrayList<Option>();
		// The charset list comes from the org.mule.tooling.utils.epl bundle rather than from this
		// plugin, so that bundle must be resolvable when this class loads.
		org.osgi.framework.Bundle bndl = Platform.getBundle("org.mule.tooling.utils.epl");
		URL resource = bndl.getResource("charset.properties");
		try {
			InputStream openStream = resource.openStream();
			Properties ps = new Properties();
			ps.load(openStream);
			// totalnumber gives the entry count, and it is read again on each loop test. With
			// totalnumber=3, the keys codeset.0 through codeset.2 are read, and each becomes an
			// Option whose value is the iana name and whose caption is the label.
			for (int i = 0; i < Integer.parseInt(ps.getProperty("totalnumber")); i++) {
				String label = ps.getProperty("codeset." + i + ".label");
				String iana = ps.getProperty("codeset." + i + ".iana");
				options.add(new EnumAttribute.Option(iana, label));
			}
			openStream.close();
			// The field is assigned only after every entry has been read, so an IOException
			// partway through leaves it unset rather than partly filled.
			encodingOptions = options;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keyed by the tag name of an attribute element, which parseAttr looks up through
	 * el.getNodeName(). Each creator builds one helper and attaches it to the group it is given,
	 * either through an AttributeGroup add method or by calling gr.add directly.
	 */
	static HashMap<String, AttributeCreator> creators = new HashMap<String, AttributeCreator>();
	static {
		// This creator object is registered for both the string and the password tags. The tag
		// that matched arrives as type and is stored as the helper's original name, which is how
		// the two stay distinguishable.
		AttributeCreator value = new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				String defaultValue = null;
				String attribute = element.getAttribute(ATTR_DEFAULT);
				// For an absent attribute, getAttribute returns an empty string. A missing
				// defaultValue therefore leaves the default null rather than "".
				if (attribute.length() > 0) {
					defaultValue = attribute;
				}
				AttributeHelper addStringHelper = gr.addStringHelper(name, element.getAttribute(CAPTION), decription,
						required, null, null);
				addStringHelper.setOriginalName(type);

				addStringHelper.setDefaultValue(defaultValue);
				// Required fields get the stringReqAtr icon and optional ones get stringAtr. The
				// other scalar creators below follow the same rule.
				if (!required) {
					addStringHelper.setImage(stringAtr);
				} else {
					addStringHelper.setImage(stringReqAtr);
				}
				String setHeightStr = element.getAttribute("setHeight");
				// The height is applied only when the text parses to a positive int. Values such
				// as "0", "-2" or "abc" leave the height untouched, and the parse error is
				// swallowed.
				if (setHeightStr != null && setHeightStr.length() > 0) {
					try {
						int setHeight = Integer.parseInt(setHeightStr);
						if (setHeight > 0) {
							addStringHelper.setSetHeight(setHeight);
						}
					} catch (NumberFormatException e) {

					}
				}
				return addStringHelper;
			}
		};
		creators.put(EL_STRING, value);
		creators.put(EL_BUTTON, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type,
					AttributeGroup gr, Element element, Bundle bndl) {
				String defaultValue = null;
				String attribute = element.getAttribute(ATTR_DEFAULT);
				if (attribute.length() > 0) {
					defaultValue = attribute;
				}
				// A button helper stores the action class name from the class attribute together
				// with the bundle passed into reading. Both are kept on the helper for whatever
				// runs the action later.
				ButtonAttributeHelper addStringHelper = gr.addActionHelper(name, element.getAttribute(CAPTION), decription,
						required, null, null);
				addStringHelper.setActionClass(element.getAttribute("class"));
				addStringHelper.setBundle(bndl);
				addStringHelper.setOriginalName(type);

				addStringHelper.setDefaultValue(defaultValue);
				if (!required) {
					addStringHelper.setImage(stringAtr);
				} else {
					addStringHelper.setImage(stringReqAtr);
				}
				return addStringHelper;
			}
		});
		// The password tag reuses the string creator object itself, so both tags build their field
		// the same way.
		creators.put(EL_PASSWORD, value);

		creators.put(EL_TEXT, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				String defaultValue = null;
				String attribute = element.getAttribute(ATTR_DEFAULT);
				if (attribute.length() > 0) {
					defaultValue = attribute;
				}
				// Unlike the string creator, this one builds the TextAttributeMeta directly and
				// adds it with gr.add. It also carries a language attribute, which is an empty
				// string when it is absent.
				TextAttributeMeta addStringHelper = new TextAttributeMeta(name, String.class, required);
				String language = element.getAttribute("language");
				addStringHelper.setLanguage(language);
				addStringHelper.setCaption(element.getAttribute(CAPTION));
				addStringHelper.setDescription(decription);
				addStringHelper.setDefaultValue(defaultValue);
				gr.add(addStringHelper);
				if (!required) {
					addStringHelper.setImage(stringAtr);
				} else {
					addStringHelper.setImage(stringReqAtr);
				}
				return addStringHelper;
			}
		});
		creators.put(EL_EXPRESSION, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				// An expression field keeps only its evaluatorControl, caption and description. It
				// sets no default value and no icon.
				ExpressionAttributeHelper ms = new ExpressionAttributeHelper(name, String.class, required);
				ms.setEvaluatorControl(element.getAttribute("evaluatorControl"));
				gr.add(ms);
				ms.setCaption(element.getAttribute(CAPTION));
				ms.setDescription(decription);
				return ms;
			}
		});
		creators.put(EL_MODE, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				ArrayList<String> modes = new ArrayList<String>();
				ArrayList<String> modeLabels = new ArrayList<String>();
				// getElementsByTagName searches every descendant, not only direct children. modes
				// and modeLabels grow together, so index i of each belongs to the same mode
				// element, and a mode without modeLabel gets an empty label.
				NodeList elementsByTagName = element.getElementsByTagName(MODE_CHILD);
				String sort = element.getAttribute(SORT);
				// Only the exact lower-case values asc and desc pick a sort direction. Any other
				// value, including an absent attribute, gives Sort.NONE.
				Sort sortMethod = sort.equals("asc") ? Sort.ASC : sort.equals("desc") ? Sort.DESC : Sort.NONE;
				for (int i = 0; i < elementsByTagName.getLength(); i++) {
					Element el = (Element) elementsByTagName.item(i);
					modes.add(el.getAttribute(ATTR_MODE_ID));
					modeLabels.add(el.getAttribute(ATTR_MODE_LABEL));
				}
				ModeAttribute ms = new ModeAttribute(name, modes, modeLabels, sortMethod);
				String ll = element.getAttribute("alwaysCombo");
				if (ll.length() > 0) {
					ms.setAlwaysCombo(Boolean.parseBoolean(ll));
				}
				String defaultValueAttr = element.getAttribute(ATTR_DEFAULT);
				if (defaultValueAttr.length() > 0) {
					String defaultValue = defaultValueAttr;
					ms.setDefaultValue(defaultValue);
				}
				gr.add(ms);
				{
					// changesVisibility is applied only when it is present, so the helper keeps
					// its own default otherwise. By contrast, asRadioGroup and horizontal below
					// are always set, and they become false when absent.
					String attribute = element.getAttribute("changesVisibility");
					if (attribute.length() > 0) {
						ms.setChangesVisibility(Boolean.parseBoolean(attribute));
					}

				}
				{
					String asRadioGroupAttr = element.getAttribute("asRadioGroup");
					ms.setAsRadioGroup(Boolean.parseBoolean(asRadioGroupAttr));
				}
				{
					String horizontalAttr = element.getAttribute("horizontal");
					ms.setHorizontal(Boolean.parseBoolean(horizontalAttr));
				}
				ms.setCaption(element.getAttribute(CAPTION));
				ms.setDescription(decription);
				return ms;
			}
		});
		creators.put(EL_GLOBAL_REF, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				final GlobalRefAttribute hp = new GlobalRefAttribute(name, String.class, required);
				// The checks for null and empty values skip the setters when an attribute is
				// absent. The helper then keeps its field defaults: no checkbox, attrName "name",
				// and the toolbar shown.
				String additionalCheckbox = element.getAttribute("additionalCheckbox");
				if (additionalCheckbox != null && additionalCheckbox.length() > 0) {
					hp.setAdditionalCheckbox(additionalCheckbox);
				}
				hp.setCaption(element.getAttribute(CAPTION));
				String attribute = element.getAttribute("requiredType");
				if (attribute.length() > 0) {
					hp.setRequiredType(attribute);
				}
				String attrName = element.getAttribute(ATTR_ATTR_NAME);
				if (attrName != null && attrName.length() > 0) {
					hp.setAttrName(attrName);
				}
				String hideToolBarStr = element.getAttribute("hideToolBar");
				if (hideToolBarStr != null && hideToolBarStr.length() > 0) {
					hp.setHideToolBar(Boolean.parseBoolean(hideToolBarStr));
				}
				hp.setDescription(decription);
				// The validator reads the live configuration from the AttributeContext on every
				// validate call, so it always checks against the current global entries.
				hp.validator = new XMLAwareGlobalRefValidator(hp);
				hp.proposalProvider = new IContentProposalProviderFactory() {

					@Override
					public int getProposalAcceptanceStyle() {
						return ContentProposalAdapter.PROPOSAL_REPLACE;
					}

					@Override
					public IContentProposalProvider getContentProposalProvider(AttributeContext context) {
						// Names are collected when the provider is requested, so the list is a
						// snapshot of the configuration's global entries at that moment. Only
						// GlobalElements that have a property named by hp.getAttrName()
						// contribute.
						MuleConfiguration muleConfiguration = context.getMuleConfiguration();
						List<JAXBElement<? extends MessageFlowEntity>> globalEntries = muleConfiguration.getGlobalEntries();
						final ArrayList<String> strs = new ArrayList<String>();
						for (JAXBElement<? extends MessageFlowEntity> entry : globalEntries) {
							MessageFlowEntity entity = entry.getValue();
							if (entity instanceof GlobalElement) {
								PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(((GlobalElement) entity)
										.getProperties());

								String property = propertyCollectionMap.getProperty(hp.getAttrName(), null);

								if (property != null) {
									strs.add(property);
								}
							}
						}
						return new IContentProposalProvider() {

							@Override
							public IContentProposal[] getProposals(String contents, int position) {
								ArrayList<IContentProposal> pm = new ArrayList<IContentProposal>();
								for (String s : strs) {
									// The prefix match is case-sensitive and ignores position.
									// Empty field text matches every collected name, so all of
									// them are offered, and PROPOSAL_REPLACE makes the chosen name
									// replace the whole field.
									if (s.startsWith(contents)) {
										ContentProposal contextProposal = new ContentProposal(s, "");
										pm.add(contextProposal);
									}
								}
								return pm.toArray(new IContentProposal[pm.size()]);
							}
						};
					}
				};
				gr.add(hp);
				AttributeHelper addStringHelper = hp;
				// The hyperlink provider lets a reference value in the XML editor jump to the
				// global element that carries the same name.
				addStringHelper.setHyperLinkProvider(new GlobalRefHyperlinkProvider());
				addStringHelper.setType(type);
				addStringHelper.setImage(idAtr);
				return hp;
			}

		});
		creators.put(EL_REVERSE_GLOBAL_REF,new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String description, boolean required,
					String type, AttributeGroup gr, Element element, Bundle bndl) {
				// Every setting is copied as written, so an absent attribute arrives as an empty
				// string. No validator, icon or default value is set here.
				ReverseGlobalRefHelper helper=new ReverseGlobalRefHelper(name, String.class, required);
				String parentType = element.getAttribute("parentType");
				String childrenType = element.getAttribute("childrenType");
				String fieldWithParentName = element.getAttribute("fieldWithParentName");
				String fieldWithLink = element.getAttribute("fieldWithLink");
				String caption = element.getAttribute(CAPTION);				
				String cells=element.getAttribute("cells");
				helper.setCells(cells);
				helper.setParentType(parentType);
				helper.setChildrenType(childrenType);
				helper.setFieldWithName(fieldWithParentName);
				helper.setFieldWithLink(fieldWithLink);
				helper.setDescription(description);
				helper.setCaption(caption);
				gr.add(helper);
				return helper;
				
			}
		});
		creators.put(EL_LIST, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				ListAttributeHelper helper = new ListAttributeHelper(name, String.class, required);
				helper.setCaption(element.getAttribute(CAPTION));
				gr.add(helper);
				return helper;
			}
		});
		creators.put("soapInterceptor", new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				// Built the same way as the childElement helper below, but without
				// additionalPriorities. allowedSubTypes is split on commas with no trimming, so
				// "a,b" gives {"a","b"} while "a, b" gives {"a"," b"}.
				SOAPInterceptorHelper hp = new SOAPInterceptorHelper(name, required);
				hp.setDefaultValue(element.getAttribute(ATTR_DEFAULT));
				hp.setInplace(Boolean.parseBoolean(element.getAttribute(ATTR_INPLACE)));
				hp.setSubtypes(Boolean.parseBoolean(element.getAttribute(ATTR_ALLOW_SUBTYPES)));
				String st = element.getAttribute(ATTR_ALLOWED_SUBTYPES);
				if (st.length() > 0) {
					hp.setAllowedSubtypes(st.split(","));
				}
				hp.setMultiple(Boolean.parseBoolean(element.getAttribute(ATTR_ALLOW_MULTIPLE)));
				hp.setTableUI(Boolean.parseBoolean(element.getAttribute(ATTR_TABLE_UI)));
				hp.setTreeUI(Boolean.parseBoolean(element.getAttribute(ATTR_TREE_UI)));
				hp.setCaption(element.getAttribute(CAPTION));
				hp.setDescription(decription);
				gr.add(hp);

				hp.setImage(idAtr);
				hp.setRemoveBorder(Boolean.parseBoolean(element.getAttribute("removeBorder")));
				return hp;

			}
		});
		creators.put(EL_CHILD, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				ChildElementAttributeHelper hp = new ChildElementAttributeHelper(name, required);
				// defaultValue is passed as is, so an absent attribute sets an empty-string
				// default here, unlike the string creator, which uses null.
				hp.setDefaultValue(element.getAttribute(ATTR_DEFAULT));
				hp.setInplace(Boolean.parseBoolean(element.getAttribute(ATTR_INPLACE)));
				hp.setSubtypes(Boolean.parseBoolean(element.getAttribute(ATTR_ALLOW_SUBTYPES)));
				String st = element.getAttribute(ATTR_ALLOWED_SUBTYPES);
				if (st.length() > 0) {
					hp.setAllowedSubtypes(st.split(","));
				}
				hp.setMultiple(Boolean.parseBoolean(element.getAttribute(ATTR_ALLOW_MULTIPLE)));
				hp.setTableUI(Boolean.parseBoolean(element.getAttribute(ATTR_TABLE_UI)));
				hp.setTreeUI(Boolean.parseBoolean(element.getAttribute(ATTR_TREE_UI)));
				hp.setCaption(element.getAttribute(CAPTION));
				hp.setDescription(decription);
				hp.setAdditionalPriorities(element.getAttribute("additionalPriorities"));
				gr.add(hp);

				hp.setImage(idAtr);
				hp.setRemoveBorder(Boolean.parseBoolean(element.getAttribute("removeBorder")));
				return hp;

			}
		});

		creators.put(EL_REGEXP, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				// A regexp field gets a RegexpValidator and a proposal factory specific to regular
				// expressions, instead of the null pair used by plain strings.
				AttributeHelper addStringHelper = gr.addStringHelper(name, element.getAttribute(CAPTION), decription, required,
						new RegexpValidator(), new RegexpContentProposalProviderFactory());
				if (required)
					addStringHelper.setImage(stringReqAtr);
				else
					addStringHelper.setImage(stringAtr);
				return addStringHelper;
			}
		});
		creators.put(EL_LABEL, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				// A label carries only its caption text and alignment. The name and description
				// that parseAttr passes in are not used here.
				LabelHelper label = new LabelHelper(name, element.getAttribute(CAPTION));
				label.setAlignCenter(Boolean.parseBoolean(element.getAttribute("alignCenter")));
				gr.add(label);
				return label;
			}
		});
		creators.put(EL_ENUM, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				NodeList ls = element.getChildNodes();
				ArrayList<Option> options = new ArrayList<Option>();
				// Every element child becomes an option, whatever its tag, while text and comment
				// nodes are skipped. A child with no caption shows its value, so value="UTF-8"
				// alone yields the caption "UTF-8".
				for (int i = 0; i < ls.getLength(); i++) {
					Node n = ls.item(i);
					if (n instanceof Element) {
						Element el = (Element) n;
						String val = el.getAttribute("value");
						String caption = el.getAttribute(CAPTION);
						if (caption.length() == 0) {
							caption = val;
						}
						Option option = new EnumAttribute.Option(val, caption);
						options.add(option);

						// Because getAttribute yields "" for a missing attribute, setVersions is
						// called with an empty string on options that have no versions.
						String attribute = el.getAttribute(ATR_VERSIONS);
						if (attribute != null) {
							option.setVersions(attribute);
						}
					}
				}
				// With no autoSort attribute, the empty string parses to false and replaces the
				// initial true. Options are therefore sorted only when autoSort="true".
				boolean isAutoSort = true;
				try {
					isAutoSort = Boolean.parseBoolean(element.getAttribute(ATTR_AUTOSORT));
				} catch (Throwable e) {
					isAutoSort = true;
				}
				// removeEmptyOption is read only by this creator, and it is passed as the last
				// argument of its addEnumHelper call.
				boolean removeEmptyOption = Boolean.parseBoolean(element.getAttribute("removeEmptyOption"));

				EnumAttribute addStringHelper = (EnumAttribute) gr.addEnumHelper(name, element.getAttribute(CAPTION), required,
						decription, element.getAttribute("defaultValue"), isAutoSort, options, false, false, removeEmptyOption);
				if (required)
					addStringHelper.setImage(stringReqAtr);
				else
					addStringHelper.setImage(stringAtr);
				// allowsCustom is turned on only when it parses as true. An absent or false value
				// leaves the helper's own setting in place.
				if (Boolean.parseBoolean(element.getAttribute("allowsCustom"))) {
					addStringHelper.setAllowsCustom(true);
				}
				{
					String asRadioGroupAttr = element.getAttribute("asRadioGroup");
					addStringHelper.setAsRadioGroup(Boolean.parseBoolean(asRadioGroupAttr));
				}
				{
					String horizontalAttr = element.getAttribute("horizontal");
					addStringHelper.setHorizontal(Boolean.parseBoolean(horizontalAttr));
				}
				return addStringHelper;
			}
		});
		creators.put(EL_RADIO, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				NodeList ls = element.getChildNodes();
				ArrayList<Option> options = new ArrayList<Option>();
				for (int i = 0; i < ls.getLength(); i++) {
					Node n = ls.item(i);
					if (n instanceof Element) {
						Element el = (Element) n;
						String val = el.getAttribute("value");
						String caption = el.getAttribute(CAPTION);
						if (caption.length() == 0) {
							caption = val;
						}
						Option option = new EnumAttribute.Option(val, caption);
						options.add(option);
					}
				}
				boolean isAutoSort = true;
				try {
					isAutoSort = Boolean.parseBoolean(element.getAttribute(ATTR_AUTOSORT));
				} catch (Throwable e) {
					isAutoSort = true;
				}
				EnumAttribute addStringHelper = (EnumAttribute) gr.addEnumHelper(name, element.getAttribute(CAPTION), required,
						decription, element.getAttribute("defaultValue"), isAutoSort, options, true, Boolean.parseBoolean(element
								.getAttribute("horizontal")));
				if (required)
					addStringHelper.setImage(stringReqAtr);
				else
					addStringHelper.setImage(stringAtr);
				if (Boolean.parseBoolean(element.getAttribute("allowsCustom"))) {
					addStringHelper.setAllowsCustom(true);
				}
				return addStringHelper;
			}
		});
		creators.put(EL_SET, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String description, boolean required,
					String type, AttributeGroup gr, Element element, Bundle bndl) {
				String sort = element.getAttribute(SORT);
				Sort sortMethod = sort.equals("asc") ? Sort.ASC : sort.equals("desc") ? Sort.DESC : Sort.NONE;				
				String delimiterAttr = element.getAttribute("delimiter");
				String delimiter= delimiterAttr.length()==0 ? "," : delimiterAttr;				
				NodeList children = element.getChildNodes();
				List<Option> options = createOptionsList(children);				
				SetAttributeHelper setAttribute = gr.addSetHelper(name, element.getAttribute(CAPTION), required, description, options, sortMethod,delimiter);
				return setAttribute;
			}

			private List<Option> createOptionsList(NodeList children) {
				List<Option> options = new ArrayList<Option>();
				for (int i = 0; i < children.getLength(); i++) {					
					Node childNode = children.item(i);
					if(childNode instanceof Element){
						Element child = (Element) childNode;
						Option option = createOption(child);
						options.add(option);	
					}					
				}
				return options;
			}

			private Option createOption(Element child) {
				String value = child.getAttribute("value");
				String captionAttr = child.getAttribute(CAPTION);
				String caption = captionAttr.length() == 0 ? value : captionAttr;
				Option option = new EnumAttribute.Option(value, caption);
				return option;
			}
		});
		// Options are collected the same way as for enum, but the sort flag is fixed at false
		// instead of being read from autoSort. A showLabel value of true also turns on the label.
		creators.put(EL_RADIO, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				NodeList ls = element.getChildNodes();
				ArrayList<Option> options = new ArrayList<Option>();
				for (int i = 0; i < ls.getLength(); i++) {
					Node n = ls.item(i);
					if (n instanceof Element) {
						Element el = (Element) n;
						String val = el.getAttribute("value");
						String caption = el.getAttribute(CAPTION);
						if (caption.length() == 0) {
							caption = val;
						}
						Option option = new EnumAttribute.Option(val, caption);
						options.add(option);
					}
				}
				EnumAttribute addStringHelper = (EnumAttribute) gr.addEnumHelper(name, element.getAttribute(CAPTION), required,
						decription, element.getAttribute("defaultValue"), false, options, true, Boolean.parseBoolean(element
								.getAttribute("horizontal")));
				if (required)
					addStringHelper.setImage(stringReqAtr);
				else
					addStringHelper.setImage(stringAtr);
				if (Boolean.parseBoolean(element.getAttribute("allowsCustom"))) {
					addStringHelper.setAllowsCustom(true);
				}
				if (Boolean.parseBoolean(element.getAttribute("showLabel"))) {
					addStringHelper.setShowLabel(true);
				}
				return addStringHelper;
			}
		});
		creators.put(EL_ENCODING, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				// A missing autoSort parses to false, as in the enum creator. The options all come
				// from the shared encodingOptions list read at class load.
				boolean isAutoSort = true;
				try {
					isAutoSort = Boolean.parseBoolean(element.getAttribute(ATTR_AUTOSORT));
				} catch (Throwable e) {
					isAutoSort = true;
				}
				EnumAttribute addStringHelper = (EnumAttribute) gr.addEnumHelper(name, element.getAttribute(CAPTION), required,
						decription, element.getAttribute("defaultValue"), isAutoSort, encodingOptions, false, false);
				if (required)
					addStringHelper.setImage(stringReqAtr);
				else
					addStringHelper.setImage(stringAtr);
				// Always allowed, so an encoding that is not in the charset list can still be
				// typed.
				addStringHelper.setAllowsCustom(true);
				return addStringHelper;
			}
		});
		creators.put(EL_BOOLEAN, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				String negative = element.getAttribute("negative");
				// negative counts only for the exact text "true", while the default value uses
				// Boolean.parseBoolean and so also accepts "TRUE".
				boolean isNegative = negative != null && negative.equals("true") ? true : false;
				BooleanAttributeHelper addBooleanHelper = gr.addBooleanHelper(name, element.getAttribute(CAPTION), decription, Boolean
						.parseBoolean(element.getAttribute(ATTR_DEFAULT)), isNegative);
				addBooleanHelper.setImage(booleanAtr);
				return addBooleanHelper;
			}
		});
		creators.put(EL_FLOW_REF, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				FlowAttributeHelper fl = new FlowAttributeHelper(name, required);
				fl.setDescription(decription);
				fl.setCaption(element.getAttribute(CAPTION));
				// supportSubflow and supportFlow are applied only when present, so a missing
				// attribute leaves the helper's own defaults.
				String attribute = element.getAttribute("supportSubflow");
				if (attribute != null && attribute.length() > 0) {
					fl.setSubFlow(Boolean.parseBoolean(attribute));
				}
				attribute = element.getAttribute("supportFlow");
				if (attribute != null && attribute.length() > 0) {
					fl.setFlows(Boolean.parseBoolean(attribute));
				}
				gr.add(fl);
				return fl;
			}
		});
		creators.put(EL_TRANSIENT_BOOLEAN, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				// A transient boolean is never required, whatever the metadata says: false is
				// passed in place of the required flag.
				TransientAttributeHelper hp = new TransientAttributeHelper(name, Boolean.class, false);
				hp.setCaption(element.getAttribute(CAPTION));
				hp.setDefaultValue(Boolean.parseBoolean(element.getAttribute(ATTR_DEFAULT)));
				hp.setDescription(decription);
				hp.setImage(booleanAtr);
				gr.add(hp);
				return hp;

			}
		});
		creators.put(EL_RADIO_BOOLEAN, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				RadioBooleanAttributeHelper hp = new RadioBooleanAttributeHelper(name, Boolean.class, false);
				hp.setCaption(element.getAttribute(CAPTION));
				hp.setDefaultValue(Boolean.parseBoolean(element.getAttribute(ATTR_DEFAULT)));
				hp.setDescription(decription);
				hp.setImage(booleanAtr);
				String labelledWith = element.getAttribute("labelledWith");
				if (labelledWith != null && labelledWith.length() > 0) {
					hp.setLabelledWith(labelledWith);
				}
				String transientValue = element.getAttribute("transient");
				// transient counts only for the exact text "true". fillLine, by contrast, is read
				// with parseBoolean.
				if (transientValue != null && transientValue.equals("true")) {
					hp.setTransient(true);
				}
				boolean fillLine = Boolean.parseBoolean(element.getAttribute("fillLine"));
				if (fillLine) {
					hp.setFillLine(true);
				}
				String marginStr = element.getAttribute("margin");
				// A margin that is not an int is ignored and leaves the helper's default. Any int,
				// including 0 or a negative value, is applied.
				if (marginStr != null && marginStr.length() > 0) {
					try {
						int margin = Integer.parseInt(marginStr);
						hp.setMargin(margin);
					} catch (NumberFormatException e) {

					}
				}
				gr.add(hp);
				return hp;

			}
		});
		creators.put(EL_NAME, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				NameHelper hp = new NameHelper(name, String.class, required);
				hp.setCaption(element.getAttribute(CAPTION));
				hp.setDescription(decription);
				// Name values are checked by NameValidator. Setting proposalProvider to null means
				// this field offers no completion list.
				hp.validator = new NameValidator();
				hp.proposalProvider = null;
				gr.add(hp);
				AttributeHelper addStringHelper = hp;
				addStringHelper.setImage(idAtr);
				return hp;
			}

		});

		creators.put(EL_CLASSNAME, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
					Element element, Bundle bndl) {
				// The implements value is passed through unchanged and is an empty string when
				// absent. The helper is created by addClassNameHelper with the classAtr icon
				// already supplied.
				String attribute = element.getAttribute(ATTR_IMPLEMENTS);
				boolean isSuppotrsImport = false;
				try {
					isSuppotrsImport = Boolean.parseBoolean(element.getAttribute(ATTR_IS_SUPPRTS_IMPORT));
				} catch (Exception e) {
					isSuppotrsImport = false;
				}

				AttributeHelper addStringHelper;
				addStringHelper = gr.addClassNameHelper(name, element.getAttribute(CAPTION), decription, required, attribute,
						isSuppotrsImport, classAtr);
				return addStringHelper;
			}
		});
		creators.put(EL_INTEGER, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				try {
					String attribute = element.getAttribute("max");
					String dA = element.getAttribute(ATTR_DEFAULT);
					// An absent default gives null here, unlike the long and double creators,
					// which fall back to 0. For example, min="0" with no max or step yields the
					// range 0 to Integer.MAX_VALUE with step 1.
					Integer parseInt = dA.length() > 0 ? Integer.parseInt(dA) : null;
					String minA = element.getAttribute("min");
					Integer parseInt2 = minA.length() > 0 ? Integer.parseInt(minA) : Integer.MIN_VALUE;
					String stA = element.getAttribute("step");
					Integer parseInt3 = stA.length() > 0 ? Integer.parseInt(stA) : 1;
					AttributeHelper addIntHelper = gr.addIntHelper(name, element.getAttribute(CAPTION), decription, required,
							parseInt, parseInt2, attribute.length() > 0 ? Integer.parseInt(attribute) : Integer.MAX_VALUE, parseInt3);
					if (required)
						addIntHelper.setImage(stringReqAtr);
					else
						addIntHelper.setImage(stringAtr);
					return addIntHelper;
				} catch (NumberFormatException e) {
					// Any malformed min, max, step or defaultValue stops reading with an
					// IllegalArgumentException that names the attribute.
					throw new IllegalArgumentException("bad metadata for:" + name);
				}
			}
		});
		// inputType is one of DATE, DATETIME or TIME
		creators.put(EL_DATETIME, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String description, boolean required,
					String type, AttributeGroup gr, Element element, Bundle bndl) {
				String inputTypeStr = element.getAttribute("inputType");
				String outputFormat = element.getAttribute("outputFormat");
				DateTimeAttributeHelper.InputType inputType=null;
				// The match is exact and case-sensitive. "date", or a missing inputType, stops
				// reading with an IllegalArgumentException.
				if(inputTypeStr.equals("DATE")){
					inputType=DateTimeAttributeHelper.InputType.DATE;
				}
				else if(inputTypeStr.equals("TIME")){
					inputType=DateTimeAttributeHelper.InputType.TIME;
				}
				else if(inputTypeStr.equals("DATETIME")){
					inputType=DateTimeAttributeHelper.InputType.DATETIME;
				}
				else{
					String message = "bad metadata for: " + name;
					throw new IllegalArgumentException(message);
				}
				DateTimeAttributeHelper helper=gr.addDateTimeHelper(name, element.getAttribute(CAPTION), description, required, inputType,outputFormat);
				return helper;
			}
		});

		creators.put(EL_LOCALREF, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				LocalRefHelper hl = new LocalRefHelper(name, required);
				// refKey and allowConnector are copied from the element. A missing allowConnector
				// parses to false.
				hl.setRef(element.getAttribute("refKey"));
				hl.setInheritFromConnector(Boolean.parseBoolean(element.getAttribute("allowConnector")));
				gr.add(hl);
				hl.setCaption(element.getAttribute(CAPTION));
				return hl;

			}
		});

		creators.put(EL_TIME, new AttributeCreator() {

			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				try {
					String attribute = element.getAttribute("max");
					String dA = element.getAttribute(ATTR_DEFAULT);
					Integer parseInt = dA.length() > 0 ? Integer.parseInt(dA) : null;
					String minA = element.getAttribute("min");
					Integer parseInt2 = minA.length() > 0 ? Integer.parseInt(minA) : Integer.MIN_VALUE;
					String isShowMillisecondsAttribute = element.getAttribute("showMilliseconds");
					// Milliseconds are shown only when showMilliseconds parses as true. Like the
					// integer creator, an absent default is null and the bounds fall back to the
					// int extremes.
					boolean isShowMilliseconds = isShowMillisecondsAttribute.length() > 0 ? Boolean.parseBoolean(isShowMillisecondsAttribute) : false;
					AttributeHelper addTimeHelper = gr.addTimeHelper(name, element.getAttribute(CAPTION), decription, required,
							parseInt, parseInt2, attribute.length() > 0 ? Integer.parseInt(attribute) : Integer.MAX_VALUE,isShowMilliseconds);
					if (required)
						addTimeHelper.setImage(stringReqAtr);
					else
						addTimeHelper.setImage(stringAtr);
					return addTimeHelper;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("bad metadata for:" + name);
				}
			}
		});

		creators.put(EL_LONG, new AttributeCreator() {

			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				try {
					String attribute = element.getAttribute("max");
					// An absent max is replaced by the text of Long.MAX_VALUE, which is then
					// parsed back into the same value.
					if (attribute.length() == 0) {
						attribute = Long.MAX_VALUE + "";
					}
					String min = element.getAttribute("min");
					long parseLong = min.length() > 0 ? Long.parseLong(min) : Long.MIN_VALUE;
					String attribute2 = element.getAttribute("step");
					String attribute3 = element.getAttribute(ATTR_DEFAULT);
					// With no attributes at all, the long field gets default 0, the range
					// Long.MIN_VALUE to Long.MAX_VALUE, and step 1.
					AttributeHelper addIntHelper = gr.addLongHelper(name, element.getAttribute(CAPTION), decription, required, attribute3
							.length() > 0 ? Long.parseLong(attribute3) : 0, parseLong, attribute.length() > 0 ? Long.parseLong(attribute)
							: Long.MAX_VALUE, attribute2.length() > 0 ? Long.parseLong(attribute2) : 1);
					if (required)
						addIntHelper.setImage(stringReqAtr);
					else
						addIntHelper.setImage(stringAtr);
					return addIntHelper;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"unable to parse one of min,max,defaultValue or step attributes" + name);
				}
			}
		});

		creators.put(EL_DOUBLE, new AttributeCreator() {

			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				try {
					String attribute = element.getAttribute("max");
					if (attribute.length() == 0) {
						attribute = Double.MAX_VALUE + "";
					}
					String min = element.getAttribute("min");
					double parseLong = min.length() > 0 ? Double.parseDouble(min) : Double.MIN_VALUE;
					String attribute2 = element.getAttribute("step");
					String attribute3 = element.getAttribute(ATTR_DEFAULT);
					DoubleAttributeHelper addIntHelper = gr.addDoubleHelper(name, element.getAttribute(CAPTION), decription, required,
							attribute3.length() > 0 ? Double.parseDouble(attribute3) : 0, parseLong,
							attribute.length() > 0 ? Double.parseDouble(attribute) : Double.MAX_VALUE,
							attribute2.length() > 0 ? Double.parseDouble(attribute2) : 1);
					if (required)
						addIntHelper.setImage(stringReqAtr);
					else
						addIntHelper.setImage(stringAtr);
					// outputFormat is set only when present, so the double helper otherwise keeps
					// its own formatting.
					String of = element.getAttribute("outputFormat");
					if (of.length() > 0) {
						addIntHelper.setOutputFormat(of);
					}
					return addIntHelper;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"unable to parse one of min,max,defaultValue or step attributes" + name);
				}
			}
		});
		creators.put(EL_URL, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				AttributeHelper addStringHelper = gr.addStringHelper(name, element.getAttribute(CAPTION), decription, required,
						new IValidator() {
							@Override
							public String validate(Object value, AttributeContext context, AttributeHelper helper) {
								// Values that hold a property placeholder are accepted without
								// being parsed as URLs. Any other value must make new URL succeed,
								// and if it fails, the exception text becomes the message.
								String string = value.toString();
								if (containsSpringProperty(string)) {
									return null;
								}
								try {
									new URL(string);
								} catch (MalformedURLException e) {
									return e.getMessage();
								}
								return null;
							}

							private boolean containsSpringProperty(String string) {
								// Checks for "${" before the last '}'. For "${base}/x", start 0 is
								// less than end 6, so it returns true; for "a}b${", start 3 is
								// greater than end 1, so it returns false.
								int start = string.indexOf("${");
								int end = string.lastIndexOf('}');
								if (start != -1 && start < end) {
									return true;
								}
								return false;
							}
						}, null);
				addStringHelper.setImage(uriAtr);
				// Because getAttribute returns "" for an absent attribute, a URL field without
				// defaultValue gets an empty-string default.
				if (element.getAttribute(ATTR_DEFAULT) != null) {
					addStringHelper.setDefaultValue(element.getAttribute(ATTR_DEFAULT));
				}
				return addStringHelper;
			}
		});

		creators.put(EL_PATH, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				AttributeHelper addStringHelper = gr.addStringHelper(name, element.getAttribute(CAPTION), decription, required,
						new DirValidator(), null);
				// FolderFactory supplies the value source for picking a folder, and DirValidator
				// checks what is typed.
				addStringHelper.setValueFactory(new FolderFactory());
				addStringHelper.setImage(fileAtr);
				gr.add(addStringHelper);
				return addStringHelper;
			}
		});
		creators.put(EL_FILE, new AttributeCreator() {
			@Override
			AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element,
					Bundle bndl) {
				AttributeHelper addStringHelper = gr.addStringHelper(name, element.getAttribute(CAPTION), decription, required,
						new PSValidator(), null);
				// FileFactory plays the same role for files, and PSValidator checks that the path
				// names a file.
				addStringHelper.setValueFactory(new FileFactory());
				addStringHelper.setImage(fileAtr);
				gr.add(addStringHelper);
				return addStringHelper;
			}
		});
	}

	/**
	 * Accepts a reference only if it names a global entry that exists in the configuration
	 * currently in context. Null and empty values always pass.
	 */
	static final class XMLAwareGlobalRefValidator implements IValidator {
		private final GlobalRefAttribute hp;

		XMLAwareGlobalRefValidator(GlobalRefAttribute hp) {
			this.hp = hp;
		}

		@Override
		public String validate(Object value, AttributeContext context, AttributeHelper helper) {
			if (value != null && value.toString().length() != 0) {
				MuleConfiguration muleConfiguration = context.getMuleConfiguration();

				List<JAXBElement<? extends MessageFlowEntity>> globalEntries = muleConfiguration.getGlobalEntries();
				ArrayList<String> strs = new ArrayList<String>();
				for (JAXBElement<? extends MessageFlowEntity> entry : globalEntries) {
					MessageFlowEntity entity = entry.getValue();
					if (entity instanceof GlobalElement) {
						GlobalElement n = (GlobalElement) entity;
						// Each GlobalElement adds its id, if it has one, and also its display
						// name, taken from the attrName property, or else the id, or else "name".
						// For example, an element with id "db" and no attrName property adds "db"
						// twice, which is harmless for the contains check.
						PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(n.getProperties());
						String property = propertyCollectionMap.getProperty(hp.getAttrName(), null);
						String property2 = propertyCollectionMap.getProperty(ID, null);
						if (property2 != null) {
							strs.add(property2);
						}
						if (property == null)
							property = property2;
						if (property == null) {
							property = propertyCollectionMap.getProperty(NAME, null);
						}
						if (property != null)
							strs.add(property);
					} else if (entity instanceof GlobalUnknown) {
						GlobalUnknown u = (GlobalUnknown) entity;
						String unknownName = u.getUnknownName();
						if (unknownName != null) {
							strs.add(unknownName);
						}
					}
				}

				// The match is exact and case-sensitive against every collected name. The returned
				// text becomes the validation message.
				if (!strs.contains(value.toString())) {
					return "Reference to unknown global element:" + value.toString();
				}
				return null;
			}
			return null;
		}
	}

	/**
	 * Accepts empty values and values containing an expression. It then tries the path relative to
	 * the message flows folder, then relative to the project root, and finally as a plain file
	 * system path, which must exist and be a directory.
	 */
	private final static class DirValidator implements IValidator, IValidatorWithSeverity {
		@Override
		public String validate(Object value, AttributeContext context, AttributeHelper helper) {
			try {
				if (value == null || value.toString().length() == 0) {
					return null;
				}
				if (ExpressionUtils.containsExpression(value.toString())) {
					return null;
				}
				IFolder fl = context.getProject().getMessageFlowsFolder().getFolder(new Path(value.toString()));
				if (fl.exists()) {
					return null;
				}
				fl = context.getProject().getJavaProject().getProject().getFolder(new Path(value.toString()));
				if (fl.exists()) {
					return null;
				}

				File file = new File(value.toString());
				if (!file.exists()) {
					return "Path does not exists";
				}
				if (file.isDirectory()) {
					return null;
				}
				return "Path should point to directory";
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public int getSeverity() {
			// Reported at INFO level, so a path that cannot be found only shows as information.
			return IStatus.INFO;
		}
	}

	/**
	 * Uses the same lookup order as DirValidator but requires a file. Its ERROR severity makes a
	 * bad path a real validation error.
	 */
	private final static class PSValidator implements IValidator, IValidatorWithSeverity {
		@Override
		public String validate(Object value, AttributeContext context, AttributeHelper helper) {
			try {
				if (value == null || value.toString().length() == 0) {
					return null;
				}
				if (ExpressionUtils.containsExpression(value.toString())) {
					return null;
				}
				IFile fl = context.getProject().getMessageFlowsFolder().getFile(new Path(value.toString()));
				if (fl.exists()) {
					return null;
				}
				fl = context.getProject().getJavaProject().getProject().getFile(new Path(value.toString()));
				if (fl.exists()) {
					return null;
				}

				File file = new File(value.toString());
				if (!file.exists()) {
					return "Path does not exists";
				}
				if (file.isFile()) {
					return null;
				}
				return "Path should point to file";
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public int getSeverity() {
			return IStatus.ERROR;
		}
	}

	/**
	 * The private constructor means only code inside AttributeReader, here the name creator, can
	 * create a NameHelper. generate only delegates to AttributeHelper.
	 */
	public static final class NameHelper extends AttributeHelper {

		private NameHelper(String id, Class<?> type, boolean required) {
			super(id, type, required);
		}

		@Override
		public void generate(org.dom4j.Element muleModel, MessageFlowEntity uiModel) {
			super.generate(muleModel, uiModel);
		}
	}

	public static final class GlobalRefAttribute extends AttributeHelper {
		public GlobalRefAttribute(String id, Class<?> type, boolean required) {
			super(id, type, required);
		}

		private String additionalCheckbox = null;

		/**
		 * Names the property of a global element that holds its reference name. It is used both
		 * for proposals and for the validator's display-name lookup.
		 */
		private String attrName = NAME;

		private String requiredType;

		private boolean hideToolBar = false;

		public String getAttrName() {
			return attrName;
		}

		public void setAttrName(String attrName) {
			this.attrName = attrName;
		}

		public void setRequiredType(String attribute) {
			this.requiredType = attribute;
		}

		public void setAdditionalCheckbox(String additionalCheckbox) {
			this.additionalCheckbox = additionalCheckbox;
		}

		public String getAdditionalCheckbox() {
			return additionalCheckbox;
		}

		/**
		 * When version contains ';' and requiredType starts with the mule schema prefix, "ee/" is
		 * inserted after the prefix. For example, prefix+"x/config" becomes prefix+"ee/x/config",
		 * and the id of that global definition is returned if the module manager knows it;
		 * otherwise requiredType is returned unchanged.
		 */
		public String getRequiredType(String version) {
			if (version.indexOf(';') != (-1)) {
				String globalPrefix = "http://www.garletia.org/schema/mule/";
				if (requiredType != null && requiredType.startsWith(globalPrefix)) {
					String suffix = requiredType.substring(globalPrefix.length());
					String tp = globalPrefix + "ee/" + suffix;
					GlobalDefinition global = MuleCorePlugin.getModuleManager().getGlobalDefinition(tp);
					if (global != null) {
						return global.getId();
					}
				}
			}
			return requiredType;
		}

		public void setHideToolBar(boolean hideToolBar) {
			this.hideToolBar = hideToolBar;
		}

		public boolean isHideToolBar() {
			return hideToolBar;
		}
	}

	/**
	 * Finds the first direct child of the document root whose "name" attribute equals the full
	 * reference text, and returns one hyperlink to it. It returns null when no child matches.
	 */
	static final class GlobalRefHyperlinkProvider implements ITypeHyperlinkProvider {
		@Override
		public IHyperlink[] calculateHyperlinks(String attributeName, final DomainEditingModelObject findElement,
				ITextViewer viewer, final int offset, String startString, final int lengthCompletion, final String fullString,
				String typeSpecialization) {
			IDocumentElementNode[] childNodes = findElement.getRoot().getChildNodes();
			for (final IDocumentElementNode n : childNodes) {
				final DomainEditingModelObject mz = (DomainEditingModelObject) n;
				AttributeContext ctx = new AttributeContext();
				XMLValidator.resolve(mz.getNamespace(), mz.getLocalName(), ctx, mz.isGlobal(), null);
				IDocumentAttributeNode[] nodeAttributes = mz.getNodeAttributes();
				for (final IDocumentAttributeNode na : nodeAttributes) {
					if (na.getAttributeName().equals("name")) {
						if (na.getAttributeValue().equals(fullString)) {
							// The link region covers the text being typed, from offset over
							// lengthCompletion characters.
							return new IHyperlink[] { new IHyperlink() {
								@Override
								public IRegion getHyperlinkRegion() {
									return new Region(offset, lengthCompletion);
								}

								@Override
								public String getTypeLabel() {
									return "global reference";
								}

								@Override
								public String getHyperlinkText() {
									return fullString;
								}

								@Override
								public void open() {
									// Opening the link selects the value of the matching name
									// attribute in the active editor. This relies on that editor
									// adapting to ITextEditor.
									IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
											.getActiveEditor();
									ITextEditor adapter = (ITextEditor) activeEditor.getAdapter(ITextEditor.class);
									adapter.selectAndReveal(na.getValueOffset(), na.getValueLength());
								}
							} };
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * create must build the helper, attach it to gr and return it, because parseAttr goes on to
	 * configure the returned helper.
	 */
	public abstract static class AttributeCreator {
		abstract AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
				Element element, Bundle bundle);
	}

	public static void readAttributes(Attributes atrs, InputStream stream, String mode, Bundle bundle) {
		try {
			Document parse;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved while reading metadata
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parse = factory.newDocumentBuilder().parse(stream);
			// Only the children of the root element are read, and the root's own tag is not
			// checked. Parse, I/O and configuration failures are all rethrown as
			// IllegalStateException.
			NodeList ls = parse.getDocumentElement().getChildNodes();
			readAttributes(atrs, mode, ls, bundle);
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void readAttributes(Attributes atrs, String mode, NodeList ls, Bundle bndl) {
		// A fresh groups map is used for each call, so groups are never shared between separate
		// readAttributes calls.
		HashMap<String, AttributeGroup> groups = new HashMap<String, AttributeGroup>();
		for (int i = 0; i < ls.getLength(); i++) {
			Node n = ls.item(i);
			parseAttributes(atrs, mode, groups, n, bndl);

		}
	}

	public static void readAttributes(Attributes atrs, final String mode, Node node, Bundle bundle) {
		HashMap<String, AttributeGroup> groups = new HashMap<String, AttributeGroup>();
		parseAttributes(atrs, mode, groups, node, bundle);

	}

	private static void parseAttributes(Attributes atrs, String mode, HashMap<String, AttributeGroup> groups, Node n, Bundle bndl) {
		if (n instanceof Element) {
			Element el = (Element) n;
			// A group element creates a new named group and reads its children as attributes. Any
			// other element is itself one attribute, placed in the default group "".
			if (el.getNodeName().equals(EL_GROUP)) {
				AttributeGroup newGroup = atrs.newGroup(el.getAttribute(CAPTION));
				newGroup.setId(el.getAttribute(ID));
				String attribute = el.getAttribute(ATTR_TOP_ANCHOR);
				if (attribute.length() > 0) {
					newGroup.setTopAnchor(attribute);
				}
				attribute = el.getAttribute("description");
				if (attribute.length() > 0) {
					newGroup.setDescription(attribute);
				}
				attribute = el.getAttribute(ATTR_BOTTOM_ANCHOR);
				if (attribute.length() > 0) {
					newGroup.setBottomAnchor(attribute);
				}
				attribute = el.getAttribute(ATR_VERSIONS);
				if (attribute.length() > 0) {
					// A versions value with ';' keeps only the text before the first ';' as the
					// range and marks the group EE-only. For example, "a;b" gives range "a" and
					// EE-only true, while "a" gives range "a" and leaves the flag alone.
					int indexOf = attribute.indexOf(';');
					if (indexOf != -1) {
						attribute = attribute.substring(0, indexOf);
						newGroup.setEEOnly(true);
					}
					newGroup.setRange(attribute);
				}
				groups.put(newGroup.getId(), newGroup);
				// Mode and controlled are always set, as empty strings when absent, so a group
				// always carries explicit values for both.
				newGroup.setMode(el.getAttribute(ATTR_MODE));
				newGroup.setControlledBy(el.getAttribute(ATR_CONTROLLED));
				readAttrs(el.getChildNodes(), newGroup, mode, bndl);
			} else {
				// Every loose attribute at the top level goes into the same group fetched by the
				// id "", and that group's id and mode are reset to "" each time.
				AttributeGroup newGroup = atrs.getGroup("");
				newGroup.setId("");
				newGroup.setMode("");
				groups.put("", newGroup);
				readAttrs(el, newGroup, mode, bndl);
			}
		}
	}

	private static void readAttrs(Node node, AttributeGroup group, String mode, Bundle bndl) {
		parseAttr(group, mode, node, bndl);
	}

	private static void readAttrs(NodeList ls, AttributeGroup group, String mode, Bundle bndl) {
		for (int i = 0; i < ls.getLength(); i++) {
			Node n = ls.item(i);
			parseAttr(group, mode, n, bndl);
		}
	}

	/**
	 * Builds one helper from one element, then applies the settings that all attribute kinds
	 * share. Non-element nodes such as whitespace text are skipped.
	 */
	private static void parseAttr(AttributeGroup group, String mode, Node node, Bundle bundle) {
		if (!(node instanceof Element)) {
			return;
		}
		Element el = (Element) node;
		String theMode = el.getAttribute(ATTR_MODE);
		// With mode "edit", an element marked mode="create" is skipped, while an element with no
		// mode or with mode="edit" is kept. A null mode keeps every element.
		if (mode != null) {
			if (theMode.length() > 0 && !theMode.equals(mode)) {
				return;
			}
		}
		String name = el.getAttribute(NAME);
		String description = el.getAttribute(DESCRIPTION);
		final boolean required = Boolean.parseBoolean(el.getAttribute(REQUIRED));
		String type = el.getNodeName();
		// The tag must be a key of creators. An unknown tag gives a null creator and the create
		// call throws a NullPointerException.
		AttributeCreator creator = creators.get(type);
		AttributeHelper helper = creator.create(name, description, required, type, group, el, bundle);
		helper.setMode(theMode);
		{
			String javaType = el.getAttribute("javaType");
			if (javaType.length() > 0) {
				helper.setJavaType(javaType);
			}
		}
		{
			String singeLineForExpressions = el.getAttribute("singeLineForExpressions");
			if (singeLineForExpressions.length() > 0) {
				helper.setSingleLineExp(Boolean.parseBoolean(singeLineForExpressions));
			}
		}
		{
			String visible = el.getAttribute(ATTR_VISIBLE_IN_DIALOG);
			if (visible.length() > 0) {
				helper.setVisibleInDialog(Boolean.parseBoolean(visible));
			}
		}
		{
			// Span and indentation are set only when they parse to a non-zero int. A malformed
			// value such as "x" is ignored, just like 0.
			String spanStr = el.getAttribute("span");
			int span = 0;
			if (spanStr != null && spanStr.length() > 0) {
				try {
					span = Integer.parseInt(spanStr);
				} catch (NumberFormatException e) {

				}
			}
			if (span != 0) {
				helper.setSpan(span);
			}

		}
		{
			String indented = el.getAttribute("indented");
			if (indented.length() > 0) {
				helper.setIndented(Boolean.parseBoolean(indented));
			}

		}
		{
			String indentationStr = el.getAttribute("indentation");
			int indentation = 0;
			if (indentationStr != null && indentationStr.length() > 0) {
				try {
					indentation = Integer.parseInt(indentationStr);
				} catch (NumberFormatException e) {

				}
			}
			if (indentation != 0) {
				helper.setIndentation(indentation);
			}

		}
		{
			String controlled = el.getAttribute(ATR_CONTROLLED);
			if (controlled.length() > 0) {
				// A controlled value names the property id that this field depends on, the same
				// attribute a group uses for setControlledBy.
				helper.setRequiredPropertyId(controlled);
			}
			String hideDisabled = el.getAttribute("hideDisabled");
			if (hideDisabled.length() > 0) {
				helper.setHideDisabled(Boolean.parseBoolean(hideDisabled));
			}
		}
		{
			String transient_ = el.getAttribute("transient");
			if (transient_.length() > 0) {
				helper.setTransient(Boolean.parseBoolean(transient_));
			}

		}
		{
			// hiddenForUser, loadLater and hideInChild below are applied only when true, so a
			// false value never overrides a helper's own default.
			String hiddenStr = el.getAttribute("hiddenForUser");
			boolean hidden = Boolean.parseBoolean(hiddenStr);
			if (hidden) {
				helper.setHiddenForUser(hidden);
			}

		}
		{

			String alwaysFill = el.getAttribute(ATTR_ALWAYS_FILL);
			if (alwaysFill.length() > 0) {
				helper.setAlwaysFill(Boolean.parseBoolean(alwaysFill));
			}

		}
		{
			String saveAs = el.getAttribute(ATR_SAVE_AS);
			if (saveAs.length() > 0) {
				helper.setSaveAs(saveAs);
			}
		}
		{

			String loadLaterStr = el.getAttribute("loadLater");
			boolean loadLater = Boolean.parseBoolean(loadLaterStr);
			if (loadLater) {
				helper.setLoadLater(true);
			}
		}
		{
			String persistenceTransformer = el.getAttribute("persistenceTransformer");
			if (persistenceTransformer != null && persistenceTransformer.length() > 0) {
				// Three short forms map to built-in transformer classes, with constructor argument
				// types and values passed alongside. For example, "EnableIfAttributeExists foo"
				// gives the String,String constructor with (name, "foo"); any other value is taken
				// as a class name on its own.
				if (persistenceTransformer.equals("EnableIfElementExists")) {
					Class[] st = new Class[] { String.class };
					Object[] objects = new Object[] { name };
					helper.setPersistenceTransformer("org.mule.tooling.ui.modules.core.widgets.meta.EnableIfElementExists", st,
							objects);
				} else if (persistenceTransformer.startsWith("EnableIfAttributeExists ")) {
					int start = "EnableIfAttributeExists ".length();
					String attrName = persistenceTransformer.substring(start);
					Class[] st = new Class[] { String.class, String.class };
					String clName = "org.mule.tooling.ui.modules.core.widgets.meta.EnableIfAttributeExists";
					Object[] objects = new Object[] { name, attrName };
					helper.setPersistenceTransformer(clName, st, objects);
				} else if (persistenceTransformer.startsWith("JoinWith ")) {
					int start = "JoinWith ".length();
					String attrName = persistenceTransformer.substring(start);
					Class[] st = new Class[] { String.class, String.class };
					String clName = "org.mule.tooling.ui.modules.core.widgets.meta.JoiningPersistenceTransformer";
					Object[] objects = new Object[] { name, attrName };
					helper.setPersistenceTransformer(clName, st, objects);
				} else {
					// A value that matches none of the short forms is passed on unchanged as a
					// transformer class name.
					helper.setPersistenceTransformer(persistenceTransformer);
				}
			}
		}
		{

			String topAnchor = el.getAttribute(ATTR_TOP_ANCHOR);
			if (topAnchor.length() > 0) {
				helper.setTopAnchor(topAnchor);
			}

		}
		{

			String bottomAnchor = el.getAttribute(ATTR_BOTTOM_ANCHOR);
			if (bottomAnchor.length() > 0) {
				helper.setBottomAnchor(bottomAnchor);
			}

		}
		{

			String groupIn = el.getAttribute(ATTR_GROUP_IN);
			if (groupIn.length() > 0) {
				helper.setGroupIn(groupIn);
			}

		}
		{
			String groupLabel = el.getAttribute("groupLabel");
			if (groupLabel.length() > 0) {
				helper.setGroupLabel(groupLabel);
			}
		}
		String priority = el.getAttribute("priority");
		if (priority.length() > 0) {
			try {
				helper.setPriority(Integer.parseInt(priority));
			} catch (NumberFormatException e) {
			}
		}
		{
			String supportsExpressions = el.getAttribute("supportsExpressions");
			if (supportsExpressions.length() > 0) {
				helper.setSupportsExpressions(Boolean.parseBoolean(supportsExpressions));
			}
		}
		{
			String valuePersistence = el.getAttribute(ATR_VALUE_PERSISTENCE);
			if (valuePersistence.length() > 0) {
				// "expression" gives an ExpressionValuePersistence bound to this helper's id. Any
				// other value is loaded as a class through AttributeReader's class loader and
				// built with its no-argument constructor, and any failure stops reading with
				// IllegalStateException.
				try {
					IValueConverter pers = null;
					if (valuePersistence.equals("expression")) {
						pers = new ExpressionValuePersistence(helper.getId());
					} else {
						pers = (IValueConverter) AttributeReader.class.getClassLoader().loadClass(valuePersistence).newInstance();
					}
					helper.setValuePersistence(pers);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		{
			String transformer = el.getAttribute("transformer");
			if (transformer != null && transformer.length() > 0) {
				helper.setTransformerName(transformer);
			}
		}
		{
			boolean isToElement = Boolean.parseBoolean(el.getAttribute("isToElement"));
			// Always set, so an attribute without isToElement is treated as an XML attribute, and
			// isToElement="true" makes it an element.
			helper.setAttribute(!isToElement);
			boolean hideInChild = Boolean.parseBoolean(el.getAttribute("hideInChild"));
			if (hideInChild) {
				helper.setHideInChild(hideInChild);
			}
			String nestedName = el.getAttribute("nestedName");
			if (nestedName.length() > 0) {
				helper.setNestedTagName(nestedName);
			}

		}
		{
			boolean wrapWithCDATA = Boolean.parseBoolean(el.getAttribute("wrapWithCDATA"));
			// Always set, so an absent wrapWithCDATA gives false.
			helper.setCData(wrapWithCDATA);
		}
		{
			String appearsAsRequired = el.getAttribute("appearsAsRequired");
			if (appearsAsRequired.length() > 0) {
				helper.setAppearsAsRequired(Boolean.parseBoolean(appearsAsRequired));
			}
		}
		{
			String customValidator = el.getAttribute(ATR_CUSTOM_VALIDATOR);
			if (customValidator.length() > 0) {
				try {
					// The validator class is loaded through AttributeReader's class loader and
					// built with its no-argument constructor. A class that cannot be loaded, built
					// or cast stops reading with IllegalStateException.
					helper.setValidator((IValidator) AttributeReader.class.getClassLoader().loadClass(customValidator)
							.newInstance());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

		}
		{
			String updater = el.getAttribute(ATTR_UPDATER);
			if (updater.length() > 0) {
				try {
					// Class.forName resolves the name through AttributeReader's defining loader.
					// Failures are rethrown as RuntimeException rather than IllegalStateException.
					helper.setUpdater((IModeUpdater) Class.forName(updater).newInstance());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		{
			String alternativeTo = el.getAttribute(ATTR_ALTERNATIVE_TO);
			if (alternativeTo.length() > 0) {
				// The list is split on commas with no trimming, and empty pieces are dropped. For
				// example, "a,,b" adds "a" and "b", while "a, b" adds "a" and " b".
				for (String s : alternativeTo.split(",")) {
					if (s.length() > 0) {
						helper.getLogicalAlternativeTo().add(s);
					}
				}
			}
		}
		{
			String modelUpdater = el.getAttribute("modelUpdater");
			if (modelUpdater.length() > 0) {
				try {
					IModelUpdater udater = (IModelUpdater) Class.forName(modelUpdater).newInstance();
					helper.setModelUpdater(udater);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		{
			String versions = el.getAttribute(ATR_VERSIONS);
			if (versions.length() > 0) {
				// Unlike a group's versions, a field's versions value is stored whole, with no ';'
				// handling.
				helper.setRange(versions);
			}
		}
		{
			String fillWhenNotEmpty = el.getAttribute("fillWhenNotEmpty");
			if (fillWhenNotEmpty.length() > 0) {
				helper.setFillWhenNotEmpty(Boolean.parseBoolean(fillWhenNotEmpty));
			}
		}
		{
			String specialPersistence = el.getAttribute(SF_PERS_REF);
			if (specialPersistence.length() > 0) {
				// This runs after valuePersistence, so when both attributes are given, this
				// converter is the last one set on the helper.
				helper.setValuePersistence(new SpecialValuePersistence(specialPersistence));
			}
		}
	}
}
