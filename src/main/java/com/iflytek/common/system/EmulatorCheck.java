/*
 * Treats the process as running in an emulator only when the "ro.kernel.qemu" property parses to
 * 1; NumberUtil.parseInt is given 0 as its fallback.
 */
package com.iflytek.common.system;

import com.iflytek.common.util.NumberUtil;

/**
 * 判断程序是否运行在模拟器上。
 *
 */
public class EmulatorCheck {
    /**
     * 判断是否运行在模拟器上。
     *
     * @return 运行在模拟器上返回true, 否则返回false。
     */
    public static boolean isEmulator() {
        boolean qemuKenelTag = NumberUtil.parseInt(System.getProperty("ro.kernel.qemu"), 0) == 1;
        return qemuKenelTag;
    }

}
