package com.example.BluetoothHexapod;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
    	public static final int Trim_Dim        = 0x7f040000;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
    }
    public static final class id {
        public static final int BTN_Back = 0x7f080016;
        public static final int BTN_COM = 0x7f080012;
        public static final int BTN_Main_Flash = 0x7f080011;
        public static final int BTN_Main_Middle = 0x7f08000f;
        public static final int BTN_Main_Trim = 0x7f080010;
        public static final int BTN_Middle = 0x7f080015;
        public static final int BTN_Trim_Cancel = 0x7f080033;
        public static final int BTN_Trim_Middle = 0x7f080031;
        public static final int BTN_Trim_OK = 0x7f080032;
        public static final int BTN_XTrimDown = 0x7f080019;
        public static final int BTN_XTrimUp = 0x7f08001b;
        public static final int BTN_YTrimDown = 0x7f08001d;
        public static final int BTN_YTrimUp = 0x7f08001f;
        public static final int BTN_ZTrimDown = 0x7f080021;
        public static final int BTN_ZTrimUp = 0x7f080023;
        public static final int BTN_ATrimDown = 0x7f080025;
        public static final int BTN_ATrimUp = 0x7f080027;
        public static final int BTN_BTrimDown = 0x7f080029;
        public static final int BTN_BTrimUp = 0x7f08002b;
        public static final int BTN_CTrimDown = 0x7f08002d;
        public static final int BTN_CTrimUp = 0x7f08002f;
        public static final int SB_XTrim = 0x7f08001a;
        public static final int SB_YTrim = 0x7f08001e;
        public static final int SB_ZTrim = 0x7f080022;
        public static final int SB_ATrim = 0x7f080026;
        public static final int SB_BTrim = 0x7f08002a;
        public static final int SB_CTrim = 0x7f08002e;
        public static final int TVAnswer = 0x7f080014;
        public static final int TextView01 = 0x7f08001c;
        public static final int TextView02 = 0x7f080024;
        public static final int TextView03 = 0x7f080018;
        public static final int TextView04 = 0x7f080028;
        public static final int TextView05 = 0x7f080030;
        public static final int TextView06 = 0x7f08002c;
        public static final int button_scan = 0x7f080006;
        public static final int button_send = 0x7f080008;
        public static final int connect = 0x7f080034;
        public static final int disconnect = 0x7f080035;
        public static final int discoverable = 0x7f080036;
        public static final int edit_text_out = 0x7f080007;
        public static final int new_devices = 0x7f080005;
        public static final int options = 0x7f080037;
        public static final int paired_devices = 0x7f080003;
        public static final int spinner1 = 0x7f080013;
        public static final int sx1 = 0x7f080009;
        public static final int sx2 = 0x7f08000c;
        public static final int sy1 = 0x7f08000a;
        public static final int sy2 = 0x7f08000d;
        public static final int sz1 = 0x7f08000b;
        public static final int sz2 = 0x7f08000e;
        public static final int textView1 = 0x7f080017;
        public static final int textView2 = 0x7f080020;
        public static final int title_left_text = 0x7f080000;
        public static final int title_new_devices = 0x7f080004;
        public static final int title_paired_devices = 0x7f080002;
        public static final int title_right_text = 0x7f080001;
    }
    public static final class layout {
        public static final int custom_title = 0x7f030000;
        public static final int device_list = 0x7f030001;
        public static final int device_name = 0x7f030002;
        public static final int main = 0x7f030003;
        public static final int message = 0x7f030004;
        public static final int ogl_view = 0x7f030005;
        public static final int trim_view = 0x7f030006;
    }
    public static final class menu {
    	public static final int option_menu = 0x7f070000;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int BTN_Back = 0x7f050018;
        public static final int BTN_Cancel = 0x7f050022;
        public static final int BTN_Demo = 0x7f050011;
        public static final int BTN_Down = 0x7f05001a;
        public static final int BTN_Ext = 0x7f050012;
        public static final int BTN_Flash_Auto = 0x7f050026;
        public static final int BTN_Flash_On = 0x7f050025;
        public static final int BTN_HexAcc = 0x7f050013;
        public static final int BTN_HexExt = 0x7f050014;
        public static final int BTN_Middle = 0x7f050015;
        public static final int BTN_Ok = 0x7f050021;
        public static final int BTN_Trim = 0x7f050024;
        public static final int BTN_Up = 0x7f050019;
        public static final int bt_not_enabled_leaving = 0x7f050003;
        public static final int button_scan = 0x7f05000d;
        public static final int connect = 0x7f05000e;
        public static final int discoverable = 0x7f05000f;
        public static final int Menu_Options = 0x7f050027;
        public static final int Menu_disconnect = 0x7f050028;
        public static final int Modes = 0x7f050010;
        public static final int none_found = 0x7f05000a;
        public static final int none_paired = 0x7f050009;
        public static final int not_connected = 0x7f050002;
        public static final int Pref_Title = 0x7f05002b;
        public static final int Pref_sum_Voicemessages = 0x7f05002a;
        public static final int Pref_VoiceMessages = 0x7f050029;
        public static final int Prompt_MainSpinner = 0x7f050023;
        public static final int scanning = 0x7f050007;
        public static final int select_device = 0x7f050008;
        public static final int send = 0x7f050001;
        public static final int title_connected_to = 0x7f050005;
        public static final int title_connecting = 0x7f050004;
        public static final int title_not_connected = 0x7f050006;
        public static final int title_other_devices = 0x7f05000c;
        public static final int title_paired_devices = 0x7f05000b;
        public static final int Sliders = 0x7f050016;
        public static final int Trim_X = 0x7f05001b;
        public static final int Trim_Y = 0x7f05001c;
        public static final int Trim_Z = 0x7f05001d;
        public static final int Trim_A = 0x7f05001e;
        public static final int Trim_B = 0x7f05001f;
        public static final int Trim_C = 0x7f050020;
        public static final int trim_cpation = 0x7f050017;
    }
    public static final class array {
    	public static final int ServoModes      = 0x7f060000;
    }
}
