package com.quavovel.edge2019;

import com.raltalix.quavovel.Quavovel;

public class Edge extends Quavovel {
	
	@Override
	protected int getCurrentAppVersion() {
		// Application version compared against the stored one to decide whether migrateVersion
		// runs. Raising it triggers a migration from the previous value.
		return 9;
	}
	
	@Override
	protected void migrateVersion(long oldVersion, long newVersion) {
		// Per le versioni precedenti alla 8 si esegue il logout
		if (oldVersion < 8) {
			// Any install coming from a version below 8 is logged out. Versions 8 and later keep
			// their session across this upgrade.
			logout();
		}
	}
	
	@Override
	public void customizeEventParameters() {
		// The parent sets its defaults first, so the three flags below override them rather than
		// being overwritten.
		super.customizeEventParameters();
		getConfigConstants().QUAVOVEL_READY = false;
		getConfigConstants().EVENTO_SINGOLO = true;
		getConfigConstants().IS_APP_ISTITUZIONALE = false;
	}
	
	@Override
	protected long getEventId() {
		// Fixed event identifier for this app, matching EVENTO_SINGOLO being true above.
		return 1434;
	}
}
