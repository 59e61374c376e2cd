package org.bramenix.circularprogress;

public final class R {
	public static final class array {
		public static final int circular_default_color_sequence = 0x7f0c0000;
	}
	public static final class attr {
		public static final int borderWidth = 0x7f010033;
		public static final int angleAnimationDurationMillis = 0x7f010036;
		public static final int minSweepAngle = 0x7f010037;
		public static final int sweepAnimationDurationMillis = 0x7f010035;
		public static final int colorSequence = 0x7f010034;
	}
	public static final class color {
		public static final int circular_green = 0x7f0b002b;
		public static final int circular_yellow = 0x7f0b002d;
		public static final int circular_blue = 0x7f0b002a;
		public static final int circular_red = 0x7f0b002c;
	}
	public static final class dimen {
		public static final int circular_default_border_width = 0x7f07004b;
	}
	public static final class integer {
		public static final int circular_default_miniSweepAngle = 0x7f0a0005;
		public static final int circular_default_sweepAnimationDuration = 0x7f0a0006;
		public static final int circular_default_angleAnimationDurationMillis = 0x7f0a0004;
	}
	public static final class styleable {
		public static final int[] CircularProgressView = { 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037 };
		public static final int CircularProgressView_angleAnimationDurationMillis = 3;
		public static final int CircularProgressView_borderWidth = 0;
		public static final int CircularProgressView_colorSequence = 1;
		public static final int CircularProgressView_minSweepAngle = 4;
		public static final int CircularProgressView_sweepAnimationDurationMillis = 2;
	}
}
