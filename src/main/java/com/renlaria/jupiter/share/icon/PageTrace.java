/*
 * Plain holder for a page's request id, page name and their referrers.
 */
package com.renlaria.jupiter.share.icon;

public class PageTrace {
    public String reqId;
    public String referReqId;
    public String pageName;
    public String referPageName;
}
