package com.dorronor.hellocolorpencil;

/** 자동으로 생성된 파일입니다. 편집하지 마십시요.
  *
  * 이 클래스는 프로젝트 리소스입니다.
  */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int title=0x7f020001;
    }
    public static final class id {
        public static final int imageView1=0x7f060000;
        public static final int menu_pen_only_mode=0x7f060001;
        public static final int menu_pen_touch_mode=0x7f060002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int pen_only_mode=0x7f050000;
        public static final int pen_touch_mode=0x7f050001;
    }
    public static final class string {
        public static final int app_disp_name=0x7f040000;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040002;
        public static final int menu_pen_only_mode=0x7f040003;
        public static final int menu_pen_touch_mode=0x7f040004;
    }
}
