package com.prirevio.ictc.bean;

/**
 * One record of community.json; pid is its street's id, company_code keys its booking slots.
 */
public class CommunityBean {
    private String id;
    private String name;
    private String company_code;
    private String pid;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany_code() {
        return company_code;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
