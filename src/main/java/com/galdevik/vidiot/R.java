package com.galdevik.vidiot;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int control_leftright = 0x7f020000;
		public static final int control_play = 0x7f020001;
		public static final int control_question = 0x7f020002;
		public static final int control_record1 = 0x7f020003;
		public static final int control_record2 = 0x7f020004;
		public static final int control_record3 = 0x7f020005;
		public static final int control_record4 = 0x7f020006;
		public static final int control_save = 0x7f020007;
		public static final int control_upload = 0x7f020008;
		public static final int ic_launcher = 0x7f020009;
		public static final int img_0007 = 0x7f02000a;
		public static final int img__bg = 0x7f02000b;
		public static final int img__blank = 0x7f02000c;
		public static final int img_birds = 0x7f02000d;
		public static final int img_cheer = 0x7f02000e;
		public static final int img_cranky = 0x7f02000f;
		public static final int img_crickets = 0x7f020010;
		public static final int img_drip = 0x7f020011;
		public static final int img_fart = 0x7f020012;
		public static final int img_honk = 0x7f020013;
		public static final int img_love = 0x7f020014;
		public static final int img_missile = 0x7f020015;
		public static final int img_morning = 0x7f020016;
		public static final int img_ofortuna = 0x7f020017;
		public static final int img_powerup = 0x7f020018;
		public static final int img_price = 0x7f020019;
		public static final int img_pricescanner = 0x7f02001a;
		public static final int img_saber = 0x7f02001b;
		public static final int img_shatter = 0x7f02001c;
		public static final int img_smash = 0x7f02001d;
		public static final int img_splat = 0x7f02001e;
		public static final int img_teenagebad = 0x7f02001f;
		public static final int img_teenagegood = 0x7f020020;
		public static final int img_zap = 0x7f020021;
	}

	public static final class id {
		public static final int but_play = 0x7f080010;
		public static final int button_capture = 0x7f080002;
		public static final int cam_but_1 = 0x7f080007;
		public static final int cam_but_2 = 0x7f080008;
		public static final int cam_but_3 = 0x7f080009;
		public static final int cam_but_4 = 0x7f08000a;
		public static final int cam_but_5 = 0x7f08000b;
		public static final int cam_but_6 = 0x7f08000c;
		public static final int cam_but_7 = 0x7f08000d;
		public static final int cam_but_8 = 0x7f08000e;
		public static final int cam_lay_bot = 0x7f080005;
		public static final int cam_lay_progbar = 0x7f080003;
		public static final int cam_progress_bar = 0x7f080004;
		public static final int cam_tableRow = 0x7f080006;
		public static final int camera_preview = 0x7f080001;
		public static final int main_layout = 0x7f080000;
		public static final int menu_settings = 0x7f080014;
		public static final int vid_button_back = 0x7f080012;
		public static final int vid_button_share = 0x7f080013;
		public static final int vid_surf_view_lay = 0x7f08000f;
		public static final int vid_tableRow = 0x7f080011;
	}

	public static final class layout {
		public static final int camera = 0x7f030000;
		public static final int error = 0x7f030001;
		public static final int vid_show = 0x7f030002;
	}

	public static final class menu {
		public static final int activity_camera = 0x7f070000;
	}

	public static final class raw {
		public static final int gui_beep = 0x7f040000;
		public static final int snd_birds = 0x7f040001;
		public static final int snd_cheer = 0x7f040002;
		public static final int snd_cranky_01 = 0x7f040003;
		public static final int snd_cranky_02 = 0x7f040004;
		public static final int snd_cranky_03 = 0x7f040005;
		public static final int snd_drill = 0x7f040006;
		public static final int snd_drip_01 = 0x7f040007;
		public static final int snd_fart_01 = 0x7f040008;
		public static final int snd_fart_02 = 0x7f040009;
		public static final int snd_fart_03 = 0x7f04000a;
		public static final int snd_fart_04 = 0x7f04000b;
		public static final int snd_fly_01 = 0x7f04000c;
		public static final int snd_fly_02 = 0x7f04000d;
		public static final int snd_fly_03 = 0x7f04000e;
		public static final int snd_honk_01 = 0x7f04000f;
		public static final int snd_honk_03 = 0x7f040010;
		public static final int snd_honk_04 = 0x7f040011;
		public static final int snd_honk_05 = 0x7f040012;
		public static final int snd_kungfu_01 = 0x7f040013;
		public static final int snd_kungfu_02 = 0x7f040014;
		public static final int snd_kungfu_03 = 0x7f040015;
		public static final int snd_love_01 = 0x7f040016;
		public static final int snd_love_02 = 0x7f040017;
		public static final int snd_love_03 = 0x7f040018;
		public static final int snd_missile = 0x7f040019;
		public static final int snd_morning_01 = 0x7f04001a;
		public static final int snd_morning_02 = 0x7f04001b;
		public static final int snd_ofortuna = 0x7f04001c;
		public static final int snd_powerup_01 = 0x7f04001d;
		public static final int snd_powerup_02 = 0x7f04001e;
		public static final int snd_powerup_03 = 0x7f04001f;
		public static final int snd_powerup_04 = 0x7f040020;
		public static final int snd_price_actnow = 0x7f040021;
		public static final int snd_price_percentoff = 0x7f040022;
		public static final int snd_price_tag = 0x7f040023;
		public static final int snd_price_tag1 = 0x7f040024;
		public static final int snd_price_tag2 = 0x7f040025;
		public static final int snd_price_unbelievable = 0x7f040026;
		public static final int snd_price_unbelievable1 = 0x7f040027;
		public static final int snd_price_unbelievable2 = 0x7f040028;
		public static final int snd_pricescanner_beep = 0x7f040029;
		public static final int snd_pricescanner_beep1 = 0x7f04002a;
		public static final int snd_pricescanner_beep2 = 0x7f04002b;
		public static final int snd_pricescanner_idle1 = 0x7f04002c;
		public static final int snd_pricescanner_idle1a = 0x7f04002d;
		public static final int snd_pricescanner_idle2a = 0x7f04002e;
		public static final int snd_pricescanner_idle2b = 0x7f04002f;
		public static final int snd_pricescanner_idle2c = 0x7f040030;
		public static final int snd_pricescanner_idle2d = 0x7f040031;
		public static final int snd_pricescanner_intro = 0x7f040032;
		public static final int snd_pricescanner_shot1 = 0x7f040033;
		public static final int snd_pricescanner_shot2 = 0x7f040034;
		public static final int snd_pricescanner_shot3 = 0x7f040035;
		public static final int snd_pricescanner_shot4 = 0x7f040036;
		public static final int snd_pricescanner_shot5 = 0x7f040037;
		public static final int snd_pricescanner_shot5a = 0x7f040038;
		public static final int snd_pricescanner_shot5b = 0x7f040039;
		public static final int snd_pricescanner_shot6 = 0x7f04003a;
		public static final int snd_saber_01 = 0x7f04003b;
		public static final int snd_saber_02 = 0x7f04003c;
		public static final int snd_saber_03 = 0x7f04003d;
		public static final int snd_saber_05 = 0x7f04003e;
		public static final int snd_saber_06 = 0x7f04003f;
		public static final int snd_saber_07 = 0x7f040040;
		public static final int snd_shatter_01 = 0x7f040041;
		public static final int snd_shatter_02 = 0x7f040042;
		public static final int snd_shatter_03 = 0x7f040043;
		public static final int snd_smack_01 = 0x7f040044;
		public static final int snd_smack_02 = 0x7f040045;
		public static final int snd_smack_03 = 0x7f040046;
		public static final int snd_smash_01 = 0x7f040047;
		public static final int snd_smash_02 = 0x7f040048;
		public static final int snd_smash_03 = 0x7f040049;
		public static final int snd_splat_01 = 0x7f04004a;
		public static final int snd_splat_02 = 0x7f04004b;
		public static final int snd_splat_03 = 0x7f04004c;
		public static final int snd_splat_04 = 0x7f04004d;
		public static final int snd_splat_05 = 0x7f04004e;
		public static final int snd_splat_06 = 0x7f04004f;
		public static final int snd_swing_01 = 0x7f040050;
		public static final int snd_teenagebad_01 = 0x7f040051;
		public static final int snd_teenagebad_02 = 0x7f040052;
		public static final int snd_teenagegood_03 = 0x7f040053;
		public static final int snd_teenagegood_04 = 0x7f040054;
		public static final int snd_timebomb = 0x7f040055;
		public static final int snd_vomit_01 = 0x7f040056;
		public static final int snd_vomit_02 = 0x7f040057;
		public static final int snd_vomit_03 = 0x7f040058;
		public static final int snd_whip_01 = 0x7f040059;
		public static final int snd_whip_02 = 0x7f04005a;
		public static final int snd_whip_03 = 0x7f04005b;
		public static final int snd_zap_01 = 0x7f04005c;
		public static final int snd_zap_02 = 0x7f04005d;
		public static final int snd_zap_03 = 0x7f04005e;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int hello_world = 0x7f050001;
		public static final int menu_settings = 0x7f050002;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		public static final int ButTheme = 0x7f060004;
		public static final int SoundButTheme = 0x7f060002;
		public static final int SoundButThemeTmp = 0x7f060003;
	}
}
