package com.elrofen.app.blecontrol.protocol.analysis;

import com.elrofen.baseapp.utils.ByteUtils;

/**
 * One parsed device frame. type: 1 command reply, 2 device report, 3 upgrade reply. result: -1 not
 * set, 0 success, 1 wrong length, 2 unknown command, 3 wrong password, 4 failed or bad parameter,
 * 5 not dispatched.
 */
public class RevResult {
    public int cmd = -1;
    public int type = -1;
    public int result = -1;
    public String errMsg;
    public String cmdType;
    public Object object;
    public Object object1;
    /**
     * The command number the reply carries, as the number its hex text stands for.
     */
    public int cmdNo = -1;

    public void setCmdNo(String cmdNo) {
        this.cmdNo = ByteUtils.bytesToIntByBig(ByteUtils.strToBytesByBig(cmdNo), 2);
    }

}
