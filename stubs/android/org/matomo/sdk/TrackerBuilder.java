/*
 * Stand-in for Matomo's TrackerBuilder (see Tracker): takes the endpoint and site id, which the
 * stand-in tracker does not use as it sends nothing.
 */
package org.matomo.sdk;

public class TrackerBuilder {

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder();
    }

    public Tracker build() {
        return new Tracker();
    }
}
