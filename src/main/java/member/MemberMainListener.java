/*
 * Callbacks through which MemberMain tells its owner about a login or logout.
 */
package member;

public interface MemberMainListener {
    public void onLoginSuccess();

    public void onLogout();
}
