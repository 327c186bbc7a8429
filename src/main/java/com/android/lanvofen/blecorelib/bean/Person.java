/*
 * Holds the wearer's profile as a serializable bean: the SexMode, the age and the body measures
 * the bracelet uses. No value is range-checked.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SexMode;
import java.io.Serializable;

/**
 * The wearer's profile: walkUnit = stride in cm, height in cm, weight in kg.
 */
public class Person implements Serializable {
    private SexMode sex;
    private int age;
    /**
     * Kept in centimetres as a whole number. For example, a 0.75 m stride is stored as 75.
     */
    private int walkUnit;
    private int height;
    private int weight;

    public SexMode getSex() {
        return sex;
    }

    public void setSex(SexMode sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWalkUnit() {
        return walkUnit;
    }

    public void setWalkUnit(int walkUnit) {
        this.walkUnit = walkUnit;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
