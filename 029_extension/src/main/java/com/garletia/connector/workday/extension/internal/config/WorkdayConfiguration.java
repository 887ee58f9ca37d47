/*
 * Defines the Mule extension configuration named "config", which binds three connection providers,
 * the operation classes and two message sources to one set of shared settings. Users set a time
 * zone, an optional encoding and a response timeout with its unit, and the runtime injects its
 * default encoding. In the Initialisable lifecycle step, initialise copies that runtime default
 * into encoding when the user gave none, so getEncoding is only complete after initialisation.
 * getVersion, getTimeZone and getEncoding implement WorkdayConfig, while the two timeout getters
 * are plain public accessors returning the stored amount and unit.
 */
package com.garletia.connector.workday.extension.internal.config;

import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayBasicAuthConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayOAuthCodeConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayX509AuthConnectionProvider;
import com.garletia.connector.workday.extension.internal.operation.ACAPartnerIntegrationsOperations;
import com.garletia.connector.workday.extension.internal.operation.AbsenceManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.AcademicAdvisingOperations;
import com.garletia.connector.workday.extension.internal.operation.AcademicFoundationOperations;
import com.garletia.connector.workday.extension.internal.operation.AdmissionsOperations;
import com.garletia.connector.workday.extension.internal.operation.AdoptionOperations;
import com.garletia.connector.workday.extension.internal.operation.BenefitsAdministrationOperations;
import com.garletia.connector.workday.extension.internal.operation.CampusEngagementOperations;
import com.garletia.connector.workday.extension.internal.operation.CashManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.CompensationOperations;
import com.garletia.connector.workday.extension.internal.operation.CompensationReviewOperations;
import com.garletia.connector.workday.extension.internal.operation.DriveOperations;
import com.garletia.connector.workday.extension.internal.operation.DynamicDocumentGenerationOperations;
import com.garletia.connector.workday.extension.internal.operation.ExternalIntegrationsOperations;
import com.garletia.connector.workday.extension.internal.operation.FinancialAidOperations;
import com.garletia.connector.workday.extension.internal.operation.FinancialManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.HumanResourcesOperations;
import com.garletia.connector.workday.extension.internal.operation.IdentityManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.IntegrationsOperations;
import com.garletia.connector.workday.extension.internal.operation.InventoryOperations;
import com.garletia.connector.workday.extension.internal.operation.LearningOperations;
import com.garletia.connector.workday.extension.internal.operation.MetadataTranslationsOperations;
import com.garletia.connector.workday.extension.internal.operation.MomentsOperations;
import com.garletia.connector.workday.extension.internal.operation.NotificationOperations;
import com.garletia.connector.workday.extension.internal.operation.OrgStudioOperations;
import com.garletia.connector.workday.extension.internal.operation.PayrollCANOperations;
import com.garletia.connector.workday.extension.internal.operation.PayrollFRAOperations;
import com.garletia.connector.workday.extension.internal.operation.PayrollGBROperations;
import com.garletia.connector.workday.extension.internal.operation.PayrollInterfaceOperations;
import com.garletia.connector.workday.extension.internal.operation.PayrollOperations;
import com.garletia.connector.workday.extension.internal.operation.PerformanceManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.ProfessionalServicesAutomationOperations;
import com.garletia.connector.workday.extension.internal.operation.RecruitingOperations;
import com.garletia.connector.workday.extension.internal.operation.ResourceManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.RevenueManagementOperations;
import com.garletia.connector.workday.extension.internal.operation.SchedulingOperations;
import com.garletia.connector.workday.extension.internal.operation.SettlementServicesOperations;
import com.garletia.connector.workday.extension.internal.operation.StaffingOperations;
import com.garletia.connector.workday.extension.internal.operation.StudentCoreOperations;
import com.garletia.connector.workday.extension.internal.operation.StudentFinanceOperations;
import com.garletia.connector.workday.extension.internal.operation.StudentRecordsOperations;
import com.garletia.connector.workday.extension.internal.operation.StudentRecruitingOperations;
import com.garletia.connector.workday.extension.internal.operation.StudentTransferCreditOperations;
import com.garletia.connector.workday.extension.internal.operation.TalentOperations;
import com.garletia.connector.workday.extension.internal.operation.TenantDataTranslationOperations;
import com.garletia.connector.workday.extension.internal.operation.TimeTrackingOperations;
import com.garletia.connector.workday.extension.internal.operation.WorkdayConnectOperations;
import com.garletia.connector.workday.extension.internal.operation.WorkdayExtensibilityOperations;
import com.garletia.connector.workday.extension.internal.operation.WorkforcePlanningOperations;
import com.garletia.connector.workday.extension.internal.operation.sidecar.CreateObjectOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.CreateWorkerOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.GetCustomerByIdOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.GetObjectOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.GetWorkerDetailsByIdOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.UpdateJobRequisitionOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.UpdateObjectOperation;
import com.garletia.connector.workday.extension.internal.source.ModifiedObjectsSource;
import com.garletia.connector.workday.extension.internal.source.sidecar.NewOrUpdatedRecordsSource;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.DefaultEncoding;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;

/**
 * This class represents an extension configuration, values set in this class are commonly used across multiple operations since
 * they represent something core from the extension.
 */
@ConnectionProviders({WorkdayBasicAuthConnectionProvider.class, WorkdayX509AuthConnectionProvider.class,
    WorkdayOAuthCodeConnectionProvider.class})
