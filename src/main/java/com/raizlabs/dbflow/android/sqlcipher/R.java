package com.raizlabs.dbflow.android.sqlcipher;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon = 2131231137;

        private drawable() {}
    }

    public static final class id {
        public static final int sqllog = 2131297016;

        private id() {}
    }

    public static final class layout {
        public static final int main = 2131492958;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131820617;
        public static final int hello = 2131820872;

        private string() {}
    }
}
