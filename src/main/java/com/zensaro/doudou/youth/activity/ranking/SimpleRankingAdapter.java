/*
 * Fills a six-cell GridView with the top three users from two ranking lists, one per gender,
 * fetched from the server on background threads. The constructor starts both fetches. Each thread
 * posts its result or an error to the handler, which stores the list in mmRanking or ggRanking and
 * calls notifyDataSetChanged so getView redraws. getView interleaves the two lists by position and
 * loads avatars through AsyncImageLoader, matching each callback to its ImageView by a URL tag.
 */
package com.zensaro.doudou.youth.activity.ranking;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.http.Paging;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.LogUtils;

import java.util.List;

public class SimpleRankingAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private GridView gridView;

	/**
	 * Both lists stay null until their fetch arrives and are only written on the handler's thread;
	 * getView treats a null or short list as empty cells.
	 */
	private List<User> ggRanking, mmRanking;

	public SimpleRankingAdapter(Context context, GridView gridView) {

		this.gridView = gridView;

		this.context = context;

		asyncImageLoader = new AsyncImageLoader();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The two requests differ only in gender, and both start at 0, so each asks for the first
		// page of its ranking.
		Paging paging_MM = new Paging();
		paging_MM.setGender(Ranking.GENDER_MM);
		paging_MM.setMode(Ranking.MODE_THEME);
		paging_MM.setThemeType(Ranking.THEME_TYPE_YOUNTH);
		paging_MM.setType(Ranking.TYPE_ALL);
		paging_MM.setStart(0);

		// The two fetches run concurrently, so either list may arrive first; getView copes with
		// one list set and the other still null.
		getRank(paging_MM);

		Paging paging_GG = new Paging();
		paging_GG.setGender(Ranking.GENDER_GG);
		paging_GG.setMode(Ranking.MODE_THEME);
		paging_GG.setThemeType(Ranking.THEME_TYPE_YOUNTH);
		paging_GG.setType(Ranking.TYPE_ALL);
		paging_GG.setStart(0);

		getRank(paging_GG);

	}

	private static final int UPDATE_RANK_MM = 101, UPDATE_RANK_GG = 102;

	/**
	 * Each call spawns its own thread; the result is routed by the request's gender, so the
	 * message code, not arrival order, decides which list it fills.
	 */
	private void getRank(final Paging paging) {

		Thread t = new Thread() {

			private ErrorException errorException;

			@Override
			public void run() {

				DoudouServerImpl server = new DoudouServerImpl();

				try {
					List<User> user = server.ranking(paging);

					Message msg = handler.obtainMessage();

					msg.obj = user;

					// gender 0 fills the MM list, anything else the GG list
					if (paging.getGender() == Ranking.GENDER_MM) {
						msg.what = UPDATE_RANK_MM;
					} else {
						msg.what = UPDATE_RANK_GG;
					}

					handler.sendMessage(msg);

				} catch (DouDouException e1) {
					e1.printStackTrace();

					// A DouDouException becomes a -10000 message carrying its status code and
					// message for a toast; other runtime exceptions are not caught here.
					this.errorException = new ErrorException(
							e1.getStatusCode(), e1.getMessage());

					Message msg = handler.obtainMessage();
					msg.what = -10000;
					msg.obj = this.errorException;
					handler.sendMessage(msg);
				}

			}
		};

		t.start();

	}

	/**
	 * Built with the no-arg Handler constructor, so it posts to the looper of the thread that
	 * creates the adapter; as a field initializer it exists before the constructor body starts the
	 * fetch threads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 出错
			case -10000: {

				ErrorException errorException = (ErrorException) msg.obj;

				Toast.makeText(context, errorException.getError(),
						Toast.LENGTH_SHORT).show();

				break;
			}

			case UPDATE_RANK_MM: {

				// The list is stored even when null or empty, but only a non-empty list triggers a
				// redraw.
				mmRanking = (List<User>) msg.obj;

				if (mmRanking != null && mmRanking.size() != 0) {

					notifyDataSetChanged();
					LogUtils.d("Handler", "MM : notifyDataSetChanged");

				}

				break;
			}
			case UPDATE_RANK_GG: {

				ggRanking = (List<User>) msg.obj;

				if (ggRanking != null && ggRanking.size() != 0) {

					notifyDataSetChanged();

					LogUtils.d("Handler", "GG : notifyDataSetChanged");

				}

				break;
			}

			}
		};
	};

	@Override
	public int getCount() {
		// Always six cells, three ranks for each of the two lists, whether or not data has
		// arrived.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.simple_ranking_item;

		ViewHolder holder = null;

		// Rows are recycled: a new view gets a ViewHolder in its tag and a reused one hands it
		// back, so findViewById runs once per view.
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);

			holder = new ViewHolder();

			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.imageView_avatar);

			holder.tvName = (TextView) convertView
					.findViewById(R.id.textView_name);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// even positions show the MM list, odd positions the GG list
		User user = null;
		// Position p maps to index p / 2 of its list, e.g. position 3 is ggRanking.get(1); the
		// size check leaves the cell empty when that list is shorter.
		switch (position) {
		case 0:
			if (mmRanking != null && mmRanking.size() > 0) {
				user = mmRanking.get(0);
			}
			break;

		case 1:
			if (ggRanking != null && ggRanking.size() > 0) {
				user = ggRanking.get(0);
			}
			break;

		case 2:
			if (mmRanking != null && mmRanking.size() > 1) {
				user = mmRanking.get(1);
			}
			break;

		case 3:
			if (ggRanking != null && ggRanking.size() > 1) {
				user = ggRanking.get(1);
			}
			break;

		case 4:
			if (mmRanking != null && mmRanking.size() > 2) {
				user = mmRanking.get(2);
			}
			break;

		case 5:
			if (ggRanking != null && ggRanking.size() > 2) {
				user = ggRanking.get(2);
			}
			break;
		}

		// An empty cell clears and hides the avatar so a recycled view shows no leftover user.
		if (user == null) {

			holder.ivAvatar.setImageBitmap(null);

			holder.ivAvatar.setVisibility(View.INVISIBLE);

			holder.tvName.setText(null);

		} else {

			String imageUrl = user.getTheme().getPhoto().getSmallURL();

			ImageView imageView = holder.ivAvatar;

			// Tagging the view with its URL lets the async callback find it later; if the view has
			// since been reused for another URL, findViewWithTag returns null and the late bitmap
			// is dropped.
			imageView.setTag(imageUrl);

			Bitmap bitmap = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageViewByTag = (ImageView) gridView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setVisibility(View.VISIBLE);
								imageViewByTag.setImageBitmap(bitmap);
							}

						}
					});

			// A non-null return means the bitmap was ready at once and is shown now; otherwise the
			// callback shows it when it loads.
			if (bitmap != null) {
				imageView.setVisibility(View.VISIBLE);

				imageView.setImageBitmap(bitmap);
			}

			holder.tvName.setText(user.getName());

		}

		return convertView;
	}

	static class ViewHolder {
		ImageView ivAvatar;

		TextView tvName;
	}

}
