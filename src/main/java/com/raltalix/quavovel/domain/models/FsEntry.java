/*
 * Event repository document holding a node id and a description, exposed through getters only.
 */
package com.raltalix.quavovel.domain.models;

/**
 * Documento del repository dell'evento.
 */
public class FsEntry extends DomainModel {

    private String NodeId;
    private String Descrizione;

    public String getNodeId() {
        return NodeId;
    }

    public String getDescrizione() {
        return Descrizione;
    }
}
