/*
 * Base for server response objects, giving each a connection flag and error text.
 */
package com.teldevia.base;

import java.io.Serializable;

public class BasicEntity implements Serializable {
    public String isconnection;    //網路是否有連接
    public String errorMessage;    //錯誤訊息
}
