package quarito.config;

/** Reply of the validate response command: the result (0 accepted) and the expiry in seconds. */
public class UserAuthStatus {
	public int lResult;
	public int lTimeExpire;

	public int getResult() {
		return lResult;
	}

	public int getTimeExpire() {
		return lTimeExpire;
	}
}
