/*
 * Plain request payload whose three public fields Gson serializes as JSON.
 */
package basic.http3;

public class BasicBDBundle {
    public String prod_type;
    public String token;
    public String user_id;
}
