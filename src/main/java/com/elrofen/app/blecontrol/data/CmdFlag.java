package com.elrofen.app.blecontrol.data;

import com.elrofen.app.blecontrol.instruct.CarCmdFlag;

/**
 * The older screens' name of the car command table (5 find, 6 lock, 9 password, 10 read, 11 rename)
 * and its running command number CMD_NO.
 */
public class CmdFlag extends CarCmdFlag {
}
