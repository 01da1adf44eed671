// Stand-in for the fomin push library (com.fomin.push.bean) PushCommandMsg: the result of a push
// command (register, set alias, ...); the app only logs it.
package com.fomin.push.bean;

public class PushCommandMsg {
    public String command;
    public int resultCode;

    public PushCommandMsg(String command, int resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }
}
