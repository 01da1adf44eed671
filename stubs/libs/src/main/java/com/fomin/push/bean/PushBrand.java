// Stand-in for the fomin push library's push brand: which phone maker's push service spoke.
package com.fomin.push.bean;

public enum PushBrand {
    XIAOMI, HUAWEI, MEIZU, OPPO, VIVO, OTHER
}
