package com.raltalix.quavovel.domain.models;

/**
 * Documento del repository dell'evento.
 */
public class FsEntry extends DomainModel {

    private String NodeId;
    private String Descrizione;
    private String Url;

    public String getNodeId() {
        return NodeId;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public String getUrl() {
        return Url;
    }
}
