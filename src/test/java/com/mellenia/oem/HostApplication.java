package com.mellenia.oem;

/**
 * The app as the host starts it (src/test/resources/robolectric.properties): a phone trusts the
 * stand-in exchange's certificate before the app process starts, so the stand-in runs and is
 * trusted before the app builds the clients it keeps (BTMarket's signed client is built here).
 */
public class HostApplication extends MelleniaApplication {
    @Override
    public void onCreate() {
        StandIn.server();
        super.onCreate();
    }
}
