/*
 * Plain holder for a reply made of thirteen settings: strings, flags, counts and one interval.
 * Each field is boxed or a String, so any value the reply leaves out stays null. Nothing here
 * validates or converts the values, so callers must null-check before unboxing or parsing them.
 */
package com.talbeto.common.apis.entity;

public class RedLimitResult {
    /**
     * Kept as a string; any limit it holds must be parsed by the caller.
     */
    private String pay_limit;
    private Boolean contentFilter;
    /**
     * Boxed Long, so reading it into a primitive long when the reply left it out throws
     * NullPointerException.
     */
    private Long interstitial_interval;
    /**
     * Boxed flags like this one have three states: true, false, or null when the reply left the
     * value out.
     */
    private Boolean person_check;
    private Boolean dictionary;
    private String young_game_prompt;
    /**
     * Held as a string rather than a number, so its format is whatever the sender and reader agree
     * on.
     */
    private String young_game_time;
    private String holiday;
    /**
     * The four counts are Integers; auto-unboxing a missing one throws NullPointerException.
     */
    private Integer key_count;
    private Integer active_count;
    private Integer reg_count;
    /**
     * Held as text; nothing here parses or checks it.
     */
    private String first_cpm;
    private Integer login_count;

    public String getPay_limit() {
        return pay_limit;
    }

    public void setPay_limit(String pay_limit) {
        this.pay_limit = pay_limit;
    }

    public Boolean getContentFilter() {
        return contentFilter;
    }

    public void setContentFilter(Boolean contentFilter) {
        this.contentFilter = contentFilter;
    }

    public Long getInterstitial_interval() {
        return interstitial_interval;
    }

    public void setInterstitial_interval(Long interstitial_interval) {
        this.interstitial_interval = interstitial_interval;
    }

    public Boolean getDictionary() {
        return dictionary;
    }

    public void setDictionary(Boolean dictionary) {
        this.dictionary = dictionary;
    }

    public String getYoung_game_prompt() {
        return young_game_prompt;
    }

    public void setYoung_game_prompt(String young_game_prompt) {
        this.young_game_prompt = young_game_prompt;
    }

    public String getYoung_game_time() {
        return young_game_time;
    }

    public void setYoung_game_time(String young_game_time) {
        this.young_game_time = young_game_time;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public Boolean getPerson_check() {
        return person_check;
    }

    public void setPerson_check(Boolean person_check) {
        this.person_check = person_check;
    }

    public Integer getKey_count() {
        return key_count;
    }

    public void setKey_count(Integer key_count) {
        this.key_count = key_count;
    }

    public Integer getActive_count() {
        return active_count;
    }

    public void setActive_count(Integer active_count) {
        this.active_count = active_count;
    }

    public Integer getReg_count() {
        return reg_count;
    }

    public void setReg_count(Integer reg_count) {
        this.reg_count = reg_count;
    }

    public String getFirst_cpm() {
        return first_cpm;
    }

    public void setFirst_cpm(String first_cpm) {
        this.first_cpm = first_cpm;
    }

    public Integer getLogin_count() {
        return login_count;
    }

    public void setLogin_count(Integer login_count) {
        this.login_count = login_count;
    }
}
