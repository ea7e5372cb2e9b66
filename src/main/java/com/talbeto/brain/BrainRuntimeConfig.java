/*
 * Supplies this app's fixed settings to the shared code through the IRuntimeConfig getters.
 * AppApplication keeps one instance in its static runtimeConfig field, and both WeChat entry
 * activities read the app id from it. The debug API host is the one value read at run time, from a
 * system property. The debug web and boot hosts are derived from it, while the release hosts are
 * constants. Several optional integrations answer null, zero or false.
 */
package com.talbeto.brain;

import android.graphics.Color;

import com.talbeto.common.config.BaseRuntimeConfig;
import com.talbeto.common.config.IRuntimeConfig;

/**
 * 本应用的运行配置. 调试环境的接口地址取自系统属性 brain.api.host
 */
public class BrainRuntimeConfig extends BaseRuntimeConfig implements IRuntimeConfig {
    /**
     * getApiHostDebug reads this system property on every call; when it is unset, the debug host
     * falls back to a local server on port 8900.
     */
    public static final String API_HOST_PROPERTY = "brain.api.host";

    @Override
    public String getApiHostDebug() {
        return System.getProperty(API_HOST_PROPERTY, "http://localhost:8900");
    }

    @Override
    public String getApiHostRelease() {
        return "https://mapi.company.example";
    }

    @Override
    public String getWebHostDebug() {
        // This is built on each call, so changing the property also moves the web host: a property
        // value of X yields X followed by "/web/".
        return getApiHostDebug() + "/web/";
    }

    @Override
    public String getWebHostRelease() {
        return "https://h5.company.example/brain/";
    }

    @Override
    public String getBootHostDebug() {
        // The boot hosts reuse the web hosts in both modes, so the debug boot host also follows
        // the system property.
        return getWebHostDebug();
    }

    @Override
    public String getBootHostRelease() {
        return getWebHostRelease();
    }

    @Override
    public boolean getOldStorage() {
        return false;
    }

    @Override
    public String getMsdkAppname() {
        return "Brain";
    }

    @Override
    public String getGtype() {
        return "brain";
    }

    @Override
    public String getApplication_id() {
        return "com.talbeto.brain";
    }

    @Override
    public boolean getFullScreen() {
        return false;
    }

    @Override
    public String getCopyPrompt() {
        return "已复制";
    }

    @Override
    public String getWeiXin_Appid() {
        // WXEntryActivity and WXPayEntryActivity read this when they create the WeChat API object
        // that handles their launching intent.
        return "wx5b7e3c1a9d2f4e60";
    }

    /**
     * All five mail getters here return null.
     */
    @Override
    public String getMailSmtpHost() {
        return null;
    }

    @Override
    public String getMailSmtpPort() {
        return null;
    }

    @Override
    public String getMailSender() {
        return null;
    }

    @Override
    public String getMailSenderPass() {
        return null;
    }

    @Override
    public String getMailReceiver() {
        return null;
    }

    @Override
    public Boolean getDebug() {
        // This is fixed to true; nothing in this class switches it off.
        return true;
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

    @Override
    public String getUmengAppKey() {
        return null;
    }

    @Override
    public String getTrackingioKey() {
        return null;
    }

    @Override
    public String getDefaultChannel() {
        return "official";
    }

    @Override
    public String getToponId() {
        return null;
    }

    @Override
    public String getToponKey() {
        return null;
    }

    @Override
    public String getToponSplashAdSouceId() {
        return null;
    }

    @Override
    public String getDefaultSplashCode() {
        return null;
    }

    @Override
    public String getDefaultMsdkSpalshCode() {
        return null;
    }

    @Override
    public String getCsjAppid() {
        return null;
    }

    @Override
    public String getDefaultCsjSpalshCode() {
        return null;
    }

    @Override
    public String getCsjSplashCode() {
        return null;
    }

    @Override
    public Integer getLayoutActivityBoot() {
        // Returns the web view layout resource from this package's generated R class.
        return R.layout.activity_web_view;
    }

    @Override
    public String getDefaultSplashJson() {
        return null;
    }

    @Override
    public int getBannerTopMargin() {
        return 0;
    }

    @Override
    public int getBannerBottomMargin() {
        return 0;
    }

    @Override
    public float getBannerRation() {
        return 0;
    }

    @Override
    public boolean getUserMMKV() {
        return false;
    }

    @Override
    public boolean getBootPage() {
        return false;
    }

    @Override
    public String getStorageKeyPrefix() {
        return null;
    }

    @Override
    public boolean getShowLoading() {
        return true;
    }

    @Override
    public String getWebver() {
        return "1.0.0";
    }

    @Override
    public int getNewWebTitleBarColor() {
        // Color.WHITE is the opaque ARGB value 0xFFFFFFFF.
        return Color.WHITE;
    }

    @Override
    public String getUpushMessageSecret() {
        return null;
    }
}
