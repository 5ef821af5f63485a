/*
 * Package name strings for the card-check, door, QR code, printer and player apps. The annotation
 * is kept only in source, so callers use the constants directly.
 */
package cn.renleno.common.ipc.annotates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PackageInfo {
    String CN_RENLENO_CHECKCARD = "cn.renleno.checkcard";
    String CN_RENLENO_OPENDOOR = "cn.renleno.opendoor";
    String CN_RENLENO_CHECK_QRCODE = "cn.renleno.check.qrcode";
    String CN_RENLENO_PRINTER = "cn.renleno.printer";
    String CN_RENLENO_WWW_PLAYER = "cn.renleno.www.player";
}
