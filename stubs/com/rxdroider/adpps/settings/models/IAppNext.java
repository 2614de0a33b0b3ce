// Stand-in for the ad library com.rxdroider.adpps, which no registry serves: settings that the app's Claves fills.
package com.rxdroider.adpps.settings.models;

public interface IAppNext {
    String placement_id();
}
