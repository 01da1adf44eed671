/*
 * Singleton map from full province-level names to one-character abbreviations, which stays empty
 * until intiAddProvice runs.
 */
package com.dorvelio.xqwk.bean

object CarProvince {
    var hassMap: HashMap<String, String> = HashMap()

    /**
     * Must run before getProvince. Calling it again only rewrites the same 32 entries.
     */
    fun intiAddProvice() {
        hassMap.put("北京市", "京")
        hassMap.put("天津市", "津")
        hassMap.put("山西省", "晋")
        hassMap.put("河北省", "冀")
        hassMap.put("内蒙古自治区", "蒙")
        hassMap.put("辽宁省", "辽")
        hassMap.put("吉林省", "吉")
        hassMap.put("黑龙江省", "黑")
        hassMap.put("上海市", "沪")
        hassMap.put("江苏省", "苏")
        hassMap.put("浙江省", "浙")
        hassMap.put("安徽省", "皖")
        hassMap.put("福建省", "闽")
        hassMap.put("江西省", "赣")
        hassMap.put("山东省", "鲁")
        hassMap.put("河南省", "豫")
        hassMap.put("湖北省", "鄂")
        hassMap.put("湖南省", "湘")
        hassMap.put("广东省", "粤")
        hassMap.put("广西壮族自治区", "桂")
        hassMap.put("海南省", "琼")
        hassMap.put("重庆市", "渝")
        hassMap.put("四川省", "川")
        hassMap.put("贵州省", "贵")
        hassMap.put("云南省", "云")
        hassMap.put("西藏自治区", "藏")
        hassMap.put("陕西省", "陕")
        hassMap.put("甘肃省", "甘")
        hassMap.put("青海省", "青")
        hassMap.put("宁夏回族自治区", "宁")
        hassMap.put("新疆维吾尔自治区", "新")
        hassMap.put("台湾省", "台")
    }

    /**
     * getValue throws NoSuchElementException for an unknown or not-yet-loaded key. For example,
     * getProvince("北京市") returns "京" once the map is filled.
     */
    fun getProvince(key: String): String {
        return hassMap.getValue(key)
    }
}
