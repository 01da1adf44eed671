/*
 * Holds a nested result: a status code and a message, then a data object with a result count and
 * one fixed record of ten named fields, each wrapping a single words string. A value is read as
 * data.words_result.<field>.words, and no property is nullable.
 */
package com.dorvelio.xqwk.bean

data class OCRdataBean(
    val errno: Int,
    val msg: String,
    val data: DataBean
) {
    /**
     * Nothing here checks words_result_num against the ten fields held in words_result.
     */
    data class DataBean(
        val words_result_num: Int,
        val words_result: Words_resultBean
    ) {
        /**
         * All ten fields have the same shape, but each has its own wrapper class, so they are
         * distinct types and one cannot be passed where another is expected.
         */
        data class Words_resultBean(
            val 品牌型号: 品牌型号Bean,
            val 发证日期: 发证日期Bean,
            val 使用性质: 使用性质Bean,
            val 发动机号码: 发动机号码Bean,
            val 号牌号码: 号牌号码Bean,
            val 所有人: 所有人Bean,
            val 住址: 住址Bean,
            val 注册日期: 注册日期Bean,
            val 车辆识别代号: 车辆识别代号Bean,
            val 车辆类型: 车辆类型Bean
        ) {
            data class 品牌型号Bean(
                val words: String
            )

            data class 发证日期Bean(
                val words: String
            )

            data class 使用性质Bean(
                val words: String
            )

            data class 发动机号码Bean(
                val words: String
            )

            data class 号牌号码Bean(
                val words: String
            )

            data class 所有人Bean(
                val words: String
            )

            data class 住址Bean(
                val words: String
            )

            data class 注册日期Bean(
                val words: String
            )

            data class 车辆识别代号Bean(
                val words: String
            )

            /**
             * As with the other wrappers, data-class equality makes two instances equal exactly
             * when their words strings are equal.
             */
            data class 车辆类型Bean(
                val words: String
            )
        }
    }
}
