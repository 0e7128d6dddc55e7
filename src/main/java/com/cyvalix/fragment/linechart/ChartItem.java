package com.cyvalix.fragment.linechart;

import android.content.Context;
import android.view.View;

/**
 * A row of a chart list: it holds the data of one chart and builds the row that shows it. The
 * list adapters keep three row types, so getItemType() gives 0, 1 or 2.
 */
public abstract class ChartItem {

	public abstract int getItemType();

	public abstract View getView(int position, View convertView, Context c);
}
