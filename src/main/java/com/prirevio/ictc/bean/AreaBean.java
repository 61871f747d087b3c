/*
 * Plain holder for one area record's id, name and company_code; company_code can be set but has no
 * getter in this class.
 */
package com.prirevio.ictc.bean;

/**
 * One record of area.json.
 */
public class AreaBean {
    private String id;
    private String name;
    private String company_code;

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
}
