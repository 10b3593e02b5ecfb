package com.raltaren.superlistview.superlistview;

public final class R {
    public static final class attr {
        public static final int supergv__columns = 2130969134;
        public static final int supergv__horizontalSpacing = 2130969135;
        public static final int supergv__verticalSpacing = 2130969136;
        public static final int superlv__empty = 2130969137;
        public static final int superlv__listClipToPadding = 2130969138;
        public static final int superlv__listDivider = 2130969139;
        public static final int superlv__listDividerHeight = 2130969140;
        public static final int superlv__listPadding = 2130969141;
        public static final int superlv__listPaddingBottom = 2130969142;
        public static final int superlv__listPaddingLeft = 2130969143;
        public static final int superlv__listPaddingRight = 2130969144;
        public static final int superlv__listPaddingTop = 2130969145;
        public static final int superlv__listSelector = 2130969146;
        public static final int superlv__moreProgress = 2130969147;
        public static final int superlv__progress = 2130969148;
        public static final int superlv__scrollbarStyle = 2130969149;
        public static final int superlv_mainLayoutID = 2130969150;

        public attr() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231066;

        public drawable() {
        }
    }

    public static final class id {
        public static final int empty = 2131296480;
        public static final int insideInset = 2131296577;
        public static final int insideOverlay = 2131296578;
        public static final int more_progress = 2131296660;
        public static final int outsideInset = 2131296719;
        public static final int outsideOverlay = 2131296720;
        public static final int ptr_layout = 2131296789;

        public id() {
        }
    }

    public static final class layout {
        public static final int view_more_progress = 2131493032;
        public static final int view_progress = 2131493033;
        public static final int view_progress_gridview = 2131493034;
        public static final int view_progress_listview = 2131493035;

        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755042;

        public string() {
        }
    }

    public static final class styleable {
        public static final int supergridview_supergv__columns = 0;
        public static final int supergridview_supergv__horizontalSpacing = 1;
        public static final int supergridview_supergv__verticalSpacing = 2;
        public static final int superlistview_superlv__empty = 0;
        public static final int superlistview_superlv__listClipToPadding = 1;
        public static final int superlistview_superlv__listDivider = 2;
        public static final int superlistview_superlv__listDividerHeight = 3;
        public static final int superlistview_superlv__listPadding = 4;
        public static final int superlistview_superlv__listPaddingBottom = 5;
        public static final int superlistview_superlv__listPaddingLeft = 6;
        public static final int superlistview_superlv__listPaddingRight = 7;
        public static final int superlistview_superlv__listPaddingTop = 8;
        public static final int superlistview_superlv__listSelector = 9;
        public static final int superlistview_superlv__moreProgress = 10;
        public static final int superlistview_superlv__progress = 11;
        public static final int superlistview_superlv__scrollbarStyle = 12;
        public static final int superlistview_superlv_mainLayoutID = 13;
        public static final int[] supergridview = new int[]{2130969134, 2130969135, 2130969136};
        public static final int[] superlistview = new int[]{2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150};

        public styleable() {
        }
    }
}
