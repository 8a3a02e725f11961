/*
 * Groups package-private references to one row's base view, image views and text views for name,
 * ranking, wins, losses, rate and more, with no logic.
 */
package com.zensaro.doudou.youth.activity.ranking;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewCache {

	ImageView avatar_frame_small;
	View baseView;
	TextView textView;
	TextView textView_crown;
	TextView textView_info;
	TextView textView_lose;
	TextView textView_moods;
	TextView textView_name;

	TextView textView_ranking;
	TextView textView_win;

	TextView textView_winRate;

	ImageView imageView;
}
