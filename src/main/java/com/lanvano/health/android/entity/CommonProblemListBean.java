/*
 * Pairs a response status with a list of problem groups.
 */
package com.lanvano.health.android.entity;

import java.util.List;

public class CommonProblemListBean {
    public BaseBean mBaseBean;
    public List<CommonProblemBean> list;
}
