/*
 * Maps each Salesforce Metadata API type handled by the connector to its generated class in
 * com.sforce.soap.metadata, paired with a boolean exposed as isDisplayForListMetadata. Each
 * constant hands its class and flag to the constructor, which also derives a display name from the
 * class's simple name, so all three values are fixed once the enum is initialized. Callers can go
 * from a class back to its constant with getByClass, read the class, display name or flag through
 * getters, and create a fresh, empty instance of the class reflectively with getMetadataObject.
 * Nothing in the enum changes after initialization.
 */
package org.mule.extension.salesforce.internal.service.soap;

import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;

/**
 * Every constant pairs one metadata class with one flag, and the enum adds no behavior per
 * constant. Lookup and instantiation therefore depend only on the class stored in each constant
 * and on the order in which the constants are declared.
 */
public enum MetadataType {


  /**
   * Arguments are the metadata class first and the list-metadata flag second. name() and valueOf
   * use the constant's own identifier, while getDisplayName uses the class's simple name. Here
   * both are "AccountSettings", but they differ wherever the identifier and the class name differ.
   */
  AccountSettings(com.sforce.soap.metadata.AccountSettings.class,false),
  ActionLinkGroupTemplate(com.sforce.soap.metadata.ActionLinkGroupTemplate.class,true),
  ActionOverride(com.sforce.soap.metadata.ActionOverride.class,true),
  ActivitiesSettings(com.sforce.soap.metadata.ActivitiesSettings.class,false),
  AddressSettings(com.sforce.soap.metadata.AddressSettings.class,false),
  AnalyticSnapshot(com.sforce.soap.metadata.AnalyticSnapshot.class,true),
  ApexClass(com.sforce.soap.metadata.ApexClass.class,true),
  ApexComponent(com.sforce.soap.metadata.ApexComponent.class,true),
  ApexPage(com.sforce.soap.metadata.ApexPage.class,true),
  ApexTrigger(com.sforce.soap.metadata.ApexTrigger.class,true),
  AppMenu(com.sforce.soap.metadata.AppMenu.class,true),
  ApprovalProcess(com.sforce.soap.metadata.ApprovalProcess.class,true),
  AssignmentRules(com.sforce.soap.metadata.AssignmentRules.class,true),
  AuraDefinitionBundle(com.sforce.soap.metadata.AuraDefinitionBundle.class,true),
  AuthProvider(com.sforce.soap.metadata.AuthProvider.class,true),
  AutoResponseRules(com.sforce.soap.metadata.AutoResponseRules.class,true),
  BrandingSet(com.sforce.soap.metadata.BrandingSet.class,true),
  BusinessHoursSettings(com.sforce.soap.metadata.BusinessHoursSettings.class,false),
  BusinessProcess(com.sforce.soap.metadata.BusinessProcess.class,true),
  CallCenter(com.sforce.soap.metadata.CallCenter.class,true),
  CaseSettings(com.sforce.soap.metadata.CaseSettings.class,false),
  Certificate(com.sforce.soap.metadata.Certificate.class,true),
  Community(com.sforce.soap.metadata.Community.class,true),
  CompactLayout(com.sforce.soap.metadata.CompactLayout.class,true),
  CompanySettings(com.sforce.soap.metadata.CompanySettings.class,false),
  ConnectedApp(com.sforce.soap.metadata.ConnectedApp.class,true),
  ContractSettings(com.sforce.soap.metadata.ContractSettings.class,false),
  CorsWhitelistOrigin(com.sforce.soap.metadata.CorsWhitelistOrigin.class,true),
  Country(com.sforce.soap.metadata.Country.class,true),
  CustomApplication(com.sforce.soap.metadata.CustomApplication.class,true),
  CustomApplicationComponent(com.sforce.soap.metadata.CustomApplicationComponent.class,true),
  CustomFeedFilter(com.sforce.soap.metadata.CustomFeedFilter.class,true),
  CustomField(com.sforce.soap.metadata.CustomField.class,true),
  CustomLabel(com.sforce.soap.metadata.CustomLabel.class,true),
  CustomLabels(com.sforce.soap.metadata.CustomLabels.class,true),
  CustomMetadata(com.sforce.soap.metadata.CustomMetadata.class,true),
  CustomObject(com.sforce.soap.metadata.CustomObject.class,true),
  CustomObjectTranslation(com.sforce.soap.metadata.CustomObjectTranslation.class,true),
  CustomPageWebLink(com.sforce.soap.metadata.CustomPageWebLink.class,true),
  CustomPermission(com.sforce.soap.metadata.CustomPermission.class,true),
  CustomTab(com.sforce.soap.metadata.CustomTab.class,true),
  Dashboard(com.sforce.soap.metadata.Dashboard.class,true),
  DashboardFolder(com.sforce.soap.metadata.DashboardFolder.class,true),
  /**
   * The constant is named DataCategoryGroup but stores the DataCategory class. name() therefore
   * gives "DataCategoryGroup" while getDisplayName() gives "DataCategory", and
   * getByClass(DataCategory.class) returns this constant.
   */
  DataCategoryGroup(com.sforce.soap.metadata.DataCategory.class,true),
  DelegateGroup(com.sforce.soap.metadata.DelegateGroup.class,true),
  Document(com.sforce.soap.metadata.Document.class,true),
  DocumentFolder(com.sforce.soap.metadata.DocumentFolder.class,true),
  EmailFolder(com.sforce.soap.metadata.EmailFolder.class,true),
  EmailTemplate(com.sforce.soap.metadata.EmailTemplate.class,true),
  EntitlementProcess(com.sforce.soap.metadata.EntitlementProcess.class,true),
  EntitlementSettings(com.sforce.soap.metadata.EntitlementSettings.class,false),
  EntitlementTemplate(com.sforce.soap.metadata.EntitlementTemplate.class,true),
  ExternalDataSource(com.sforce.soap.metadata.ExternalDataSource.class,true),
  FieldSet(com.sforce.soap.metadata.FieldSet.class,true),
  Flow(com.sforce.soap.metadata.Flow.class,true),
  FlowDefinition(com.sforce.soap.metadata.FlowDefinition.class,true),
  Folder(com.sforce.soap.metadata.Folder.class,true),
  FolderShare(com.sforce.soap.metadata.FolderShare.class,true),
  ForecastingSettings(com.sforce.soap.metadata.ForecastingSettings.class,false),
  GlobalValueSet(com.sforce.soap.metadata.GlobalValueSet.class,true),
  GlobalValueSetTranslation(com.sforce.soap.metadata.GlobalValueSetTranslation.class,true),
  Group(com.sforce.soap.metadata.Group.class,true),
  HistoryRetentionPolicy(com.sforce.soap.metadata.HistoryRetentionPolicy.class,true),
  HomePageComponent(com.sforce.soap.metadata.HomePageComponent.class,true),
  HomePageLayout(com.sforce.soap.metadata.HomePageLayout.class,true),
  IdeasSettings(com.sforce.soap.metadata.IdeasSettings.class,false),
  Index(com.sforce.soap.metadata.Index.class,true),
  InstalledPackage(com.sforce.soap.metadata.InstalledPackage.class,true),
  KeywordList(com.sforce.soap.metadata.KeywordList.class,true),
  Layout(com.sforce.soap.metadata.Layout.class,true),
  Letterhead(com.sforce.soap.metadata.Letterhead.class,true),
  ListView(com.sforce.soap.metadata.ListView.class,true),
  LiveAgentSettings(com.sforce.soap.metadata.LiveAgentSettings.class,false),
  LiveChatAgentConfig(com.sforce.soap.metadata.LiveChatAgentConfig.class,true),
  LiveChatButton(com.sforce.soap.metadata.LiveChatButton.class,true),
  LiveChatDeployment(com.sforce.soap.metadata.LiveChatDeployment.class,true),
  LiveChatSensitiveDataRule(com.sforce.soap.metadata.LiveChatSensitiveDataRule.class,true),
  ManagedTopics(com.sforce.soap.metadata.ManagedTopics.class,true),
  MatchingRule(com.sforce.soap.metadata.MatchingRule.class,true),
  /**
   * getByClass compares classes with equals, not isAssignableFrom. Only the exact class Metadata
   * finds this constant; a class that merely extends it will not be matched here.
   */
  Metadata(com.sforce.soap.metadata.Metadata.class,true),
  MetadataWithContent(com.sforce.soap.metadata.MetadataWithContent.class,true),
  MilestoneType(com.sforce.soap.metadata.MilestoneType.class,true),
  MobileSettings(com.sforce.soap.metadata.MobileSettings.class,false),
  NameSettings(com.sforce.soap.metadata.NameSettings.class,false),
  NamedCredential(com.sforce.soap.metadata.NamedCredential.class,true),
  OpportunitySettings(com.sforce.soap.metadata.OpportunitySettings.class,false),
  OrderSettings(com.sforce.soap.metadata.OrderSettings.class,false),
  Package(com.sforce.soap.metadata.Package.class,true),
  PathAssistant(com.sforce.soap.metadata.PathAssistant.class,true),
  PathAssistantSettings(com.sforce.soap.metadata.PathAssistantSettings.class,false),
  PermissionSet(com.sforce.soap.metadata.PermissionSet.class,true),
  PermissionSetApexClassAccess(com.sforce.soap.metadata.PermissionSetApexClassAccess.class,true),
  PermissionSetApexPageAccess(com.sforce.soap.metadata.PermissionSetApexPageAccess.class,true),
  PermissionSetApplicationVisibility(com.sforce.soap.metadata.PermissionSetApplicationVisibility.class,true),
  PermissionSetCustomPermissions(com.sforce.soap.metadata.PermissionSetCustomPermissions.class,true),
  PermissionSetExternalDataSourceAccess(com.sforce.soap.metadata.PermissionSetExternalDataSourceAccess.class,true),
  PermissionSetFieldPermissions(com.sforce.soap.metadata.PermissionSetFieldPermissions.class,true),
  PermissionSetObjectPermissions(com.sforce.soap.metadata.PermissionSetObjectPermissions.class,true),
  PermissionSetRecordTypeVisibility(com.sforce.soap.metadata.PermissionSetRecordTypeVisibility.class,true),
  PermissionSetTabSetting(com.sforce.soap.metadata.PermissionSetTabSetting.class,true),
  PermissionSetUserPermission(com.sforce.soap.metadata.PermissionSetUserPermission.class,true),
  PicklistValue(com.sforce.soap.metadata.PicklistValue.class,true),
  PlatformCachePartition(com.sforce.soap.metadata.PlatformCachePartition.class,true),
  Portal(com.sforce.soap.metadata.Portal.class,true),
  PostTemplate(com.sforce.soap.metadata.PostTemplate.class,true),
  ProductSettings(com.sforce.soap.metadata.ProductSettings.class,false),
  Profile(com.sforce.soap.metadata.Profile.class,true),
  ProfileActionOverride(com.sforce.soap.metadata.ProfileActionOverride.class,true),
  ProfileApexClassAccess(com.sforce.soap.metadata.ProfileApexClassAccess.class,true),
  ProfileApexPageAccess(com.sforce.soap.metadata.ProfileApexPageAccess.class,true),
  ProfileApplicationVisibility(com.sforce.soap.metadata.ProfileApplicationVisibility.class,true),
  ProfileCustomPermissions(com.sforce.soap.metadata.ProfileCustomPermissions.class,true),
  ProfileExternalDataSourceAccess(com.sforce.soap.metadata.ProfileExternalDataSourceAccess.class,true),
  ProfileFieldLevelSecurity(com.sforce.soap.metadata.ProfileFieldLevelSecurity.class,true),
  ProfileLayoutAssignment(com.sforce.soap.metadata.ProfileLayoutAssignment.class,true),
  ProfileLoginHours(com.sforce.soap.metadata.ProfileLoginHours.class,true),
  ProfileLoginIpRange(com.sforce.soap.metadata.ProfileLoginIpRange.class,true),
  ProfileObjectPermissions(com.sforce.soap.metadata.ProfileObjectPermissions.class,true),
  ProfilePasswordPolicy(com.sforce.soap.metadata.ProfilePasswordPolicy.class,true),
  ProfileRecordTypeVisibility(com.sforce.soap.metadata.ProfileRecordTypeVisibility.class,true),
  ProfileSessionSetting(com.sforce.soap.metadata.ProfileSessionSetting.class,true),
  ProfileTabVisibility(com.sforce.soap.metadata.ProfileTabVisibility.class,true),
  ProfileUserPermission(com.sforce.soap.metadata.ProfileUserPermission.class,true),
  Queue(com.sforce.soap.metadata.Queue.class,true),
  QuickAction(com.sforce.soap.metadata.QuickAction.class,true),
  QuoteSettings(com.sforce.soap.metadata.QuoteSettings.class,false),
  RecordType(com.sforce.soap.metadata.RecordType.class,true),
  RemoteSiteSetting(com.sforce.soap.metadata.RemoteSiteSetting.class,true),
  Report(com.sforce.soap.metadata.Report.class,true),
  ReportFolder(com.sforce.soap.metadata.ReportFolder.class,true),
  ReportType(com.sforce.soap.metadata.ReportType.class,true),
  Role(com.sforce.soap.metadata.Role.class,true),
  SamlSsoConfig(com.sforce.soap.metadata.SamlSsoConfig.class,true),
  Scontrol(com.sforce.soap.metadata.Scontrol.class,true),
  SearchLayouts(com.sforce.soap.metadata.SearchLayouts.class,true),
  SecuritySettings(com.sforce.soap.metadata.SecuritySettings.class,false),
  SharingBaseRule(com.sforce.soap.metadata.SharingBaseRule.class,true),
  SharingReason(com.sforce.soap.metadata.SharingReason.class,true),
  SharingRecalculation(com.sforce.soap.metadata.SharingRecalculation.class,true),
  SharingRules(com.sforce.soap.metadata.SharingRules.class,true),
  SharingSet(com.sforce.soap.metadata.SharingSet.class,true),
  SiteDotCom(com.sforce.soap.metadata.SiteDotCom.class,true),
  Skill(com.sforce.soap.metadata.Skill.class,true),
  StandardValueSet(com.sforce.soap.metadata.StandardValueSet.class,true),
  StandardValueSetTranslation(com.sforce.soap.metadata.StandardValueSetTranslation.class,true),
  State(com.sforce.soap.metadata.State.class,true),
  StaticResource(com.sforce.soap.metadata.StaticResource.class,true),
  SynonymDictionary(com.sforce.soap.metadata.SynonymDictionary.class,true),
  Territory(com.sforce.soap.metadata.Territory.class,true),
  Territory2(com.sforce.soap.metadata.Territory2.class,true),
  Territory2Model(com.sforce.soap.metadata.Territory2Model.class,true),
  Territory2Rule(com.sforce.soap.metadata.Territory2Rule.class,true),
  Territory2Settings(com.sforce.soap.metadata.Territory2Settings.class,false),
  Territory2Type(com.sforce.soap.metadata.Territory2Type.class,true),
  Translations(com.sforce.soap.metadata.Translations.class,true),
  ValidationRule(com.sforce.soap.metadata.ValidationRule.class,true),
  ValueSet(com.sforce.soap.metadata.ValueSet.class,true),
  /**
   * The identifier ValueSetDefinition wraps ValueSetValuesDefinition, so getDisplayName() returns
   * "ValueSetValuesDefinition" rather than the constant's name.
   */
  ValueSetDefinition(com.sforce.soap.metadata.ValueSetValuesDefinition.class,true),
  WaveTemplateBundle(com.sforce.soap.metadata.WaveTemplateBundle.class,true),
  /**
   * Wavexmd stores the same class as the WaveTemplateBundle constant above it, so both report the
   * display name "WaveTemplateBundle" and getMetadataObject creates the same type for either.
   * getByClass(WaveTemplateBundle.class) stops at the first match in declaration order, so it
   * returns WaveTemplateBundle and never Wavexmd.
   */
  Wavexmd(com.sforce.soap.metadata.WaveTemplateBundle.class,true),
  WebLink(com.sforce.soap.metadata.WebLink.class,true),
  CaseSubjectParticle(com.sforce.soap.metadata.CaseSubjectParticle.class,true),
  NetworkBranding(com.sforce.soap.metadata.NetworkBranding.class,true),
  SocialCustomerServiceSettings(com.sforce.soap.metadata.SocialCustomerServiceSettings.class,false),
  TopicsForObjects(com.sforce.soap.metadata.TopicsForObjects.class,true),
  EmbeddedServiceBranding(com.sforce.soap.metadata.EmbeddedServiceBranding.class,true),
  EmbeddedServiceConfig(com.sforce.soap.metadata.EmbeddedServiceConfig.class,true),
  EmbeddedServiceLiveAgent(com.sforce.soap.metadata.EmbeddedServiceLiveAgent.class,true),
  Bot(com.sforce.soap.metadata.Bot.class,true),
  BotVersion(com.sforce.soap.metadata.BotVersion.class,true),
  CMSConnectSource(com.sforce.soap.metadata.CMSConnectSource.class,true),
  FlowCategory(com.sforce.soap.metadata.FlowCategory.class,true),
  LightningBolt(com.sforce.soap.metadata.LightningBolt.class,true),
  MlDomain(com.sforce.soap.metadata.MlDomain.class,true),
  Audience(com.sforce.soap.metadata.Audience.class,true),
  LightningExperienceTheme(com.sforce.soap.metadata.LightningExperienceTheme.class,true),
  OmniChannelSettings(com.sforce.soap.metadata.OmniChannelSettings.class,false),
  PresenceDeclineReason(com.sforce.soap.metadata.PresenceDeclineReason.class,true),
  PresenceUserConfig(com.sforce.soap.metadata.PresenceUserConfig.class,true),
  QueueRoutingConfig(com.sforce.soap.metadata.QueueRoutingConfig.class,true),
  ServiceChannel(com.sforce.soap.metadata.ServiceChannel.class,true),
  ServicePresenceStatus(com.sforce.soap.metadata.ServicePresenceStatus.class,true),
  AccountRelationshipShareRule(com.sforce.soap.metadata.AccountRelationshipShareRule.class,true),
  CustomHelpMenuSection(com.sforce.soap.metadata.CustomHelpMenuSection.class,true),
  EmbeddedServiceFlowConfig(com.sforce.soap.metadata.EmbeddedServiceFlowConfig.class,true),
  LightningComponentBundle(com.sforce.soap.metadata.LightningComponentBundle.class,true),
  RecommendationStrategy(com.sforce.soap.metadata.RecommendationStrategy.class,true),
  RecordActionDeployment(com.sforce.soap.metadata.RecordActionDeployment.class,true),
  PlatformEventChannel(com.sforce.soap.metadata.PlatformEventChannel.class,true),
  OauthCustomScope(com.sforce.soap.metadata.OauthCustomScope.class,true),
  AnimationRule(com.sforce.soap.metadata.AnimationRule.class,true),
  TimeSheetTemplate(com.sforce.soap.metadata.TimeSheetTemplate.class,true),
  CustomNotificationType(com.sforce.soap.metadata.CustomNotificationType.class,true),
  CustomValue(com.sforce.soap.metadata.CustomValue.class,true),
  ManagedContentType(com.sforce.soap.metadata.ManagedContentType.class,true),
  MobileApplicationDetail(com.sforce.soap.metadata.MobileApplicationDetail.class,true),
  Network(com.sforce.soap.metadata.Network.class,true),
  SharingGuestRule(com.sforce.soap.metadata.SharingGuestRule.class,true),
  PlatformEventChannelMember(com.sforce.soap.metadata.PlatformEventChannelMember.class,true),
  CustomMetadataValue(com.sforce.soap.metadata.CustomMetadataValue.class,true),
  /**
   * The flag is set by hand for each constant and is not derived from the name. Settings is true
   * even though most earlier constants whose names end in Settings pass false.
   */
  Settings(com.sforce.soap.metadata.Settings.class,true),
  FieldRestrictionRule(com.sforce.soap.metadata.FieldRestrictionRule.class,true),
  RestrictionRule(com.sforce.soap.metadata.RestrictionRule.class,true),
  FlowScreenField(com.sforce.soap.metadata.FlowScreenField.class,true),
  ForecastingSourceDefinition(com.sforce.soap.metadata.ForecastingSourceDefinition.class,true),
  ForecastingType(com.sforce.soap.metadata.ForecastingType.class,true),
  ForecastingTypeSource(com.sforce.soap.metadata.ForecastingTypeSource.class,true),
  ForecastingTypeObjectListSettings(com.sforce.soap.metadata.ForecastingTypeObjectListSettings.class,true),
  ForecastingObjectListLabelMapping(com.sforce.soap.metadata.ForecastingObjectListLabelMapping.class,true),
  ForecastingObjectListSelectedSettings(com.sforce.soap.metadata.ForecastingObjectListSelectedSettings.class,true),
  ForecastingObjectListSettings(com.sforce.soap.metadata.ForecastingObjectListSettings.class,true),
  ForecastingObjectListUnselectedSettings(com.sforce.soap.metadata.ForecastingObjectListUnselectedSettings.class,true),
  /**
   * This constant and the other Settings-named entries declared after it pass true, unlike the
   * earlier Settings-named entries such as AccountSettings or QuoteSettings, which pass false.
   */
  WorkforceEngagementSettings(com.sforce.soap.metadata.WorkforceEngagementSettings.class,true),
  ServiceSetupAssistantSettings(com.sforce.soap.metadata.ServiceSetupAssistantSettings.class,true),
  EinsteinAgentSettings(com.sforce.soap.metadata.EinsteinAgentSettings.class,true),
  ServiceCloudVoiceSettings(com.sforce.soap.metadata.ServiceCloudVoiceSettings.class,true),
  IPAddressRange(com.sforce.soap.metadata.IPAddressRange.class,true),
  RecordTypePicklistValue(com.sforce.soap.metadata.RecordTypePicklistValue.class,true),
  FlowStageStep(com.sforce.soap.metadata.FlowStageStep.class,true),
  FlowOrchestratedStage(com.sforce.soap.metadata.FlowOrchestratedStage.class,true),
  FlowStageStepAssignee(com.sforce.soap.metadata.FlowStageStepAssignee.class,true),
  CountriesAndStates(com.sforce.soap.metadata.CountriesAndStates.class,true),
  ExternalDataSrcDescriptor(com.sforce.soap.metadata.ExternalDataSrcDescriptor.class,true),
  FlowTest(com.sforce.soap.metadata.FlowTest.class,true),
  MessagingChannel(com.sforce.soap.metadata.MessagingChannel.class,true),
  IdentityProviderSettings(com.sforce.soap.metadata.IdentityProviderSettings.class,true),
  BotBlock(com.sforce.soap.metadata.BotBlock.class,true),
  BotBlockVersion(com.sforce.soap.metadata.BotBlockVersion.class,true),
  NetworkEmailTmplAllowlist(com.sforce.soap.metadata.NetworkEmailTmplAllowlist.class,true),
  OauthTokenExchangeHandler(com.sforce.soap.metadata.OauthTokenExchangeHandler.class,true),
  OauthTokenExchHandlerApp(com.sforce.soap.metadata.OauthTokenExchHandlerApp.class,true),
  ConversationChannelDefinition(com.sforce.soap.metadata.ConversationChannelDefinition.class,true),
  /**
   * ListViewFilter and SharedTo are the only constants passing false whose names do not end in
   * Settings.
   */
  ListViewFilter(com.sforce.soap.metadata.ListViewFilter.class,false),
  SharedTo(com.sforce.soap.metadata.SharedTo.class,false),
  SearchCustomization(com.sforce.soap.metadata.SearchCustomization.class,true),
  SearchOrgWideObjectConfig(com.sforce.soap.metadata.SearchOrgWideObjectConfig.class,true),
  ValueSettings(com.sforce.soap.metadata.ValueSettings.class,true),
  UiFormatSpecificationSet(com.sforce.soap.metadata.UiFormatSpecificationSet.class,true),
  ChoiceList(com.sforce.soap.metadata.ChoiceList.class,true),
  ChoiceListValue(com.sforce.soap.metadata.ChoiceListValue.class,true),
  PublicKeyCertificate(com.sforce.soap.metadata.PublicKeyCertificate.class,true),
  PublicKeyCertificateSet(com.sforce.soap.metadata.PublicKeyCertificateSet.class,true),
  PublicKeyCertificateSetKey(com.sforce.soap.metadata.PublicKeyCertificateSetKey.class,true),
  ConversationVendorInfo(com.sforce.soap.metadata.ConversationVendorInfo.class,true),
  CustomerDataPlatformSettings(com.sforce.soap.metadata.CustomerDataPlatformSettings.class,true),
  LanguageSettings(com.sforce.soap.metadata.LanguageSettings.class,true),
  AnalyticsDashboard(com.sforce.soap.metadata.AnalyticsDashboard.class,true),
  AnalyticsVisualization(com.sforce.soap.metadata.AnalyticsVisualization.class,true),
  AnalyticsWorkspace(com.sforce.soap.metadata.AnalyticsWorkspace.class,true),
  AnalyticsSettings(com.sforce.soap.metadata.AnalyticsSettings.class,true),
  UserEngagementSettings(com.sforce.soap.metadata.UserEngagementSettings.class,true),
  ExternalServiceRegistration(com.sforce.soap.metadata.ExternalServiceRegistration.class,true),
  GenAiFunction(com.sforce.soap.metadata.GenAiFunction.class,true),
  GenAiPlannerBundle(com.sforce.soap.metadata.GenAiPlannerBundle.class,true),
  GenAiPlugin(com.sforce.soap.metadata.GenAiPlugin.class,true),
  ContentTypeBundle(com.sforce.soap.metadata.ContentTypeBundle.class,true),
  BriefcaseRule(com.sforce.soap.metadata.BriefcaseRule.class,true),
  ExtlClntAppMobileSettings(com.sforce.soap.metadata.ExtlClntAppMobileSettings.class,true),
  ExtlClntAppMobileConfigurablePolicies(com.sforce.soap.metadata.ExtlClntAppMobileConfigurablePolicies.class,true),
  ExtlClntAppNotificationSettings(com.sforce.soap.metadata.ExtlClntAppNotificationSettings.class,true),
  ExtlClntAppPushSettings(com.sforce.soap.metadata.ExtlClntAppPushSettings.class,true),
  ExtlClntAppPushConfigurablePolicies(com.sforce.soap.metadata.ExtlClntAppPushConfigurablePolicies.class,true),
  FlowTranslation(com.sforce.soap.metadata.FlowTranslation.class,true),
  FlowStart(com.sforce.soap.metadata.FlowStart.class,true),
  MyDomainSettings(com.sforce.soap.metadata.MyDomainSettings.class,true),
  ExtlClntAppConfigurablePolicies(com.sforce.soap.metadata.ExtlClntAppConfigurablePolicies.class,true),
  ExtlClntAppOauthConfigurablePolicies(com.sforce.soap.metadata.ExtlClntAppOauthConfigurablePolicies.class,true),
  ExternalClientApplication(com.sforce.soap.metadata.ExternalClientApplication.class,true),
  OmniSupervisorConfig(com.sforce.soap.metadata.OmniSupervisorConfig.class,true),
  CallCenterRoutingMap(com.sforce.soap.metadata.CallCenterRoutingMap.class,true),
  LightningOutApp(com.sforce.soap.metadata.LightningOutApp.class,true),
  AccountPlanSettings(com.sforce.soap.metadata.AccountPlanSettings.class,true),
  AccountPlanObjMeasCalcDef(com.sforce.soap.metadata.AccountPlanObjMeasCalcDef.class,true),
  AccountPlanObjMeasCalcCond(com.sforce.soap.metadata.AccountPlanObjMeasCalcCond.class,true),
  /**
   * Declaration order fixes values() order, each ordinal() and which constant getByClass reaches
   * first when classes repeat. Inserting a constant above an existing one shifts the ordinals of
   * everything after it.
   */
  InvocableActionExtension(com.sforce.soap.metadata.InvocableActionExtension.class,true);

