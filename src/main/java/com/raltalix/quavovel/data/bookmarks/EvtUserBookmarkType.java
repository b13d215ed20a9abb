package com.raltalix.quavovel.data.bookmarks;

/**
 * Tipo di bookmark. L'ordinale è il "Type" numerico del server: non riordinare.
 */
public enum EvtUserBookmarkType {
    Repository, Oggetto, ViewProfile;

    public static EvtUserBookmarkType fromValue(int value) {
        // A value outside 0..2 throws ArrayIndexOutOfBoundsException, and 2 gives ViewProfile.
        return values()[value];
    }
}
