/*
 * Callbacks for logout and for a successful login with its data.
 */
package connect;

import com.melsabex.twgtv4_special.entity.LoginEntity;

public interface LoginDataListener {
    public void onLogout();

    //login success.
    public void onLoginSuccess(LoginEntity.Data loginData);
}
