/*
 * Serializable FAQ group: a problem-type name and id, plus its entries, each holding a title and
 * content URL.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.List;

public class CommonProblemBean implements Serializable {
    public String problemtypename;
    public int problemtypeid;
    public List<CommonProbleDetail> list;

    public static class CommonProbleDetail implements Serializable {
        public String title;
        public String contenturl;
    }
}
