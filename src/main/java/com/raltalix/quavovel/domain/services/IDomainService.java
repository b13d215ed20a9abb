package com.raltalix.quavovel.domain.services;

/**
 * Marker dei servizi di dominio registrati in DomainServiceFactory.
 */
public interface IDomainService {
}
