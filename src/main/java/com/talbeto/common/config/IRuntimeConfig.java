/*
 * Declares the runtime configuration a build supplies through argument-free getters. It covers
 * paired debug and release hosts for the login, API, web and boot endpoints, page addresses,
 * storage, login and screen flags, third-party share, analytics, ad and push keys, mail settings,
 * and banner sizing. Each value comes from an implementing class, and the caller picks between the
 * Debug and Release getter of a pair. getDebug and getLayoutActivityBoot return wrapper types, so
 * an implementation may return null. A caller that unboxes that null gets a NullPointerException.
 */
package com.talbeto.common.config;

/**
 * 运行模式的配置信息
 */
public interface IRuntimeConfig  {

    /**
     * 获取登录模式下 测试环境的HOST地址
     */
    String getLoginHostDebug();

    /**
     * 获取登录模式下 正式环境的HOST地址
     */
    String getLoginHostRelease();

    /**
     * 获取调试模式的接口地址
     */
    String getApiHostDebug();

    /**
     * 获取发行模式的接口地址
     */
    String getApiHostRelease();

    /**
     * 获取H5相关的测试数据的地址
     */
    String getWebHostDebug();

    /**
     * 获取H5相关的正式数据的地址
     */
    String getWebHostRelease();

    /**
     * 获取引导相关需要的接口地址
     */
    String getBootHostDebug();

    /**
     * 获取引导相关的正式接口
     */
    String getBootHostRelease();
    /**
     * 获取protocol.html的访问地址
     */
    String getProtocolUrl();

    /**
     * 获取policy.html的访问地址
     */
    String getPolicyUrl();

    /**
     * 是否使用旧存储目录
     */
    boolean getOldStorage();


    /**
     * 获取该工程的应用名称
     */
    String getMsdkAppname();
    /**
     * 获取该工程的游戏类型
     */
    String getGtype();

    /**
     * 获取应用ID
     */
    String getApplication_id();

    /**
     * 获取是否自动登录
     */
    boolean getAutoLogin();

    /**
     * Has no doc comment and returns a plain boolean, so every implementation must give a definite
     * true or false. BaseRuntimeConfig answers true by default.
     */
    boolean getGameModePermissionRequest();

    /**
     * 获取是否满屏
     */
    boolean getFullScreen();
    /**
     * 获取屏幕方向
     * 固定竖屏：true
     * 固定横屏：false
     */
    boolean getScreenPortrait();

    /**
     * 获取点击复制，要弹出的提示
     */
    String getCopyPrompt();

    /**
     * 获取Sina应用ID
     */
    String getSina_Appid();

    /**
     * 获取SinaAppKey
     */
    String getSina_Appkey();

    /**
     * 获取微信相关
     */
    String getWeiXin_Appid();
    /**
     * 获取微信相关
     */
    String getWeiXin_Appkey();

    /**
     * 获取QQ相关
     */
    String getQQ_Appid();

    /**
     * 获取QQ相关
     */
    String getQQ_Appkey();

    /**
     * 获取邮件发送服务器
     */
    String getMailSmtpHost();
    /**
     * 获取邮件发送端口
     */
    String getMailSmtpPort();
    /**
     * 获取邮件发送地址
     */
    String getMailSender();

    /**
     * 获取邮件发送密码
     */
    String getMailSenderPass();

    /**
     * 获取邮件接收地址
     */
    String getMailReceiver();

    /**
     * 是否调试模式
     */
    Boolean getDebug();

    /**
     * 获取打包的版本号
     */
    String getVersionName();

    /**
     * 获得umeng应用key
     */
    String getUmengAppKey();

    /**
     * 获取Tenjin的KEY
     */
    String getTenjinKey();

    /**
     * 获取Trackingio的Key
     */
    String getTrackingioKey();

    /**
     * 获取默认渠道
     */
    String getDefaultChannel();

    /**
     * 获取TopOn应用ID
     */
    String getToponId();

    /**
     * 获取TopOn应用KEY
     */
    String getToponKey();

    /**
     * 获取splashAdSourceId
     */
    String getToponSplashAdSouceId();

    /**
     * 获取默认开屏广告代码
     */
    String getDefaultSplashCode();

    /**
     * Has no doc comment; like the neighbouring splash-code getters it returns a String. The
     * interface sets no rule against null, so a caller cannot assume a value is present.
     */
    String getDefaultMsdkSpalshCode();


    /**
     * 获取csj的APPID
     */
    String getCsjAppid();


    /**
     * 获取默认CSJ开屏广告位代码
     */
    String getDefaultCsjSpalshCode();

    /**
     * 获取CSJ开屏广告位代码
     */
    String getCsjSplashCode();

    /**
     * 获取开屏页面的布局
     */
    Integer getLayoutActivityBoot();

    /**
     * 获取开屏幕部件的默认json格式
     */
    String getDefaultSplashJson();

    /**
     * 获取H5网页横幅模式顶部的高度
     */
    int getBannerTopMargin();

    /**
     * 获取H5网页横幅模式底部的高度
     */
    int getBannerBottomMargin();

    /**
     * 获取横幅的比例
     */
    float getBannerRation();


    /**
     * 获取是否使用MMKV存放数据
     */
    boolean getUserMMKV();

    /**
     * 是否使用引导页
     */
    boolean getBootPage();

    /**
     * 获取存储key的前缀
     */
    String getStorageKeyPrefix();

    /**
     * 获取是否显示Loadding界面
     */
    boolean getShowLoading();

    /**
     * 获取webview版本
     */
    String getWebver();

    /**
     * 获取顶部的颜色
     */
    int getNewWebTitleBarColor();

    /**
     * 获取推送服务的密钥
     */
    String getUpushMessageSecret();
}
