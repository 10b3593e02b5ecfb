package com.app.progreswheelview;

public final class R {

    public static final class attr {
        public static final int barWidth = 2130968640;
        public static final int countText = 2130968768;
        public static final int countTextColor = 2130968769;
        public static final int countTextSize = 2130968770;
        public static final int defTextColor = 2130968776;
        public static final int defTextSize = 2130968777;
        public static final int definition = 2130968782;
        public static final int definitionText = 2130968783;
        public static final int lineBarWidth = 2130968943;
        public static final int lineDefTextSize = 2130968944;
        public static final int lineProgressColor = 2130968946;
        public static final int marginBtwText = 2130968965;
        public static final int percentage = 2130969020;
        public static final int progressColor = 2130969029;
        public static final int rimColor = 2130969061;
        public static final int underLineColor = 2130969227;
        public static final int underLineSize = 2130969228;
        public static final int value = 2130969235;
        public static final int valueDefTextSize = 2130969236;
        public static final int valuePercentage = 2130969237;
    }

    public static final class id {
        public static final int wheelprogress = 2131296970;
    }

    public static final class layout {
        public static final int sample_progress_wheel = 2131493021;
    }

    public static final class string {
        public static final int app_name = 2131755042;
    }

    public static final class styleable {
        public static final int[] ProgressLine = {2130968782, 2130968943, 2130968944, 2130968946, 2130969227, 2130969228, 2130969235, 2130969236, 2130969237};
        public static final int ProgressLine_definition = 0;
        public static final int ProgressLine_lineBarWidth = 1;
        public static final int ProgressLine_lineDefTextSize = 2;
        public static final int ProgressLine_lineProgressColor = 3;
        public static final int ProgressLine_underLineColor = 4;
        public static final int ProgressLine_underLineSize = 5;
        public static final int ProgressLine_value = 6;
        public static final int ProgressLine_valueDefTextSize = 7;
        public static final int ProgressLine_valuePercentage = 8;
        public static final int[] ProgressWheel = {2130968640, 2130968768, 2130968769, 2130968770, 2130968776, 2130968777, 2130968783, 2130968965, 2130969020, 2130969029, 2130969061};
        public static final int ProgressWheel_barWidth = 0;
        public static final int ProgressWheel_countText = 1;
        public static final int ProgressWheel_countTextColor = 2;
        public static final int ProgressWheel_countTextSize = 3;
        public static final int ProgressWheel_defTextColor = 4;
        public static final int ProgressWheel_defTextSize = 5;
        public static final int ProgressWheel_definitionText = 6;
        public static final int ProgressWheel_marginBtwText = 7;
        public static final int ProgressWheel_percentage = 8;
        public static final int ProgressWheel_progressColor = 9;
        public static final int ProgressWheel_rimColor = 10;
    }
}
