/* Stand-in for the EU consent SDK's ConsentForm: a plain AlertDialog asking which ads the user agrees to. */
package com.google.ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() {
        };
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /** Posts onConsentFormLoaded() to the main looper, or onConsentFormError without a privacy URL. */
    public void load() {
        // Nothing is fetched in this stub: the form counts as loaded once the main looper runs,
        // whereas the SDK's form first loads its page into a WebView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (privacyUrl == null) {
                    listener.onConsentFormError("No privacy policy URL was given.");
                    return;
                }
                loaded = true;
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, with a button for each option the builder asked
     * for, and calls onConsentFormOpened(). A choice stores the status in ConsentInformation and
     * calls onConsentFormClosed(status, false).
     */
    public void show() {
        if (!loaded) {
            listener.onConsentFormError("The consent form is not loaded.");
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onConsentFormError("The consent form needs a running Activity to show.");
            return;
        }
        // A plain AlertDialog with labelled buttons stands in here for the SDK's web-page consent
        // dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("This app is kept free by ads. Choose the ads you agree to see. "
                        + "How your data is used: " + privacyUrl)
                .setCancelable(false);
        if (personalizedOption) {
            dialog.setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.PERSONALIZED);
                }
            });
        }
        if (nonPersonalizedOption) {
            dialog.setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.NON_PERSONALIZED);
                }
            });
        }
        dialog.show();
        listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        /** Throws when neither ads option was asked for, as the dialog would have no way out. */
        public ConsentForm build() {
            if (!personalizedOption && !nonPersonalizedOption) {
                throw new IllegalArgumentException(
                        "Ask for at least one of the personalized and non-personalized options");
            }
            return new ConsentForm(this);
        }
    }
}
