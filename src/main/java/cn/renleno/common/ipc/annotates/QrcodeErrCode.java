/*
 * Error codes 1 through 5 for QR code checks, covering unknown, network and server failures and
 * invalid card ids or codes.
 */
package cn.renleno.common.ipc.annotates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface QrcodeErrCode {
    int CODE_UNKNOW_ERR = 1;
    int CODE_NET_ERR = 2;
    int CODE_SERVER_ERR = 3;
    int CODE_INVLID_CARD_ID = 4;
    int CODE_INVLID_QRCODE = 5;
}
