/*
 * Registry that maps each domain service class to its single instance, filled once in the
 * constructor and kept in insertion order for getDomainServiceList.
 */
package com.raltalix.quavovel.domain.services;

import com.raltalix.quavovel.Quavovel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registro dei servizi di dominio, per tipo.
 */
public class DomainServiceFactory {

    private final Map<Class<?>, IDomainService> services = new LinkedHashMap<>();

    public DomainServiceFactory(Quavovel quavovel) {
        services.put(EvtUserMinimalService.class, new EvtUserMinimalService(quavovel));
    }

    public <T> T getDomainService(Class<T> serviceType) {
        // A class that was never registered gives null, since casting a null reference raises no
        // error.
        return serviceType.cast(services.get(serviceType));
    }

    public Collection<IDomainService> getDomainServiceList() {
        return services.values();
    }
}
