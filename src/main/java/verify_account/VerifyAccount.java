/*
 * Takes a BasicActivity and a VerifyListener at construction and exposes a verify() method.
 */
package verify_account;

import basic.BasicActivity;

public class VerifyAccount {
    public VerifyAccount(BasicActivity activity, VerifyListener listener) {

    }

    public void verify() {

    }
}
