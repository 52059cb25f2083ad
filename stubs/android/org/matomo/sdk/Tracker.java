/*
 * Stand-in for Matomo's Android tracker (org.matomo.sdk), which no registry here serves. It sends
 * nothing: each hit it is given is kept in memory, in order.
 */
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final List<String> hits = new ArrayList<>();

    public synchronized void track(String hit) {
        hits.add(hit);
    }

    /** The hits tracked so far, as "event:category/action" or "screen:path/title". */
    public synchronized List<String> getHits() {
        return new ArrayList<>(hits);
    }
}
