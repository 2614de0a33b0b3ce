// Stand-in for the ad library com.rxdroider.adpps, which no registry serves: settings that the app's Claves fills.
package com.rxdroider.adpps.settings.models;

public interface IStartApp {
    String appID();
    String developerID();
}
