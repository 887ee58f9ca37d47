/*
 * Supplies content assist for Mule XML configuration editors. computeCompletionProposals merges
 * the superclass proposals with WST XML tag proposals, drops names from a bundled blocklist, sorts
 * them and removes duplicates by a shared display key. The overridden hooks resolveAll and resolve
 * build element models from the module manager's definitions for the context's runtime version.
 * addCustomProposals contributes expression-language proposals and ${...} substitution proposals
 * for attribute values. The optional AttributeContext supplies the project and version, and when
 * it is null each method builds a fresh one per call.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;
import com.onpositive.ide.ui.CustomContentAssistProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLTagsCompletionProposalComputer;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.validation.MuleConfigurationValidator;
import org.mule.tooling.ui.modules.core.widgets.expressions.MuleExpressionProcessor;
import org.mule.tooling.ui.modules.core.widgets.expressions.SubstitutionExpressionsComputer;

public class MuleContentAssistProcessor extends CustomContentAssistProcessor implements IContentAssistProcessor {

  /**
   * Stripped from XML tag proposals so that core elements are offered without a namespace prefix.
   */
  private static final String PREFIX_CORE = "core:";

  /**
   * Null when built with the no-argument constructor, in which case every method falls back to a
   * new AttributeContext.
   */
  private final AttributeContext context;
  // names of proposals that are removed from the autocomplete results
  private final Set<String> blockList;
  /**
   * Created once when the class loads and shared by all instances as the icon of substitution
   * proposals.
   */
  private final static Image substExpr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core", "/icons/attrs/change.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * The comparator and the transformer below both go through valueToCompare, so sorting and
   * duplicate removal use the same key.
   */
  private static final Comparator<ICompletionProposal> COMPLETION_PROPOSAL_COMPARATOR = new CompletionProposalComparator();
  private static final Function<ICompletionProposal, String> COMPLETION_PROPOSAL_TRANSFORMER = new CompletionProposalTransformer();

  public MuleContentAssistProcessor() {
    this(null);
  }

  public MuleContentAssistProcessor(AttributeContext context) {
    this.context = context;
    // Loaded once per instance from a properties resource beside this class.
    blockList = getProposalsToRemove();
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
    List<ICompletionProposal> result = new ArrayList<>();
    ICompletionProposal[] superProposals = super.computeCompletionProposals(viewer, offset);
    if (superProposals != null) {
      for (ICompletionProposal proposal : superProposals) {
        String displayString = proposal.getDisplayString();
        // The blocklist is checked by local name, so "http:listener" is blocked when "listener" is
        // listed.
        if (!blockList.contains(getLocalName(displayString))) {
          result.add(proposal);
        }
      }
    }
    addXmlCompletionProposals(viewer, offset, result);
    Collections.sort(result, COMPLETION_PROPOSAL_COMPARATOR);
    result = removeDuplicates(result, COMPLETION_PROPOSAL_TRANSFORMER);
    return result.toArray(new ICompletionProposal[result.size()]);
  }

  /**
   * Runs the WST tag computer at the offset and rewrites proposals in the "core:" namespace so
   * that they show and insert unprefixed names before appending them to result.
   */
  protected void addXmlCompletionProposals(ITextViewer viewer, int offset, List<ICompletionProposal> result) {

    XMLTagsCompletionProposalComputer xmlTagsCompletionProposalComputer = new XMLTagsCompletionProposalComputer();

    List<ICompletionProposal> xmlTagsProposals =
        xmlTagsCompletionProposalComputer.computeCompletionProposals(new CompletionProposalInvocationContext(viewer, offset), new NullProgressMonitor());
    for (ICompletionProposal proposal : xmlTagsProposals) {
      CustomCompletionProposal customProposal = (CustomCompletionProposal) proposal;
      String displayString = customProposal.getDisplayString();
      // Example: display "core:flow" becomes "flow", and replacement "<core:flow>" becomes
      // "<flow>" through the second pattern; the first pattern handles closing tags such as
      // "</core:flow>".
      if (displayString.startsWith(PREFIX_CORE)) {
        displayString = displayString.substring(PREFIX_CORE.length());
        customProposal.setDisplayString(displayString);
        String replacementString = customProposal.getReplacementString();
        replacementString = replacementString.replaceAll("</(.)*:", "</");
        replacementString = replacementString.replaceAll("<(.)*:", "<");
        // Any colon still left after the two patterns drops everything up to and including it.
        final int indexOf = replacementString.indexOf(':');
        if (indexOf != -1) {
          replacementString = replacementString.substring(indexOf + 1);
        }
        customProposal.setReplacementString(replacementString);
      }
      // Unlike in computeCompletionProposals, this checks the whole (possibly stripped) display
      // string rather than its local name.
      if (!blockList.contains(proposal.getDisplayString())) {
        result.add(customProposal);
      }
    }
  }

  /**
   * Returns the text between the first and second colon, so "a:b" gives "b"; a string without a
   * colon is returned whole.
   */
  private String getLocalName(String displayString) {
    if (displayString.contains(":")) { //$NON-NLS-1$
      return displayString.split(":")[1]; //$NON-NLS-1$
    }
    return displayString;
  }



  /**
   * Keeps the first element for each key in encounter order and drops later ones.
   */
  private <T> List<T> removeDuplicates(Collection<T> collection, Function<T, String> transformer) {
    final Set<String> was = new HashSet<String>();
    final List<T> result = new ArrayList<T>();
    for (T el : collection) {
      final String name = transformer.apply(el);
      if (!was.contains(name)) {
        was.add(name);
        result.add(el);
      }
    }
    return result;
  }

  @Override
  protected ArrayList<ElementModel> resolveAll() {
    AttributeContext ct = context == null ? new AttributeContext() : context;
    final ArrayList<ElementModel> ms = new ArrayList<>();
    boolean isDomainProject = MuleProjectKind.DOMAIN.classifies(ct.getProject());
    final IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
    final List<NodeDefinition> definitions = isDomainProject ? Collections.emptyList() : moduleManager.getDefinitions(ct.getVersion());
    for (final NodeDefinition def : definitions) {
      // A node definition is offered if it is concrete, overridden or explicitly shown in XML, so
      // abstract ones appear only in the last two cases.
      if (!def.isAbstract() || def.isOverriden() || def.isShownInXML()) {
        // Only pattern, endpoint and container definitions get handlers here; a pattern
        // contributes one model per Mule element name.
        def.accept(new NodeDefinitionVisitorAdapter() {

          @Override
          public void visitPatternDefinition(PatternDefinition patternDefinition) {
            List<QName> muleElements = patternDefinition.getMuleElements();
            for (QName q : muleElements) {
              ms.add(new DefinitionElement(patternDefinition, q, ct));
            }
          }

          @Override
          public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
            // An endpoint that supports both directions contributes two models, the inbound one
            // first.
            if (endpointDefinition.isSupportsInbound()) {
              ms.add(new EndpointProxyElement(endpointDefinition, true, ct));
            }
            if (endpointDefinition.isSupportsOutbound()) {
              ms.add(new EndpointProxyElement(endpointDefinition, false, ct));
            }
          }

          @Override
          public void visitContainerDefinition(ContainerDefinition containerDefinition) {
            QName muleElement = containerDefinition.getMuleElement();
            ms.add(new DefinitionElement(containerDefinition, muleElement, ct));
          }
        });
      }
    }

    List<GlobalDefinition> gdef = moduleManager.getGlobals(ct.getVersion());
    if (isDomainProject) {
      gdef = gdef.stream().filter(def -> !DomainUtils.GLOBAL_ELEMENTS_BLOCK_LIST.contains(def.getId())).collect(Collectors.toList());
    }
    for (GlobalDefinition gm : gdef) {
      // For globals, unlike node definitions, the overridden flag is not consulted.
      if (!gm.isAbstract() || gm.isShownInXML()) {
        List<QName> muleElements = gm.getMuleElements();
        for (QName q : muleElements) {
          ms.add(new DefinitionElement(gm, q, ct));
        }
      }
    }

    // Nested definitions are fetched without the context version and are skipped only when
    // abstract.
    Collection<NestedDefinition> nested = moduleManager.getNested();
    for (NestedDefinition d : nested) {
      if (!d.isAbstract()) {
        ms.add(new DefinitionElement(d, d.getMuleElement(), ct));
      }
    }
    return ms;
  }

  /**
   * Adds three kinds of proposals to result: expression proposals for the element (unless inside
   * Spring beans), proposals from the default expression-language evaluator, and then either
   * substitution-key proposals or a "${}" placeholder.
   */
  protected void addCustomProposals(ITextViewer viewer, ArrayList<ICompletionProposal> result, int offset,
                                    DomainEditingModelObject findElement, String startString, int lengthCompletion, String fullString) {
    AttributeContext ct = context == null ? new AttributeContext() : context;

    //-- Add expression proposals unless inside spring beans elements
    if (findElement != null) {

      boolean isBeans = false;
      // Walks from the element up through every ancestor that is a DomainEditingModelObject; any
      // one in the Spring beans namespace suppresses the expression proposals below.
      DomainEditingModelObject ms = findElement;
      while (ms != null) {
        String namespace = ms.getNamespace();
        if (namespace != null && namespace.equals("http://www.springframework.org/schema/beans")) {
          isBeans = true;
        }
        IDocumentElementNode parentNode = ms.getParentNode();
        if (parentNode instanceof DomainEditingModelObject) {
          ms = (DomainEditingModelObject) parentNode;
        } else {
          break;
        }
      }

      if (!isBeans) {
        //-- processor expression expressions
        String xmlAttributeValue = findElement.getXMLAttributeValue("evaluator");
        MuleExpressionProcessor expressionContentAssistProcessor = new MuleExpressionProcessor(ct, viewer);
        expressionContentAssistProcessor.addExpressionProposals(viewer, result, offset, findElement, startString, lengthCompletion, fullString, xmlAttributeValue);
      }
    }
    // The configuration is created anew on each get(), using the project of the default design
    // context.
    IObjectRef<EvaluatorExtensionConfiguration> configurationRef = new IObjectRef<EvaluatorExtensionConfiguration>() {
      @Override
      public AutocompleteConfiguration get() {
        return new AutocompleteConfiguration(null, null, MuleCorePlugin.getDefaultDesignContext().getMuleProject(), null);
      }
    };
    IContentAssistProcessor contentAssistProcessor = EvaluatorExtensionManager.getInstance().getDefaultExpressionLanguageEvaluator().getContentAssistProcessor(configurationRef);
    ICompletionProposal[] expressionLanguageCompletionProposals = contentAssistProcessor.computeCompletionProposals(viewer, offset);
    // Added whether or not the element is inside Spring beans, and also when findElement is null.
    result.addAll(Arrays.asList(expressionLanguageCompletionProposals));

    //-- process substitution expressions
    String value = fullString;
    // Holds the index of the '$' of the last "${" not yet closed, or -1 when none is open.
    int count = -1;
    char previous = '\0';
    // Example: in "a${x}b", '{' at 2 follows '$', so count becomes 1; '}' at 4 then calls
    // addSubstitutionProposals with count 1 and end 4 as a closed expression.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '{' && previous == '$') {
        count = i - 1;
      }
      if (c == '}' && count != -1) {
        // A true result means the caret lies inside this expression, so no placeholder is added.
        if (addSubstitutionProposals(result, offset, fullString, startString, count, i, true)) {
          return;
        }
        count = -1;
      }
      previous = c;
    }
    //-- here we have a pending template expr without closing, add proposals for it
    if (count != -1) {
      // An unclosed "${" uses the end of the text as its end index.
      if (addSubstitutionProposals(result, offset, fullString, startString, count, value.length(), false)) {
        return;
      }
    }
    // When the typed text already ends in '$', only the braces are inserted, and the shown text is
    // still "${}".
    if (startString.length() > 0 && startString.charAt(startString.length() - 1) == '$') {
      result.add(new MuleCompletionProposal("{}", offset, 0, 1, substExpr, "${}", null, "Insert substitution expression placeholder"));
      return;
    }
    result.add(new MuleCompletionProposal("${}", offset, 0, 2, substExpr, "${}", null, "Insert substitution expression placeholder"));
  }

  /**
   * Proposes every substitution key that starts with the prefix typed inside the expression, using
   * keys computed from the active file's project. Returns true whenever the expression spans the
   * end of the typed text, even if no key matches, which tells the caller to stop adding
   * proposals.
   */
  protected boolean addSubstitutionProposals(ArrayList<ICompletionProposal> result, int offset, String fullString, String value, int count, int a, boolean isClosed) {
    IFile file = getActiveFile();
    IProject ps = file.getProject();
    Map<String, String> expressions = new SubstitutionExpressionsComputer(ps).expressions();
    if (count < value.length() && a >= value.length() - 1) {
      String prefix = value.substring(count + 3, value.length());
      for (String s : expressions.keySet()) {
        if (s.startsWith(prefix)) {
          // a closed expression replaces its whole content, an open one only the typed prefix
          result.add(new MuleCompletionProposal(s + "}", offset - prefix.length(), isClosed ? (a - count - 1) : prefix.length(), s.length(), substExpr, "${" + (s) + "}", null,
              "Substitution expression:" + expressions.get(s)));
        }
      }
      return true;
    }
    return false;
  }

  protected IFile getActiveFile() {
    return (IFile) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorInput().getAdapter(IFile.class);
  }

  @Override
  protected ElementModel resolve(String localName, String namespace, boolean isGlobal, IDocumentElementNode parent) {
    AttributeContext ct = context == null ? new AttributeContext() : context;
    if (isGlobal || !(parent instanceof DomainEditingModelObject)) {
      return MuleConfigurationValidator.resolve(namespace, localName, ct, isGlobal, null, (DomainEditingModelObject) (parent instanceof DomainEditingModelObject ? parent : null));
    } else {
      ElementModel ms = MuleConfigurationValidator.resolve(((DomainEditingModelObject) parent).getNamespace(), ((DomainEditingModelObject) parent).getLocalName(), ct, isGlobal, null, null);
      if (ms == null) {
        IDocumentElementNode parentNode = parent.getParentNode();
        if (parentNode != null) {
          // If the parent does not resolve on its own, it is resolved against its own parent,
          // recursing up the tree until a model is found or the root is reached.
          ms = resolve(((DomainEditingModelObject) parent).getLocalName(), ((DomainEditingModelObject) parent).getNamespace(), isGlobal, parentNode);
        }
      }
      return MuleConfigurationValidator.resolve(namespace, localName, ct, isGlobal, ms, parent instanceof DomainEditingModelObject ? ((DomainEditingModelObject) parent) : null);
    }
  }

  @Override
  public String getNamespaceLocationString(String namespace) {
    IFile activeFile = getActiveFile();
    try {
      IMuleProject muleProject = MuleRuntime.create(activeFile.getProject());
      String pref = namespace.substring(0, namespace.indexOf('/'));
      String aname = namespace.substring(namespace.indexOf('/') + 1);
      String schemaLocation = muleProject.getSchemaLocationLookup().getSchemaLocation(Namespace.get(pref, aname));
      return aname + " " + schemaLocation + " ";
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected Map<String, String> renamedPrefixes() {
    // Renamed prefixes come from the flow editor that is currently active.
    return MultiPageMessageFlowEditor.getActive().getRenamedNamespaces();
  }

  /**
   * Only the property keys are used as blocked names; values are ignored. On an IOException the
   * set is left empty, so nothing is blocked.
   */
  private Set<String> getProposalsToRemove() {
    final Properties blocklist = new Properties();
    try (InputStream is = MuleContentAssistProcessor.class.getResourceAsStream("autocompletion-blocklist.properties")) {
      blocklist.load(is);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return blocklist.stringPropertyNames();
  }

  private static final class CompletionProposalComparator implements Comparator<ICompletionProposal> {

    @Override
    public int compare(ICompletionProposal lhs, ICompletionProposal rhs) {
      String l = valueToCompare(lhs.getDisplayString());
      String r = valueToCompare(rhs.getDisplayString());
      return l.compareTo(r);
    }
  }

  /**
   * Wraps names that start with a letter in quotes. Since '"' sorts before '<' and digits, "flow"
   * (compared as "\"flow\"") sorts ahead of "<flow". As a duplicate key, "flow" and "\"flow\"" map
   * to the same string.
   */
  private static String valueToCompare(String displayString) {
    if (displayString.isEmpty()) {
      return displayString;
    }
    if (Character.isLetter(displayString.charAt(0))) {
      return "\"" + displayString + "\""; // values starting with a letter are wrapped in quotes
    }
    return displayString;
  }

  /**
   * Supplies the duplicate key used by removeDuplicates, matching the comparator's ordering key.
   */
  private static final class CompletionProposalTransformer implements Function<ICompletionProposal, String> {

    @Override
    public String apply(ICompletionProposal proposal) {
      return valueToCompare(proposal.getDisplayString());
    }
  }

}
