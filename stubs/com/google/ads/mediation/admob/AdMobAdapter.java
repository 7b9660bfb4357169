/* Stand-in for AdMob's AdMobAdapter: only a class to key network extras in AdRequest.Builder. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
