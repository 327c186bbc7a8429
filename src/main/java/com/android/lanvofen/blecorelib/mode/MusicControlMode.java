package com.android.lanvofen.blecorelib.mode;

/**
 * 音乐控制枚举类
 */
public enum  MusicControlMode {
    /** 播放或暂停 */
    PLAY_OR_PAUSE,
    /** 增加音量 */
    VOLUME_ADD,
    /** 减小音量 */
    VOLUME_SUB,
    /** 下一首 */
    NEXT,
    /** 上一首 */
    PREVIOUS
}