@Operations({AbsenceManagementOperations.class, AcademicAdvisingOperations.class, AcademicFoundationOperations.class,
    ACAPartnerIntegrationsOperations.class,
    AdmissionsOperations.class,
    BenefitsAdministrationOperations.class, CampusEngagementOperations.class, CashManagementOperations.class,
    CompensationOperations.class,
    CompensationReviewOperations.class, DynamicDocumentGenerationOperations.class,
    ExternalIntegrationsOperations.class, DriveOperations.class,
    OrgStudioOperations.class,
    MetadataTranslationsOperations.class,
    FinancialAidOperations.class, FinancialManagementOperations.class, GetCustomerByIdOperation.class,
    GetWorkerDetailsByIdOperation.class,
    HumanResourcesOperations.class, IdentityManagementOperations.class, IntegrationsOperations.class,
    InventoryOperations.class,
    NotificationOperations.class, PayrollOperations.class, PayrollCANOperations.class, PayrollFRAOperations.class,
    PayrollGBROperations.class,
    PayrollInterfaceOperations.class, ProfessionalServicesAutomationOperations.class,
    PerformanceManagementOperations.class, RecruitingOperations.class, ResourceManagementOperations.class,
    RevenueManagementOperations.class,
    SchedulingOperations.class, SettlementServicesOperations.class, StaffingOperations.class, StudentCoreOperations.class,
    StudentFinanceOperations.class,
    StudentRecordsOperations.class, StudentRecruitingOperations.class, StudentTransferCreditOperations.class,
    TalentOperations.class,
    TenantDataTranslationOperations.class, TimeTrackingOperations.class, WorkdayConnectOperations.class,
    WorkforcePlanningOperations.class,
    WorkdayExtensibilityOperations.class, LearningOperations.class, AdoptionOperations.class, MomentsOperations.class,
    CreateWorkerOperation.class,
    UpdateJobRequisitionOperation.class, CreateObjectOperation.class, UpdateObjectOperation.class, GetObjectOperation.class})
@Configuration(name = "config")
@Sources({
    // ModifiedObjectsSource is registered through the Sources annotation from the
    // org.mule.runtime.extension.api package.
    ModifiedObjectsSource.class
})
@org.mule.sdk.api.annotation.Sources({
    // NewOrUpdatedRecordsSource is registered through the Mule SDK API's own Sources annotation
    // instead; both annotations on this class contribute sources to the same configuration, so a
    // new source class has to be listed in one of them to be exposed.
    NewOrUpdatedRecordsSource.class
})
public class WorkdayConfiguration implements WorkdayConfig, Initialisable {

  // When left unset the runtime supplies "UTC"; the value is kept as a raw string and getTimeZone
  // hands it back unchanged, since nothing in this class parses or checks the "UTC+01:00" form.
  // ExcludeFromConnectivitySchema leaves it, like the other user parameters here, out of the
  // connectivity schema.
  @Parameter
  @Optional(defaultValue = "UTC")
  @Example("UTC+01:00")
  @Summary("Choose your timezone. Time zone needs to be in the format 'UTC+01:00'")
  @ExcludeFromConnectivitySchema
  private String timeZone;

  // Not a user parameter: the runtime injects its default encoding here, and it is read only by
  // initialise as the fallback for encoding.
  @DefaultEncoding
  private String defaultEncoding;

  // Has no default value, so it stays null when the user omits it, until initialise replaces it;
  // an explicit value such as UTF-8 always wins over the runtime default.
  @Parameter
  @Optional
  @Summary("Value which overrides default runtime encoding value. " +
      "The value has to be one of the standard encoding values, e.g. UTF-8.")
  @ExcludeFromConnectivitySchema
  private String encoding;

  /**
   * Version of Workday API
   */
  @Override
  public String getVersion() {
    // Hard-coded, so every configuration instance reports the same API version whatever the user
    // sets; targeting another version means changing this literal.
    return "v46.0";
  }

  @Override
  public String getTimeZone() {
    // Not null when the runtime built the configuration, because the optional default fills in
    // "UTC".
    return timeZone;
  }

  @Override
  public void initialise() throws InitialisationException {
    // The null check keeps a user-chosen encoding and fills only the gap. Example: encoding unset
    // with a runtime default of UTF-8 gives UTF-8, while encoding set to ISO-8859-1 stays
    // ISO-8859-1.
    if (encoding == null) {
      encoding = defaultEncoding;
    }
  }

  @Override
  public String getEncoding() {
    // Returns the user value or, after initialise, the runtime default; if called before
    // initialise with no user value, it returns null.
    return encoding;
  }

  // Amount only, meaningless without responseTimeoutUnit. Expressions are not supported, so the
  // value is fixed when the configuration is created rather than evaluated per event. With both
  // defaults the timeout is 60 SECONDS, that is one minute.
  @Parameter
  @Optional(defaultValue="60")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @DisplayName("Response Timeout")
  @Summary("The time to wait for a response.")
  @Placement(tab = "Advanced", order = 9)
  @ExcludeFromConnectivitySchema
  private Integer responseTimeout;
  
  // A java.util.concurrent.TimeUnit constant given by its enum name; with the default amount,
  // SECONDS means 60 s, while MILLISECONDS would turn the same 60 into 60 ms.
  @Parameter
  @Optional(defaultValue="SECONDS")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @DisplayName("Response Timeout Unit")
  @Summary("The unit for Response timeout")
  @Placement(tab = "Advanced", order = 10)
  @ExcludeFromConnectivitySchema
  private TimeUnit responseTimeoutUnit;

  // Returns the boxed value as stored, with no unit applied; callers combine it with
  // getResponseTimeoutUnit, for example TimeUnit.SECONDS.toMillis(60) yields 60000 for the
  // defaults.
  public Integer getResponseTimeout() {
    return responseTimeout;
  }

  // Pairs with getResponseTimeout; neither getter converts units, so each caller does its own
  // conversion.
  public TimeUnit getResponseTimeoutUnit() {
    return responseTimeoutUnit;
  }
  
  
}
