package com.galtetix.talkingtom;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.galtetix.talkingtom.util.OtherTool;

//帮助层
public class HelpHelper {
	/**
	 * Shows the help layer over MainActivity with the help picture as its background. Its close
	 * button hides the layer, drops the picture, makes adYoumi clickable and calls inResume.
	 */
	public void start(final MainActivity act) {
		act.inPause();
		
		final View root = act.findViewById(R.id.helpRoot);
		final View bg = act.findViewById(R.id.helpBg);
		root.setVisibility(View.VISIBLE);
		bg.setBackgroundDrawable(new BitmapDrawable(act.getResources(), OtherTool.getBitmap(act, R.drawable.help)));
		
		act.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				root.setVisibility(View.GONE);
				bg.setBackgroundDrawable(null);
				act.findViewById(R.id.adYoumi).setClickable(true);
				act.inResume();
			}
		});
	}
}
