package org.raltarex.istw

/**
 * Reports the fetched IP data, with isTW true for a Taiwan user.
 */
interface IsTwListener{
    /**
     * judge user info is taiwan
     * @param result 取回的IP資料
     * @param isTW 以台灣邏輯進行判斷後的結果,true==台灣用戶
     */
    fun onResponse(result:IPDATA?, isTW: Boolean)
}
