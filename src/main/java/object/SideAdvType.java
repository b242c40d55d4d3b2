/*
 * Names the three actions a side ad click can take, matched by upper-cased name.
 */
package object;

public enum SideAdvType {
    PRODUCT, CHANNEL, URL,
    ;
}
