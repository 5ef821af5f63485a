/*
 * Request body for the ":"-marked lookup, shaped like AkmBean with the scanned code in CARD_NO;
 * toString only aids logging.
 */
package cn.renleno.check.qrcode.net.request;

public class EHealthCodeBean {

    private String CARD_NO;

    public EHealthCodeBean(String CARD_NO) {
        this.CARD_NO = CARD_NO;
    }

    @Override
    public String toString() {
        return "EHealthCodeBean{" +
                "CARD_NO='" + CARD_NO + '\'' +
                '}';
    }
}
