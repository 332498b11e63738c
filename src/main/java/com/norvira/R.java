package com.norvira;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int gold=0x7f040002;
        public static final int transparent=0x7f040001;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int footbitmap=0x7f020001;
        public static final int footer_bg=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int next_month=0x7f020004;
        public static final int next_year=0x7f020005;
        public static final int prev_month=0x7f020006;
        public static final int prev_year=0x7f020007;
        public static final int search_map_car=0x7f020008;
        public static final int shape=0x7f020009;
        public static final int ss_bg=0x7f02000a;
        public static final int start=0x7f02000b;
        public static final int title_bg=0x7f02000c;
    }
    public static final class id {
        public static final int alias1=0x7f070011;
        public static final int alias2=0x7f070012;
        public static final int alias3=0x7f070013;
        public static final int alias4=0x7f070014;
        public static final int alias5=0x7f070018;
        public static final int alias6=0x7f070019;
        public static final int alias7=0x7f07001a;
        public static final int auto_fresh_checkbox=0x7f07001c;
        public static final int bar=0x7f07001d;
        public static final int calendar_layout=0x7f070023;
        public static final int head_arrowImageView=0x7f070002;
        public static final int head_contentLayout=0x7f070001;
        public static final int head_lastUpdatedTextView=0x7f070005;
        public static final int head_progressBar=0x7f070003;
        public static final int head_tipsTextView=0x7f070004;
        public static final int imageView1=0x7f070025;
        public static final int interval=0x7f07001f;
        public static final int linearLayout1=0x7f07001b;
        public static final int linearLayout2=0x7f07001e;
        public static final int listView=0x7f070016;
        public static final int ll_tab=0x7f070026;
        public static final int lv_history=0x7f070007;
        public static final int refresh=0x7f070020;
        public static final int schedule_title=0x7f070022;
        public static final int sourceUrl=0x7f070021;
        public static final int tableLayout1=0x7f070017;
        public static final int textview1=0x7f070009;
        public static final int textview2=0x7f07000a;
        public static final int textview3=0x7f07000b;
        public static final int textview4=0x7f07000c;
        public static final int textview5=0x7f07000d;
        public static final int textview6=0x7f07000e;
        public static final int textview7=0x7f070010;
        public static final int textview8=0x7f07000f;
        public static final int tv_begin=0x7f070000;
        public static final int tv_content=0x7f070015;
        public static final int tv_date=0x7f070008;
        public static final int tv_help=0x7f07002c;
        public static final int tv_history=0x7f07002b;
        public static final int tv_list1=0x7f070028;
        public static final int tv_list2=0x7f070029;
        public static final int tv_list3=0x7f07002a;
        public static final int tv_monitor=0x7f070027;
        public static final int tv_title=0x7f070024;
        public static final int webView=0x7f070006;
    }
    public static final class layout {
        public static final int begin=0x7f030000;
        public static final int head=0x7f030001;
        public static final int help=0x7f030002;
        public static final int history=0x7f030003;
        public static final int history_listitem=0x7f030004;
        public static final int list1=0x7f030005;
        public static final int main=0x7f030006;
        public static final int mytitle=0x7f030007;
        public static final int news_detail=0x7f030008;
        public static final int startpage=0x7f030009;
        public static final int tabhost=0x7f03000a;
        public static final int testpage=0x7f03000b;
        public static final int title=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int baseUrl=0x7f050001;
        public static final int flag=0x7f050002;
        public static final int serverUrl=0x7f050003;
    }
    public static final class style {
        public static final int CustomWindowTitleBackground=0x7f060000;
        public static final int myTheme=0x7f060001;
    }
}
