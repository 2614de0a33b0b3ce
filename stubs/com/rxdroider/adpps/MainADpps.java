// Stand-in for the ad library com.rxdroider.adpps, which no registry serves: no network, no ads.
package com.rxdroider.adpps;

/**
 * The activity that the app's launcher screen extends.
 */
public class MainADpps extends ActivityADpps {
}
