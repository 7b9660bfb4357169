/* Stand-in for the EU consent SDK's ConsentStatus: which ads the user agreed to. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
