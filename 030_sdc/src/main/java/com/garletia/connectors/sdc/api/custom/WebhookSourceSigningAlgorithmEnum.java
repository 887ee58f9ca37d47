package com.garletia.connectors.sdc.api.custom;

/**
 * HMAC algorithms a Data Action target signs with; each name is the JCA Mac algorithm name.
 */
public enum WebhookSourceSigningAlgorithmEnum {
  HmacSHA256, HmacSHA384, HmacSHA512
}
