package com.cyvalix.view;

import android.widget.PopupWindow;

/**
 * Pop-up window of the push-time screen.
 */
public class SelectPicPopupWindow extends PopupWindow {
}
