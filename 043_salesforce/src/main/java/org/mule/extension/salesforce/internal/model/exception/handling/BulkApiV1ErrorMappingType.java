/*
 * Maps Bulk API v1 exception code strings to SalesforceErrorType values by matching the code
 * against constant names, ignoring case. Each constant stores its target type, and a static lookup
 * scans every constant for the code.
 */
package org.mule.extension.salesforce.internal.model.exception.handling;

import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.CONNECTIVITY;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.LIMIT_EXCEEDED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.TIMEOUT;

import org.mule.extension.salesforce.internal.error.SalesforceErrorType;

public enum BulkApiV1ErrorMappingType {
        /**
         * Most codes map to INVALID_INPUT; only ExceededQuota, InvalidSessionId and Timeout map to
         * other types.
         */
        ClientInputError(INVALID_INPUT),
        ExceededQuota(LIMIT_EXCEEDED),
        InvalidBatch(INVALID_INPUT),
        InvalidJob(INVALID_INPUT),
        InvalidJobState(INVALID_INPUT),
        InvalidOperation(INVALID_INPUT),
        InvalidSessionId(CONNECTIVITY),
        InvalidUrl(INVALID_INPUT),
        InvalidXML(INVALID_INPUT),
        Timeout(TIMEOUT),
        InvalidVersion(INVALID_INPUT),
        UnsupportedContentType(INVALID_INPUT),
        InvalidEntity(INVALID_INPUT);


        private SalesforceErrorType salesforceErrorType;

        BulkApiV1ErrorMappingType(SalesforceErrorType salesforceErrorType) {
            this.salesforceErrorType = salesforceErrorType;
        }

        public SalesforceErrorType getSalesforceErrorType() {
            return salesforceErrorType;
        }

        /**
         * Linear scan over all constants. For example, "invalidsessionid" matches InvalidSessionId
         * and yields CONNECTIVITY, while an unknown or null code matches nothing and returns null.
         */
        public static SalesforceErrorType getSalesforceErrorType(String exceptionCode) {
            SalesforceErrorType salesforceErrorType = null;
            for (BulkApiV1ErrorMappingType bulkApiV2ErrorMappingType : BulkApiV1ErrorMappingType.values()) {
                if (bulkApiV2ErrorMappingType.name().equalsIgnoreCase(exceptionCode)) {
                    salesforceErrorType = bulkApiV2ErrorMappingType.getSalesforceErrorType();
                    // Constant names are unique, so the first match is the only possible one.
                    break;
                }
            }
            return salesforceErrorType;
        }

    }
