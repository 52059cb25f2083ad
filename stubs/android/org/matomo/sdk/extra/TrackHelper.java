/*
 * Stand-in for Matomo's TrackHelper (see org.matomo.sdk.Tracker): builds event and screen hits and
 * hands them to a tracker.
 */
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder("event:" + category + "/" + action);
    }

    public ScreenBuilder screen(String path) {
        return new ScreenBuilder(path);
    }

    public static class EventBuilder {
        private final String hit;

        EventBuilder(String hit) {
            this.hit = hit;
        }

        public void with(Tracker tracker) {
            tracker.track(hit);
        }
    }

    public static class ScreenBuilder {
        private final String path;
        private String title;

        ScreenBuilder(String path) {
            this.path = path;
        }

        public ScreenBuilder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * The hit is recorded as one plain string, with "null" for a missing title. Matomo's
         * helper instead hands the tracker a TrackMe.
         */
        public void with(Tracker tracker) {
            tracker.track("screen:" + path + "/" + title);
        }
    }
}
