package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.Advertise;

import java.util.Map;

/**
 * The caller supplies the location entries; one Advertise comes back through callback.
 */
public interface IAdvertiseService {
    void advertise(Map<String, String> location, ICallback<Advertise> callback);
}
