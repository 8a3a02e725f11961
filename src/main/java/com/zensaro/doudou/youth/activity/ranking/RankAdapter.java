/*
 * Loads ranked users page by page on a background thread, shows them as rows of a ListView, and
 * keeps a footer view's progress bar and status text in step with the loading. getRank starts a
 * worker that calls the server with the shared Paging object and posts messages to a Handler on
 * the main thread. The handler replaces or extends the user list and updates the footer. On DONE
 * it clears the running mark and moves the paging start to the current list size, so the next
 * request continues after the rows already shown. Clicking a user opens its profile, while
 * clicking the footer or an empty list starts another fetch.
 */
package com.zensaro.doudou.youth.activity.ranking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.http.Paging;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RankAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * Used by the avatar callback to find the row's ImageView by its URL tag.
	 */
	private ListView listView;
	// 分页显示当前页
	private Paging paging;
	// 数据列表
	private List<User> users;

	private AsyncImageLoader asyncImageLoader;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Footer row, which sits at position users.size() because it follows the last user.
	 */
	private View footView;

	/**
	 * Checked by the worker loop before each request; cancelGetRank clears it and initGetRank sets
	 * it again.
	 */
	private boolean flag = true;

	private Thread thread;

	/**
	 * Message codes: FIRST replaces the list, CONTINUE appends to it, BEGIN shows the progress bar
	 * and FINAL shows the end-of-ranking text.
	 */
	public static final int UPDATE_RANK_FIRST = 101;
	public static final int UPDATE_RANK_CONTINUE = 102;
	public static final int UPDATE_RANK_BEGIN = 103;
	public static final int UPDATE_RANK_FINAL = 104;

	/**
	 * Posted after every request, whether it succeeded, hit the end or failed.
	 */
	public static final int DONE = 110;

	/**
	 * Set by the worker before a request and cleared only on the main thread when DONE is handled,
	 * so a thread started meanwhile by getRank does not enter its loop.
	 */
	private boolean running = false;

	private AlphaAnimation alphaAnimation = null;

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, and the purgeable flags let the system
	 * reclaim the default avatar's pixel memory.
	 */
	private BitmapFactory.Options opt;

	public RankAdapter(Context context, ListView listView, View footView,
			Paging paging) {
		this.listView = listView;
		this.footView = footView;
		this.context = context;

		asyncImageLoader = new AsyncImageLoader();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paging = paging;
		// The adapter handles its own list clicks, so footer taps reach onItemClick.
		listView.setOnItemClickListener(this);

		alphaAnimation = new AlphaAnimation(0.f, 1.f);
		alphaAnimation.setDuration(300);

		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
	}

	/**
	 * Each call starts a new thread, and overlapping calls are held off only by the running mark.
	 */
	public void getRank() {
		thread = new Thread(run);
		thread.start();
	}

	public void initGetRank() {
		flag = true;
	}

	/**
	 * Empties the list in place, so the handler's reference sees no users until the next FIRST
	 * message.
	 */
	public void cancelGetRank() {
		flag = false;
		if (users != null)
			users.clear();
	}

	Runnable run = new Runnable() {
		ErrorException errorException;

		public void run() {

			// A turn runs only while loading is enabled and no request is marked running.
			while (flag && running == false) {
				DoudouServerImpl server = new DoudouServerImpl();
				try {
					running = true;
					handler.sendEmptyMessage(UPDATE_RANK_BEGIN);
					// The request reads paging's current start, which DONE advanced after the
					// previous page.
					List<User> user = server.ranking(paging);

					// An empty page means the ranking has ended; the finally block still posts
					// DONE after this return.
					if (user != null && user.size() == 0) {
						handler.sendEmptyMessage(UPDATE_RANK_FINAL);
						return;
					}
					Message msg = handler.obtainMessage();
					msg.obj = user;

					// Start 0 means a fresh list. After a first page of 20 users, DONE sets the
					// start to 20 and the next result is sent as CONTINUE.
					if (paging.getStart() == 0)
						msg.what = UPDATE_RANK_FIRST;
					else
						msg.what = UPDATE_RANK_CONTINUE;

					handler.sendMessage(msg);

				} catch (DouDouException e) {
					e.printStackTrace();
					errorException = new ErrorException(e.getStatusCode(),
							e.getMessage());

					Message msg = handler.obtainMessage();
					// Failure code, matched by the first case in the handler.
					msg.what = -10000; // request failed
					msg.obj = errorException;
					handler.sendMessage(msg);
				} finally {
					handler.sendEmptyMessage(DONE);
				}
			}
		}
	};

	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so the adapter must be
	 * created on the main thread for these view updates to be allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -10000: // request failed

				// The footer goes back to its "load more" text so that tapping it retries through
				// onItemClick.
				footView.findViewById(R.id.footView_progressBar).setVisibility(
						View.GONE);
				((TextView) footView.findViewById(R.id.footView_textView))
						.setText(R.string.loading_more);
				break;
			case UPDATE_RANK_FIRST:
				// Replaces the whole list with the received page and refreshes the rows only if it
				// holds users.
				users = (List<User>) msg.obj;
				if (users != null && users.size() != 0) {
					notifyDataSetChanged();
				}
				footView.findViewById(R.id.footView_progressBar).setVisibility(
						View.GONE);
				((TextView) footView.findViewById(R.id.footView_textView))
						.setText(R.string.loading_more);
				break;
			case UPDATE_RANK_CONTINUE:
				// Appends only when a first page was already received.
				if (users != null) {
					users.addAll((List<User>) msg.obj);
					notifyDataSetChanged();
				}
				footView.findViewById(R.id.footView_progressBar).setVisibility(
						View.GONE);
				((TextView) footView.findViewById(R.id.footView_textView))
						.setText(R.string.loading_more);

				break;
			case UPDATE_RANK_BEGIN:
				footView.findViewById(R.id.footView_progressBar).setVisibility(
						View.VISIBLE);
				((TextView) footView.findViewById(R.id.footView_textView))
						.setText(R.string.loading);
				break;
			case UPDATE_RANK_FINAL:
				footView.findViewById(R.id.footView_progressBar).setVisibility(
						View.GONE);
				((TextView) footView.findViewById(R.id.footView_textView))
						.setText(R.string.ranking_final);
				break;
			case DONE:
				// Next start equals the rows held. For example, 20 + 20 appended users gives 40.
				running = false;
				if (paging != null && users != null)
					paging.setStart(users.size());
				break;
			}
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		// A new row caches its child views in a ViewCache tag, so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ranking_fight_item, null);

			cache = new ViewCache();
			cache.avatar_frame_small = (ImageView) convertView
					.findViewById(R.id.imageView_avatar);

			cache.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			cache.textView_win = (TextView) convertView
					.findViewById(R.id.textView_win);
			cache.textView_lose = (TextView) convertView
					.findViewById(R.id.textView_lose);
			cache.textView_info = (TextView) convertView
					.findViewById(R.id.textView_info);
			cache.textView_moods = (TextView) convertView
					.findViewById(R.id.textView_moods);

			cache.textView_ranking = (TextView) convertView
					.findViewById(R.id.textView_ranking);
			cache.textView_winRate = (TextView) convertView
					.findViewById(R.id.textView_rate);
			cache.textView_crown = (TextView) convertView
					.findViewById(R.id.textView_crown);

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		User user = (User) getItem(position);
		if (user == null) {
			convertView = null;
		} else {

			// Tagging the ImageView with its URL lets the callback find it again. A row recycled
			// for another user carries a different tag, so it is not given this bitmap.
			final String imageUrl = user.getTheme().getPhoto().getSmallURL();
			ImageView imageView = cache.avatar_frame_small;
			imageView.setTag(imageUrl);

			Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap,
								String imageViewTag) {

							ImageView iv = (ImageView) listView
									.findViewWithTag(imageViewTag);
							if (iv != null) {
								iv.setImageBitmap(bitmap);
							}
						}
					});
			// A null result means the avatar is not ready yet, so the bundled default is decoded
			// with the low-memory options and its stream is closed.
			if (cachedImage == null) {

				InputStream istr = context.getResources().openRawResource(
						R.drawable.avatar_default_mini);

				imageView
						.setImageBitmap(BitmapFactory.decodeStream(istr, null, opt));
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				imageView.setImageBitmap(cachedImage);
			}

			// Rank comes from list position, for example position 0 shows "1", so it relies on the
			// server's ordering.
			String rank = String.valueOf(position + 1);
			cache.textView_ranking.setText(rank);
			cache.textView_name.setText(user.getName());
			cache.textView_win.setText(String.valueOf(user.getTheme()
					.getFight().getWin()));

			cache.textView_lose.setText(String.valueOf(user.getTheme()
					.getFight().getLose()));
			cache.textView_info.setText(user.getNationality());

			cache.textView_moods.setText(String.valueOf(user.getFans()));

			cache.textView_winRate.setText(String.valueOf(user.getTheme()
					.getFight().getRate()));
			cache.textView_crown.setText(String.valueOf(user.getTheme()
					.getFight().getChampions()));
		}

		return convertView;
	}

	public int getCount() {
		return users != null ? users.size() : 0;
	}

	public Object getItem(int position) {
		return users != null ? users.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The footer's position equals users.size(). A tap there, or any tap while no users are
		// held, loads more instead of opening a profile.
		if (users == null || users.size() == 0 || position == users.size()) {
			getRank(); // 加载数据
			return;
		}

		Intent intent = null;

		// The profile screen receives the clicked user's id under "UID".
		long uid = users.get(position).getId();
		intent = new Intent(context, Profile.class);
		intent.putExtra("UID", uid);
		context.startActivity(intent);

	}

}
