/*
 * Maps one event user to an ORMLite table row and to Gson output: every field carries
 * @DatabaseField and @Expose, and Id is the id column. Fields without a columnName get ORMLite's
 * default column name, taken from the field name. Getters return "" for null strings.
 * getInsertType turns the stored number into an enum, and isHostess classifies the account from
 * the User field.
 */
package com.raltalix.quavovel.domain.models;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class EvtUserSuper extends DomainModel {

    /**
     * getInsertType indexes values() by IdInsertType, so each constant's position is its stored
     * number: 0 is Undefined, 3 is RegistrationForm and 6 is CheckIn. Reordering or inserting
     * constants changes the meaning of saved rows.
     */
    public enum EvtUserInsertType {
        Undefined, CMS_Manual, CMS_Import, RegistrationForm, API, APP, CheckIn
    }

    /**
     * id = true makes this the table's id column without generatedId, so the value must come with
     * the data.
     */
    @Expose
    @DatabaseField(id = true, columnName = "id")
    private long Id;

    @Expose
    @DatabaseField(columnName = "id_evento")
    private long IdEvento;

    @Expose
    @DatabaseField(columnName = "nome")
    private String Nome;

    @Expose
    @DatabaseField(columnName = "cognome")
    private String Cognome;

    @Expose
    @DatabaseField(columnName = "full_name")
    private String FullName;

    @Expose
    @DatabaseField(columnName = "reversed_full_name")
    private String ReversedFullName;

    @Expose
    @DatabaseField(columnName = "picture_url")
    private String PictureUrl;

    @Expose
    @DatabaseField(columnName = "qr_code")
    private String QrCode;

    @Expose
    @DatabaseField(columnName = "date_first_login")
    private Date DateFirstLogin;

    /**
     * Position in EvtUserInsertType, read by getInsertType.
     */
    @Expose
    @DatabaseField(columnName = "id_insert_type")
    private int IdInsertType;

    @Expose
    @DatabaseField()
    private String Facebook;

    @Expose
    @DatabaseField()
    private String groups;

    @Expose
    @DatabaseField()
    private String Twitter;

    @Expose
    @DatabaseField()
    private String Linkedin;

    @Expose
    @DatabaseField(columnName = "google_plus")
    private String GooglePlus;

    @Expose
    @DatabaseField()
    private String Instagram;

    @Expose
    @DatabaseField()
    private String Youtube;

    @Expose
    @DatabaseField()
    private String Url;

    @Expose
    @DatabaseField()
    private String Email;

    @Expose
    @DatabaseField()
    private String Azienda;

    @Expose
    @DatabaseField()
    private String Ruolo;

    @Expose
    @DatabaseField()
    private String Tag;

    @Expose
    @DatabaseField()
    private boolean Chat;

    @Expose
    @DatabaseField()
    private String User;

    public long getId() {
        return Id;
    }

    public String getNome() {
        return Nome != null ? Nome : "";
    }

    public String getCognome() {
        return Cognome != null ? Cognome : "";
    }

    public String getPictureUrl() {
        return PictureUrl != null ? PictureUrl : "";
    }

    public long getIdEvento() {
        return IdEvento;
    }

    public Date getDateFirstLogin() {
        return DateFirstLogin;
    }

    public String getFullName() {
        return FullName != null ? FullName : "";
    }

    public String getReversedFullName() {
        return ReversedFullName != null ? ReversedFullName : "";
    }

    public String getGroups() {
        return groups != null ? groups : "";
    }

    public String getEmail() {
        return Email != null ? Email : "";
    }

    public String getAzienda() {
        return Azienda != null ? Azienda : "";
    }

    public String getRuolo() {
        return Ruolo != null ? Ruolo : "";
    }

    public String getTag() {
        return Tag != null ? Tag : "";
    }

    public boolean isChat() {
        return Chat;
    }

    public String getUser() {
        return User != null ? User : "";
    }

    public String getQrCode() {
        return QrCode != null ? QrCode : "";
    }

    public String getTwitter() {
        return Twitter != null ? Twitter : "";
    }

    public String getFacebook() {
        return Facebook != null ? Facebook : "";
    }

    public String getLinkedin() {
        return Linkedin != null ? Linkedin : "";
    }

    public String getGooglePlus() {
        return GooglePlus != null ? GooglePlus : "";
    }

    public String getYoutube() {
        return Youtube != null ? Youtube : "";
    }

    public String getInstagram() {
        return Instagram != null ? Instagram : "";
    }

    public String getUrl() {
        return Url != null ? Url : "";
    }

    public EvtUserInsertType getInsertType() {
        // Values 0 to 6 map to a constant; any other value, such as a negative number, throws
        // ArrayIndexOutOfBoundsException.
        return EvtUserInsertType.values()[IdInsertType];
    }

    public boolean isHostess() {
        // The prefixes are checked without regard to case: "Hostess01" and "STAFF_x" match.
        // "admin" must match the whole value, so "administrator" does not. A null User counts as
        // "" and gives false.
        return getUser().toLowerCase().startsWith("hostess") || getUser().toLowerCase().startsWith("staff") || getUser().equalsIgnoreCase("admin");
    }
}
