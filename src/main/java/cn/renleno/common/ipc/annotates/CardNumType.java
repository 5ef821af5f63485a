/*
 * Two int codes for card number kinds, 1 and 2, kept as compile-time constants.
 */
package cn.renleno.common.ipc.annotates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CardNumType {
    int CARD_SS = 1;
    int CARD_NO = 2;
}
