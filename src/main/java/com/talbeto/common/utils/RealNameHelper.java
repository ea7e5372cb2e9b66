/*
 * Applies real-name and play-time rules using the limit settings in RedLimitHelper.redLimitResult
 * and the real-name JSON stored in AppConfig. shouldRealAuth asks for verification when checks are
 * on and nothing is stored. shouldBeLimited parses the stored record and tests the birth digits of
 * its code for age 18. isPlayTime checks whether today is a play day and now falls inside a
 * configured window, returning the seconds left.
 */
package com.talbeto.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.entity.RealName;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RealNameHelper {
    private static final String TAG = "RealNameHelper";

    /**
     * True only when person checks are enabled and no real name is stored; a missing result or
     * flag counts as disabled.
     */
    public static boolean shouldRealAuth() {
        RedLimitResult redLimit = RedLimitHelper.redLimitResult;
        if (redLimit == null || redLimit.getPerson_check() == null) {
            return false;
        }

        if (!redLimit.getPerson_check()) {
            return false;
        }

        return TextUtils.isEmpty(AppConfig.getRealName());
    }

    /**
     * 已实名用户未满18周岁时需要限制
     *
     * @return
     */
    public static boolean shouldBeLimited() {
        RedLimitResult redLimit = RedLimitHelper.redLimitResult;
        if (redLimit == null || redLimit.getPerson_check() == null) {
            return false;
        }

        if (!redLimit.getPerson_check()) {
            return false;
        }

        String realName = AppConfig.getRealName();
        if (TextUtils.isEmpty(realName)) {
            return false;
        }

        try {
            RealName entity = JSONObject.parseObject(realName, RealName.class);
            // A parse failure, null entity or too-short code lands in the catch and yields false,
            // so the user is not limited.
            return !isAdult(entity.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 实名人已满18周岁
     *
     * @param idc
     * @return
     */
    private static boolean isAdult(String idc) {
        // Characters 6 to 13 of the code are read as a yyyyMMdd birth date.
        String year = idc.substring(6, 10);
        String month = idc.substring(10, 12);
        String day = idc.substring(12, 14);
        // Adds 18 to the birth year and keeps month and day, so both strings are eight digits and
        // a plain string comparison orders them by date.
        String adultDate = String.format("%s%s%s", Integer.parseInt(year) + 18, month, day);

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return today.compareTo(adultDate) >= 0;
    }

    /**
     * 判断当前时间是否在游戏可玩时间段内
     *
     * @return 没有剩余可玩时间，返回-1，否则返回剩余可玩时间(单位秒)
     */
    public static int isPlayTime() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0, 5 or 6 for
            // Sunday, Friday and Saturday, the default play days.
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (week < 0)
                week = 0;
            boolean playflag = week == 0 || week == 5 || week == 6;
            String nowTimer = dateFormat.format(now);
            RedLimitResult redLimit = RedLimitHelper.redLimitResult;
            if (redLimit != null && !TextUtils.isEmpty(redLimit.getHoliday())) {
                String nowDate = nowTimer.substring(0, 8);
                // Each entry is a yyyyMMdd date, a dash and a flag; an entry matching today
                // overrides the weekday rule, with "1" meaning playable.
                String[] holidays = redLimit.getHoliday().split(",");
                if (holidays != null && holidays.length > 0) {
                    for (String holiday : holidays) {
                        String[] _holidays = holiday.split("-");
                        if (nowDate.equals(_holidays[0])) {
                            playflag = "1".equals(_holidays[1]);
                            break;
                        }
                    }
                }
            }
            if (playflag) {
                String nowTime = nowTimer.substring(8);
                int nowHour = Integer.parseInt(nowTime.substring(0, 2));
                int nowMinute = Integer.parseInt(nowTime.substring(2, 4));
                int nowSecond = Integer.parseInt(nowTime.substring(4));
                if (!TextUtils.isEmpty(redLimit.getYoung_game_time())) {
                    String[] playtimes = redLimit.getYoung_game_time().split(",");
                    for (String playtime : playtimes) {
                        // 09:00 - 12:00
                        String[] _playtime = playtime.split("-");
                        // Each window reads as HH:mm-HH:mm, with minutes taken from index 3 on,
                        // past the colon.
                        int startHour = Integer.parseInt(_playtime[0].substring(0, 2));      // 09
                        int startMinute = Integer.parseInt(_playtime[0].substring(3));      // 00
                        int endHour = Integer.parseInt(_playtime[1].substring(0, 2));
                        int endMinute = Integer.parseInt(_playtime[1].substring(3));
                        if ((nowHour * 60 + nowMinute) >= (startHour * 60 + startMinute) &&
                                (nowHour * 60 + nowMinute) < (endHour * 60 + endMinute)) {
                            // Example: at 20:30:15 in a 20:00-21:00 window, 75600 minus 73815
                            // leaves 1785 seconds; the end minute itself is outside the window.
                            return (endHour * 60 * 60 + endMinute * 60) - (nowHour * 60 * 60 + nowMinute * 60 + nowSecond);// 返回剩余时间，单位：秒
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "isPlayTime exception :" + e.toString());
        }
        // Reached when today is not a play day, no window holds the current time, or anything
        // above threw.
        return -1;
    }
}
