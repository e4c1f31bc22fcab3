package com.garnotix.appwall;

import android.view.View;

final class MraidView$1 implements android.view.View.OnClickListener {
	final MraidView mraidView;

	MraidView$1(MraidView mraidView1) {
		super();
		mraidView = mraidView1;
	}

	@Override
	public final void onClick(View v) {
		mraidView.handleClick();
	}
}
