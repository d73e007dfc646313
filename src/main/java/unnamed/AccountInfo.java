package unnamed;

/** Stored account info; unitId keeps "hu" in place of "/". */
public class AccountInfo {
	/**
	 * Kept as stored; nothing here turns "hu" back into "/".
	 */
	public String unitId;

	public AccountInfo(String unitId) {
		this.unitId = unitId;
	}
}
