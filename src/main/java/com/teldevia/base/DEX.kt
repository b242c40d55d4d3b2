/*
 * Writes a warning log tagged with the caller-supplied name and shows a short toast naming the
 * logged-in account.
 */
package com.teldevia.base

import android.content.Context
import android.util.Log
import android.widget.Toast

fun loginToast(context: Context, account:String, from:String){
    Log.w(from, "dexter [FCM] 登入帳號: $account from $from");
    Toast.makeText(context, "登入帳號: $account", Toast.LENGTH_SHORT).show();
}
