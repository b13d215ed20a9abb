/*
 * Holds the app-wide feature flags and settings as public mutable fields with built-in defaults,
 * which other code reads and overwrites directly. Quavovel creates one instance at startup and
 * then lets customizeEventParameters change selected flags. reset() puts most fields back to the
 * values they start with. It leaves FLASH_TEXT, FLASH_ON_TIME, GRUPPO_0_ID,
 * BUTTON_ACTIVATION_DATE, USE_NEW_CHECKIN and ENABLE_BACKGROUND_SERVICE as they are.
 */
package com.raltalix.quavovel;

import java.util.Date;

/**
 * Mutable per-application feature flags and settings, held by the Quavovel instance and read by
 * the rest of the app through getConfigConstants().
 */
public class ConfigConstants {
    public boolean ALLOW_CONTENT_RATING=false;
    public boolean CAN_USER_LOGIN = false;
    public boolean USE_QRCODE_LOGIN=false;
    public long MAX_RATING=5;

    public boolean EVENT_CODE=false;

    public boolean CHECK_UPDATE=false;

    /**
     * FLASH_TEXT and FLASH_ON_TIME have no initializer, so they start as null and 0 and stay that
     * way until some caller assigns them.
     */
    public String FLASH_TEXT;
    public long FLASH_ON_TIME;

    public boolean APP_GENERICA=false;
    public boolean ASSIFIERA=false;
    /**
     * Computed once, when the field is initialized. ASSIFIERA is declared just above it and is
     * still false at that point, so this is 66. Setting ASSIFIERA to true later does not change
     * this field unless it is recomputed.
     */
    public long EVT_BBR=ASSIFIERA?90:66;
    /**
     * Quavovel.customizeEventParameters also sets this to true.
     */
    public boolean EVENTO_SINGOLO=true;
    public boolean IS_APP_ISTITUZIONALE=false;

    public boolean FACEBOOK=false;
    public boolean CREDITS=true;

    public boolean SHARE_PDF=true;
    public boolean ASK_PWD=true;
    public boolean CAMBIO_PWD=true;
    public boolean SHOW_WAIT=true;

    public boolean SHOW_SPLASH=false;

    public boolean EVENTI_LIST_ASC=false;
    public boolean ALLOW_NEW_USER=false;

    public boolean BOOKMARKS=true;
    public boolean CENTER_HOME_BUTTONS=false;

    public boolean CAN_SKIP_AUTHENTICATION=false;
    public boolean CAN_DOWNLOAD_ALL_DOCUMENTS=true;

    public boolean PLAY_STORE=false;
    public boolean USE_SOCIAL_LOGIN=false;

    /**
     * Starts false, is set to true by Quavovel.customizeEventParameters during onCreate, and is
     * set back to false by reset().
     */
    public boolean QUAVOVEL_READY=false;

    /**
     * GRUPPO_0_ID and BUTTON_ACTIVATION_DATE start as 0 and null, and reset() does not touch them.
     */
    public long GRUPPO_0_ID;
    public long TORCH_FREQUENCY=200;
    /**
     * Evaluates to 30000.
     */
    public long POLLING_FREQUENCY=30*1000;
    public Date BUTTON_ACTIVATION_DATE;
    public boolean USE_YOUTUBE_QUAVOVEL_SERVICE=false;
    public boolean ANAGINA=false;
    public String APP_TOPBAR_TITLE="";
    public boolean SIDE_MENU_SHOW_PROFILE=true;
    public boolean SIDE_MENU_SHOW_MESSAGE=true;
    public boolean SIDE_MENU_SHOW_MYAGENDA=true;
    public boolean SIDE_MENU_SHOW_MYQRCODE=true;
    public boolean ALLOW_PROFILE_COMPLETION=false;
    public boolean NETWORKING = true;
    public boolean LEAD_RETRIEVAL = true;
    public boolean LOGIN_WITH_PASSWORD=true;
    public boolean PROFILE_EDITABLE=true;
    /**
     * Copies the value PROFILE_EDITABLE has at initialization, which is true. It is not linked to
     * PROFILE_EDITABLE, so later changes to that field are not reflected here.
     */
    public boolean ALLOW_EDIT_PROFILE_PICTURE=PROFILE_EDITABLE;
    public boolean SOCIAL_FILTER_POSTS=false;

