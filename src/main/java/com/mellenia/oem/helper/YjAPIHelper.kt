package com.mellenia.oem.helper

object YjAPIHelper {

    /**
     * 判断API是否在已知的API中
     *
     * @param apiName API名称
     * @return true = 在API中，否则false
     */
    fun isKnownApi(apiName: String): Boolean {
        // This is a substring match, not a prefix check, so a path with one of these segments
        // anywhere in it counts as known.
        return apiName.contains("/ifcontract")
                || apiName.contains("/ifmarket")
                || apiName.contains("/ifquotes")
    }

}
