/*
 * Holds the token-check response fields as strings, stored by verify.
 */
package object;

public class UserInfoEntity {
    public String errCde,errMsg, prod_type, user_id, cust_name, email, mobile;
}
