/*
 * Adds nothing to Longsit; a separate type with identical fields and behaviour.
 */
package com.android.lanvofen.blecorelib.bean;

public class DrinkWater extends Longsit{
}
