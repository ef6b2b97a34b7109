// Stand-in for MPAndroidChart v3 (v3.0.0-beta1 API): com.github.mikephil.charting.highlight.Highlight (a parameter type only).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
