/*
 * Request body for the akm lookup, handed to postJson with the scanned code in its single CARD_NO
 * field.
 */
package cn.renleno.check.qrcode.net.request;

public class AkmBean {

    private String CARD_NO;

    public AkmBean(String CARD_NO) {
        this.CARD_NO = CARD_NO;
    }

    @Override
    public String toString() {
        return "AkmBean{" +
                "CARD_NO='" + CARD_NO + '\'' +
                '}';
    }
}
