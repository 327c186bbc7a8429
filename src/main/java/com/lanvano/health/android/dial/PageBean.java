/*
 * Paging counters parsed by Gson from a response's page object; totalPage limits loading.
 */
package com.lanvano.health.android.dial;

/**
 * description: dial list page bean
 * <br> 分页信息 javaBean
 */
public class PageBean {
    public int counts ;
    public int pageSize ;
    public int curPage ;
    public int totalPage ;
}
