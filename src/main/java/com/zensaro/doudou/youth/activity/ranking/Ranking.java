/*
 * Shows theme rankings in two ViewPagers, one per gender, each with four pages for all-time,
 * monthly, weekly and rookie lists. A gender radio group swaps which pager is visible, and a type
 * radio group moves the visible pager to a page. Swiping a page checks the matching type button
 * through onPageSelected. The last page chosen for each gender is kept in static fields and is
 * restored when the gender is switched back.
 */
package com.zensaro.doudou.youth.activity.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zensaro.doudou.youth.R;

public class Ranking extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Sent as ints in each page's argument bundle.
     */
    public static final int GENDER_MM = 0;
    public static final int GENDER_GG = 1;

    public static final int MODE_PERSON = 1; // 单人排行榜
    public static final int MODE_LOVERS = 2; // 情侣排行榜
    public static final int MODE_THEME = 3; // 主题排行榜

    /**
     * TYPE_ALL to TYPE_ROOKIE equal the page indices 0 to 3, so the stored type state doubles as
     * the page passed to setCurrentItem.
     */
    public static final int TYPE_ALL = 0; // 全部
    public static final int TYPE_MONTH = 1; // 月度
    public static final int TYPE_WEEK = 2; // 周度
    public static final int TYPE_ROOKIE = 3; // 新人
    public static final int TYPE_THEME_STAGE = 4;// 当期主题
    public static final int TYPE_THEME_PROMOTION = 5;// 主题升级赛

    public static final int THEME_TYPE_LEG = 1;// 传统
    public static final int THEME_TYPE_YOUNTH = 2;// 青涩

    /**
     * Static, so the chosen pages outlive this activity instance within the process.
     */
    private static int MM_Type_State = 0;
    private static int GG_Type_State = 0;

    /**
     * Selects which gender's state the type buttons and page changes update.
     */
    private static int Gender = 0;

    private ViewPager rankPagerMM;
    private ViewPager rankPagerGG;

    private RadioGroup rgGender;
    private RadioGroup rgType;
    private RadioButton rbAll;
    private RadioButton rbMonth;
    private RadioButton rbWeek;
    private RadioButton rbFresh;

    private Button btnBack;

    private RankPagerAdapter rankPagerAdapterMM;
    private RankPagerAdapter rankPagerAdapterGG;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking);

        initView();

        rgGender.setOnCheckedChangeListener(this);
        rgType.setOnCheckedChangeListener(this);

        rankPagerMM.setOnPageChangeListener(this);
        rankPagerGG.setOnPageChangeListener(this);

        btnBack.setOnClickListener(this);

        // Both adapters share one fragment manager. FragmentPagerAdapter tags fragments by pager
        // view id and position, so the two pagers keep separate fragments.
        rankPagerAdapterMM = new RankPagerAdapter(this, GENDER_MM);

        rankPagerMM.setAdapter(rankPagerAdapterMM);

        rankPagerMM.setCurrentItem(0);

        rankPagerAdapterGG = new RankPagerAdapter(this, GENDER_GG);

        rankPagerGG.setAdapter(rankPagerAdapterGG);

        rankPagerGG.setCurrentItem(0);

        // Applies the female branch directly without checking its radio button. It shows that
        // pager and restores its saved page.
        onCheckedChanged(rgGender, R.id.radioButton_mm);

    }

    void initView() {
        rankPagerMM = (ViewPager) findViewById(R.id.viewPager_ranking_mm);
        rankPagerGG = (ViewPager) findViewById(R.id.viewPager_ranking_gg);

        rgGender = (RadioGroup) findViewById(R.id.chooseModeRadioGroup);
        rgType = (RadioGroup) findViewById(R.id.chooseTypeRadioGroup);

        rbAll = (RadioButton) findViewById(R.id.radioButton_all);
        rbMonth = (RadioButton) findViewById(R.id.radioButton_month);
        rbWeek = (RadioButton) findViewById(R.id.radioButton_week);
        rbFresh = (RadioButton) findViewById(R.id.radioButton_rookie);
        btnBack = (Button) findViewById(R.id.button_back);

    }

    private class RankPagerAdapter extends FragmentPagerAdapter {
        private int gender;

        public RankPagerAdapter(FragmentActivity fa, int gender) {
            super(fa.getSupportFragmentManager());

            this.gender = gender;

            Log.d("RankPagerAdapter", "new");
        }

        @Override
        public Fragment getItem(int position) {

            // Every page is a theme ranking of the young theme type for this adapter's gender, and
            // only the type varies with position.
            Bundle bundle = new Bundle();
            bundle.putInt("GENDER", getGender());
            bundle.putInt("MODE", MODE_THEME); // 主题排行榜
            bundle.putInt("THEMETYPE", THEME_TYPE_YOUNTH); //青涩
            switch (position) {
                case 0:
                    bundle.putInt("TYPE", TYPE_ALL);
                    break;
                case 1:
                    bundle.putInt("TYPE", TYPE_MONTH);
                    break;
                case 2:
                    bundle.putInt("TYPE", TYPE_WEEK);
                    break;
                case 3:
                    bundle.putInt("TYPE", TYPE_ROOKIE);
                    break;
            }
            return RankFragment.AllRankFragment.newInstance(bundle);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Four pages, one per type button.
            return 4;
        }

        private int getGender() {
            return gender;
        }

    }

    /**
     * Checking a type button fires onCheckedChanged for the type group, which sets the same page
     * and state again.
     */
    private void setRadioButtonCheck(int page) {

        int state = 0;
        switch (page) {
            case 0:
                rbAll.setChecked(true);
                state = TYPE_ALL;
                break;
            case 1:
                rbMonth.setChecked(true);
                state = TYPE_MONTH;
                break;
            case 2:
                rbWeek.setChecked(true);
                state = TYPE_WEEK;
                break;
            case 3:
                rbFresh.setChecked(true);
                state = TYPE_ROOKIE;
                break;
        }

        // The state is stored for whichever gender is currently shown.
        if (Gender == GENDER_MM) {
            MM_Type_State = state;
        } else {
            GG_Type_State = state;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            // Shows the female pager, hides the other, and moves to its saved page.
            case R.id.radioButton_mm:
                Gender = GENDER_MM;
                this.rankPagerMM.setVisibility(View.VISIBLE);
                this.rankPagerGG.setVisibility(View.INVISIBLE);
                this.rankPagerMM.setCurrentItem(MM_Type_State);
                setRadioButtonCheck(MM_Type_State);

            break;
            case R.id.radioButton_gg:
                Gender = GENDER_GG;
                this.rankPagerMM.setVisibility(View.INVISIBLE);
                this.rankPagerGG.setVisibility(View.VISIBLE);
                this.rankPagerGG.setCurrentItem(GG_Type_State);
                setRadioButtonCheck(GG_Type_State);

            break;
            case R.id.radioButton_all:
                // Each type button moves only the visible gender's pager and records its choice.
                if (Gender == GENDER_GG) {
                    this.rankPagerGG.setCurrentItem(0);
                    GG_Type_State = TYPE_ALL;
                } else {
                    this.rankPagerMM.setCurrentItem(0);
                    MM_Type_State = TYPE_ALL;
                }
            break;
            case R.id.radioButton_month:
                if (Gender == GENDER_GG) {
                    this.rankPagerGG.setCurrentItem(1);
                    GG_Type_State = TYPE_MONTH;
                } else {
                    this.rankPagerMM.setCurrentItem(1);
                    MM_Type_State = TYPE_MONTH;
                }
            break;
            case R.id.radioButton_week:
                if (Gender == GENDER_GG) {
                    this.rankPagerGG.setCurrentItem(2);
                    GG_Type_State = TYPE_WEEK;
                } else {
                    this.rankPagerMM.setCurrentItem(2);
                    MM_Type_State = TYPE_WEEK;
                }
            break;
            case R.id.radioButton_rookie:

                if (Gender == GENDER_GG) {
                    this.rankPagerGG.setCurrentItem(3);
                    GG_Type_State = TYPE_ROOKIE;
                } else {
                    this.rankPagerMM.setCurrentItem(3);
                    MM_Type_State = TYPE_ROOKIE;
                }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the type buttons and stored state in step with swipes.
        setRadioButtonCheck(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
            break;
        }
    }
}
