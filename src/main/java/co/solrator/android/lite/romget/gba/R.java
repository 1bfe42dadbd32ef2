package co.solrator.android.lite.romget.gba;

public final class R {
    public static final class array {
        public static final int pref_rom_locales=0x7f050000;
        public static final int pref_rom_locales_values=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int title_text=0x7f060001;
        public static final int title_text_shadow=0x7f060002;
        public static final int view_background=0x7f060003;
        public static final int white=0x7f060000;
    }
    public static final class drawable {
        public static final int actionbar_gradient=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_menu_bios=0x7f020002;
        public static final int ic_menu_help=0x7f020003;
        public static final int ic_menu_settings=0x7f020004;
        public static final int ic_stat_rom=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int icon_rom=0x7f020007;
    }
    public static final class id {
        public static final int ad=0x7f090006;
        public static final int app_title=0x7f090000;
        public static final int download_description=0x7f090002;
        public static final int download_progress=0x7f090003;
        public static final int mainLayout=0x7f090004;
        public static final int rom_name=0x7f090007;
        public static final int search_box=0x7f090005;
        public static final int status_icon=0x7f090001;
    }
    public static final class layout {
        public static final int home=0x7f030000;
        public static final int layout_download=0x7f030001;
        public static final int main=0x7f030002;
        public static final int romlistview=0x7f030003;
        public static final int romrow=0x7f030004;
    }
    public static final class string {
        public static final int accept=0x7f070002;
        public static final int app_name=0x7f070001;
        public static final int bios=0x7f070007;
        public static final int decline=0x7f070003;
        public static final int eula_text=0x7f070005;
        public static final int eula_title=0x7f070004;
        public static final int filter_hint=0x7f07000b;
        public static final int hello=0x7f070000;
        public static final int help=0x7f070006;
        public static final int please_wait=0x7f070009;
        public static final int retrieving_list=0x7f07000a;
        public static final int settings=0x7f070008;
    }
    public static final class style {
        public static final int TitleBarText=0x7f080000;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
    }
}
