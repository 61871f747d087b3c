/*
 * Plain holder for one street record. id and name can be read back, while company_code and pid
 * have only setters in this class.
 */
package com.prirevio.ictc.bean;

/**
 * One record of street.json; pid is its area's id.
 */
public class StreetBean {
    private String id;
    private String name;
    private String company_code;
    private String pid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
