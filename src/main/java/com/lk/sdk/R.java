package com.lk.sdk;

public final class R {

    public static final class string {
        public static final int ok_game_name = 2131166245;
    }
}
