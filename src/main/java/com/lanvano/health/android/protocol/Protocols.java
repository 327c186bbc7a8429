/*
 * Base for the app's protocol classes, adding a table that links two numberings of record kinds.
 * Each ModelCode pairs the short code written into outgoing packets with the integer code that
 * record models set in their constructors.
 */
package com.lanvano.health.android.protocol;

import android.content.Context;

import com.lanvofen.commcenter.protocol.Protocol;

public abstract class Protocols  extends Protocol {

    public Protocols(Context context) {
        super(context);
    }


    protected enum ModelCode {
        Step((short) 1, 100),
        HeartRate((short) 2, 101),
        Sleep((short) 3, 102),
        Sports((short) 4, 103),
        SportsHeart((short) 5, 104),
        BloodOxygen((short) 6, 105),
        BloodPressure((short) 7, 106),
        Location((short) 8, 107),
        SPORTS_RESULT((short) 9, 108),
        SPORTS_PEISPEED((short) 10, 109);


        private Short protocolscode;
        private Integer cancode;

        ModelCode(Short protocolscode, Integer cancode) {
            this.protocolscode = protocolscode;
            this.cancode = cancode;
        }

        public Short getProtocolsCode() {
            return protocolscode;
        }

        public Integer getCanCode() {
            return cancode;
        }


        /**
         * Scans every constant in declaration order and returns the protocol code of the first one
         * whose integer code equals the argument, or -1 when none matches. For example, 104 gives
         * 5 and 200 gives -1. The comparison uses equals, so boxed values compare by value.
         */
        public static Short getInstance(Integer cancode) {
            Short _code = -1;
            ModelCode[] codes = ModelCode.values();
            for (ModelCode modelCode : codes) {
                Integer _cancode = modelCode.getCanCode();
                if (_cancode.equals(cancode)) {
                    _code = modelCode.getProtocolsCode();
                    break;
                }
            }
            return _code;
        }


    }
}
