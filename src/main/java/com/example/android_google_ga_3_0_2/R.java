package com.example.android_google_ga_3_0_2;

public final class R
{
    public static final class drawable
    {
        public static final int ic_launcher = 2130837672;
    }

    public static final class layout
    {
        public static final int activity_main = 2130903051;
    }

    public static final class string
    {
        public static final int app_name = 2131165235;
        public static final int hello_world = 2131165236;
    }
}
