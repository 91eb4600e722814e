/*
 * Lazily created process-wide holder for user id and token, seeded from app preferences with empty
 * strings as defaults.
 */
package b.b.a.a.a;

import com.ralrivia.web.App;

/**
* 登录账号：从偏好设置恢复，登录后由 MainActivity 更新
*/
public class AccountSession {

	private static AccountSession instance;

	public String userId;
	public String token;

	/**
	 * Synchronized so that concurrent first calls still create one instance.
	 */
	public static synchronized AccountSession getInstance() {
		if (instance == null) {
			instance = new AccountSession();
			instance.userId = App.instance.prefs.getString("userId", "");
			instance.token = App.instance.prefs.getString("token", "");
		}
		return instance;
	}
}
