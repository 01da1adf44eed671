// Stand-in for the QQ open SDK (com.tencent.connect.common) Constants: request and result codes.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_API = 10100;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_OLD_SHARE = 11103;
}
