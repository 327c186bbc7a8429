package com.lanvano.health.android.event;

/**
 * Kinds of event message: four sports-data events, then two data-refresh outcomes.
 */
public enum EventMessageType {
    NOTIFY_SPORTS_DATA,      //通知 运动数据
    SPORTS_RESULT_DATA,      //运动结果 数据
    SPORTS_PROCESS_DATA,     //运动过程数据 (运动中的实时数据-—步频，卡路里，距离)
    SPORTS_STATE_CHANGE,     //运动状态变化

    REFRESH_FAIL,           //刷新数据失败
    REFRESH_FINISH,        //手环数据刷新完成
}