  /**
   * Set once per constant and never null for a constant that exists. The constructor dereferences
   * it immediately, so a null would make the enum fail to initialize. Package-private, so code in
   * the same package can read it directly as well as through the getter.
   */
  final Class<?> metadataEntityClass;
  /**
   * Computed once at construction instead of on each getDisplayName call. It can differ from
   * name(), as the DataCategoryGroup and ValueSetDefinition constants show.
   */
  final String displayName;
  /**
   * Fixed per constant by its second constructor argument and read only through
   * isDisplayForListMetadata in the code shown.
   */
  final boolean displayForListMetadata;

  /**
   * Enum constructors are implicitly private. This one runs exactly once per constant, during
   * class initialization, in declaration order.
   */
  MetadataType(Class<?> metadataEntityClass,boolean displayForListMetadata) {
    this.metadataEntityClass = metadataEntityClass;
    // For these top-level classes getSimpleName drops the package. For example,
    // com.sforce.soap.metadata.CustomField yields "CustomField".
    displayName = metadataEntityClass.getSimpleName();
    this.displayForListMetadata = displayForListMetadata;
  }


  /**
   * Performs a linear scan on every call. values() returns a fresh copy of the constant array each
   * time, so the cost grows with the number of constants and there is no cached map. Returns the
   * first constant, in declaration order, whose stored class equals the argument.
   */
  public static MetadataType getByClass(Class<?> clazz) {
    for (MetadataType type : values()) {
      // Exact class identity is required: subclasses, superclasses and interfaces of a stored
      // class never match. Passing null also never matches, because equals(null) is false, so the
      // loop runs to the end.
      if (type.metadataEntityClass.equals(clazz)) {
        return type;
      }
    }

    // Returned both for a class absent from the list and for a null argument. Callers must check
    // for null before calling any method on the result.
    return null;
  }

  /**
   * Returns the class object stored at construction. Callers that receive an instance from
   * getMetadataObject can cast it to this type.
   */
  public Class<?> getMetadataEntityClass() {
    return metadataEntityClass;
  }

  /**
   * Returns the class's simple name computed in the constructor, not the constant's identifier.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Builds a new, empty instance on each call through the class's no-argument constructor, and
   * returns it typed as Object. Class.newInstance throws InstantiationException when the class is
   * abstract, an interface or lacks a no-argument constructor, and IllegalAccessException when
   * that constructor is not accessible. Any exception thrown inside the constructor itself
   * propagates unwrapped rather than through this catch.
   */
  public Object getMetadataObject() throws SalesforceException {
    try {
      return metadataEntityClass.newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      // Both reflective failures are converted into the connector's SalesforceException. The
      // original message is copied and the original exception is kept as the cause, so the root
      // reason stays available in stack traces.
      throw new SalesforceException(e.getMessage(), e);
    }
  }

  /**
   * Returns the per-constant flag set at declaration, which is false for most constants whose
   * names end in Settings, for ListViewFilter and SharedTo, and true for all others.
   */
  public boolean isDisplayForListMetadata() {
    return displayForListMetadata;
  }
}
