/*
 * Mutable data class pairing a token and provider with nested extra attributes; equals, hashCode
 * and copy cover all three.
 */
package com.dorvelio.xqwk.bean

data class RoomWisdomBean(
    var token:String,
    var provider:String,
    var extraAttr:ExtraAttrBean,
){
    /**
     * Only communityId is numeric; the family and house ids are kept as strings.
     */
    data class ExtraAttrBean(
        var communityId:Int,
        var communityName:String,
        var familyId:String,
        var familyName:String,
        var houseId:String,
    )
}