    public int RELEASE_PARSER_ENGINE=4;

    public String PRIVACY_TEXT="";
    public boolean USE_PRIVACY_WEB=false;
    public boolean TABBED_AGENDA=false;
    public boolean SIDEMENU_HIDE_HOME_BUTTONS =false;
    public boolean SIDE_MENU_SHOW_NETWORKING=true;

    public String PRIVACY_PDF_URL="";
    public String LOGIN_NOTES="";

    public long SIDEMENU_TABBAR_EXTRAITEM1=0;

    public String QR_GAMIFICATION_URL="";

    public boolean USE_NEW_CHECKIN=true;

    /**
     * Quavovel.startBackgroundWatcher reads this flag before it starts a watcher.
     */
    public boolean ENABLE_BACKGROUND_SERVICE=true;
    private Quavovel quavovel;

    public ConfigConstants(Quavovel quavovel)
    {
        this.quavovel = quavovel;
    }
    /**
     * Restores defaults by plain assignment. The order matters for derived values: ASSIFIERA is
     * cleared before EVT_BBR is recomputed, giving 66. PROFILE_EDITABLE is set before
     * ALLOW_EDIT_PROFILE_PICTURE copies it, giving true.
     */
    public void reset()
    {
        ALLOW_CONTENT_RATING=false;
        CAN_USER_LOGIN = false;
        USE_QRCODE_LOGIN=false;

        MAX_RATING=5;

        EVENT_CODE=false;

        CHECK_UPDATE=false;

        ASSIFIERA=false;
        APP_GENERICA=false;
        IS_APP_ISTITUZIONALE=false;

        EVT_BBR=ASSIFIERA?90:66;
        EVENTO_SINGOLO=true;

        FACEBOOK=false;
        CREDITS=true;

        SHARE_PDF=true;
        ASK_PWD=true;
        CAMBIO_PWD=true;
        SHOW_WAIT=true;

        SHOW_SPLASH=false;
        EVENTI_LIST_ASC=false;
        ALLOW_NEW_USER=false;

        BOOKMARKS=true;
        CENTER_HOME_BUTTONS=false;
        CAN_SKIP_AUTHENTICATION=false;
        CAN_DOWNLOAD_ALL_DOCUMENTS=true;
        PLAY_STORE=false;
        USE_SOCIAL_LOGIN=false;
        QUAVOVEL_READY=false;

        TORCH_FREQUENCY=200;
        POLLING_FREQUENCY=30*1000;
        USE_YOUTUBE_QUAVOVEL_SERVICE=false;
        ANAGINA=false;
        APP_TOPBAR_TITLE="";
        SIDE_MENU_SHOW_PROFILE=true;
        SIDE_MENU_SHOW_MESSAGE=true;
        SIDE_MENU_SHOW_MYAGENDA=true;
        SIDE_MENU_SHOW_MYQRCODE=true;
        ALLOW_PROFILE_COMPLETION=false;
        NETWORKING = true;
        LEAD_RETRIEVAL = true;
        LOGIN_WITH_PASSWORD=true;
        PROFILE_EDITABLE=true;
        ALLOW_EDIT_PROFILE_PICTURE=PROFILE_EDITABLE;
        SOCIAL_FILTER_POSTS=false;

        RELEASE_PARSER_ENGINE=4;

        PRIVACY_TEXT="";
        USE_PRIVACY_WEB=false;

        TABBED_AGENDA=false;
        SIDEMENU_HIDE_HOME_BUTTONS =false;
        SIDE_MENU_SHOW_NETWORKING=true;
        PRIVACY_PDF_URL="";
        LOGIN_NOTES="";
        SIDEMENU_TABBAR_EXTRAITEM1=0;

        QR_GAMIFICATION_URL="";
    }

}
