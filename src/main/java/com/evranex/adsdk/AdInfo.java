package com.evranex.adsdk;

/**
 * One ad's settings, made by the host app: what a click opens (tel:, smsto:, mailto:, geo: or a web URL),
 * the ad's text, the app package that a web ad is for and the URL used where that app is not installed,
 * and the ids that replace $(sid), $(aid), $(ssq) and $(asq) in the URL and go with the click report.
 */
public class AdInfo
{
    private final String action;
    private final String text;
    private final String appPackage;
    private final String fallbackUrl;
    private final String sid;
    private final String aid;
    private final String ssq;
    private final String asq;

    public AdInfo(String action, String text, String appPackage, String fallbackUrl,
                  String sid, String aid, String ssq, String asq)
    {
        this.action = action;
        this.text = text;
        this.appPackage = appPackage;
        this.fallbackUrl = fallbackUrl;
        this.sid = sid == null ? "" : sid;
        this.aid = aid == null ? "" : aid;
        this.ssq = ssq == null ? "" : ssq;
        this.asq = asq == null ? "" : asq;
    }

    public String getAction()
    {
        return action;
    }

    public String getText()
    {
        return text;
    }

    public String getAppPackage()
    {
        return appPackage;
    }

    public String getFallbackUrl()
    {
        return fallbackUrl;
    }

    public String getSid()
    {
        return sid;
    }

    public String getAid()
    {
        return aid;
    }

    public String getSsq()
    {
        return ssq;
    }

    public String getAsq()
    {
        return asq;
    }
}
