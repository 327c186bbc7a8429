/*
 * Tracks two pairs of versions, the newest available one and the one on the device, for both
 * firmware and UI. The static parser methods turn raw version strings into SoftwareInfo objects,
 * which are then stored through the setters. isNeedUpdate and isNeedUpdateUI compare each pair
 * field by field. Storing the device firmware version also pushes its versionCode to the
 * registered listener. One shared instance is created eagerly, and reSet swaps it for a fresh one.
 */
package com.android.lanvofen.blecorelib.ota;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

public class SoftwareManager {
    private String url;
    private static SoftwareManager manager = new SoftwareManager();
    private SoftwareInfo lastSoftwareInfo;
    private SoftwareInfo lastUiSoftwareInfo;
    private SoftwareInfo deviceSoftwareInfo;
    private SoftwareInfo deviceUiSoftwareInfo;
    private OnSoftwareUpdateListener listener;

    private SoftwareManager() {
    }

    public void url(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    public static SoftwareManager getManager() {
        return manager;
    }

    /**
     * The old instance's version fields are cleared so that holders of the old reference see no
     * stale versions. The new instance starts with no url and no listener, so both must be set
     * again.
     */
    public static void reSet(){
        if(manager != null){
            manager.lastSoftwareInfo = null;
            manager.lastUiSoftwareInfo = null;
            manager.deviceSoftwareInfo = null;
            manager.deviceUiSoftwareInfo = null;
        }
        manager = new SoftwareManager();
    }

    public void setLastFirmware(SoftwareInfo info) {
        this.lastSoftwareInfo = info;
    }

    public void setLastUiSoftwareInfo(SoftwareInfo info) {
        this.lastUiSoftwareInfo = info;
    }

    public SoftwareInfo getLastFirmware() {
        return lastSoftwareInfo;
    }

    public SoftwareInfo getLastUiSoftwareInfo() {
        return lastUiSoftwareInfo;
    }

    public void deviceSoftwareInfo(SoftwareInfo info) {
        this.deviceSoftwareInfo = info;
        firmWareChange();
    }

    /**
     * Does nothing until both a listener and a device version exist. It can also be called
     * directly to resend the current version.
     */
    public void firmWareChange(){
        if(listener!=null&&this.deviceSoftwareInfo!=null){
            listener.update(deviceSoftwareInfo.versionCode);
        }
    }

    public SoftwareInfo getDeviceSoftwareInfo() {
        return deviceSoftwareInfo;
    }

    /**
     * Compares main, then major, then minor, and returns true only for a strictly newer latest
     * version; firmwareCode is not compared. For example, latest 2.1.3 against device 2.1.2 gives
     * true, while 2.0.9 against 2.1.0 gives false because its major is lower. If either side is
     * missing, the result is false.
     */
    public boolean isNeedUpdate() {
        if (lastSoftwareInfo == null || deviceSoftwareInfo == null){
            return false;
        }
        if (lastSoftwareInfo.getMain() > deviceSoftwareInfo.getMain()){
            return true;
        }else if (lastSoftwareInfo.getMain() == deviceSoftwareInfo.getMain()){
            if (lastSoftwareInfo.getMajor() > deviceSoftwareInfo.getMajor()){
                return true;
            }else if (lastSoftwareInfo.getMajor() == deviceSoftwareInfo.getMajor()){
                if (lastSoftwareInfo.getMinor() > deviceSoftwareInfo.getMinor()){
                    return true;
                }else {
                    return false;
                }
            }else {
                return false;
            }
        }else {
            return false;
        }
    }


    /**
     * Uses the same ordering as isNeedUpdate. It reads deviceUiSoftwareInfo directly, so the
     * default built by getDeviceUiSoftwareInfo only counts once that getter has run.
     */
    public boolean isNeedUpdateUI() {
        if (lastUiSoftwareInfo == null || deviceUiSoftwareInfo == null){
            return false;
        }
        if (lastUiSoftwareInfo.getMain() > deviceUiSoftwareInfo.getMain()){
            return true;
        }else if (lastUiSoftwareInfo.getMain() == deviceUiSoftwareInfo.getMain()){
            if (lastUiSoftwareInfo.getMajor() > deviceUiSoftwareInfo.getMajor()){
                return true;
            }else if (lastUiSoftwareInfo.getMajor() == deviceUiSoftwareInfo.getMajor()){
                if (lastUiSoftwareInfo.getMinor() > deviceUiSoftwareInfo.getMinor()){
                    return true;
                }else {
                    return false;
                }
            }else {
                return false;
            }
        }else {
            return false;
        }
    }


    public static final SoftwareInfo parserFromDevice(String verioninfo, int seq) {
        SoftwareInfo i = new SoftwareInfo();
        i.deviceSeq = seq;
        int index = 0;
        String[] arr = verioninfo.split("\\.");
        try {
            if (arr.length >= 4) {
                i.firmwareCode = Integer.valueOf(arr[index++]);
            }
            i.main = Integer.valueOf(arr[index++]);
            int major = Integer.valueOf(arr[index++]);
            if (major >= 10) {
                i.major = major / 10;
                i.minor = major % 10;
            } else {
                i.major = major;
                i.minor = Integer.valueOf(arr[index++]);
            }
            i.versionCode = String.format("%d.%d.%d.%d", i.firmwareCode, i.main, i.major, i.minor);
        } catch (Exception e) {
            i.versionCode = verioninfo;
        }
        DebugLogger.e("debug_version", verioninfo);
        return i;
    }

    /**
     * Only a four-character string is read, one digit per field, so "2134" gives firmwareCode 2,
     * main 1, major 3 and minor 4. Any other length leaves the numbers at 0 and versionCode null.
     * A non-digit stops parsing silently, but versionCode still takes the raw string.
     */
    public static final SoftwareInfo parserFromService(boolean isNeedDecode, String verioninfo) {
        SoftwareInfo i = new SoftwareInfo();
        int index = 0;
        i.isNeedDecode = isNeedDecode;
        if (verioninfo.length() == 4) {
            try {
                i.firmwareCode = Integer.valueOf(verioninfo.substring(index, index + 1));
                index += 1;
                i.main = Integer.valueOf(verioninfo.substring(index, index + 1));
                index += 1;
                i.major = Integer.valueOf(verioninfo.substring(index, index + 1));
                index += 1;
                i.minor = Integer.valueOf(verioninfo.substring(index, index + 1));
            } catch (Exception e) {
            }
            i.versionCode = verioninfo;
        }
        DebugLogger.e("debug_version", verioninfo);
        return i;
    }

    /**
     * Fewer than four parts sets firmwareCode to 1, and main is then taken from the first part.
     * versionCode joins a literal 1 with main, major and minor without dots, so "2.3.4" gives
     * "1234" and "2.10.4" gives "12104".
     */
    public static final SoftwareInfo parserUiVersion(String verioninfo) {
        SoftwareInfo i = new SoftwareInfo();
        int index = 0;
        String[] arr = verioninfo.split("\\.");
        try {
            if (arr != null && arr.length >= 4) {
                i.firmwareCode = Integer.valueOf(arr[index++]);
            } else {
                i.firmwareCode = 1;
            }
            i.main = Integer.valueOf(arr[index++]);
            i.major = Integer.valueOf(arr[index++]);
            i.minor = Integer.valueOf(arr[index++]);
            i.versionCode = String.format("%d%d%d%d", 1, i.main, i.major, i.minor);
        } catch (Exception e) {
            i.versionCode = verioninfo;
        }
        DebugLogger.e("debug_version", verioninfo);
        return i;
    }

    /**
     * The default (firmwareCode 1, versionCode "1000", zero main, major and minor) is stored, so
     * later calls return the same object.
     */
    public SoftwareInfo getDeviceUiSoftwareInfo() {
        if (deviceUiSoftwareInfo == null){
            deviceUiSoftwareInfo = new SoftwareInfo();
            deviceUiSoftwareInfo.firmwareCode = 1;
            deviceUiSoftwareInfo.versionCode = "1000";
        }
        return deviceUiSoftwareInfo;
    }

    public void setDeviceUiSoftwareInfo(SoftwareInfo deviceUiSoftwareInfo) {
        this.deviceUiSoftwareInfo = deviceUiSoftwareInfo;
    }

    public void setOnSoftwareUpdateListener(OnSoftwareUpdateListener listener){
        this.listener = listener;
    }

    public void removeOnSoftwareUpdateListener(){
        listener = null;
    }

    /**
     * Fields are filled by the enclosing class's parsers; from outside, only deviceSeq and
     * protocolVersion can be set.
     */
    public static final class SoftwareInfo {
        private int deviceSeq;
        private int main;
        private int major;
        private int minor;
        private int firmwareCode;
        private String versionCode;
        private boolean isNeedDecode;
        private String protocolVersion;

        public String getProtocolVersion() {
            return protocolVersion;
        }
        public void setProtocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        public int getDeviceSeq() {
            return deviceSeq;
        }

        public void setDeviceSeq(int deviceSeq) {
            this.deviceSeq = deviceSeq;
        }

        public int getMain() {
            return main;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getFirmwareCode() {
            return firmwareCode;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public boolean isNeedDecode() {
            return isNeedDecode;
        }
    }

    public interface OnSoftwareUpdateListener{
        void update(String version);
    }
}
