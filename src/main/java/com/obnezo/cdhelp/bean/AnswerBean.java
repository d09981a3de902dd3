/*
 * A plain holder with getters and setters for a question number and the count of each of its three
 * options; nothing here checks that the counts are non-negative or that titleNo is in range.
 */
package com.obnezo.cdhelp.bean;

/**
 * Vote counts of the three options of one question.
 */
public class AnswerBean {
    /**
     * The question these counts belong to.
     */
    private int titleNo;
    private int count_01;
    private int count_02;
    private int count_03;

    public int getTitleNo() {
        return titleNo;
    }

    public void setTitleNo(int titleNo) {
        this.titleNo = titleNo;
    }

    public int getCount_01() {
        return count_01;
    }

    public void setCount_01(int count_01) {
        this.count_01 = count_01;
    }

    public int getCount_02() {
        return count_02;
    }

    public void setCount_02(int count_02) {
        this.count_02 = count_02;
    }

    public int getCount_03() {
        return count_03;
    }

    public void setCount_03(int count_03) {
        this.count_03 = count_03;
    }
}
