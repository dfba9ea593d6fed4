package com.dravirex.freshimpro;

public final class Manifest {
    public static final class permission {
        /**
         * Permission that grants receiving push notifications
         */
        public static final String C2D_MESSAGE = "com.dravirex.freshimpro" +
                ".permission.C2D_MESSAGE";
    }
}
