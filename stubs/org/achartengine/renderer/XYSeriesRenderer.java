// Stand-in for achartengine 1.1.0: the renderer of one XY series.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
