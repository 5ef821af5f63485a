package cn.renleno.check.qrcode.net.response;

/**
 * 电子健康卡查询结果：与安康码同一接口，应答格式相同（data.idCardNo）
 */
public class EHealthCodeInfo extends AkmInfo {
}
