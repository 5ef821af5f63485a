/*
 * Read-only reply shape. No code here assigns data or idCardNo, so both getters return null until
 * a deserializer fills them.
 */
package cn.renleno.check.qrcode.net.response;

/**
 * 安康码查询结果：data.idCardNo 为查询到的身份证号
 */
public class AkmInfo {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String idCardNo;

        public String getIdCardNo() {
            return idCardNo;
        }
    }
}
