package cn.renleno.common.ipc.contants;

/**
 * ordinal() and values() follow declaration order, so inserting or reordering constants shifts
 * every later ordinal. If ordinals are stored or sent anywhere, add new actions at the end.
 */
public enum Action {

    CARD_CHECK_TASK_START,      //  开始检测身份证读卡器状态
    CARD_CHECK_TASK_STOP,       //  停止检测身份证读卡器状态
    CARD_READ_4442_SUCCESS,     //  4442读取成功
    CARD_READ_SS_SUCCESS,       //  二代卡读取成功
    CARD_READ_CARD_NONE,        //  没有放置卡(异常)
    CARD_DEVICE_OPENING,        //  读卡设备打开(异常)
    CARD_SET_4442_OFFSET,       //  设置4442卡的offset
    CARD_SET_4442_LENGTH,       //  设置4442卡的length
    CARD_CONFIRM_NUM_TYPE,      //  设置4442卡的类型(确认类型)
    PRINTER_STATUS_GET,         //  获取打印机状态
    PRINTER_IMAGE_PRINT,        //  打印图像
    OPENDOOR_OPEN,              //  开门
    GET_WARD_CODE,              //  获取病区代码
    GET_WARD_NAME,              //  获取病区名称
    GET_DEVICE_ID,              //  获取设备id
    GET_WEB_DATA_PAGE_URL,      //  获取网络数据页面url
    GET_DEAL_INPATIENT_NAME,    //  获取处理之后的病人姓名
    PUBLISH_CALL_MSG,           //  发布消息(呼叫服务)
    GET_TERMINAL_PASSWORD,      // 获取终端密码
    TTS_ADD_AND_SPEAK,          //TTS朗读
    PUBLIC_TTS_START_SPEAK,     //开始朗读
    PUBLIC_TTS_COMPLETE_SPEAK,  //完成朗读
    IS_VALID_QRCODE,            //  是有效的二维码
    ANALYZE_QRCODE_INFO,        //  解析二维码信息
    PUBLISH_QRCODE_INFO,        //  发布二维码信息

    ;

    Action() {

    }
}
