/*
 * Holds the action strings for the door, card-check and printer services. SOURCE retention drops
 * the annotation after compiling, but the string constants stay usable.
 */
package cn.renleno.common.ipc.annotates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ActionInfo {
    String CN_RENLENO_OPENDOOR_OPENDOORSERVICE = "cn.renleno.opendoor.opendoorservice";
    String CN_RENLENO_CHECKCARD_CHECKCARDSERVICE = "cn.renleno.checkcard.checkcardservice";
    String CN_RENLENO_PRINTER_PRINTERSERVICE = "cn.renleno.printer.printerservice";
}
