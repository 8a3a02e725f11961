/*
 * Checks the Ranking screen, which has two ViewPagers, one per gender. Each pager's pages are the
 * all, month, week and rookie rankings, shown as fragment lists that load more rows through a
 * footer. ranked() gives new users results far above everyone else, so they head each list in a
 * known order. page() waits for a page's fragment and its first rows, and list(), row() and
 * footer() read from it. The radio buttons pick the shown pager and its page. Each pager keeps its
 * own page, and a new Ranking reopens on the women's pager at the page it had.
 */
package com.zensaro.doudou.youth.activity.ranking;

import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.shownText;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.activity.fight.FightJobsTest.fighter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

	/**
	 * Ids of the women's and the men's pagers. They also form part of the fragment tags that
	 * page() looks up.
	 */
	private static final int MM = R.id.viewPager_ranking_mm, GG = R.id.viewPager_ranking_gg;

	@Before
	public void setUp() {
		servers();
	}

	/** Users of a gender with results sent through the app's younthChampions call, far ahead of all others; the first ranks highest. */
	private static List<User> ranked(int gender, int count) throws Exception {
		// Champions fall by one down the list. With count 12, the first user gets 1012 and the
		// last 1001, so the list order is the ranking order.
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < count; i++) {
			User user = fighter(gender);
			user.getTheme().getFight().setChampions(1000 + count - i);
			user.getTheme().getFight().setWin(3);
			users.add(user);
		}
		// One champions call sends the whole list's results to the server before any Ranking is
		// opened.
		new DoudouServerImpl().champions(users, 0);
		return users;
	}

	/** Ranking, from Home's ranking button. */
	private static Ranking openRanking(Home home) {
		home.findViewById(R.id.imageButton_ranking).performClick();
		return open(Ranking.class);
	}

	/** The list of a pager's page, once its first rows are in. */
	private static ListView page(Ranking ranking, int pager, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
		// page's fragment is found without reaching into the adapter.
		String tag = "android:switcher:" + pager + ":" + position;
		// More than one item is needed, because the footer alone already counts as one.
		waitFor("the ranking page", () -> ranking.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& list(ranking, tag).getAdapter().getCount() > 1);
		return list(ranking, tag);
	}

	private static ListView list(Ranking ranking, String tag) {
		// The list is taken as the first child of the fragment's root view.
		return (ListView) ((ViewGroup) ranking.getSupportFragmentManager().findFragmentByTag(tag).getView()).getChildAt(0);
	}

	private static User row(ListView list, int position) {
		return (User) list.getAdapter().getItem(position);
	}

	private static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.footView_textView)).getText().toString();
	}

	private static boolean checked(Ranking ranking, int id) {
		return ((RadioButton) ranking.findViewById(id)).isChecked();
	}

	private static int current(Ranking ranking, int pager) {
		return ((ViewPager) ranking.findViewById(pager)).getCurrentItem();
	}

	@Test
	public void ranking() throws Exception {
		// Twelve women rank, but the first page holds eleven items, ten users and the footer, so
		// the rest can only arrive through the footer.
		List<User> mm = ranked(User.FEMALE, 12);
		List<User> gg = ranked(User.MALE, 1);
		Ranking ranking = openRanking(home());
		ranking.findViewById(R.id.radioButton_all).performClick();
		ListView all = page(ranking, MM, 0);
		assertEquals(11, all.getAdapter().getCount());
		// The first row's text shows rank 1, the name of the first user made, the win count 3 and
		// the champions value 1012 that ranked gave it.
		assertEquals("1\n" + mm.get(0).getName() + "\n北京\n3\n0\n100\n1012\n0\n",
				shownText(all.getAdapter().getView(0, null, all)));
		assertEquals(ranking.getString(R.string.loading_more), footer(all));

		// The footer loads the next page after the rows in, until the end.
		View foot = all.findViewById(R.id.footView_textView);
		// There are at most ten footer clicks. Each click on the last position asks for the next
		// page and waits until the list grows or the footer says the ranking has ended.
		for (int n = 0; n < 10 && !footer(all).equals(ranking.getString(R.string.ranking_final)); n++) {
			int count = all.getAdapter().getCount();
			all.performItemClick(foot, count - 1, 0);
			waitFor("the next page", () -> all.getAdapter().getCount() > count
					|| footer(all).equals(ranking.getString(R.string.ranking_final)));
		}
		assertEquals(ranking.getString(R.string.ranking_final), footer(all));
		Set<Long> ids = new HashSet<Long>();
		// The last position is the footer, so only the rows before it are checked: no user appears
		// twice, all are women, and the twelve made here come first and in order.
		for (int i = 0; i < all.getAdapter().getCount() - 1; i++) {
			assertTrue(ids.add(row(all, i).getId()));
			assertEquals(User.FEMALE, row(all, i).getGender());
			if (i < mm.size())
				assertEquals(mm.get(i).getId(), row(all, i).getId());
		}

		// A row opens that user's profile.
		all.performItemClick(all.getAdapter().getView(1, null, all), 1, 0);
		// Clicking row 1 must start Profile for the second user made, with its id under "UID".
		Intent profile = nextStarted();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		assertEquals(mm.get(1).getId(), profile.getLongExtra("UID", 0));

		int[] types = { R.id.radioButton_month, R.id.radioButton_week, R.id.radioButton_rookie };
		// Positions 1 to 3 are the month, week and rookie pages. The results were just sent, so
		// the first user also leads each of them.
		for (int type = 1; type <= 3; type++) {
			ranking.findViewById(types[type - 1]).performClick();
			assertEquals(mm.get(0).getId(), row(page(ranking, MM, type), 0).getId());
		}
		// The men's button shows the men's pager, and the all button moves it to page 0, where the
		// one man made leads.
		ranking.findViewById(R.id.radioButton_gg).performClick();
		ranking.findViewById(R.id.radioButton_all).performClick();
		assertEquals(gg.get(0).getId(), row(page(ranking, GG, 0), 0).getId());

	}

	@Test
	public void typeButtonsFollowEachGendersPage() {
		Home home = home();
		Ranking ranking = openRanking(home);
		ranking.findViewById(R.id.radioButton_all).performClick();
		((ViewPager) ranking.findViewById(MM)).setCurrentItem(1);
		// Moving the women's pager to page 1 checks the month button, so the buttons follow the
		// pager as well as driving it.
		assertTrue(checked(ranking, R.id.radioButton_month));

		ranking.findViewById(R.id.radioButton_gg).performClick();
		// The gender buttons show one pager and make the other INVISIBLE instead of removing it.
		assertEquals(View.VISIBLE, ranking.findViewById(GG).getVisibility());
		assertEquals(View.INVISIBLE, ranking.findViewById(MM).getVisibility());
		ranking.findViewById(R.id.radioButton_rookie).performClick();
		// Rookie moves only the shown men's pager, to page 3. The hidden women's pager stays on
		// page 1.
		assertEquals(3, current(ranking, GG));
		assertEquals(1, current(ranking, MM));

		// Switching gender checks the type of that gender's current page: month for women, rookie
		// for men.
		ranking.findViewById(R.id.radioButton_mm).performClick();
		assertTrue(checked(ranking, R.id.radioButton_month));
		ranking.findViewById(R.id.radioButton_gg).performClick();
		assertTrue(checked(ranking, R.id.radioButton_rookie));

		// A new Ranking opens on MM with the tab it had.
		ranking.finish();
		ranking = openRanking(home);
		assertEquals(View.VISIBLE, ranking.findViewById(MM).getVisibility());
		assertEquals(1, current(ranking, MM));
		assertTrue(checked(ranking, R.id.radioButton_month));
	}
}
