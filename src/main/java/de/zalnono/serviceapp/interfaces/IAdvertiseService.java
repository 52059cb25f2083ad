package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.Advertise;

import java.util.Map;

/**
 * The caller supplies the ad space entries; one Advertise comes back through callback.
 */
public interface IAdvertiseService {
    void advertise(Map<String, String> adSpaceIds, ICallback<Advertise> callback);
}
