/*
 * Hosts one ranking list page in an activity, and defines that page as a fragment that builds its
 * Paging from arguments, attaches a footer and a RankAdapter, and fetches more users when the list
 * is scrolled to its end. Its scroll flag keeps one end-of-list reach from starting more than one
 * fetch until the scroll state changes. On view teardown it stops further loading through the
 * adapter.
 */
package com.zensaro.doudou.youth.activity.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.http.Paging;

public class RankFragment extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ranking_list);
        // Recreated, the fragment manager has put the saved page back already.
        if (savedInstanceState != null)
            return;

        // Added only on first creation, into the layout's frameLayout container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        AllRankFragment arf = AllRankFragment.newInstance();

        ft.add(R.id.frameLayout, arf);

        ft.commit();
    }

    public static class AllRankFragment extends Fragment implements
            AbsListView.OnScrollListener {

        /** 分页显示当前页 */
        private Paging paging;

        private ListView listView;

        private View footView;

        private RankAdapter adapter;

        private boolean flag = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        public static AllRankFragment newInstance() {

            AllRankFragment arf = new AllRankFragment();

            return arf;
        }

        public static AllRankFragment newInstance(Bundle bundle) {

            AllRankFragment arf = new AllRankFragment();
            arf.setArguments(bundle);

            return arf;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // Arguments are copied into a fresh Paging each time the view is created.
            if (getArguments() != null) {
                paging = new Paging();
                paging.setGender(this.getArguments().getInt("GENDER"));
                paging.setMode(this.getArguments().getInt("MODE"));
                paging.setType(this.getArguments().getInt("TYPE"));
                paging.setThemeType(this.getArguments().getInt("THEMETYPE"));
                paging.setStart(0); // 从第0页开始获取
            } else if (paging == null) {
                paging = new Paging();
            }

            // ---------------------------------------
            // 这个页卡的listView，即使分页列表
            // ---------------------------------------
            listView = (ListView) inflater.inflate(R.layout.listview, container,
                    false);
            listView.setDividerHeight(0);
            // The footer is added before setAdapter, which older Android versions require.
            footView = inflater.inflate(R.layout.footview, null);
            listView.addFooterView(footView);
            flag = false;
            // The new adapter starts empty, so fetching begins again at offset 0; DONE advances it
            // later.
            paging.setStart(0); // 从第0页开始获取

            adapter = new RankAdapter(getActivity(), listView,
                    footView, paging);

            // Enables the adapter's worker loop, in case an earlier view's teardown disabled it.
            adapter.initGetRank();
            listView.setAdapter(adapter);

            listView.setOnScrollListener(this);

            return listView;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            // totalItemCount includes the footer. With an empty list, total is 1 and 0 + 1 visible
            // equals it, which starts the first load.
            int lastInScreen = firstVisibleItem + visibleItemCount;

            if (lastInScreen == totalItemCount) {
                // Stops every scroll callback from calling getRank while the end stays visible.
                if (flag == false) {
                    flag = true;
                    adapter.getRank();
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change of scroll state allows the next end-of-list reach to fetch again.
            flag = false;

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops further requests and empties the adapter's list.
            adapter.cancelGetRank();
        }

    }

}
