package com.sellarel.widget.chart;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131755023;
        public static final int AppTheme = 2131755025;
    }

    public static final class string {
        public static final int app_name = 2131689918;
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231520;
    }

    public static final class dimen {
        public static final int chart_fetal_label_text_size = 2131165338;
        public static final int chart_fetal_point_size = 2131165339;
        public static final int chart_heart_top_space = 2131165340;
        public static final int chart_labels_text_size = 2131165341;
        public static final int chart_line_width = 2131165342;
        public static final int chart_margin_bottom = 2131165343;
        public static final int chart_margin_left = 2131165344;
        public static final int chart_margin_right = 2131165345;
        public static final int chart_margin_top = 2131165346;
        public static final int chart_month_point_size = 2131165347;
        public static final int chart_movement_label_stroke_width = 2131165348;
        public static final int chart_movement_top_space = 2131165349;
        public static final int chart_movement_xscale_length = 2131165350;
        public static final int chart_point_select_buffer = 2131165351;
        public static final int chart_point_size = 2131165352;
        public static final int chart_select_point_size = 2131165353;
        public static final int dash_width = 2131165386;
        public static final int font_fhr_measure_result_vlaue = 2131165614;
        public static final int histogram_axis_size = 2131165899;
        public static final int histogram_label_text_size = 2131165900;
        public static final int histogram_width = 2131165901;
        public static final int home_avator_margin_left = 2131165910;
        public static final int home_data_size = 2131165916;
        public static final int home_moudle_font_size = 2131165939;
        public static final int home_tab_padding_vertical = 2131165962;
        public static final int pd_trend_line_width = 2131166305;
        public static final int sample_height = 2131166419;
        public static final int sample_margin_horizal = 2131166420;
        public static final int sample_margin_vertical = 2131166421;
        public static final int sample_tip_height = 2131166422;
        public static final int stat_max_value_size = 2131166555;
        public static final int trend_axis_title_textSize = 2131166615;
        public static final int trend_label_padding = 2131166616;
        public static final int trend_label_padding_et = 2131166617;
        public static final int trend_label_padding_up = 2131166619;
        public static final int trend_label_textSize = 2131166620;
        public static final int trend_label_textSize_up = 2131166621;
        public static final int trend_left_margin = 2131166623;
        public static final int trend_line_width = 2131166624;
        public static final int trend_point_size = 2131166625;
        public static final int trend_right_margin = 2131166626;
        public static final int trend_selected_buffer = 2131166627;
        public static final int trend_selected_point_size = 2131166628;
        public static final int trend_title_textSize = 2131166629;
    }
}
