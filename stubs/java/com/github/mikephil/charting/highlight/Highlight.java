// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.highlight.Highlight): a
// highlighted value; the project only passes null.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
