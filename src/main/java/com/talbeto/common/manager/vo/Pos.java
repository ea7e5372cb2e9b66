/*
 * Holds one ad position's settings (show probability, which events to report, and a list of ad
 * parameter sets) and picks one parameter set to show. doAdShow first compares a random draw
 * against show_rate, then repeatedly draws an entry by weight and passes it to the caller's
 * AdShowHandler. An entry whose show fails is removed from the adconfig list itself, so later
 * calls on the same Pos draw from the smaller list. The two nested enums map short string keys to
 * ad event types and ad sub types.
 */
package com.talbeto.common.manager.vo;

import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告Pos
 */
public class Pos implements Serializable {

    private static final String TAG = "Pos";

    private String name;//位置名
    /**
     * doAdShow gives up when CommonUtils.randomInt(1, 100) is greater than this value, so a larger
     * value lets more draws through.
     */
    private int show_rate;//展现概率，0-100
    private boolean report_show;//是否上报“展现”事件
    private boolean report_click;//是否上报“点击”事件
    private boolean report_finish;//是否上报“完成”事件
    private String param;//其他参数，预备
    /**
     * Entries are drawn by their getWeight(); doAdShow removes entries from this same list when
     * their show fails.
     */
    private ArrayList<AdParams> adconfig;//广告参数

    //广告事件类型
    public enum AdAction {
        Show("S", "广告展现"),
        Click("C", "广告点击"),
        Finish("F", "广告展现完毕"),
        Close("W", "广告关闭");

        private String key;
        private String name;
        /**
         * Filled once by the static block from each constant's key, so setKey called later does
         * not change what fromKey finds.
         */
        static Map<String, AdAction> allTypes = new HashMap<>();

        static {
            for (AdAction eventType : AdAction.values()) {
                allTypes.put(eventType.getKey(), eventType);
            }
        }

        AdAction(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns null for a null key or for any key with no matching constant.
         */
        public static AdAction fromKey(String key) {
            if (key == null) return null;
            return allTypes.get(key);
        }

    }

    //广告类型
    public enum AdSubType {
        TopOn_Info("N_INFO", "TopOn-信息流"),
        TopOn_Banner("N_BANNER", "TopOn-Banner"),
        TopOn_Splash("N_SPLASH", "TopOn-开屏"),
        TopOn_Inspire("N_INSPIRE", "TopOn-激励视频"),
        TopOn_FullVideo("N_FULLVIDEO", "TopOn-全屏视频"),

        CSJMsdk_Splash("E_SPLASH", "Msdk-开屏"),
        CSJMsdk_Inspire("E_INSPIRE", "Msdk-激励视频"),
        CSJMsdk_FullVideo("E_FULLVIDEO", "Msdk-全屏视频");

        private String key;
        private String name;
        static Map<String, AdSubType> allTypes = new HashMap<>();

        static {
            for (AdSubType eventType : AdSubType.values()) {
                allTypes.put(eventType.getKey(), eventType);
            }
        }

        AdSubType(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public static AdSubType fromKey(String key) {
            if (key == null) return null;
            return allTypes.get(key);
        }

    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isReport_show() {
        return report_show;
    }

    public void setReport_show(boolean report_show) {
        this.report_show = report_show;
    }

    public boolean isReport_finish() {
        return report_finish;
    }

    public void setReport_finish(boolean report_finish) {
        this.report_finish = report_finish;
    }

    public ArrayList<AdParams> getAdconfig() {
        return adconfig;
    }

    public void setAdconfig(ArrayList<AdParams> adconfig) {
        this.adconfig = adconfig;
    }

    public boolean isReport_click() {
        return report_click;
    }

    public void setReport_click(boolean report_click) {
        this.report_click = report_click;
    }

    public int getShow_rate() {
        return show_rate;
    }

    public void setShow_rate(int show_rate) {
        this.show_rate = show_rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return true when the ad was shown; false makes doAdShow drop that entry and draw again.
     */
    public interface AdShowHandler {
        boolean show(Pos pos, AdParams adParams);
    }

    public boolean doAdShow(AdShowHandler handler) {
        Logger.trace(TAG, "doAdShow begin");
        // The probability gate runs before the list checks, so a null or empty adconfig still
        // returns false.
        if (CommonUtils.randomInt(1, 100) > this.show_rate ||
                adconfig == null || adconfig.size() == 0) {
            Logger.trace(TAG, "no adparam, false");
            return false;
        }
        Logger.trace(TAG, "doAdShow, adparam size:" + adconfig.size());
        // 按权重随机抽取一个广告参数，展示失败则移除后继续抽取
        while (adconfig.size() > 0) {
            // The total is recomputed on every pass because a failed entry may have been removed
            // on the previous pass.
            int totalWeight = 0;
            for (AdParams item : adconfig) {
                totalWeight += item.getWeight();
            }
            int curIndex = CommonUtils.randomInt(1, totalWeight);
            int weight = 0;
            for (int i = 0; i < adconfig.size(); i++) {
                AdParams item = adconfig.get(i);
                weight += item.getWeight();
                // The first entry whose running weight reaches curIndex is chosen. For example,
                // with weights 3, 5, 2 the total is 10; for curIndex 7 the running sums are 3
                // (skipped) and then 8, so the second entry is chosen.
                if (weight < curIndex) continue;
                if (handler.show(this, item)) {
                    Logger.trace(TAG, "doAdShow, true");
                    return true;
                }
                // Removing the entry and breaking restarts the draw with fresh totals, because the
                // indexes have shifted.
                adconfig.remove(i);
                break;
            }
        }
        // Reached only after every entry has failed and the list is empty.
        Logger.trace(TAG, "doAdShow false");
        return false;
    }
}
