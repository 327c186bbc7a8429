package com.android.lanvofen.blecorelib.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    public static final String RETURN_DEFAULT = "0";

    private static final int NEW_SCALE  = 2;

    /**  默认舍入模式 */
    private static  final RoundingMode ROUNDING_MODE = RoundingMode.FLOOR;

    public static String plus(double v1, double v2) {
        // String.valueOf gives the shortest decimal form, e.g. 0.1 becomes "0.1". Passing the
        // double directly to BigDecimal would keep its full binary expansion.
        return plus(String.valueOf(v1), String.valueOf(v2));
    }

    public static String plus(String v1, String v2) {
        return plus(v1, v2, NEW_SCALE, ROUNDING_MODE);
    }

    /**
     * 加法，两数相加
     * @param str1 数字字符串1
     * @param str2 数字字符串2
     * @param newScale 保留小数点位数
     * @param roundingMode 舍入模式
     * @return 最终计算结果
     */
    public static String plus(String str1, String str2, int newScale, RoundingMode roundingMode) {
        try {
            // Null or empty operands count as zero here, unlike Divide and Multiply, where they
            // fall into the catch and return "0".
            String tempStr1 = TextUtils.isEmpty(str1) ? RETURN_DEFAULT : str1;
            String tempStr2 = TextUtils.isEmpty(str2) ? RETURN_DEFAULT : str2;
            BigDecimal b1 = new BigDecimal(tempStr1);
            BigDecimal b2 = new BigDecimal(tempStr2);
            BigDecimal result = b1.add(b2);
            result = result.setScale(newScale, roundingMode);
            return result.toString();
        } catch (Exception e) {//这里如果异常，返回默认值
            e.printStackTrace();
            return RETURN_DEFAULT;
        }
    }

    public static String Divide(double num1, double num2) {
        return Divide (String.valueOf(num1), String.valueOf(num2));
    }

    /**
     * 除法，两数相除
     * @param num1 被除数
     * @param num2 除数
     * @return 计算结果
     */
    public static String Divide(String num1, String num2) {
        return Divide(num1, num2, NEW_SCALE, ROUNDING_MODE);
    }


    /**
     * 除法，两数相除
     * @param num1 被除数
     * @param num2 除数
     * @param newScale 结果保留小数于几位
     * @return 计算结果
     */
    public static String Divide(String num1, String num2, int newScale, RoundingMode roundingMode){
        try {
            BigDecimal bg1 = new BigDecimal(num1);
            BigDecimal bg2 = new BigDecimal(num2);
            // A zero divisor throws ArithmeticException, so the caller gets "0", which looks the
            // same as a real zero quotient.
            return bg1.divide(bg2, newScale, roundingMode).toString();
        } catch (Exception e) {//这里如果异常，返回默认值
            e.printStackTrace();
            return RETURN_DEFAULT;
        }
    }


    /**
     * 除法，两数相除
     * @param num1 被除数
     * @param num2 除数
     * @param newScale 结果保留小数于几位
     * @param roundingMode 舍入模式
     * @return 计算结果
     */
    public static float DivideToFloat(String num1, String num2, int newScale, RoundingMode roundingMode){
        try {
            BigDecimal bg1 = new BigDecimal(num1);
            BigDecimal bg2 = new BigDecimal(num2);
            // Returns 0 on any failure, including division by zero.
            return bg1.divide(bg2, newScale, roundingMode).floatValue();
        } catch (Exception e) {//这里如果异常，返回默认值
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 乘法
     * @param num1 被乘数
     * @param num2 乘数
     * @return 乘积
     */
    public static String Multiply(String num1, String num2){
        return Multiply(num1, num2, NEW_SCALE, ROUNDING_MODE);
    }

    /**
     * 乘法
     * @param num1 被乘数
     * @param num2 乘数
     * @param newScale 结果保留小数几位
     * @return 乘积
     */
    public static String Multiply(String num1, String num2, int newScale, RoundingMode roundingMode){
        try {
            BigDecimal bg1 = new BigDecimal(num1);
            BigDecimal bg2 = new BigDecimal(num2);
            return bg1.multiply(bg2).setScale(newScale, roundingMode).toString();
        } catch (Exception e) {//这里如果异常，返回默认值
            e.printStackTrace();
            return RETURN_DEFAULT;
        }
    }

    /*****
     * 取商和余数的方法（num1：被除数；num2：除数）
     *
     * @param num1 被除数
     * @param num2 除数
     * @param newScale 结果保留小数位数
     * @param roundingMode 舍入模式
     * @return 长度为2的数组，0表示商，1表示余数；异常时返回null
     * ****/
    public static BigDecimal[] DivideAndRemainder(String num1,String num2, int newScale, RoundingMode roundingMode) {
        try {
            // Both operands are rounded to newScale before dividing, e.g. "7.456" and "2" at scale
            // 2 with FLOOR give 7.45 and 2.00, so the quotient is 3 and the remainder 1.45.
            BigDecimal firB = new BigDecimal(num1).setScale(newScale, roundingMode);
            BigDecimal secB = new BigDecimal(num2).setScale(newScale, roundingMode);
            BigDecimal[] result = firB.divideAndRemainder(secB);
            return result;
        } catch (Exception e) {//这里如果异常，返回默认值
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加法
     * @param num1 被加数
     * @param num2 加数
     * @param newScale 结果保留小数几位
     * @return 和
     */
    public static String Plus(String num1, String num2, int newScale, RoundingMode roundingMode){
        try {
            BigDecimal bg1 = new BigDecimal(num1);
            BigDecimal bg2 = new BigDecimal(num2);
            return bg1.add(bg2).setScale(newScale, roundingMode).toString();
        } catch (Exception e) {//这里如果异常，返回默认值
            e.printStackTrace();
            return RETURN_DEFAULT;
        }
    }

    public static String Round(String str) {
        // Only this overload maps null or empty to "0". The three-argument form has no catch and
        // throws on bad input.
        if (TextUtils.isEmpty(str)) {
            return RETURN_DEFAULT;
        }
        return Round(str, 0, RoundingMode.FLOOR);
    }
    /**
     * 按指定小数位数和舍入模式取舍
     *
     * @param str 数字字符串
     * @param newScale 保留小数位数
     * @param roundingMode 舍入模式
     */
    public static String Round(String str, int newScale, RoundingMode roundingMode) {
        // At scale 0 with FLOOR, "3.7" gives "3" and "-3.2" gives "-4".
        BigDecimal bg = new BigDecimal(str).setScale(newScale, roundingMode);
        return bg.toString();
    }

}
