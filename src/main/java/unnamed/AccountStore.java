package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads the stored account info; none is stored until an ad unit is. */
public class AccountStore {
	private SharedPreferences prefs;

	public AccountStore(Context context) {
		prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	public AccountInfo load() {
		String unitId = prefs.getString("unit_id", null);
		// Null while no unit id is saved, so callers must check for it.
		return unitId == null ? null : new AccountInfo(unitId);
	}
}
