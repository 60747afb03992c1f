/*
 * Stand-in for the IAB Open Measurement SDK (an ad measurement service), which no registry serves.
 * It only writes what it is given to the Android log under the tag "OMID".
 */
package com.iab.omid.library.gameloft.adsession;

public final class AdSessionConfiguration {
    final String description;

    private AdSessionConfiguration(String description) {
        this.description = description;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(creativeType + " " + impressionType + " impression owner " + impressionOwner + " media events owner " + mediaEventsOwner);
    }
}
