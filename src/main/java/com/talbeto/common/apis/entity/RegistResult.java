/*
 * Registration result holding a string id, an atoken string and a nested Gift that may be absent.
 */
package com.talbeto.common.apis.entity;

public class RegistResult {
    private String id;
    private String atoken;
    private Gift gift;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAtoken() {
        return atoken;
    }

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public static class Gift {
        /**
         * money is kept as text rather than a number; any parsing is left to the reader.
         */
        private String money;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
