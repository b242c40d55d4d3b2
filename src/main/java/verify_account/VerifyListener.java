/*
 * Callback interface whose afterVerify method receives a boolean verification outcome.
 */
package verify_account;

public interface VerifyListener {
    void afterVerify(boolean isVerify);
}
