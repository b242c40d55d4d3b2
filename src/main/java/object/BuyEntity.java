/*
 * Plain holder of purchase result fields, all strings, including an error code and message.
 */
package object;

public class BuyEntity {

    public String prod_type;
    public String errCde;
    public String errMsg;
    public String isSubscriber;
    public String user_id;
    public String prod_end_date;

}
