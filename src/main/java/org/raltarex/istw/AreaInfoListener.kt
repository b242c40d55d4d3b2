package org.raltarex.istw

/**
 * Receives the result of areaInfo.
 */
interface AreaInfoListener{
    /**
     *
     * @param result 由外部網路所得取的內容,沒有結果會給null
     * @param isTW 是否為台灣;沒有結果時為呼叫端傳入的預設值
     */
    fun onGet(result: IPDATA?, isTW: Boolean)
}
