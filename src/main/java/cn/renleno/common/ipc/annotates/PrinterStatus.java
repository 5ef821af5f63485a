/*
 * Printer state codes from 1 to 5. OK is 1, and every other value is an error or fault.
 */
package cn.renleno.common.ipc.annotates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PrinterStatus {
    int OK = 1;
    int NO_PAPER = 2;
    int FAULT = 3;
    /**
     * USB 连接失败
     */
    int USB_INTERRUPT = 4;

    int UNKNOW_ERROR = 5;
}
