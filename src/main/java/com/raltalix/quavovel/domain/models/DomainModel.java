package com.raltalix.quavovel.domain.models;

import java.io.Serializable;

/**
 * Base comune dei modelli di dominio.
 */
public abstract class DomainModel implements Serializable {
}
