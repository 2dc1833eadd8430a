package com.pridalio.android.audit;

/**
 * Base class of the audit field-name constants (e.g. IapAuditFields); it declares none itself.
 */
public class AuditFields {
}
