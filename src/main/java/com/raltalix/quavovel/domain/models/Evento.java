/*
 * Holds one event's settings: identity, dates, texts, images, colors, service keys, languages,
 * time zones and visibility flags. Only Id and Password have setters here; other fields are read
 * through getters, and many have none. Several getters adjust raw values for callers. Many string
 * getters turn null into "", color getters add a leading "#", and two methods pick a value out of
 * the comma-separated time zone and language lists.
 */
package com.raltalix.quavovel.domain.models;

import com.raltalix.quavovel.application.ApplicationData_V2;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class Evento implements Serializable  {

    private long Id;
    private String Codice;
    private long IdCliente;

    private String DataEventoShort;

    private Date DataEvento;
    private String DataFineEventoShort;

    private Date DataFineEvento;
    private String IconaEvento;
    private String Sfondo;

    private String Splashscreen;

    private String DenominazioneConLinguaDefault;
    private String DescrizioneConLinguaDefault;
    private String Denominazione;
    private String ClienteEDenominazioneConLinguaDefault;
    private String Descrizione;

    private String WebUrl;
    private String LogoCredits;
    private String GoogleAnalitics;

    private String UrlInstallationPage;
    private String ParseAppKey;
    private String ParseJavascriptKey;
    private String ParseMasterKey;
    private String ParseClientKey;

    private String OneSignalAppKey;
    private String OneSignalRESTKey;

    /**
     * Public, unlike the other fields, and also returned by getQuavovelAppKey and
     * getQuavovelClientKey.
     */
    public String QuavovelAppKey;
    public String QuavovelClientKey;

    private String Header1;
    private String Header2;
    private String Header3;

    /**
     * Color fields may be stored without a leading "#"; their getters add it.
     */
    private String TopBar;
    private String BgCellColor;

    private String FontColor;
    private String TopBarIconColor;
    private String CellFontColor;

    private String BgTextColor;
    /**
     * Comma-separated language codes; getLinguaEvento falls back to the first one.
     */
    private String Languages;
    private boolean EventoPrivato;
    private boolean Autenticazione;
    private String Password;

    private String SfondoInterne;
    private String HeaderInterne;

    private boolean AbilitaStatistiche;

    private boolean VisibleInGenericApp;
    private String EventPlaceDescription;
    private String CoordinateEvento;

    /**
     * Comma-separated IANA zone ids; getTimeZoneIANADefault returns the first one.
     */
    private String TimeZoneIANA;
    private String TimeZoneId;

    private boolean arePushNotificationsEnabled;

    private boolean Visibile;
    private boolean HasAndroidApp;
    private boolean HasIOSApp;
    private String UrlAndroidApp;
    private String UrlIOSApp;

    public String getDenominazione() {
        return Denominazione;
    }

    public String getSfondo() {
        return Sfondo;
    }

    public String getHeader1() {
        // Header, Codice, OneSignal and similar getters return "" for null, while getSfondo,
        // getSplashscreen, getPassword and others return the raw field, which may be null.
        return Header1 != null ? Header1 : "";
    }

    public String getHeader2() {
        return Header2 != null ? Header2 : "";
    }

    public long getId() {
        return Id;
    }

    public String getCodice() {
        return Codice != null ? Codice : "";
    }

    public void setId(long id) {
        Id = id;
    }

    public String getSplashscreen() {
        return Splashscreen;
    }

    public String getFontColor() {
        // For example, "FF0000" becomes "#FF0000", "#FF0000" stays as it is, and null or empty
        // gives "". The same steps are repeated in getTopBar, getBgCellColor, getBgTextColor,
        // getTopBarIconColor and getCellFontColor.
        String fc =  FontColor != null ? FontColor : "";
        if(!fc.isEmpty() && !fc.startsWith("#")) {
            fc = "#" + fc;
        }
        return fc;
    }

    public Date getDataEvento() {
        return DataEvento;
    }

    public String getGoogleAnalitics() {
        return GoogleAnalitics;
    }

    public String getDenominazioneConLinguaDefault() {
        return DenominazioneConLinguaDefault;
    }

    public Date getDataFineEvento() {
        return DataFineEvento;
    }

    public String getIconaEvento() {
        return IconaEvento;
    }

    public boolean isEventoPrivato() {
        return EventoPrivato;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean isAbilitaStatistiche() {
        return AbilitaStatistiche;
    }

    public String getEventPlaceDescription() {
        return EventPlaceDescription;
    }

    public String getParseAppKey() {
        return ParseAppKey;
    }

    public String getOneSignalAppKey() {
        return OneSignalAppKey != null ? OneSignalAppKey : "";
    }

    public String getOneSignalRESTKey() {
        return OneSignalRESTKey != null ? OneSignalRESTKey : "";
    }

    public String getLanguages() {
        return Languages;
    }

    public String getTopBar() {
        String tb = TopBar != null ? TopBar : "";
        if(!tb.isEmpty() && !tb.startsWith("#")) {
            tb = "#" + tb;
        }
        return tb;
    }

    public String getBgCellColor() {
        String tb = BgCellColor != null ? BgCellColor : "";
        if(!tb.isEmpty() && !tb.startsWith("#")) {
            tb = "#" + tb;
        }
        return tb;
    }

    public String getBgTextColor() {
        String tb = BgTextColor != null ? BgTextColor : "";
        if(!tb.isEmpty() && !tb.startsWith("#")) {
            tb = "#" + tb;
        }
        return tb;
    }

    public boolean isAutenticazione() {
        return Autenticazione;
    }

    public String getSfondoInterne() {
        return SfondoInterne;
    }

    public String getHeaderInterne() {
        return HeaderInterne != null ? HeaderInterne : "";
    }

    public String getTopBarIconColor() {
        String tb = TopBarIconColor != null ? TopBarIconColor : "";
        if(!tb.isEmpty() && !tb.startsWith("#")) {
            tb = "#" + tb;
        }
        return tb;
    }

    public String getParseMasterKey() {
        return ParseMasterKey;
    }

    public String getCellFontColor() {
        String tb = CellFontColor != null ? CellFontColor : "";
        if(!tb.isEmpty() && !tb.startsWith("#")) {
            tb = "#" + tb;
        }
        return tb;
    }

    public boolean hasSplashscreen() {
        // A name made only of whitespace counts as no splash screen, unlike getSplashscreen, which
        // returns the raw value.
        return Splashscreen != null && !Splashscreen.trim().isEmpty();
    }

    public String getUrlInstallationPage() {
        return UrlInstallationPage != null ? UrlInstallationPage : "";
    }

    public String getTimeZoneId() {
        return TimeZoneId;
    }

    public String getTimeZoneIANA() {
        return TimeZoneIANA;
    }

    public String getTimeZoneIANADefault() {
        // For example, "Europe/Rome,Europe/London" gives "Europe/Rome", and a value without commas
        // is returned whole. A null field throws NullPointerException here, since there is no
        // catch.
        String[] zones = getTimeZoneIANA().split(",");
        return zones[0];
    }

    public String getLinguaEvento(ApplicationData_V2 applicationData) {
        try {
            // A null Languages throws here, and the catch falls back to the device language in
            // upper case, such as "IT".
            String[] langs = getLanguages().split(",");
            // Only a value made of commas alone, such as ",", splits into no items, because split
            // drops trailing empty strings.
            if(langs.length == 0) {
                return Locale.getDefault().getLanguage().toUpperCase();
            } else if(langs.length == 1) {
                return langs[0];
            }
            for(String lang : langs) {
                // The match ignores case but does not trim. With "IT,EN" and LINGUA "en", the
                // result is "EN", spelled as in Languages; with "IT, EN", the entry " EN" never
                // matches.
                if(lang.equalsIgnoreCase(applicationData.LINGUA)) {
                    return lang;
                }
            }
            // With no match, the first code is returned: for example, LINGUA "fr" with "IT,EN"
            // gives "IT".
            return langs[0];
        } catch(Throwable tw) {
            return Locale.getDefault().getLanguage().toUpperCase();
        }
    }

    public String getQuavovelAppKey() {
        return QuavovelAppKey;
    }

    public String getQuavovelClientKey() {
        return QuavovelClientKey;
    }

    public long getIdCliente() {
        return IdCliente;
    }
}
