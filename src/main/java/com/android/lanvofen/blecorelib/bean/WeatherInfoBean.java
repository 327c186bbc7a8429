/*
 * Packs one day's weather forecast into byte-sized fields for the band, and stamps it with the
 * phone's current month, day, hour and minute as the issue time. The constructor does all the
 * conversion: dates become calendar bytes, temperatures become unsigned magnitudes, and their
 * signs are gathered as bit flags in tempSymbol. The getters only expose the results.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.Calendar;
import java.util.Date;

public class WeatherInfoBean {

    private byte issuedMonth;//下发月份
    private byte issuedDay; //下发天
    private byte issuedHour;//下发时
    private byte issuedMinute; //下发分
    private byte weatherYear; //预报年份
    private byte weatherMonth; //预报月份
    private byte weatherDay; //预报天
    private byte weatherType; //预报类型
    private byte temp; //当前温度
    private byte maxTemp; //最高温度
    private byte minTemp; //最低温度
    private byte tempSymbol; //温度 +/-  0,0,0  00000110

    public byte getIssuedMonth() {
        return issuedMonth;
    }

    public byte getIssuedDay() {
        return issuedDay;
    }

    public byte getIssuedHour() {
        return issuedHour;
    }

    public byte getIssuedMinute() {
        return issuedMinute;
    }

    public byte getWeatherYear() {
        return weatherYear;
    }

    public byte getWeatherMonth() {
        return weatherMonth;
    }

    public byte getWeatherDay() {
        return weatherDay;
    }

    public byte getWeatherType() {
        return weatherType;
    }

    public byte getTempSymbol() {
        return tempSymbol;
    }

    public byte getTemp() {
        return temp;
    }

    public byte getMaxTemp() {
        return maxTemp;
    }

    public byte getMinTemp() {
        return minTemp;
    }


    /**
     * @param weatherDate 预报日期
     * @param type  天气类型
     * @param temp 温度
     * @param maxTemp 最高温度
     * @param minTemp 最低温度
     */
    public WeatherInfoBean(Date weatherDate, int type, int temp, int maxTemp, int minTemp) {
        DebugLogger.d("WeatherInfoBean", "init type = " + type + ", temp = " + temp + ", maxTemp = " + maxTemp + ", minTemp = " + minTemp);

        // These fields are read before setTime below, because setTime replaces the current time;
        // read afterwards, the issue fields would copy the forecast date.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH );

        // Calendar.MONTH counts from 0, so one is added to give 1 to 12; the forecast month gets
        // the same shift.
        this.issuedMonth = (byte) (month + 1);
        this.issuedDay = (byte) calendar.get(Calendar.DAY_OF_MONTH );
        this.issuedHour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        this.issuedMinute = (byte) calendar.get(Calendar.MINUTE);

        calendar.setTime(weatherDate);

        // Only the last two digits of the year are kept so that it fits in a byte; for example,
        // 2025 becomes 25.
        this.weatherYear = (byte) (calendar.get(Calendar.YEAR) % 100);
        this.weatherMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
        this.weatherDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        this.weatherType = (byte) type;


        // Only magnitudes are stored here; the signs travel separately in tempSymbol.
        this.temp = (byte) Math.abs(temp);
        this.maxTemp = (byte) Math.abs(maxTemp);
        this.minTemp = (byte) Math.abs(minTemp);

        // Builds a three-digit binary string with the min flag first, so minTemp lands in bit 2,
        // maxTemp in bit 1 and temp in bit 0. A flag is 1 whenever the value is not above zero, so
        // 0 degrees is flagged like a negative.
        StringBuffer sb = new StringBuffer();
        sb.append(minTemp > 0 ? 0 : 1);
        sb.append(maxTemp > 0 ? 0 : 1);
        sb.append(temp > 0 ? 0 : 1);

        // Example: temp -3, maxTemp 5 and minTemp -8 give the string 101, which parses to 5.
        this.tempSymbol = (byte)Integer.parseInt(sb.toString(),2);

        DebugLogger.d("WeatherInfoBean", "convert: issuedMonth = " + issuedMonth + ", issuedDay = " + issuedDay + ", issuedHour = "
                 + issuedHour + ", issuedMinute = " + issuedMinute + ", weatherYear = " + weatherYear
                + ", weatherMonth = " + weatherMonth + ", weatherDay" + weatherDay + ", weatherType = "
        + weatherType + ", temp = " + this.temp + ", maxTemp = " + this.maxTemp + ", minTemp = "
         + this.minTemp + ", sb = " + sb.toString() + ", tempSymbol = " + this.tempSymbol);


    }
}
