/*
 * Supplies fixed default answers for a set of runtime settings: two page addresses, true for the
 * auto-login, game-mode permission request and portrait-screen flags, and null for both login
 * hosts and every third-party ID and key. The class and its getters are not final, so a subclass
 * can override any one default.
 */
package com.talbeto.common.config;

public class BaseRuntimeConfig  {
    /**
     * Takes no arguments and sets no state; every getter returns a constant, so any two instances
     * answer alike.
     */
    public BaseRuntimeConfig(){

    }
    /**
     * 获取protocol.html的访问地址
     */
    public String getProtocolUrl(){
        return "https://static.example/common/protocol.html";
    }
    /**
     * 获取policy.html的访问地址
     */
    public String getPolicyUrl(){
        return "https://static.example/common/policy.html";
    }

    /**
     * 获取是否自动登录
     */
    public boolean getAutoLogin(){
        return true;
    }

    public boolean getGameModePermissionRequest(){
        return  true;
    }

    public boolean getScreenPortrait(){
        return true;
    }

    public String getLoginHostDebug() {
        // Null here and in the release-host getter means neither login host has a default value.
        return null;
    }

    public String getLoginHostRelease() {
        return null;
    }

    /**
     * 获取Sina应用ID
     */
    public String getSina_Appid(){
        return null;
    }

    /**
     * 获取SinaAppKey
     */
    public String getSina_Appkey(){
        return null;
    }

    /**
     * 获取微信相关
     */
    public String getWeiXin_Appkey(){
        return null;
    }

    /**
     * 获取QQ相关
     */
    public String getQQ_Appid(){
        return  null;
    }

    /**
     * 获取QQ相关
     */
    public String getQQ_Appkey(){
        return null;
    }

    /**
     * 获取Tenjin的KEY
     */
    public String getTenjinKey(){
        return null;
    }
}
