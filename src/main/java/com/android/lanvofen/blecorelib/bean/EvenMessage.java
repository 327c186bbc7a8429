/*
 * Groups the event types posted on EventBus for the link. Connected, Disconnected, LinkLoss,
 * Bonded and NotSupported are empty markers, so the class alone carries the meaning. Error adds a
 * code and message, and BindSucc adds the bind result and two version strings.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.ResultMode;

/**
 * Events the library posts on EventBus.
 */
public class EvenMessage {
    public static class BLEConnect {
        public static class Connected {
        }

        public static class Disconnected {
        }

        public static class LinkLoss {
        }

        public static class Bonded {
        }

        public static class NotSupported {
        }

        /**
         * Fields are public and set once in the constructor, and subscribers read them directly.
         */
        public static class Error {
            public int errorCode;
            public String message;

            public Error(int errorCode, String message) {
                this.errorCode = errorCode;
                this.message = message;
            }
        }

        public static class BindSucc {
            public ResultMode result;
            public String softVersion;
            public String uiVersion;

            public BindSucc(ResultMode result, String softVersion, String uiVersion) {
                this.result = result;
                this.softVersion = softVersion;
                this.uiVersion = uiVersion;
            }
        }
    }
}
