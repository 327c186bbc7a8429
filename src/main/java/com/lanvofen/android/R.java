package com.lanvofen.android;

public final class R {
    private R() {
    }

    public static final class drawable {
        // Prevent initialization
        private drawable() {}
        public static final int icon = 0x7f0700bb;
    }
}
