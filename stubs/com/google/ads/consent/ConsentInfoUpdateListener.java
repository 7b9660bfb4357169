/* Stand-in for the EU consent SDK's ConsentInfoUpdateListener: told the stored consent status. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
