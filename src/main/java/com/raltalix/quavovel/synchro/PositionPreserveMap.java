package com.raltalix.quavovel.synchro;

import java.util.LinkedHashMap;

/**
 * Mappa che conserva l'ordine di inserimento dei campi.
 */
public class PositionPreserveMap extends LinkedHashMap<String, Object> {
}
