package com.smarteist.autoimageslider;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int piv_animationDuration = 2130969570;
        public static final int piv_animationType = 2130969571;
        public static final int piv_autoVisibility = 2130969572;
        public static final int piv_count = 2130969573;
        public static final int piv_dynamicCount = 2130969574;
        public static final int piv_interactiveAnimation = 2130969575;
        public static final int piv_orientation = 2130969576;
        public static final int piv_padding = 2130969577;
        public static final int piv_radius = 2130969578;
        public static final int piv_rtl_mode = 2130969579;
        public static final int piv_scaleFactor = 2130969580;
        public static final int piv_select = 2130969581;
        public static final int piv_selectedColor = 2130969582;
        public static final int piv_strokeWidth = 2130969583;
        public static final int piv_unselectedColor = 2130969584;
        public static final int piv_viewPager = 2130969585;
        public static final int sliderAnimationDuration = 2130969712;
        public static final int sliderAutoCycleDirection = 2130969713;
        public static final int sliderAutoCycleEnabled = 2130969714;
        public static final int sliderIndicatorAnimationDuration = 2130969715;
        public static final int sliderIndicatorEnabled = 2130969716;
        public static final int sliderIndicatorGravity = 2130969717;
        public static final int sliderIndicatorMargin = 2130969718;
        public static final int sliderIndicatorMarginBottom = 2130969719;
        public static final int sliderIndicatorMarginLeft = 2130969720;
        public static final int sliderIndicatorMarginRight = 2130969721;
        public static final int sliderIndicatorMarginTop = 2130969722;
        public static final int sliderIndicatorOrientation = 2130969723;
        public static final int sliderIndicatorPadding = 2130969724;
        public static final int sliderIndicatorRadius = 2130969725;
        public static final int sliderIndicatorRtlMode = 2130969726;
        public static final int sliderIndicatorSelectedColor = 2130969727;
        public static final int sliderIndicatorUnselectedColor = 2130969728;
        public static final int sliderScrollTimeInSec = 2130969729;
        public static final int sliderStartAutoCycle = 2130969730;

        private attr() {
        }
    }

    public static final class id {
        public static final int auto = 2131361929;
        public static final int back_and_forth = 2131361933;
        public static final int color = 2131362089;
        public static final int drop = 2131362170;
        public static final int fill = 2131362248;
        public static final int horizontal = 2131362290;
        public static final int left = 2131362605;
        public static final int none = 2131362912;
        public static final int off = 2131362918;
        public static final int on = 2131362922;
        public static final int right = 2131362978;
        public static final int scale = 2131362991;
        public static final int scale_down = 2131362992;
        public static final int slide = 2131363039;
        public static final int swap = 2131363086;
        public static final int thinWorm = 2131363124;
        public static final int vertical = 2131363168;
        public static final int worm = 2131363196;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951654;

        private string() {
        }
    }

    public static final class styleable {
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;
        public static final int[] PageIndicatorView;
        public static final int SliderView_sliderAnimationDuration = 0;
        public static final int SliderView_sliderAutoCycleDirection = 1;
        public static final int SliderView_sliderAutoCycleEnabled = 2;
        public static final int SliderView_sliderIndicatorAnimationDuration = 3;
        public static final int SliderView_sliderIndicatorEnabled = 4;
        public static final int SliderView_sliderIndicatorGravity = 5;
        public static final int SliderView_sliderIndicatorMargin = 6;
        public static final int SliderView_sliderIndicatorMarginBottom = 7;
        public static final int SliderView_sliderIndicatorMarginLeft = 8;
        public static final int SliderView_sliderIndicatorMarginRight = 9;
        public static final int SliderView_sliderIndicatorMarginTop = 10;
        public static final int SliderView_sliderIndicatorOrientation = 11;
        public static final int SliderView_sliderIndicatorPadding = 12;
        public static final int SliderView_sliderIndicatorRadius = 13;
        public static final int SliderView_sliderIndicatorRtlMode = 14;
        public static final int SliderView_sliderIndicatorSelectedColor = 15;
        public static final int SliderView_sliderIndicatorUnselectedColor = 16;
        public static final int SliderView_sliderScrollTimeInSec = 17;
        public static final int SliderView_sliderStartAutoCycle = 18;
        public static final int[] SliderView;

        static {
            PageIndicatorView = new int[]{2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585};
            SliderView = new int[]{2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730};
        }

        private styleable() {
        }
    }
}
