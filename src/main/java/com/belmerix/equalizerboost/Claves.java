/*
 * Supplies the ad and backend library's settings interfaces with their keys and identifiers. Each
 * method returns a fixed string literal, and the class holds no state, so calls can come in any
 * order and any number of times. The library reads these values through the interface methods;
 * nothing in this class computes or checks them.
 */
package com.belmerix.equalizerboost;

import com.rxdroider.adpps.settings.models.IAdMob;
import com.rxdroider.adpps.settings.models.IAppNext;
import com.rxdroider.adpps.settings.models.IFacebook;
import com.rxdroider.adpps.settings.models.IParse;
import com.rxdroider.adpps.settings.models.IStartApp;
import com.rxdroider.adpps.settings.models.ITapJoy;
import com.rxdroider.adpps.settings.models.ITappx;

public class Claves implements IParse, IStartApp, IAppNext, IAdMob, ITappx, ITapJoy, IFacebook {

    @Override
    public String appID() {
        return "YOUR_STARTAPP_APP_ID";
    }

    @Override
    public String developerID() {
        return "YOUR_STARTAPP_DEVELOPER_ID";
    }


    @Override
    public String applicationKey() {
        return "YOUR_PARSE_APPLICATION_KEY";
    }

    @Override
    public String clientKey() {
        return "YOUR_PARSE_CLIENT_KEY";
    }

    @Override
    public String placement_id() {
        return "YOUR_APPNEXT_PLACEMENT_ID";
    }

    /**
     * Unlike the other methods, this returns a literal that names a query class rather than a key.
     */
    @Override
    public String classQuery() {
        return "v3_7_9Apps";
    }

    @Override
    public String key_tappx() {
        return "YOUR_TAPPX_KEY";
    }

    @Override
    public String bannerKey() {
        return "YOUR_ADMOB_BANNER_UNIT_ID";
    }

    @Override
    public String interstitialKey() {
        return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    }

    @Override
    public String tapjoy_sdk_key() {
        return "YOUR_TAPJOY_SDK_KEY";
    }


    @Override
    public String fb_placement_id_interstitial() {
        return "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    }

    @Override
    public String fb_placement_id_banner() {
        return "YOUR_FB_BANNER_PLACEMENT_ID";
    }

}
