package com.fentavik.seamless.lib;

public final class R {
    public static final class attr {
        public static final int border_color=0x7f010019;
        public static final int border_width=0x7f010018;
        public static final int corner_radius=0x7f010017;
        public static final int mutate_background=0x7f01001a;
        public static final int oval=0x7f01001b;
    }
    public static final class color {
        public static final int darkGrey=0x7f08000b;
        public static final int grey=0x7f08000f;
        public static final int maiaCardFooterBackground=0x7f08000e;
        public static final int ratingBarEmpty=0x7f08000d;
        public static final int ratingBarFilled=0x7f08000c;
    }
    public static final class dimen {
        public static final int seamless_metric_large=0x7f070020;
        public static final int seamless_metric_medium=0x7f07001f;
        public static final int seamless_metric_micro=0x7f07001d;
        public static final int seamless_metric_small=0x7f07001e;
        public static final int seamless_metric_xlarge=0x7f070021;
        public static final int seamless_metric_xxlarge=0x7f070022;
    }
    public static final class drawable {
        public static final int feed_fragment_item_bg=0x7f020050;
        public static final int feed_item_bg=0x7f020051;
        public static final int frame=0x7f020055;
        public static final int ic_launcher=0x7f020056;
        public static final int imageframe=0x7f02005b;
        public static final int maia_button=0x7f020060;
        public static final int maia_button_dropdown=0x7f020061;
        public static final int maia_logo=0x7f020062;
        public static final int ratingbar_style=0x7f0200c1;
        public static final int star_empty=0x7f0200e0;
        public static final int star_filled=0x7f0200e1;
        public static final int star_full=0x7f0200e2;
        public static final int star_half=0x7f0200e3;
        public static final int star_unfilled=0x7f0200e4;
    }
    public static final class id {
        public static final int ad_view_banner_imageView=0x7f0f0083;
        public static final int ad_view_description_textView=0x7f0f0081;
        public static final int ad_view_header_linearLayout=0x7f0f007e;
        public static final int ad_view_thumb_imageView=0x7f0f007f;
        public static final int ad_view_title_textView=0x7f0f0080;
        public static final int ad_view_mainText_textView=0x7f0f0082;
        public static final int banner=0x7f0f00f5;
        public static final int dummyView=0x7f0f00fd;
        public static final int dummyView2=0x7f0f00f9;
        public static final int imageView1=0x7f0f003a;
        public static final int liverail_fragment_layout=0x7f0f008d;
        public static final int maiaButton=0x7f0f00f2;
        public static final int maia_card_bottom_button=0x7f0f0109;
        public static final int maia_card_bottom_download=0x7f0f0108;
        public static final int maia_card_bottom_ratingBar=0x7f0f0107;
        public static final int maia_card_bottom_title=0x7f0f00fa;
        public static final int maia_card_banner_image=0x7f0f0102;
        public static final int maia_card_description_main_text=0x7f0f0104;
        public static final int maia_card_footer_layout=0x7f0f0105;
        public static final int maia_card_header_main_title=0x7f0f010b;
        public static final int maia_card_header_small_icon=0x7f0f010a;
        public static final int maia_card_header_small_icon_container=0x7f0f010d;
        public static final int maia_card_header_sponsor=0x7f0f010c;
        public static final int maia_title=0x7f0f00f1;
        public static final int pager=0x7f0f00f3;
        public static final int progressLayoutBanner=0x7f0f0103;
        public static final int progressLayoutSmallIcon=0x7f0f010e;
        public static final int ratingBar1=0x7f0f0085;
        public static final int seamless_maia_card_description=0x7f0f00f6;
        public static final int seamless_maia_card_footer_ctabutton=0x7f0f00fe;
        public static final int seamless_maia_card_footer_quantity=0x7f0f00fc;
        public static final int seamless_maia_card_footer_rating=0x7f0f00fb;
        public static final int seamless_maia_card_header_icon=0x7f0f00ff;
        public static final int seamless_maia_card_header_sponsor=0x7f0f0101;
        public static final int seamless_maia_card_header_title=0x7f0f0100;
        public static final int seamless_maia_card_mainimage=0x7f0f00f7;
        public static final int seamless_maia_card_footer_container=0x7f0f00f8;
        public static final int seamless_maia_container=0x7f0f00f0;
        public static final int seamless_maia_main_container=0x7f0f00ef;
        public static final int textLayout=0x7f0f0106;
        public static final int textView1=0x7f0f0084;
        public static final int textView2=0x7f0f0086;
        public static final int textView3=0x7f0f0087;
    }
    public static final class integer {
        public static final int max_row_size=0x7f0b0000;
    }
    public static final class layout {
        public static final int fragment_ad_item=0x7f030021;
        public static final int fragment_liverail=0x7f030026;
        public static final int new_list_item=0x7f03003a;
        public static final int null_item=0x7f03003b;
        public static final int seamless_custom_banner=0x7f03003d;
        public static final int seamless_maia_card=0x7f03003e;
        public static final int seamless_maia_card_footer=0x7f03003f;
        public static final int seamless_maia_card_header=0x7f030040;
        public static final int seamless_maia_card_internals=0x7f030041;
        public static final int seamless_maiacard=0x7f030042;
        public static final int seamless_maiacard_banner=0x7f030043;
        public static final int seamless_maiacard_banner_old=0x7f030044;
        public static final int seamless_maiacard_description=0x7f030045;
        public static final int seamless_maiacard_description_old=0x7f030046;
        public static final int seamless_maiacard_footer=0x7f030047;
        public static final int seamless_maiacard_footer_old=0x7f030048;
        public static final int seamless_maiacard_header=0x7f030049;
        public static final int seamless_maiacard_header_old=0x7f03004a;
    }
    public static final class string {
        public static final int app_name=0x7f09001d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0004;
        public static final int ratingbarhav=0x7f0a0003;
    }
    public static final class styleable {
        /**
         * <p>Attributes that can be used with a RoundedImageView.
         */
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b
        };
        // Offsets of each attribute's value in the RoundedImageView array.
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_mutate_background = 4;
        public static final int RoundedImageView_oval = 5;
    };
}
