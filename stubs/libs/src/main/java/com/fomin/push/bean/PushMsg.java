// Stand-in for the fomin push library (com.fomin.push.bean) PushMsg: a message (or token) from a
// phone maker's push service, with the brand of that service.
package com.fomin.push.bean;

public class PushMsg {
    public String content;
    public PushBrand brand;

    public PushMsg(String content, PushBrand brand) {
        this.content = content;
        this.brand = brand;
    }
}
