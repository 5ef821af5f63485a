/*
 * Content URI strings for the QR code and player providers. Both use the content scheme, so
 * Uri.parse turns them into ContentResolver addresses.
 */
package cn.renleno.common.ipc.annotates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UriInfo {
    String CN_RENLENO_CHECK_QRCODE_PROVIDERS_QRCODE_PROVIDER = "content://cn.renleno.check.qrcode.providers.QrcodeProvider";
    String CN_RENLENO_WWW_PLAYER_PROVIDERS_PLAYER_PROVIDER = "content://cn.renleno.www.player.providers.PlayerProvider";
}
