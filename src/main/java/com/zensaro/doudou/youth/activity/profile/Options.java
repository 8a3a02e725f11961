/*
 * Builds lookup tables that map profile option codes to display data: a full-size drawable, a
 * small drawable and a localized description. The constructor reads code and description arrays
 * from the app's resources, then each init method walks them in step with the hardcoded drawable
 * arrays, pairing entries by position. Callers read the finished maps through the getters, and
 * getBodies picks either the male or the female body map, which share codes and descriptions. The
 * resource arrays and the drawable arrays must list entries in the same order.
 */
package com.zensaro.doudou.youth.activity.profile;

import android.content.Context;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.form.User;

import java.util.HashMap;
import java.util.Map;

public class Options {
    /**
     * Keyed by the integer codes from resources (constellations by position instead), filled once
     * in the constructor and returned directly by the getters, so every caller sees the same map
     * objects.
     */
    private Map<Integer, OptionsBean> jobs;
    private Map<Integer, OptionsBean> constellations;
    private Map<Integer, OptionsBean> states;
    /**
     * Holds whichever body map getBodies chose last; nothing else in this class reads it.
     */
    private Map<Integer, OptionsBean> bodies;
    private Map<Integer, OptionsBean> maleBodies;
    private Map<Integer, OptionsBean> femaleBodies;

    /**
     * Index i here, in JobSmallImages and in JobDescriptions must describe the same entry of the
     * job_code array.
     */
    private final Integer[] JobImages = {
            R.drawable.job_ad,
            R.drawable.job_artist,
            R.drawable.job_doctor,
            R.drawable.job_house_property,
            R.drawable.job_it,
            R.drawable.job_media,
            R.drawable.job_student,
            R.drawable.job_athlete,
            R.drawable.job_beautician,
            R.drawable.job_boss,
            R.drawable.job_financial,
            R.drawable.job_salesman,
            R.drawable.job_soldiery,
            R.drawable.job_teacher,
            R.drawable.job_traveler,
            R.drawable.job_others
    };

    private final Integer[] JobSmallImages = {
            R.drawable.job_ad_small,
            R.drawable.job_artist_small,
            R.drawable.job_doctor_small,
            R.drawable.job_house_property_small,
            R.drawable.job_it_small,
            R.drawable.job_media_small,
            R.drawable.job_student_small,
            R.drawable.job_athlete_small,
            R.drawable.job_beautician_small,
            R.drawable.job_boss_small,
            R.drawable.job_financial_small,
            R.drawable.job_salesman_small,
            R.drawable.job_soldiery_small,
            R.drawable.job_teacher_small,
            R.drawable.job_traveler_small,
            R.drawable.job_others_small
    };
    /**
     * Read by index only; constellations have no code array, so each entry's key is its position,
     * e.g. the first description gets key 0.
     */
    private final Integer[] ConstellationSmallImages = {
            R.drawable.zuo_shui_ping_small,
            R.drawable.zuo_shuang_yu_small,
            R.drawable.zuo_bai_yang_small,
            R.drawable.zuo_jin_niu_small,
            R.drawable.zuo_shuang_zi_small,
            R.drawable.zuo_ju_xie_small,
            R.drawable.zuo_shi_zi_small,
            R.drawable.zuo_chu_nv_small,
            R.drawable.zuo_tian_cheng_small,
            R.drawable.zuo_tian_xie_small,
            R.drawable.zuo_she_shou_small,
            R.drawable.zuo_mo_jie_small
    };

    private final Integer[] StateImages = {
            R.drawable.state_in_love,
            R.drawable.state_married,
            R.drawable.state_single
    };

    private final Integer[] StateSmallImages = {
            R.drawable.state_in_love_small,
            R.drawable.state_married_small,
            R.drawable.state_single_small
    };

    /**
     * BodyCode and BodyDescriptions are indexed in parallel with both the male and female arrays,
     * so all four body drawable arrays need the same order as those two resource arrays.
     */
    private final Integer[] BodyMaleImages = {
            R.drawable.body_thin_male,
            R.drawable.body_stand_male,
            R.drawable.body_fat_male,
            R.drawable.body_ex_male,
    };

    private final Integer[] BodyMaleSmallImages = {
            R.drawable.body_thin_male_small,
            R.drawable.body_stand_male_small,
            R.drawable.body_fat_male_small,
            R.drawable.body_ex_male_small,
    };

    private final Integer[] BodyFemaleImages = {
            R.drawable.body_thin_female,
            R.drawable.body_stand_female,
            R.drawable.body_fat_female,
            R.drawable.body_ex_female,
    };

    private final Integer[] BodyFemaleSmallImages = {
            R.drawable.body_thin_female_small,
            R.drawable.body_stand_female_small,
            R.drawable.body_fat_female_small,
            R.drawable.body_ex_female_small,
    };

    /**
     * Codes read from resources become map keys, and the job and state code lengths bound their
     * loops.
     */
    private final int[] JobCode;
    private int[] StateCode;
    private int[] BodyCode;
    private final String[] JobDescriptions;
    private final String[] StateDescriptions;
    private final String[] BodyDescriptions;
    private final String[] ConstellationDescriptions;

