/*
 * Tracks which of a fixed set of control, marker-note, text-note and search modes a panel is in,
 * alongside the view it was built with.
 */
package ru.evsatix.kiosk.apv;

import android.view.View;

public class ControlPanel {

	private enum PanelMode {
		Control_Hidden,
		Control_Shown,
		Control_ReadMode,
		Control_CreateNote,
		MarkerNote_Empty,
		MarkerNote_Empty_ChooseThin,
		MarkerNote_NotEmpty,
		MarkerNote_NotEmpty_ChooseThin,
		TextNote_Empty_KeyBoard,
		TextNote_NotEmpty_KeyBoard,
		TextNote_Empty,
		TextNote_NotEmpty,
		Search_Empty_KeyBoard,
		Search_NotEmpty_KeyBoard,
		Search_Empty,
		Search_NotEmpty,
	}

	private PanelMode mPanelMode;

	private View mButtonsView;

	public ControlPanel(View view) {
		mButtonsView = view;
		init();
	}

	private void init() {
		// Every new panel starts hidden, because the constructor always runs this before
		// returning.
		mPanelMode = PanelMode.Control_Hidden;
	}
}
