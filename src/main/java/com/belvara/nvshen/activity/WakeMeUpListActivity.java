/*
 * Shows a grid of wake-up entries parsed with Gson from the "json" intent extra. Tapping an entry
 * plays its ring through a shared RingPlayer. On creation, the layout rotates into view from 90 to
 * 0 degrees. The player is dismissed in onPause, so sound stops when the screen leaves the
 * foreground.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.WakeMeUpModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.RingPlayer;
import unnamed.Rotate3dAnimation;
import unnamed.WakeUpAdapter;

public class WakeMeUpListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private WakeUpAdapter adapter;
	private RingPlayer player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wake_you_up);
		
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_wake_you_up);
		
		GridView gridView = (GridView) findViewById(R.id.grid);
		
		String json = getIntent().getStringExtra("json");
		Gson gson = new Gson();
		// Gson returns null for a null json string, so a missing extra ends up as an empty grid.
		List<WakeMeUpModel> list = gson.fromJson(json, new TypeToken<List<WakeMeUpModel>>()
		{
		}.getType());
		if (list == null)
			list = new ArrayList<WakeMeUpModel>();
		adapter = new WakeUpAdapter(this, list);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// Runs in onCreate, before layout, so the view's width and height may still be 0.
		applyLastRotation(findViewById(R.id.layout), 90, 0);
		
		player = new RingPlayer(this);
	}
	
	@Override
	protected void onPause()
	{
		player.dismiss();
		super.onPause();
	}
	
	/**
	 * The animation pivots on the fixed point 160, 192 at depth 310; centerX and centerY are only
	 * logged. It turns over 500 ms with an accelerating interpolator, and fill-after holds the
	 * final angle.
	 */
	public void applyLastRotation(View layout, float fromDegrees, float toDegrees)
	{
		final float centerX = layout.getWidth() / 2.0f;
		final float centerY = layout.getHeight() / 2.0f;
		
		Log.i("centerX =" + centerX, "centerX");
		Log.i("centerY =" + centerY, "centerY");
		
		// 创建一个Rotate3dAnimation对象
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, 160.0f, 192.0f, 310.0f, false);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		layout.startAnimation(rotation);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		WakeMeUpModel model = (WakeMeUpModel) parent.getAdapter().getItem(position);
		// Marks the ring as today's wake-up before handing it to the player.
		model.ring.isTodayGetup = true;
		player.play(model.ring);
		Analytics.onEvent(this, "ns_e_wakeupme_list_play");
	}
}