    public Options(Context context) {
        // These reads must come before the init calls below, because every init loop indexes into
        // these arrays.
        JobCode = context.getResources().getIntArray(R.array.job_code);
        StateCode = context.getResources().getIntArray(R.array.state_code);
        BodyCode = context.getResources().getIntArray(R.array.body_code);
        JobDescriptions = context.getResources().getStringArray(R.array.job);
        StateDescriptions = context.getResources().getStringArray(R.array.state);
        BodyDescriptions = context.getResources().getStringArray(R.array.body);
        ConstellationDescriptions = context.getResources().getStringArray(R.array.constellation);

        initJobs();
        initConstellation();
        initStates();
        initBodyMale();
        initBodyFemale();

    }

    public Map<Integer, OptionsBean> getJobs() {
        return jobs;
    }

    public Map<Integer, OptionsBean> getConstellations() {
        return constellations;
    }

    public Map<Integer, OptionsBean> getStates() {
        return states;
    }

    /**
     * Returns the male map only when gender equals User.MALE; any other value, including an unset
     * one, yields the female map.
     */
    public Map<Integer, OptionsBean> getBodies(long gender) {
        // gender 1 is male, anything else female
        if (gender == User.MALE) {
            bodies = getMaleBodies();
        } else {
            bodies = getFemaleBodies();
        }
        return bodies;
    }

    private Map<Integer, OptionsBean> getMaleBodies() {
        return this.maleBodies;
    }

    private Map<Integer, OptionsBean> getFemaleBodies() {
        return this.femaleBodies;
    }

    private void initJobs() {
        Map<Integer, OptionsBean> jobs = new HashMap<>();
        // The loop runs over JobCode's length, so JobImages, JobSmallImages and JobDescriptions
        // need at least that many entries or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < JobCode.length; i++) {
            OptionsBean ob = new OptionsBean();
            ob.setFullImage(JobImages[i]);
            ob.setSmallImage(JobSmallImages[i]);
            ob.setDescription(JobDescriptions[i]);
            // A repeated code keeps only the later bean, because put replaces the earlier mapping.
            jobs.put(JobCode[i], ob);
        }
        this.jobs = jobs;
    }

    private void initConstellation() {
        Map<Integer, OptionsBean> constellations = new HashMap<>();
        // Here the bound is the description count, so ConstellationSmallImages must have at least
        // that many entries.
        for (int i = 0; i < ConstellationDescriptions.length; i++) {
            OptionsBean ob = new OptionsBean();
            // No full image is set, so getFullImage returns 0 for constellation beans.
            ob.setSmallImage(ConstellationSmallImages[i]);
            ob.setDescription(ConstellationDescriptions[i]);
            constellations.put(i, ob);
        }
        this.constellations = constellations;
    }

    private void initStates() {
        Map<Integer, OptionsBean> states = new HashMap<>();
        // Bounded by StateCode, so the state resource arrays and the three-entry drawable arrays
        // must agree in length and order.
        for (int i = 0; i < StateCode.length; i++) {
            OptionsBean ob = new OptionsBean();
            ob.setFullImage(StateImages[i]);
            ob.setSmallImage(StateSmallImages[i]);
            ob.setDescription(StateDescriptions[i]);
            states.put(StateCode[i], ob);
        }
        this.states = states;
    }

    private void initBodyMale() {
        Map<Integer, OptionsBean> maleBodies = new HashMap<>();
        // Bounded by the four male drawables, so BodyCode and BodyDescriptions each need at least
        // four entries.
        for (int i = 0; i < BodyMaleImages.length; i++) {
            OptionsBean ob = new OptionsBean();
            ob.setFullImage(BodyMaleImages[i]);
            ob.setSmallImage(BodyMaleSmallImages[i]);
            ob.setDescription(BodyDescriptions[i]);
            maleBodies.put(BodyCode[i], ob);
        }
        this.maleBodies = maleBodies;
    }

    private void initBodyFemale() {
        Map<Integer, OptionsBean> femaleBodies = new HashMap<>();
        // Uses the same codes and descriptions as the male map, so both maps have identical keys
        // and differ only in images.
        for (int i = 0; i < BodyFemaleImages.length; i++) {
            OptionsBean ob = new OptionsBean();
            ob.setFullImage(BodyFemaleImages[i]);
            ob.setSmallImage(BodyFemaleSmallImages[i]);
            ob.setDescription(BodyDescriptions[i]);
            femaleBodies.put(BodyCode[i], ob);
        }
        this.femaleBodies = femaleBodies;
    }


    /**
     * Package-private setters let code outside this package read beans but not change them; as a
     * non-static inner class, each bean also holds a reference to its Options instance.
     */
    public class OptionsBean {
        /**
         * Drawable resource IDs; 0 when never set.
         */
        private int fullImage;
        private int smallImage;
        private String description;


        public int getFullImage() {
            return fullImage;
        }

        void setFullImage(int fullImage) {
            this.fullImage = fullImage;
        }

        public int getSmallImage() {
            return smallImage;
        }

        void setSmallImage(int smallImage) {
            this.smallImage = smallImage;
        }

        public String getDescription() {
            return description;
        }

        void setDescription(String description) {
            this.description = description;
        }
    }
}
