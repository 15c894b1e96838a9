// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads); the code names its class
// only.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
